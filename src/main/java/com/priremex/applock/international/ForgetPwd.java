/*
 * Lets the user regain access by answering the stored security question. initViews loads the
 * question text and the expected answer from the "applock" preferences, and onClick compares the
 * typed answer with it. A match clears the failure state through FailureBean. It then opens
 * ChangePwd or, when this activity was started with extras, PicPwdActivity.
 */
package com.priremex.applock.international;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.priremex.applock.bean.FailureBean;
import com.rcplatform.myphoto.applock.R;

public class ForgetPwd extends BaseActivity implements View.OnClickListener{
	
	private EditText questions;
	private EditText anwers;
	private String ans="";
	private Button btn_ok;
	/**
	 * Set in onCreate whenever the launching intent carries any extras; it picks the picture-lock
	 * screen as the target after a correct answer.
	 */
	private boolean isPicLock = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_safeques);
		initViews();
		if(getIntent().getExtras()!=null){
			isPicLock = true;
		}
	}
	
	private void initViews(){
		
		questions = (EditText) findViewById(R.id.safe_ques_spinners);
		anwers = (EditText) findViewById(R.id.activity_start_safe_ansinput);
		btn_ok = (Button) findViewById(R.id.activity_start_safe_ok);
		SharedPreferences data = getSharedPreferences("applock", Context.MODE_PRIVATE);
		ans = data.getString("safeans", "");
		// Index into R.array.answers; the stored value must be below that array's length, and 0 is
		// used when none is stored.
		int selected = data.getInt("safeques", 0);
		String[] spinner_res = getResources().getStringArray(
				R.array.answers);
		questions.setText(spinner_res[selected]);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String inputans = anwers.getText().toString();
		// Exact, case-sensitive match; with no stored answer the expected value is "", so only an
		// empty entry passes.
		if (!ans
				.equals(inputans)) {
			Toast.makeText(ForgetPwd.this, R.string.wrong_ans,
					Toast.LENGTH_SHORT).show();
		} else {
			new FailureBean(this).resetBean();
			if(!isPicLock){
				startActivity(new Intent(this, ChangePwd.class));
			}else{
				Intent i = new Intent(this,PicPwdActivity.class);
				Bundle  b = new Bundle();
				i.putExtras(b);
				startActivity(i);
			}
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back opens StartActivity instead of the previous screen, and the event still goes on to
		// the base class afterwards.
		if( keyCode == KeyEvent.KEYCODE_BACK){
			
			startActivity(new Intent(this,StartActivity.class));
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume(){
		super.onResume();

	}
	@Override
	public void onPause(){
		super.onPause();

	}
}
