/*
 * Each click asks FailureBean whether the typed text is the password; only a right one reads the
 * intent extras, turns off whichever protection they name and closes the screen.
 */
package com.priremex.applock.international;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.priremex.applock.bean.FailureBean;
import com.priremex.applock.constant.PreferenceProxy;
import com.rcplatform.myphoto.applock.R;

/**
 * Asks for the password before protection is turned off: "closelock" or "protectapp" from
 * Setting (extra "key"), or stopping the service from AppLockWidget (extra "name").
 */
public class CheckPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText pwd;
	private FailureBean fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_pwd);
		pwd = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		fb = new FailureBean(this);
	}

	@Override
	public void onClick(View v) {
		// A wrong entry clears the field and returns before any extra is read, so nothing is
		// changed.
		if (!fb.isPwdCorrect(pwd.getText().toString())) {
			Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();
			pwd.setText("");
			return;
		}
		String key = getIntent().getStringExtra("key");
		// "key" is tested first; "name" counts only when "key" is neither constant, for example
		// when it is absent.
		if (Setting.CLOSELOCK.equals(key)) {
			getSharedPreferences("applock", Context.MODE_PRIVATE).edit().putBoolean(Setting.CLOSELOCK, true).commit();
			PreferenceProxy.getInstance(this).setLock(false);
			stopService(new Intent(this, AppLockService.class));
		} else if (Setting.PROTECTAPP.equals(key)) {
			getSharedPreferences("applock", Context.MODE_PRIVATE).edit().putBoolean(Setting.PROTECTAPP, false).commit();
		} else if (AppLockWidget.class.toString().equals(getIntent().getStringExtra("name"))) {
			stopService(new Intent(this, AppLockService.class));
		}
		finish();
	}
}
