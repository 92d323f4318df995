/*
 * Reads the lock settings from the shared "applock" preferences file, with one getter per key.
 * Every boolean setting is true when unset, and the delay time turns a stored index into
 * milliseconds.
 */
package com.priremex.applock.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

	/**
	 * 是否延时锁定
	 * @param context
	 * @return
	 */
	public static boolean getDelayLock(Context context) {
		SharedPreferences sp = context.getSharedPreferences("applock",
				Activity.MODE_PRIVATE);

		// Delayed locking counts as on until a false value has been stored.
		return sp.getBoolean("delaylock", true);
	}

	/**
	 * 获取延时锁定时间
	 * 
	 * @param context
	 * @return
	 */
	public static long getDelayTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("applock",
				Activity.MODE_PRIVATE);

		// "delaytime" holds an index into delayTimes, not a duration; when unset it is 0, which
		// gives 15 seconds.
		int pos = sp.getInt("delaytime", 0);

		long[] delayTimes = { 15 * 1000, 30 * 1000, 60 * 1000, 2 * 60 * 1000,
				5 * 60 * 1000 };
		// The stored index must be 0 to 4. For example, index 3 gives 2 * 60 * 1000 = 120000 ms,
		// and any other value throws ArrayIndexOutOfBoundsException.
		return delayTimes[pos];
	}

	/**
	 * 在锁屏后立刻锁定程序
	 * 
	 * @param context
	 * @return
	 */
	public static boolean screenLock(Context context) {
		SharedPreferences sp = context.getSharedPreferences("applock",
				Activity.MODE_PRIVATE);

		return sp.getBoolean("screenlock", true);
	}

	/**
	 * 是否显示通知
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getNotifycation(Context context) {
		SharedPreferences sp = context.getSharedPreferences("applock",
				Activity.MODE_PRIVATE);

		return sp.getBoolean("notification", true);
	}

	/**
	 * 程序是否防卸载
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getUninstall(Context context) {
		SharedPreferences sp = context.getSharedPreferences("applock",
				Activity.MODE_PRIVATE);

		return sp.getBoolean("protectself", true);
	}

	/**
	 * 锁屏界面背景为公共锁屏/防止窃取
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getLockType(Context context) {
		SharedPreferences sp = context.getSharedPreferences("applock",
				Activity.MODE_PRIVATE);

		return sp.getBoolean("changelock", true);
	}

	/**
	 * 是否启用震动
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getVibrate(Context context) {
		SharedPreferences sp = context.getSharedPreferences("applock",
				Activity.MODE_PRIVATE);

		return sp.getBoolean("vibrate", true);
	}
}
