/*
 * Changes the lock password in two steps on one activity. onCreate shows the old-password layout,
 * and a correct entry on the next button swaps in the new-password layout through initSecondView.
 * The finish button then saves the new value under "pwd" in the "applock" preferences. As the user
 * types, every field strips characters that Util.isLetterOrNumber rejects. Wrong old-password
 * entries add to a failure count that is read from and written back to the same preferences, so
 * the count carries across visits until a correct entry resets it.
 */
package com.priremex.applock.international;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.priremex.applock.constant.Constant;
import com.priremex.applock.util.Util;
import com.rcplatform.myphoto.applock.R;

/**
 * 修改密码前需要输入旧密码
 * 只能输入字母和数字
 */
public class DigitalPwdActivity extends BaseActivity implements View.OnClickListener{

	private EditText oldPwd;
	private EditText newPwd;
	private EditText newPwdAgain;
	private Button next;
	private CheckBox showPwd;
	/**
	 * Holds the "applock" store, which ForgetPwd and FirstSetPwdActivity also open; here it holds
	 * "pwd", "failure_count" and "lft".
	 */
	private SharedPreferences preferences;
	private Button finish;
	/**
	 * Counts wrong old-password entries; it is loaded in initView and saved in onPause, and
	 * reaching Constant.MOST_FAILURE_COUNT closes the screen.
	 */
	private int failureCount = 0;
	/**
	 * Stays -1 unless the failure limit was reached during this visit; otherwise it holds the time
	 * that happened, which onPause stores under "lft".
	 */
	private long lastTime = -1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.digitalpwd1);
		preferences = getSharedPreferences("applock", Context.MODE_PRIVATE);
		initView();
	}
	
	/***
	 * 第一步
	 * 输入旧密码
	 */
	private void initView() {
		oldPwd = (EditText) findViewById(R.id.et_old_pwd);
		next = (Button) findViewById(R.id.btn_next);
		next.setOnClickListener(this);
		// Restores the count left by earlier visits, so the limit counts attempts across visits
		// and not just in this one.
		failureCount = preferences.getInt("failure_count", Constant.FAILURE_COUNT_DEF);
		/**
		 * 只能输入字母和数字
		 */
		oldPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					boolean isLetterOrNumber = Util.isLetterOrNumber(s.toString());//判断整个输入，粘贴的非法字符也从末尾逐个删除
					if(!isLetterOrNumber){
						s.delete(s.length()-1, s.length());//删除非法字符
						// Puts the cursor back at the end of the shortened text.
						oldPwd.setSelection(s.length());
					}
				}
			}
		});
		showPwd = (CheckBox) findViewById(R.id.cb_show_pwd);
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					Util.showPassWord(oldPwd);
				}else{
					Util.hidePassWord(oldPwd);
				}
			}
		});
	}
	
	
	/***
	 * 第二步
	 * 输入新密码
	 */
	private void initSecondView(){
		// Replaces the whole view tree, so the first step's views, including its checkbox, leave
		// the screen; showPwd is re-bound below to the new layout's checkbox.
		setContentView(R.layout.digitalpwd2);
		finish = (Button) findViewById(R.id.btn_finish);
		newPwd = (EditText) findViewById(R.id.et_new_pwd);
		newPwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
		finish.setOnClickListener(this);
		showPwd = (CheckBox) findViewById(R.id.cb_show_pwd);
		/**
		 * 只能输入字母和数字
		 */
		newPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					boolean isLetterOrNumber = Util.isLetterOrNumber(s.toString());//判断整个输入，粘贴的非法字符也从末尾逐个删除
					if(!isLetterOrNumber){
						s.delete(s.length()-1, s.length());//删除非法字符
						newPwd.setSelection(s.length());
					}
				}
			}
		});
		newPwdAgain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					boolean isLetterOrNumber = Util.isLetterOrNumber(s.toString());//判断整个输入，粘贴的非法字符也从末尾逐个删除
					if(!isLetterOrNumber){
						s.delete(s.length()-1, s.length());//删除非法字符
						newPwdAgain.setSelection(s.length());
					}
				}
			}
		});
		
		// One checkbox shows or hides both new-password fields together.
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					Util.showPassWord(newPwd);
					Util.showPassWord(newPwdAgain);
				}else{
					Util.hidePassWord(newPwd);
					Util.hidePassWord(newPwdAgain);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_next){
			// Compares the entry with the stored password, or with "" when none is stored; in that
			// case only an empty entry passes.
			if(preferences.getString("pwd", "").equals(oldPwd.getText().toString())){
				// A correct entry clears the count, and onPause then writes 0 back.
				failureCount = 0;
				initSecondView();
			}else{
				failureCount ++;
				// Because the count includes failures from earlier visits, a stored count one
				// below the limit closes the screen on the first wrong entry here.
				if(failureCount>=Constant.MOST_FAILURE_COUNT){
					lastTime = System.currentTimeMillis();
					Toast.makeText(this, getResources().getString(R.string.more_failure), Toast.LENGTH_LONG).show();
					finish();
				}else{
					Toast.makeText(this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
					
				}
			}
		}else if(v.getId()==R.id.btn_finish){
			String newPassword = newPwd.getText().toString();
			String newPasswordAgain = newPwdAgain.getText().toString();
			// Length is checked before equality: "abc12" typed twice is rejected as too short,
			// while "abc123" and "abc124" pass this check and then fail the match below.
			if(newPassword!=null && newPassword.length()<6){
				Toast.makeText(this, getResources().getString(R.string.pwd_count_error), Toast.LENGTH_SHORT).show();
			}else if(newPassword!=null && newPasswordAgain!=null && newPassword.equals(newPasswordAgain)){
				Editor editor = preferences.edit();
				editor.putString("pwd", newPassword);
				// commit writes synchronously, so the new password is already stored when finish
				// runs.
				editor.commit();
				Toast.makeText(this, getResources().getString(R.string.successfully_modified), Toast.LENGTH_LONG).show();
				finish();
			}else{
				Toast.makeText(this, getResources().getString(R.string.pwdnotequal), Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly; returning true for every key marks each event as
		// handled, so the base class never receives it.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			finish();
		}
		return true;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including the one after finish, so both a reset and a raised count
		// reach storage; "lft" is written only when the limit was hit during this visit, so
		// otherwise an earlier value is kept.
		Editor editor = preferences.edit();
		editor.putInt("failure_count", failureCount);
		if(lastTime!=-1){
			editor.putLong("lft", lastTime);
		}
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
