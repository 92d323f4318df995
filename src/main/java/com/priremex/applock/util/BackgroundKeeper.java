/*
 * Stores and reads one background string, passed in as a uri, in its own private preferences file,
 * and returns "default" when nothing has been saved.
 */
package com.priremex.applock.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BackgroundKeeper{
	private static final String PREF_NAME = "background";
	private static final String PREF_KEY_BACKGROUND = "background";
	
	private static final String DEFAULT_VALUE_BACKGROUND = "default";
	
	private static SharedPreferences getPref(Context context){
		return context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
	}
	
	public static void setBackground(Context context,String uri){
		// commit writes synchronously, so a getBackground call right afterwards sees the new
		// value; a null uri removes the key, which brings the default back.
		getPref(context).edit().putString(PREF_KEY_BACKGROUND, uri).commit();
	}
	
	public static String getBackground(Context context){
		return getPref(context).getString(PREF_KEY_BACKGROUND, DEFAULT_VALUE_BACKGROUND);
	}
}
