/*
 * Guards entry to the app with either a password typed through a KeyboardView or a PicPwdView
 * pattern, chosen by the "changelock" preference. It opens MainMenuActivity when FailureBean
 * accepts the input. FailureBean tracks failed attempts, and while its lockout is active the input
 * is disabled. Its invalidateView callback posts ENABLE to the handler, which turns the input back
 * on. The layout is rebuilt on every onResume, and a broadcast with action
 * "cn.applock.international.finish" closes the screen. onCreate starts or stops AppLockService
 * according to "closelock".
 */
package com.priremex.applock.international;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.priremex.applock.bean.FailureBean;
import com.priremex.applock.util.Util;
import com.priremex.applock.view.KeyboardView;
import com.priremex.applock.view.PicPwdView;
import com.priremex.applock.view.SetEmailDialog;
import com.priremex.applock.view.SetPwdDialog;
import com.rcplatform.myphoto.applock.R;

import java.util.ArrayList;

public class AppLockActivity extends BaseActivity 
				implements View.OnClickListener, 
				FailureBean.InvalidateViewListener, 
				PicPwdView.PicPwdListener, KeyboardView.KeyClickedListener, CompoundButton.OnCheckedChangeListener {

	private SharedPreferences pre;
	private EditText pwd;
	private Button enter;
	private CheckBox showPwd;
	private SetPwdDialog spd;
	private SetEmailDialog sed;
	private FailureBean fb;
	/**
	 * Message code posted when FailureBean calls invalidateView.
	 */
	private static final int ENABLE = 0;
	private IntentFilter filter;
	private PicPwdView view;
	
	/**
	 * Re-enables whichever input the current mode shows, running on the thread that created the
	 * activity.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ENABLE:
				if (pre.getBoolean("changelock", false)) {
					view.setCanTouch(true);
				}else {
					pwd.setEnabled(true);
					lockUnlock(true);
				}
				break;
			}
		}
    	
    };
	
    //收到结束广播时关闭本页面
    private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen on the finish action. The receiver is registered in onCreate and
			// unregistered in onDestroy.
			if (intent.getAction().equals("cn.applock.international.finish")) {
				finish();
			}
		}
	};
	
	/**
	 * 初始化
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		pre = getSharedPreferences("applock", MODE_PRIVATE);
		// The service runs only while "closelock" is false, and otherwise it is stopped.
		if (!pre.getBoolean("closelock", false)) {
			startService(new Intent(this, AppLockService.class));
		}else if (pre.getBoolean("closelock", false)) {
			stopService(new Intent(this, AppLockService.class));
		}
		// Registers this activity for FailureBean's invalidateView callback.
		fb = new FailureBean(this);
		fb.setIvl(this);
		
		filter = new IntentFilter();
    	filter.addAction("cn.applock.international.finish");
    	registerReceiver(receiver, filter);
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
	 * 每页面显示 初始化数据
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		init();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Failure state is saved before leaving. Open dialogs are dismissed and dropped, and
		// checkIsFirstRun builds new ones on the next resume if no password is stored yet.
		fb.saveData();
		if (spd != null && spd.isShowing()) {
			spd.dismiss();
			spd = null;
		}
		if (sed != null && sed.isShowing()) {
			sed.dismiss();
			sed = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	/**
	 * 初始化，包括 数据，设置页面
	 */
	private void init() {
		// The layout is replaced on every resume, so a change to "changelock" takes effect when
		// the screen returns.
		if (pre.getBoolean("changelock", false)) {
			setContentView(R.layout.applockpic2);
			view = (PicPwdView)findViewById(R.id.pic_view);
			view.setPpl(this);
		}else {
			setContentView(R.layout.applock);
			findViews();
			addListeners();
			checkIsFirstRun();
		}
		
		fb.initData();
		// While the lockout from earlier failures is still running, the input starts disabled
		// until the handler re-enables it.
		if (!fb.isFailureTimeOver()) {
			if (pre.getBoolean("changelock", false)) {
				view.setCanTouch(false);
			}else {
				pwd.setEnabled(false);
				lockUnlock(false);
			}
		}
		// Both fields are checked because each mode sets only its own views here.
		if (pwd != null) {
			pwd.setText("");
		}
		if (view != null) {
			view.initData();
		}
	}

	/**
	 * 查找各种控件
	 */
	private void findViews() {
		pwd = (EditText)findViewById(R.id.et_pwd);
		enter = (Button)findViewById(R.id.btn_enter);
		showPwd = (CheckBox)findViewById(R.id.cb_show_pwd);
		((KeyboardView)findViewById(R.id.keyboard_view)).setKcl(this);
	}
	
	/**
	 * 添加监听器
	 */
	private void addListeners() {
		enter.setOnClickListener(this);
		showPwd.setOnCheckedChangeListener(this);
		pwd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Switching to TYPE_NULL for the touch lets the field take focus and move its
				// cursor without raising the soft keyboard. The original type is then restored and
				// the cursor put at the end, and returning true consumes the touch.
				int inType = pwd.getInputType();
				pwd.setInputType(InputType.TYPE_NULL);
				pwd.onTouchEvent(event);
				pwd.setInputType(inType);
				pwd.setSelection(pwd.getText().length());
				return true;
			}
		});
	}
	
	/**
	 * 判断是否是第一次运行程序，是则弹出设置密码对话框，反之，跳过
	 */
	private void checkIsFirstRun() {
		// An unset password reads as the empty default and opens the set-password dialog. Once a
		// password is set, the email dialog follows if no backup email is stored.
		if (pre.getString("pwd", "").equals("")) {
			spd = new SetPwdDialog(this);
			spd.setOpsl(new SetPwdDialog.OnPwdSetListener() {
				
				@Override
				public void onPwdSetted() {
					//如果未设置备份邮箱，则弹出备份邮箱对话框
					if (pre.getString("email", "").equals("")) {
						sed = new SetEmailDialog(AppLockActivity.this);
					}
				}
			});
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_enter) {
			if (fb.isPwdCorrect(pwd.getText().toString())) {
				startActivity(new Intent(AppLockActivity.this, MainMenuActivity.class));
			}else {
				pwd.setText("");
				// After a wrong entry the field is cleared, and reaching the maximum failure count
				// disables it until the handler re-enables it.
				if (fb.isMaxFailureCount()) {
					pwd.setEnabled(false);
					lockUnlock(false);
				}
			}
			
		}
	}

	@Override
	public void invalidateView() {
		handler.sendEmptyMessage(ENABLE);
	}

	/**
	 * 锁/不锁 文本框输入功能
	 * @param value true为打开  反之，关闭
	 */
	private void lockUnlock(boolean value) {
		// The disabled filter turns any insertion (non-empty source) into "", so typing "5" adds
		// nothing. For a deletion (empty source) it returns the replaced range dest[dstart, dend),
		// so deleting the "2" in "12" keeps "12". The enabled filter returns null, which accepts
		// every edit.
		if (!value) {
			pwd.setFilters(new InputFilter[]{new InputFilter() {
				
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
						int dstart, int dend) {
					return source.length() < 1 ? dest.subSequence(dstart, dend)
							: "";
				}
			}});
		}else {
			pwd.setFilters(new InputFilter[]{new InputFilter() {
				
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
						int dstart, int dend) {
					return null;
				}
			}});
		}
	}

	@Override
	public void checkPicPwd() {
		// The pattern is checked as the string built from the touched indices.
		if (fb.isPicPwdCorrect(intToString())) {
			startActivity(new Intent(this, MainMenuActivity.class));
		}else {
			view.initData();
			view.invalidate();
			if (fb.isMaxFailureCount()) {
				view.setCanTouch(false);
			}
		}
	}
	
	private String intToString() {
		// For example, indices [1, 4, 7] become "147", and an empty selection gives "".
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> list = view.getIndex();
		for (int i = 0; i < list.size(); i ++) {
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * key input
	 */
	@Override
	public void keyClicked(String s) {
		pwd.append(s);
	}

	/**
	 * delete the last one
	 */
	@Override
	public void delKeyClicked() {
		// Drops the last character, so "123" becomes "12", then keeps focus and moves the cursor
		// to the end.
		if (pwd.getText().toString().length() > 0) {
			pwd.setText(pwd.getText().toString().substring(0, pwd.getText().toString().length() - 1));
			pwd.requestFocus();
			Selection.setSelection(pwd.getText(), pwd.getText().toString().length());
		}
	}

	/**
	 * 显示/隐藏密码
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the show-password checkbox is handled, and Util switches how pwd displays its text.
		if (buttonView.getId() == R.id.cb_show_pwd) {
			if (isChecked) {
				Util.showPassWord(pwd);
			}else {
				Util.hidePassWord(pwd);
			}
		}
	}
	
}
