package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the maker's push wrapper (not Google's GCM library): registration with the
 * maker's push server. No server can be reached here, so register() does nothing.
 */
public class ServerUtilities {

    private static RCGcmInappOperation sOperation;

    public static void register(Context context) {
    }

    /**
     * Keeps the app's source of in-app notifications.
     */
    public static void setRCGcmOperation(RCGcmInappOperation operation) {
        sOperation = operation;
    }
}
