/*
 * Settings screen of the app lock. Each tapped row in a vertical list toggles or edits one value
 * in the private "applock" SharedPreferences, and most switches also push the new value to
 * PreferenceProxy. findViews collects the RelativeLayout rows into layouts in order, and
 * ClickListener branches on which row was tapped, so row order in the layout fixes each row's
 * meaning. onResume calls initViewState to repaint every switch from the stored values, and
 * changeView draws a row's first ImageView as on or off. The list dialogs use ItemAdapter to mark
 * the current choice.
 */
package com.priremex.applock.international;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priremex.applock.constant.PreferenceProxy;
import com.priremex.applock.umeng.UmengUtils;
import com.priremex.applock.util.ShowNotification;
import com.rcplatform.moreapp.util.RCAppUtils;
import com.rcplatform.myphoto.applock.R;

public class Settings extends BaseActivity
{
	/**
	 * Holds every setting shown here; the security-question branch opens the same "applock" file
	 * again under a second handle.
	 */
	private SharedPreferences pre;
	//子selected_list 的总view
	private RelativeLayout[] layouts;
	//dialog的宽在创建的时候需要用到，所以先计算好，减少代码
	private int dialogWidth = 0;
	/**
	 * Enabled and disabled together with the delay-time row when delay lock is toggled.
	 */
	private Button delayBtn = null;
	/**
	 * Greyed to 0xff666666 or set to black in changeDelay, to mirror whether delay lock is on.
	 */
	private TextView delayText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The content view must be set before findViews, which looks up rows by id.
		setContentView(R.layout.activity_settings);
		findViews();
		pre = this.getSharedPreferences("applock", Context.MODE_PRIVATE);
		// 300 times the value ProtectedActivity.getDensity returns; for a value of 2.0 that is
		// 600.
		dialogWidth = (int)(ProtectedActivity.getDensity(this) * 300.0F);
	}//onCreate

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.Settings_.display(getApplicationContext());
		// Repaints the switches from stored preferences each time the screen returns to the front.
		initViewState();
	}//onResume

	@Override
	public void onPause() {
		super.onPause();
	}//onPause

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void findViews()
	{
		ImageView back = (ImageView)findViewById(R.id.iv_choose_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		delayText = (TextView)findViewById(R.id.setting_time_lock);
		delayBtn = (Button)findViewById(R.id.settings_btn_lockscreen);
		LinearLayout father = (LinearLayout) findViewById(R.id.setting_father); 
		
		layouts = new RelativeLayout[12];  
		ClickListener listener = new ClickListener();  
		// j counts only the rows that were stored, so layouts indices follow the order of the
		// RelativeLayout children and skip any other views.
		int j = 0;
		for ( int i = 0, len=father.getChildCount(); i < len; i++ ) { 
			try {
				// A child that is not a RelativeLayout throws ClassCastException here; it is
				// caught and skipped without advancing j. Rows past the twelfth overflow the array
				// and are skipped the same way.
				layouts[j] = (RelativeLayout) father.getChildAt(i);
				layouts[j].setOnClickListener(listener);
				j++;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}//endfor
	}//findViews

	/**
	 * Returns the display density factor, such as 1.5 or 2.0, which turns dp values into pixels.
	 */
	public static float getDensity(Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}//getDensity

	/**
	 * Dispatches a tap by comparing the clicked view with each stored row, so each index names one
	 * setting.
	 */
	class ClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			PreferenceProxy proxy = PreferenceProxy.getInstance(Settings.this);
			// Master switch, where closelock true means the lock is off; child 2 of this row holds
			// the on/off summary. flag keeps the old closelock value, which equals the new on
			// state passed to proxy.setLock: if closelock was false, the lock turns off and
			// setLock gets false.
			if (v == layouts[0]) {
				UmengUtils.Settings_.open(getApplicationContext());
				TextView summary = (TextView)layouts[0].getChildAt(2);
				boolean flag = pre.getBoolean("closelock", false);
				if (!flag) {
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("closelock", true);
					edit.commit();
					changeView(layouts[0], false);
					summary.setText(R.string.off);
					Settings.this.stopService(new Intent(Settings.this, AppLockService.class));
				} else {
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("closelock", false);
					edit.commit();
					Settings.this.startService(new Intent(Settings.this, AppLockService.class));
					changeView(layouts[0], true);
					summary.setText(R.string.on);
					Settings.this.startService(new Intent(Settings.this, AppLockService.class));
				}//elseend
				//通知事件变化
				proxy.setLock(flag);
			} else if (v == layouts[1]) {
				// Delay lock defaults to on when never saved; turning it off also disables the
				// delay-time row and the delay button.
				boolean flag = pre.getBoolean("delaylock", true);
				if (flag) {
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("delaylock", false);
					edit.commit();
					changeView(layouts[1],false);
					layouts[2].setEnabled(false);
					layouts[2].setBackgroundResource(R.color.home_list_item_pressed);
					delayBtn.setEnabled(false);
				} else {
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("delaylock", true);
					edit.commit();
					
					changeView(layouts[1],true);
					layouts[2].setEnabled(true);
					layouts[2].setBackgroundResource(R.drawable.home_item);
					delayBtn.setEnabled(true);
				}//endof
				//通知事件变化
				proxy.setDelaylock(!flag);
			} else if (v == layouts[2]) {
				// Stored index 0..4 of the chosen delay, not milliseconds; it marks the current
				// entry in the dialog.
				final int selected = pre.getInt("delaytime", 0);
				String[] array = new String[]{
						Settings.this.getString(R.string.sound15),
						Settings.this.getString(R.string.sound30),
						Settings.this.getString(R.string.minute1),
						Settings.this.getString(R.string.minute2),
						Settings.this.getString(R.string.minute5) 
						
				};
				ItemAdapter adapters = new ItemAdapter(array, selected);
				AlertDialog dialog = RCAppUtils.getAlertDialogBuilder(Settings.this).setAdapter(adapters, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor edit =	pre.edit();
						// which is the tapped row, so it lines up with the labels and the
						// millisecond table below.
						edit.putInt("delaytime", which);
						edit.commit();
						
						String[] timesText = new String[]
								   		{
									   		Settings.this.getString(R.string.sound15),
									   		Settings.this.getString(R.string.sound30),
									   		Settings.this.getString(R.string.minute1),
									   		Settings.this.getString(R.string.minute2),
									   		Settings.this.getString(R.string.minute5) 
								   		};
						PreferenceProxy proxy = PreferenceProxy.getInstance(Settings.this);
						// Maps index to milliseconds: 0→15000, 1→30000, 2→60000,
						// 3→1000*60*2L=120000, 4→300000; the L keeps the products in long
						// arithmetic.
						long delaytime[] = new long[]
								{
									15000,30000,60000,
									1000*60*2L,1000*60*5L
								};
						proxy.setDelaymillon(delaytime[which]);
						// Child 1 of the delay-time row shows the chosen label.
						TextView textView = (TextView)layouts[2].getChildAt(1);
						textView.setText(timesText[which]);
						
						String[] ss = new String[]{
								"setting_delayedtime15","setting_delayedtime30",
								"setting_delayedtime1","setting_delayedtime2",
								"setting_delayedtime5",
						};
						
						dialog.dismiss();
						
					}
				}).create();
				// Showing a dialog on a finishing activity can fail with a bad window token, so
				// the dialog is shown only while the activity is alive.
				if(!Settings.this.isFinishing()){
					dialog.show();
				}
			} else if (v == layouts[3]) {
				// Screen-off lock defaults to on; the new value goes to proxy.setScreenofflock.
				boolean flag = pre.getBoolean("screenlock", true);
				if (flag) {
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("screenlock", false);
					edit.commit();
					changeView(layouts[3],false);
				} else {
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("screenlock", true);
					edit.commit();
					changeView(layouts[3],true);
				}//endof
				//通知事件变化
				proxy.setScreenofflock(!flag);
			} else if (v == layouts[4]) {
				// Besides storing the flag, the notification switch also shows or cancels the
				// notification at once.
				boolean flag = pre.getBoolean("notification", true);
				if (flag) {
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("notification", false);
					edit.commit();
					new ShowNotification(Settings.this).cancelNotify();
					changeView(layouts[4],false);
				} else {
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("notification", true);
					edit.commit();
					new ShowNotification(Settings.this).showNotify();
					changeView(layouts[4],true);
				}//endof
				//通知事件变化
				proxy.setNotify(!flag);
			} else if (v == layouts[5]) {
				// Uninstall protection flag defaults to on and is forwarded to
				// proxy.setProtectuninstall.
				boolean flag = pre.getBoolean("protectself", true);
				if (flag) {
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("protectself", false);
					edit.commit();
					changeView(layouts[5],false);
				} else {
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("protectself", true);
					edit.commit();
					changeView(layouts[5],true);
				}//endof
				//通知事件变化
				proxy.setProtectuninstall(!flag);

			} else if (v == layouts[6]) {
				String[] items = new String[]{
						Settings.this.getString(R.string.digital_lock),
						Settings.this.getString(R.string.pic_lock)   
				};
				
				// changelock true means digital lock (dialog index 0) and false means picture lock
				// (index 1); the default is digital.
				boolean flag = pre.getBoolean("changelock", true);
				
				int selected = 0;
				if(flag){
					selected = 0;
				}else{
					selected = 1;
				}

				ItemAdapter adapter = new ItemAdapter(items, selected);
				AlertDialog dialog = RCAppUtils.getAlertDialogBuilder(Settings.this).setAdapter(adapter, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							SharedPreferences.Editor edit =	pre.edit();
							edit.putBoolean("changelock", true);
							edit.commit();
						}else{
							SharedPreferences.Editor edit =	pre.edit();
							edit.putBoolean("changelock", false);
							edit.commit();
							
							// Choosing picture lock with no stored picture password opens its
							// setup screen; changelock has already been saved as false by then.
							String defaultPassword = pre.getString("picpwd", null);
							if (defaultPassword == null) {
								startActivity(new Intent(Settings.this, PicPwdActivity.class));
							}
							
						}
						dialog.dismiss();
						
					}
				}).create();
				if(!Settings.this.isFinishing()){
					dialog.show();
				}
				
			} else if (v == layouts[7]) {
				UmengUtils.Settings_.changePassword(getApplicationContext());
				// Opens the password editor that matches the current lock type; the picture screen
				// gets change_password=true.
				boolean flag = pre.getBoolean("changelock", true);
				if(flag){
					Bundle bundle = new Bundle();
					Intent i = new Intent(Settings.this, ChangePwd.class);
					i.putExtras(bundle);
					startActivity(i);
				}else {
					Intent intent = new Intent(Settings.this, PicPwdActivity.class);
					intent.putExtra("change_password", true);
					startActivity(intent);
				}
			} else if (v == layouts[8]) {
				UmengUtils.Settings_.visibility(getApplicationContext());
				// This row only flips a stored flag; no proxy call is made for it.
				boolean flag = Settings.this.pre.getBoolean("pathvisiable", true);
				if(flag){
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("pathvisiable", false);
					edit.commit();
				}else {
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("pathvisiable", true);
					edit.commit();
				}
				changeView(layouts[8], !flag);
				
				
			} else if (v == layouts[9]) {
				// Vibration switch, default on, forwarded to proxy.setVibration.
				boolean flag = pre.getBoolean("vibrate", true);
				if (flag) {
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("vibrate", false);
					edit.commit();
					changeView(layouts[9],false);
				} else {
					SharedPreferences.Editor edit =	pre.edit();
					edit.putBoolean("vibrate", true);
					edit.commit();
					changeView(layouts[9],true);
				}
				//通知事件变化
				proxy.setVibration(!flag);

			} else if (v == layouts[10]) {
				UmengUtils.Settings_.safeQuestion(getApplicationContext());
				RelativeLayout view = (RelativeLayout)
				LayoutInflater.from(Settings.this).inflate(R.layout.ansdialog,null);
				TextView ques = (TextView)view.findViewById(R.id.ansdialog_question);
				TextView ans = (TextView)view.findViewById(R.id.ansdialog_ans);

				// safeques is an index into the answers string array; the stored answer text is
				// shown beside it.
				String[] spinner_res = getResources().getStringArray(R.array.answers);
				SharedPreferences data = getSharedPreferences("applock",
						Context.MODE_PRIVATE);
				int selected = data.getInt("safeques", 0);
				String answer = data.getString("safeans", "");
				
				ques.setText(spinner_res[selected]);
				ans.setText(answer);
				AlertDialog dialog = RCAppUtils.getAlertDialogBuilder(Settings.this).setView(view)
						.setPositiveButton(R.string.isee, null).create();
				if(!Settings.this.isFinishing()){
					dialog.show();
				}

			} else if (v == layouts[11]) {
				// The started activity handles the background choice entirely.
				startActivity(new Intent(Settings.this, LockBackgroundChooseActivity.class));
			}//endifelse

		}//onClick
	}//clickl


	/*
	 * 把开关图片设置到layout中第一个ImageView子控件上
	 */

	public void changeView(RelativeLayout layout, boolean flag)
	{
		// Walks the children until one casts to ImageView; other children throw
		// ClassCastException, are logged and skipped. Only the first ImageView is painted before
		// the method returns, and a row with no ImageView is left unchanged.
		int i = 0;
		for (int len = layout.getChildCount(); i < len; i++)
		{
			try
			{
				ImageView imv = (ImageView) layout.getChildAt(i);
				if (flag == true)
				{
					imv.setImageResource(R.drawable.btn_on);
				} else
				{
					imv.setImageResource(R.drawable.btn_off);
				}//flag
				return;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}//for
	}//changeView

	public void initViewState()
	{
		// closelock false means the lock is on, so the master row is painted with the negated
		// flag.
		TextView textOnOff = (TextView)findViewById(R.id.textOnOff);
		boolean flag = pre.getBoolean("closelock", false);
		changeView(layouts[0], !flag);
		if (!flag) {
			textOnOff.setText(R.string.on);
		} else{
			textOnOff.setText(R.string.off);
		}
		
		//延迟锁屏
		flag = pre.getBoolean("delaylock", true);
		changeView(layouts[1], flag);
		// Keeps the delay-time row enabled only while delay lock is on.
		changeDelay(flag);
		//锁屏保护
		flag = pre.getBoolean("screenlock", true);
		changeView(layouts[3], flag);
		//延迟时间
		int delayTime = pre.getInt("delaytime", 0);
		// Index 0..4 from the delay dialog; the default 0 shows the 15-second label.
		setDelayTime(delayTime);
		//启用通知
		flag = pre.getBoolean("notification", true);
		changeView(layouts[4], flag);
		//保护本应用
		flag = pre.getBoolean("protectself", true);
		changeView(layouts[5], flag);
		//开启震动
		flag = pre.getBoolean("vibrate", true);
		changeView(layouts[9], flag);
		//路线轨迹
		flag = pre.getBoolean("pathvisiable", true);
		changeView(layouts[8], flag);
	}//initViewState
	
	//切换延迟锁定
	void changeDelay(boolean flag)
	{
		if (!flag)
		{
			layouts[2].setEnabled(false);
			layouts[2].setBackgroundResource(R.color.home_list_item_pressed);
			delayText.setTextColor(0xff666666);
		} else
		{
			layouts[2].setEnabled(true);
			layouts[2].setBackgroundResource(R.drawable.home_item);
			delayText.setTextColor(0xff000000);
		}
	}//changeDelay

	/**
	 * Shows the label for a stored delay index; an index outside 0..4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	void setDelayTime(int i)
	{
		String times[] = new String[]
		{
			Settings.this.getString(R.string.sound15),
			Settings.this.getString(R.string.sound30),
			Settings.this.getString(R.string.minute1),
			Settings.this.getString(R.string.minute2),
			Settings.this.getString(R.string.minute5) 
		};
		TextView textView = (TextView)layouts[2].getChildAt(1);
		textView.setText(times[i]);
	}//setDelayTime

	
	/**
	 * Backs the list dialogs; selected is the index whose row gets the pressed radio image.
	 */
	class ItemAdapter extends BaseAdapter
	{
		String[] items;
		int selected;
		public ItemAdapter(String[] items, int selected)
		{
			this.items = items;
			this.selected = selected;
		}
		@Override
		public int getCount()
		{
			return items.length;
		}
		@Override
		public Object getItem(int position) {
			return items[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new row on each call instead of reusing convertView.
			RelativeLayout item = (RelativeLayout)
					LayoutInflater.from(Settings.this).inflate(R.layout.dialogitems, null);
			
			TextView tv = (TextView) item.findViewById(R.id.dialogitem_tv);
			ImageView iv = (ImageView) item.findViewById(R.id.dialogitem_iv);
			tv.setText(items[position]);
			// Only the selected row's image is set; the other rows keep whatever the dialogitems
			// layout gives them.
			if (selected == position) {
				iv.setImageResource(R.drawable.radio_press);
			}
			return item;
		}
	}//class ItemAdapter
}
