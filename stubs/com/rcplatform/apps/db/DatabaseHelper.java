package com.rcplatform.apps.db;

import android.content.Context;

/**
 * Stand-in for the database of the maker's more-apps library, which noted each application
 * start. Nothing is kept here.
 */
public class DatabaseHelper {

    public static void applicationStart(Context context) {
    }
}
