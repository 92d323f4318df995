/*
 * Lists the apps held in the shared ApplicationInfos.protectedApps list and lets the user unlock
 * one by tapping it and confirming a dialog. The adapter wraps that same list, so changes to the
 * list appear after notifyDataSetChanged, and onResume refreshes it as well. Confirming removes
 * the tapped entry, then removeapps updates the database through DBOperate and drops every entry
 * with the same package name. removeapps and getDensity are static and need only a Context.
 */
package com.priremex.applock.international;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.priremex.applock.adapter.AppAdapter;
import com.priremex.applock.bean.CustomInfo;
import com.priremex.applock.db.DBOperate;
import com.rcplatform.moreapp.util.RCAppUtils;
import com.rcplatform.myphoto.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 受保护的应用
 */
public class ProtectedActivity extends BaseActivity implements View.OnClickListener{

    /**
     * True between onResume and onPause.
     */
    private boolean flag;
    private boolean isEqual;
    public AppAdapter lockedAdapter;//受保护的应用适配器
    private ListView protectList;//显示受保护应用
    /**
     * Any message sent to this handler refreshes the list on the UI thread.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            runOnUiThread(new Runnable(){
                public void run() {
                    lockedAdapter.notifyDataSetChanged();
                }
            });
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protectedapp);

        protectList = (ListView) findViewById(R.id.protected_apps);
        lockedAdapter = new AppAdapter(this,ApplicationInfos.protectedApps);
        protectList.setAdapter(lockedAdapter);
        protectList.setOnItemClickListener(new OnItemClick());

        ImageView back = (ImageView)findViewById(R.id.iv_back);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        flag = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        flag = true;
        lockedAdapter.notifyDataSetChanged();
    }

    /**
     * 该方法用于显示解锁对话框
     * @param customInfo
     */
    public void showDialog(final CustomInfo customInfo){
        // Supplies the icon and label for the dialog and the toast.
        final ResolveInfo appInfo = customInfo.getRes();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // The tapped entry leaves the protected list, and removeapps drops any other
                        // entries with the same package name; ApplicationInfos.apps holds them all.
                        ApplicationInfos.protectedApps.remove(customInfo);//将应用从受保护的应用中移除
                        Toast.makeText(ProtectedActivity.this, appInfo.loadLabel(getPackageManager()).toString()+" "+getString(R.string.unlocked), Toast.LENGTH_SHORT).show();
                        removeapps(customInfo.getRes().activityInfo.packageName,ProtectedActivity.this);//从数据库中移除
                        lockedAdapter.notifyDataSetChanged();//更新界面
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        // Both buttons share the listener above, which branches on the button code. The button
        // labels come from the com.rcplatform.ad resources.
        AlertDialog dialog = RCAppUtils.getAlertDialogBuilder(ProtectedActivity.this)
                .setIcon(appInfo.loadIcon(getPackageManager()))
                .setTitle(appInfo.loadLabel(getPackageManager()).toString())
                .setMessage(R.string.sureunlock)
                .setNegativeButton(com.rcplatform.ad.R.string.cancel, listener)
                .setPositiveButton(com.rcplatform.ad.R.string.ok, listener).create();
        dialog.show();
    }

    /**
     * 该方法用于将应用从加锁表中删除
     * @param pcname
     * @param context
     */
    public static void removeapps(String pcname,Context context){
        DBOperate ope = DBOperate.getInstance(context);
        ope.update(pcname);//数据库中去除该应用
        List<CustomInfo> list = new ArrayList<CustomInfo>();
        int len = ApplicationInfos.protectedApps.size();
        for(int i = 0; i< len ;i++){
            CustomInfo customInfo = ApplicationInfos.protectedApps.get(i);
            String pckName = customInfo.getRes().activityInfo.packageName;
            if(pckName.equals(pcname)){
                list.add(customInfo);
            }
        }
        ApplicationInfos.protectedApps.removeAll(list);
    }

    /**
     * 该方法用于获取屏幕的像素密度
     * @param context
     * @return
     */
    public static float getDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.density;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gets the tapped item from the list's adapter by position and opens the unlock dialog for it.
     */
    class OnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CustomInfo customInfo = (CustomInfo) parent.getAdapter().getItem(position);
            showDialog(customInfo);
        }
    }
}
