/*
 * Works only on the button: the first field must be exactly four ASCII digits, then both fields
 * must be equal. Only then is the PIN committed under "pwd" in the private "applock" preference
 * file and the screen closed; every failed check shows a toast and leaves both fields as typed.
 */
package com.priremex.applock.international;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rcplatform.myphoto.applock.R;

/**
 * Sets a new 4-digit PIN, typed twice. No old PIN is asked: ForgetPwd opens this after the
 * safety answer, and Settings from an unlocked session.
 */
public class ChangePwd extends BaseActivity implements View.OnClickListener {

	private EditText newPwd;
	private EditText newPwdAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		newPwd = (EditText) findViewById(R.id.et_new_pwd);
		newPwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String s1 = newPwd.getText().toString();
		String s2 = newPwdAgain.getText().toString();
		// matches() must cover the whole string, and the format is checked before equality, so
		// "12a4" typed twice gets the length error rather than the mismatch error.
		if (!s1.matches("[0-9]{4}")) {
			Toast.makeText(this, R.string.changepwd_length_error, Toast.LENGTH_SHORT).show();
		} else if (s1.equals(s2)) {
			SharedPreferences.Editor editor = getSharedPreferences("applock", Context.MODE_PRIVATE).edit();
			editor.putString("pwd", s1);
			editor.commit();
			Toast.makeText(this, R.string.successfully_modified, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, R.string.pwdnotequal, Toast.LENGTH_SHORT).show();
		}
	}
}
