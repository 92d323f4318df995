/*
 * Watches a lockout period from a background thread: while the flag is set, it checks once a
 * second whether Constant.THREE_MIN milliseconds have passed since the failure time stored under
 * "lft". When they have, it clears the flag and notifies the listener. Callers must set both the
 * flag and the listener before start(), because run exits at once while the flag is false.
 */
package com.priremex.applock.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.priremex.applock.constant.Constant;

public class FailureThread extends Thread {

	private long lastTime;
	private boolean flag = false;
	private FailureThreadListener ftl;

	public FailureThread(Context context) {
		SharedPreferences sp = context.getSharedPreferences("applock", Activity.MODE_PRIVATE);
		// lastTime is read only once, here, so later writes to "lft" do not reach a thread that is
		// already running.
		lastTime = sp.getLong("lft", Constant.LAST_FAILURE_TIME_DEF);
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public FailureThreadListener getFtl() {
		return ftl;
	}

	public void setFtl(FailureThreadListener ftl) {
		this.ftl = ftl;
	}

	@Override
	public void run() {
		while (flag) {
			// With the stored default of 0 this fires on the first pass.
			if ((System.currentTimeMillis() - lastTime) > Constant.THREE_MIN) {
				// Clearing the flag before the callback ends the loop after the next sleep, so the
				// listener fires once.
				flag = false;
				ftl.threadIsOver();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public interface FailureThreadListener {
		public void threadIsOver();
	}

}
