/*
 * Each method opens the named file in private mode on its own call, so callers pass the file name
 * every time; getters return the given default for an absent key.
 */
package com.priremex.applock.util;

import android.content.Context;

/**
 * Reads and writes single values in a named preference file.
 */
public class SharedPreferencesUtil {

    public static void setBoolean(Context context, String prefName, String key, boolean value) {
        // commit() writes synchronously and its success result is dropped.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String prefName, String key, boolean defValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setLong(Context context, String prefName, String key, long value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String prefName, String key, long defValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getLong(key, defValue);
    }
}
