package com.rcplatform.apps.update;

import android.app.Activity;

/**
 * Stand-in for the maker's update check, which asked its server for a newer version. No server
 * can be reached here, so it finds no update and shows nothing.
 */
public class CheckUpdateTask {

    public CheckUpdateTask(Activity activity, UpdateCheckMode mode) {
    }

    public void execute() {
    }
}
