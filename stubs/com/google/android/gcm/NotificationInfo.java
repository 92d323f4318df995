package com.google.android.gcm;

import android.app.PendingIntent;
import android.graphics.Bitmap;

/**
 * Stand-in for the maker's push wrapper (not Google's GCM library): the content of a local
 * notification.
 */
public class NotificationInfo {

    private final PendingIntent intent;
    private final String title;
    private final String description;
    private final Bitmap icon;

    public NotificationInfo(PendingIntent intent, String title, String description, Bitmap icon) {
        this.intent = intent;
        this.title = title;
        this.description = description;
        this.icon = icon;
    }
}
