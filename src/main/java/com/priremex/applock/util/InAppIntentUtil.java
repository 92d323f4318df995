/*
 * Answers the RCGcmInappOperation callbacks for this app. Only the "active" cases build something:
 * a PendingIntent that opens StartActivity as a launcher entry. For the local notification, that
 * same intent is packed together with the app icon and the title and description strings. The jump
 * and new-material callbacks return null.
 */
package com.priremex.applock.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.priremex.applock.international.StartActivity;
import com.google.android.gcm.NotificationInfo;
import com.google.android.gcm.RCGcmInappOperation;
import com.rcplatform.myphoto.applock.R;

public class InAppIntentUtil implements RCGcmInappOperation {

    @Override
    public Intent getJumpIntentActivity(Context context) {
        return null;
    }

    @Override
    public Intent getJumpIntentNewMatrial(Context context) {
        return null;
    }

    @Override
    public PendingIntent getIntentActive(Context context) {
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.setClass(context, StartActivity.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and no flags, a call finds any matching PendingIntent that already
        // exists and gets it back instead of a new one.
        PendingIntent pushIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        return pushIntent;
    }

    @Override
    public PendingIntent getIntentNewMaterial(Context context) {
        return null;
    }

    @Override
    public int getIconDrawableId() {
        return R.drawable.icon;
    }

    @Override
    public NotificationInfo getLocalActiveNotificationInfo(Context context) {
        // NotificationInfo takes a decoded bitmap of the same icon that getIconDrawableId gives by
        // resource id.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

        // This intent is built exactly as in getIntentActive, so tapping the local notification
        // opens the app the same way the pushed one does.
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.setClass(context, StartActivity.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pushIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationInfo info = new NotificationInfo(pushIntent, context.getResources().getString(R.string.inapp_notify_title), context.getResources().getString(R.string.inapp_nofity_desc), bitmap);

        return info;
    }

}
