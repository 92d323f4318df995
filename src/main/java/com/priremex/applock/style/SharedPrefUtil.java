package com.priremex.applock.style;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Theme settings in their own preference file: the theme "resId", image paths and unlock flags.
 */
public class SharedPrefUtil {
	private static final String PREF_NAME = "style";

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns 0 when the key has never been set.
	 */
	public static int getInt(Context context, String key) {
		return getPref(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		getPref(context).edit().putInt(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getPref(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPref(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPref(context).edit().putBoolean(key, value).commit();
	}
}
