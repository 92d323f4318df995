package com.priremex.applock.style;

import android.os.Bundle;
import android.view.View;

import com.priremex.applock.international.BaseActivity;
import com.rcplatform.myphoto.applock.R;

/**
 * Shown after a theme is applied: says the theme is set; the button closes it.
 */
public class SetSuccessActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_success);
		findViewById(R.id.btn_set_success).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
