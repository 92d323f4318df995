package com.priremex.applock.international;

import android.os.Bundle;
import android.view.View;

import com.rcplatform.myphoto.applock.R;

/**
 * First-use screen opened by MainActivity: a short text on how the lock works; the button
 * closes it.
 */
public class Activity_FirstUse extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_use);
		findViewById(R.id.btn_first_use).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
