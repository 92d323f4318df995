package com.priremex.applock.international;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.priremex.applock.bean.Background;

/**
 * Base of the screens: shows the lock background chosen in LockBackgroundChooseActivity, if any.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		Bitmap background = Background.getBackground();
		if (background != null) {
			getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), background));
		}
	}
}
