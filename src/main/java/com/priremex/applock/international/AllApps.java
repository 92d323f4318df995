/*
 * Lists installed apps from ApplicationInfos.apps and lets a tap toggle each app's lock. On
 * Android 5.0 and later, every tap first checks usage-stats access through AppOpsManager. If
 * access is missing, it shows a dialog that can open the system usage-access settings. Locking
 * writes the package through DBOperate and adds every matching entry to
 * ApplicationInfos.protectedApps. Unlocking asks for confirmation, then removes the package from
 * both the database and protectedApps. The list is redrawn on each resume.
 */
package com.priremex.applock.international;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priremex.applock.adapter.AppAdapter;
import com.priremex.applock.bean.CustomInfo;
import com.priremex.applock.db.DBOperate;
import com.priremex.applock.umeng.UmengUtils;
import com.rcplatform.moreapp.util.RCAppUtils;
import com.rcplatform.myphoto.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示本地所有应用
 *
 */
public class AllApps extends BaseActivity implements View.OnClickListener {

	private ListView apps;
	public AppAdapter adapter;
	private Dialog permissionDialog;
	private View permissionView;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protectedapp);
		apps = (ListView)findViewById(R.id.protected_apps);
		adapter = new AppAdapter(this, ApplicationInfos.apps);
		apps.setAdapter(adapter);
		apps.setOnItemClickListener(new OnItemClick());
		
		//init UI
		((TextView) findViewById(R.id.tv_title)).setText(R.string.all_app);
		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws every row on each resume.
		adapter.notifyDataSetChanged();
		UmengUtils.AppsPage_.display(getApplicationContext());
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity.
		if (null != permissionDialog && permissionDialog.isShowing()) {
			permissionDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * see if In order to manage the usage stats
	 * @return true if in android5.0, and no permission
	 */
	@SuppressLint("NewApi")
	private boolean needPermissionForLocking(){
		// Usage-access checks apply only from API 21, so older versions never need the permission.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
		try{
			//if no permission
			PackageManager packageManager = getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
					applicationInfo.uid, applicationInfo.packageName);
			// Any mode other than MODE_ALLOWED, such as MODE_IGNORED or MODE_DEFAULT, counts as
			// missing permission. A failed lookup of the app's own package is treated the same
			// way.
			return (mode != AppOpsManager.MODE_ALLOWED);

		} catch (PackageManager.NameNotFoundException e){
			return true;
		}
	}
	
	/**
	 * 弹出 提示获取使用权限对话框
	 */
	private void showPermissionDialog() {
		// The dialog is built once and reused, and the isFinishing check keeps it from being shown
		// for an activity that is closing.
		if (!isFinishing()) {
			if (permissionDialog == null) {
				permissionDialog = new Dialog(this);
				permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				permissionView = LayoutInflater.from(this).inflate(R.layout.permissondialog, null);
				permissionView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getPermission();
						permissionDialog.dismiss();
					}
				});
				permissionView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						permissionDialog.dismiss();
					}
				});
			}
			if (!permissionDialog.isShowing()) {
				permissionDialog.show();
				UmengUtils.AppsPage_.android5Display(getApplicationContext());
				// The content view is set after show(), on each showing of the reused dialog.
				permissionDialog.setContentView(permissionView);
			}
			
		}
		
		
	}
	
	/**
	 * 打开浏览权限页.
	 */
	private void getPermission() {
		UmengUtils.AppsPage_.android5Confirm(getApplicationContext());
		// If no activity handles the usage-access settings action, startActivity throws, and a
		// failure toast replaces the hint toast.
		try {
			Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
			startActivity(intent);
			Toast.makeText(this, R.string.toast_permission_tips, Toast.LENGTH_LONG).show();
			UmengUtils.AppsPage_.android5Setting(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.toast_cannot_get_permission, Toast.LENGTH_SHORT).show();
		}
	}
	

	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The check runs on every tap, so without usage access neither locking nor unlocking
			// goes ahead.
			if (needPermissionForLocking()) {
				showPermissionDialog();
			}else {
				CustomInfo customInfo = (CustomInfo) parent.getAdapter().getItem(position);
				boolean isLocked = ApplicationInfos.isLocked(customInfo);
				if (isLocked) {
					showUnLockDialog(customInfo);
				}else {
					DBOperate ope = DBOperate.getInstance(AllApps.this);
					String packName = customInfo.getRes().activityInfo.packageName;
					// update toggles: it inserts only when no row exists for the package, so this
					// path relies on the database also treating the package as unlocked.
					ope.update(packName);
					// Adds every entry in apps whose package matches, customInfo itself included.
					addAllPakcages(packName);
					ResolveInfo appInfo = customInfo.getRes();
					Toast.makeText(AllApps.this, appInfo.loadLabel(getPackageManager()).toString()+" "+getString(R.string.locked), Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();
					UmengUtils.AppsPage_.lock(getApplicationContext());
				}
			}
		}
	}
	
	
	/**
	 * 将此应用所包含所有应用包名都加入锁定列表
	 * @param pck
	 */
	public static void addAllPakcages(String pck) {
		// Matches by package name rather than by entry, so a package with two entries in apps adds
		// both. Matches are gathered first and then added in one call.
		List<CustomInfo> list = new ArrayList<CustomInfo>();
		int len = ApplicationInfos.apps.size();
		for (int i = 0; i < len; i ++) {
			CustomInfo customInfo = ApplicationInfos.apps.get(i);
			String pckName = customInfo.getRes().activityInfo.packageName;
			if (pckName.equals(pck)) {
				list.add(customInfo);
			}
		}
		ApplicationInfos.protectedApps.addAll(list);
	}
	
	/**
	 * 显示取消应用锁对话框
	 * @param customInfo
	 */
	public void showUnLockDialog(final CustomInfo customInfo) {
		// The positive button removes the tapped entry at once, then unlockApps deletes the
		// database row and the package's remaining entries.
		if(!isFinishing()){
			final ResolveInfo appInfo = customInfo.getRes();
			DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case AlertDialog.BUTTON_POSITIVE:
						UmengUtils.AppsPage_.unLock(getApplicationContext());
						ApplicationInfos.protectedApps.remove(customInfo);
						Toast.makeText(AllApps.this, appInfo.loadLabel(getPackageManager()).toString()+" "+getString(R.string.unlocked), Toast.LENGTH_SHORT).show();
						unlockApps(customInfo.getRes().activityInfo.packageName, AllApps.this);
						adapter.notifyDataSetChanged();
						break;
					case AlertDialog.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					default:
						break;
					}
				}
			};
			AlertDialog dialog = RCAppUtils.getAlertDialogBuilder(AllApps.this)
					.setIcon(appInfo.loadIcon(getPackageManager()))
					.setTitle(appInfo.loadLabel(getPackageManager()).toString())
					.setMessage(R.string.sureunlock)
					.setNegativeButton(com.rcplatform.ad.R.string.cancel, ocl)
					.setPositiveButton(com.rcplatform.ad.R.string.ok, ocl)
					.create();
			dialog.show();
		}
		
		
	}
	public static void unlockApps(String pcname, Context context) {

		// Calls the toggling update, which deletes the row only if the package is stored. Matches
		// are collected before removeAll, so protectedApps is not changed while it is being
		// indexed.
		DBOperate ope = DBOperate.getInstance(context);
		ope.update(pcname);
		List<CustomInfo> list = new ArrayList<CustomInfo>();
		int len = ApplicationInfos.protectedApps.size();
		for (int i = 0; i < len; i ++) {
			CustomInfo customInfo = ApplicationInfos.protectedApps.get(i);
			String pckName = customInfo.getRes().activityInfo.packageName;
			if (pckName.equals(pcname)) {
				list.add(customInfo);
			}
		}
		ApplicationInfos.protectedApps.removeAll(list);
	}
}
