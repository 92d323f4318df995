/*
 * Shows two grids of launchable apps, one for apps chosen for locking and one for the rest, and a
 * tap moves an app from one grid to the other. Each onResume clears both lists and starts
 * LoadAllpacks, which reads launcher activities and the stored locked names in the background. It
 * hands each app to the UI thread through publishProgress, where addpacksInfo files it by type.
 * The flag field lets onPause stop that scan, and loaded gates saving: onPause writes the locked
 * grid's package names only when the last scan finished. Both adapters keep the activity's own
 * lists, so every edit is followed by notifyDataSetChanged.
 */
package com.priremex.applock.international;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priremex.applock.bean.LockBean;
import com.priremex.applock.db.DBOperate;
import com.rcplatform.ad.widget.SmartNativeBannerLayout;
import com.rcplatform.myphoto.applock.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAppActivity extends BaseActivity {

    private List<CustomInfo> lockPacks = new ArrayList<CustomInfo>(); //选过的应用列表
    private List<CustomInfo> allPacks = new ArrayList<CustomInfo>(); //全部应用列表
    private AppAdapter appAdapter;
    private AppAdapter lockedAdapter;
    private GridView allApp;
    private GridView lockedApp;
    /**
     * Set by the scan when the current app matches a stored locked name, then reset after that app
     * so the next one starts unmatched.
     */
    private boolean isEqual = false;
    /**
     * True while the activity is resumed; both scan loops test it, so clearing it in onPause ends
     * a running scan early.
     */
    private boolean flag;
    private boolean loaded; //加载完成后才保存，未加载完的列表不覆盖数据库

    private SmartNativeBannerLayout smartNativeBannerLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectapp);

        // The banner is set up once here, and the lifecycle methods below forward pause, resume
        // and destroy to it.
        smartNativeBannerLayout = (SmartNativeBannerLayout)findViewById(R.id.snb_ad);
        smartNativeBannerLayout.initAd(SmartNativeBannerLayout.TYPE.FBNATIVE_AND_ADMOBBANNER);

        // The adapters that onResume notifies are created here, which works because onCreate runs
        // before the first onResume.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Runs on the UI thread via onProgressUpdate; an entry whose type is neither 0 nor 1 is
     * dropped.
     */
    protected void addpacksInfo(CustomInfo ... value){
        for (CustomInfo info : value) {
            if(info.type == 0){  //type中0标识要锁的包  1标识全部
                lockPacks.add(info);
                lockedAdapter.notifyDataSetChanged();
            }else if(info.type == 1){
                allPacks.add(info);
                appAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        allApp = (GridView) findViewById(R.id.gv_all_app);
        lockedApp = (GridView) findViewById(R.id.gv_locked_app);
        appAdapter = new AppAdapter(this, allPacks);
        lockedAdapter = new AppAdapter(this, lockPacks);
        allApp.setAdapter(appAdapter);
        lockedApp.setAdapter(lockedAdapter);

        // Moves the tapped app to the end of the locked list; get must come before remove, since
        // the grid position indexes allPacks. Moves stay in memory until onPause saves them.
        allApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    lockPacks.add(allPacks.get(position));
                    allPacks.remove(position);
                    appAdapter.notifyDataSetChanged();
                    lockedAdapter.notifyDataSetChanged();
                }
        });

        // Reverse move: the tapped locked app goes back to the end of the full list.
        lockedApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    allPacks.add(lockPacks.get(position));
                    lockPacks.remove(position);
                    appAdapter.notifyDataSetChanged();
                    lockedAdapter.notifyDataSetChanged();
                }
        });
    }

    /**
     * Runs the scan off the UI thread; each app other than this one is published as type 0 if its
     * package is stored as locked, else as type 1.
     */
    class LoadAllpacks extends AsyncTask<Object, CustomInfo, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            DBOperate ope = DBOperate.getInstance(SelectAppActivity.this);
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> apps = packageManager
                    .queryIntentActivities(mainIntent, 0);
            ArrayList<LockBean> lockedApps = ope.query();
            int lockedCount = lockedApps.size();
            int count = apps.size();
            for (int i = 0; i < count && flag; i++) {
                CustomInfo ci = new CustomInfo();
                ci.ri = apps.get(i);
                // This app's own package is skipped, so it is not offered for locking.
                if(!ci.ri.activityInfo.packageName.equals(getPackageName())){
                    // Linear match against every stored name; with 40 launcher apps and 5 stored
                    // entries that is at most 200 comparisons.
                    for (int j = 0; j < lockedCount && flag; j++) {
                        LockBean lb = lockedApps.get(j);
                        if (ci.ri.activityInfo.packageName.equals(lb.getName())) {
                            isEqual = true;
                            ci.type = 0;
                            publishProgress(ci);
                            break;
                        }
                    }
                    if (!isEqual) {
                        ci.type = 1;
                        publishProgress(ci);
                    }
                    isEqual = false;
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(CustomInfo... value) {
            addpacksInfo(value);
        }

        @Override
        protected void onPostExecute(Object result) {
            // loaded becomes true only if no pause cleared flag during the scan; a scan cut short
            // leaves it false, so onPause keeps partial lists out of the database.
            loaded = flag;
        }
    }

    /**
     * Pairs a launcher entry with its grid: type 0 for the locked grid, 1 for the rest.
     */
    class CustomInfo {
        public ResolveInfo ri;
        public int type;

    }


    /**
     * Shows whichever list it was given by reference; the click handlers index the backing lists
     * by position rather than going through getItem.
     */
    public class AppAdapter extends BaseAdapter {

        private LayoutInflater vi = (LayoutInflater) SelectAppActivity.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private List<CustomInfo> data;

        public AppAdapter(Context context, List<CustomInfo> data) {

            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView v;
            // A new row is inflated only when there is no recycled view; the holder caches its
            // child views in the row's tag.
            if (convertView == null) {
                convertView = vi.inflate(R.layout.selectapp_item, null);
                v = new HolderView();

                v.appIcon = (ImageView) convertView.findViewById(com.rcplatform.ad.R.id.iv_app_icon);
                v.appName = (TextView) convertView.findViewById(R.id.tv_app_name);
                convertView.setTag(v);
            } else {
                v = (HolderView) convertView.getTag();
            }
            // Icon and label are loaded from the package manager on every bind; a failure is only
            // logged and the row is returned as it was.
            try {
                ResolveInfo appInfo = data.get(position).ri;
                v.appIcon.setImageDrawable(appInfo
                        .loadIcon(getPackageManager()));
                v.appName.setText(appInfo.loadLabel(getPackageManager())
                        .toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Child views of one grid row, stored as the row's tag.
     */
    static class HolderView {
        public ImageView appIcon;
        public TextView appName;
    }

    /**修改窗口获取到无焦点状态时，不清楚数据库数据，返回后仍然恢复原来状态*/
    @Override
    protected void onPause(){
        super.onPause();
        if(smartNativeBannerLayout!=null){
            smartNativeBannerLayout.onPause();
        }
        // Clearing flag first stops a running scan and makes its onPostExecute leave loaded false.
        flag = false;
        // Without a finished scan the lists may lack locked apps, so the stored list is left as it
        // was.
        if (!loaded) {
            return;
        }
        // One LockBean per package in the locked grid, including tap moves, is passed to update in
        // a single list.
        int count = lockPacks.size();
        DBOperate ope = DBOperate
                .getInstance(SelectAppActivity.this);
        ArrayList<LockBean> lockedApps = new ArrayList<LockBean>();
        for(int i=0;i<count;i++){
            LockBean lb = new LockBean();
            lb.setName(lockPacks.get(i).ri.activityInfo.packageName);
            lockedApps.add(lb);
        }
        ope.update(lockedApps,this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(smartNativeBannerLayout!=null){
            smartNativeBannerLayout.onResume();
        }
        // flag is raised before the scan starts so its loops run; loaded is reset so a pause
        // before the scan finishes skips saving.
        flag = true;
        loaded = false;
        // 重新加载前清空列表，避免重复
        lockPacks.clear();
        // Both grids are refreshed right after clearing so they show no stale rows before the scan
        // refills them.
        allPacks.clear();
        appAdapter.notifyDataSetChanged();
        lockedAdapter.notifyDataSetChanged();
        // A new task is made on each resume, because an AsyncTask instance can run only once.
        new LoadAllpacks().execute();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smartNativeBannerLayout != null) {
            smartNativeBannerLayout.onDestory();
        }
    }
}
