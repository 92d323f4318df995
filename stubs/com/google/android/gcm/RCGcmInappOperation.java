package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the maker's push wrapper (not Google's GCM library): what the app supplies for
 * its in-app notifications.
 */
public interface RCGcmInappOperation {

    Intent getJumpIntentActivity(Context context);

    Intent getJumpIntentNewMatrial(Context context);

    PendingIntent getIntentActive(Context context);

    PendingIntent getIntentNewMaterial(Context context);

    int getIconDrawableId();

    NotificationInfo getLocalActiveNotificationInfo(Context context);
}
