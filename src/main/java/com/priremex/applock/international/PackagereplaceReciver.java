/*
 * Restarts AppLockService after this app's own package has been replaced: it stops the service,
 * then starts it again only when "closelock" is false. In that case it also shows the notification
 * if "notification" is true. Other actions, and data URIs not containing the package name, are
 * ignored.
 */
package com.priremex.applock.international;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.priremex.applock.util.ShowNotification;

public class PackagereplaceReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent
                .getAction()
                .equals(
                        "android.intent.action.PACKAGE_REPLACED")) {
            String packageUri = intent.getData()
                    .toString();
            if (packageUri != null && packageUri.contains(context.getPackageName())) {
                // The stop is unconditional, so with "closelock" true the service stays stopped
                // after an update.
                context.stopService(new Intent(context,
                        AppLockService.class));
                SharedPreferences pre = context.getSharedPreferences(
                        "applock", Context.MODE_PRIVATE);
                boolean isCloseLock = pre.getBoolean("closelock", false);
                if (!isCloseLock) {
                    context.startService(new Intent(context,
                            AppLockService.class));
                    if (pre.getBoolean("notification", true)) new ShowNotification(context).showNotify();
                }
            }
        }
    }
}
