/*
 * Main screen of the app. A two-row list opens either the app list or the theme chooser; an
 * options menu offers more apps, feedback and rating; other views open settings, feedback or a
 * promoted app. On creation it runs the shared start-up routine and checks for updates. It shows
 * the notification unless that preference is off and starts AppLockService unless "closelock" is
 * set. It also rebuilds the shared ApplicationInfos lists in a background task behind a progress
 * dialog; the static loadApps does that rebuild.
 */
package com.priremex.applock.international;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priremex.applock.bean.CustomInfo;
import com.priremex.applock.bean.LockBean;
import com.priremex.applock.db.DBOperate;
import com.priremex.applock.style.FeedBackUtil;
import com.priremex.applock.style.StyleChooseActivity;
import com.priremex.applock.umeng.UmengUtils;
import com.priremex.applock.util.ShowNotification;
import com.priremex.applock.view.CommentRateDialog;
import com.rcplatform.ad.widget.RCExitAdDialog;
import com.rcplatform.apps.AndroidApplicationsActivity;
import com.rcplatform.apps.ApplicationStartOperation;
import com.rcplatform.apps.update.CheckUpdateTask;
import com.rcplatform.apps.update.UpdateCheckMode;
import com.rcplatform.moreapp.util.RCAppUtils;
import com.rcplatform.myphoto.applock.R;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

	private RCExitAdDialog mExitDialog;

	/**
	 * The progress dialog built by each LoadAllpacks instance; dismissDialog closes it, both when
	 * the task ends and in onDestroy.
	 */
	private ProgressDialog mDialog;
	private CommentRateDialog mRateDialog;
	/**
	 * Row positions of HomeAdapter; they must match the order of its drawableIds and nameIds
	 * arrays.
	 */
	private final int PAGE_APP_UNLOCK = 0;
	private final int PAGE_STYLE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// init start operation
		ApplicationStartOperation.getApplicationStartOperation()
				.doAllStartOperation(this, com.rcplatform.ad.R.string.app_name, R.drawable.icon,
						false, true, StartActivity.class.getName());

		initView();
		// Runs loadApps off the main thread; the progress dialog, which the user cannot cancel,
		// covers the screen until the task ends.
		new LoadAllpacks().execute();
		new CheckUpdateTask(this, UpdateCheckMode.AUTO).execute();
	}

	private void initView() {

		ListView lvHome = (ListView) findViewById(R.id.lv_home);
		lvHome.setAdapter(new HomeAdapter());
		lvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startPage(position);
			}
		});

		SharedPreferences pre = getSharedPreferences("applock",
				Context.MODE_PRIVATE);
		// The notification is shown unless "notification" is stored as false, and the service
		// starts unless "closelock" is stored as true.
		if (pre.getBoolean("notification", true)) new ShowNotification(this).showNotify();
		boolean isCloseLock = pre.getBoolean("closelock", false);
		if(!isCloseLock){
			startService(new Intent(this, AppLockService.class));
		}
		findViewById(R.id.more_app_view).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UmengUtils.FrontPage_.settings(getApplicationContext());
						Intent intent = new Intent(HomeActivity.this,
								Settings.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.rela_feedback).setOnClickListener(this);
		findViewById(R.id.iv_promotion_1).setOnClickListener(this);
		findViewById(R.id.iv_promotion_2).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2, 3 and 4 are the cases handled in onOptionsItemSelected.
		menu.add(0, 2, 0, getResources().getString(R.string.more)).setIcon(
				R.drawable.more);
		menu.add(0, 3, 0, getResources().getString(R.string.feedback)).setIcon(
				R.drawable.feedback);
		menu.add(0, 4, 0, getResources().getString(R.string.rate)).setIcon(
				R.drawable.rate);
		return true;
	}

	private void startPage(int position) {
		Class<? extends Activity> clazz = null;
		// Position 0 opens the app list and position 1 the theme chooser, each after its
		// UmengUtils.FrontPage_ call.
		switch (position) {
		case PAGE_APP_UNLOCK:
			UmengUtils.FrontPage_.apps(getApplicationContext());
			clazz = AllApps.class;
			break;
		case PAGE_STYLE:
			UmengUtils.FrontPage_.themes(getApplicationContext());
			clazz = StyleChooseActivity.class;
			break;

		default:
			break;
		}
		open(clazz);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 2:
			startActivity(new Intent(this, AndroidApplicationsActivity.class));
			break;
		case 3:
			feedback();
			break;
		case 4:
			SharedPreferences pre = getSharedPreferences("applock", Context.MODE_PRIVATE);
			boolean isCloseLock = pre.getBoolean("closelock", false);
			// When the lock is closed, the store page opens directly; otherwise the rate request
			// is sent as a broadcast with this action.
			if(isCloseLock){
				// Builds the store details link from this app's own package name.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}else{
				sendBroadcast(new Intent("cn.applock.international.rate"));
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void feedback() {
		RCAppUtils.feedback(this, "feedback@mail.example",
				getString(com.rcplatform.ad.R.string.app_name));
	}

	private void feedbackSend() {

		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			Uri data = Uri.parse("mailto:feedback@mail.example");
			intent.setData(data);
			intent.putExtra("subject", "AppLock feedback");
			StringBuffer bodyBuffer = new StringBuffer();
			bodyBuffer.append(Build.MODEL).append("_");
			bodyBuffer.append(Build.VERSION.SDK).append("_");
			bodyBuffer.append(Build.VERSION.RELEASE);
			bodyBuffer.append("\n");
			bodyBuffer.append(getText(R.string.feedback_declaration));
			intent.putExtra("body", bodyBuffer.toString());
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void open(Class<? extends Activity> clazz) {
		Intent intent = new Intent(HomeActivity.this, clazz);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.rela_feedback:
			UmengUtils.FrontPage_.feedback(getApplicationContext());
			FeedBackUtil.feedback(this);
			break;
		case R.id.iv_promotion_1:
		// Both promotion images start the same app through RCAppUtils.startApplication.
		case R.id.iv_promotion_2:
			startLauncherApplication();
			break;
		default:
			break;
		}
	}

	private void startLauncherApplication() {
		RCAppUtils.startApplication(this, "com.rcplatformhk.alpha.launcher");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void dismissDialog() {
		try {
			// Checks for null and isShowing, and catches any exception from dismiss so that
			// teardown goes on.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		if (mRateDialog != null) {
			mRateDialog.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.FrontPage_.display(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back shows the exit dialog only when it exists, reports ready, and the activity is not
		// finishing; otherwise the default Back handling runs.
		if (mExitDialog != null && mExitDialog.isReadyToShow()) {
			if (!isFinishing()) {
				mExitDialog.show();
			}
		} else {
			super.onBackPressed();
		}
	}

	class LoadAllpacks extends
			AsyncTask<Object, CustomInfo, Object> {

		public LoadAllpacks() {
			// The constructor runs on the calling thread, here the main thread in onCreate, and
			// each new task replaces mDialog.
			mDialog = new ProgressDialog(HomeActivity.this);
			mDialog.setMessage(getString(R.string.loading_apps_content));
			mDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Does not show the dialog if the activity is already closing.
			if (!isFinishing()) {
				mDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			loadApps(HomeActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// When the activity is finishing, the dialog is left to onDestroy, which also calls
			// dismissDialog.
			if (!isFinishing()) {
				dismissDialog();
			}
		}
	}

	/**
	 * Fills ApplicationInfos anew: every launcher app but this one in apps, and those stored in the
	 * applock table in protectedApps too. HomeActivity and MainActivity load through it.
	 */
	static void loadApps(Context context) {
		// Both lists are static and shared, so clearing them first makes repeated calls rebuild
		// them instead of appending; here this runs on the LoadAllpacks worker thread.
		ApplicationInfos.protectedApps.clear();
		ApplicationInfos.apps.clear();
		DBOperate dbOperate = DBOperate.getInstance(context);
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(
				mainIntent, 0);
		// Worked example: with launcher entries for A, B and this app, and stored locks for B and
		// C, apps ends as [A, B] and protectedApps as [B]; C is left out because it has no
		// launcher entry.
		ArrayList<LockBean> lockedApps = dbOperate.query();
		int lockedCount = lockedApps.size();
		int count = apps.size();
		CustomInfo customInfo;
		// 过滤掉本应用
		for (int i = 0; i < count; i++) {
			customInfo = new CustomInfo();
			customInfo.setResolveInfo(apps.get(i));
			if (!customInfo.getRes().activityInfo.packageName
					.equals(context.getPackageName())) {
				// Each locked row with a matching name adds the entry once more, so duplicate rows
				// give duplicate protectedApps entries; an app with several launcher activities
				// appears once per activity in both lists.
				for (int j = 0; j < lockedCount; j++) {
					LockBean lockBean = lockedApps.get(j);
					if (customInfo.getRes().activityInfo.packageName
							.equals(lockBean.getName())) { // 获取存放的被锁应用，已解锁的将被过滤
						ApplicationInfos.protectedApps.add(customInfo);
					}
				}
				// Every app other than this one goes into apps, whether locked or not.
				ApplicationInfos.apps.add(customInfo);
			}
		}
	}

	static class ViewHolder {
		public TextView tvName;
		public ImageView ivIcon;
	}

	class HomeAdapter extends BaseAdapter {
		/**
		 * Parallel arrays: index i gives the icon and label of row i, and their length is the row
		 * count.
		 */
		private int[] drawableIds = { R.drawable.ic_all_app, R.drawable.ic_theme };
		private int[] nameIds = { R.string.applications, R.string.pattern };

		@Override
		public int getCount() {
			return drawableIds.length;
		}

		@Override
		public Object getItem(int position) {
			// The click listener uses only the position, so getItem and getItemId return fixed
			// values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row comes with its cached ViewHolder, which skips inflating and
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.home_item,
						null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ivIcon.setImageResource(drawableIds[position]);
			holder.tvName.setText(nameIds[position]);
			return convertView;
		}

	}

}
