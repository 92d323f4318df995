package com.rcplatform.apps;

import android.content.Context;

/**
 * Stand-in for the maker's start-up operations (server notices and shortcuts of its more-apps
 * library). Here there is nothing to do.
 */
public class ApplicationStartOperation {

    private static final ApplicationStartOperation INSTANCE = new ApplicationStartOperation();

    public static ApplicationStartOperation getApplicationStartOperation() {
        return INSTANCE;
    }

    public void doAllStartOperation(Context context, int appNameId, int iconId, boolean first, boolean second,
            String startActivityName) {
    }
}
