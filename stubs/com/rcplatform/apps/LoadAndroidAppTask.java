package com.rcplatform.apps;

import android.content.Context;

/**
 * Stand-in for the maker's more-apps loader, which fetched its app list from the maker's server.
 * No server can be reached here, so execute() loads nothing.
 */
public class LoadAndroidAppTask {

    private static LoadAndroidAppTask sInstance;

    public static synchronized LoadAndroidAppTask getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LoadAndroidAppTask();
        }
        return sInstance;
    }

    public void execute() {
    }
}
