/*
 * Entry point that makes sure a password exists before AppLockService runs. With no stored "pwd",
 * it sets up the password dialog; once that dialog reports success, it starts the service and, if
 * no "email" is stored, brings up the email dialog. With a password already stored, it starts the
 * service and closes at once.
 */
package com.priremex.applock.international;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.priremex.applock.view.SetEmailDialog;
import com.priremex.applock.view.SetPwdDialog;

/**
 * 入口
 * 如果没有密码则显示设置密码
 */
public class FirstSetPwdActivity extends BaseActivity{

	private SharedPreferences preferences;
	private SetPwdDialog setPwdDialog;
	private SetEmailDialog setEmailDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("applock", MODE_PRIVATE);
		if(preferences.getString("pwd", "").equals("")){
			setPwdDialog = new SetPwdDialog(this);
			setPwdDialog.setOpsl(new SetPwdDialog.OnPwdSetListener() {
				@Override
				public void onPwdSetted() {
					startService(new Intent(FirstSetPwdActivity.this,AppLockService.class));
					// The activity closes when the email dialog is dismissed, or right away when
					// an email is already stored.
					if(preferences.getString("email", "").equals("")){
						setEmailDialog = new SetEmailDialog(FirstSetPwdActivity.this);
						setEmailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						});
					}else{
						finish();
					}
				}
			});
		}else{
			startService(new Intent(this,AppLockService.class));
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A pause closes any showing dialog and drops it, and onResume does not bring it back, so
		// a paused setup does not resume here.
		if(setPwdDialog!=null && setPwdDialog.isShowing()){
			setPwdDialog.dismiss();
			setPwdDialog = null;
		}
		
		if(setEmailDialog!=null && setEmailDialog.isShowing()){
			setEmailDialog.dismiss();
			setEmailDialog = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
}
