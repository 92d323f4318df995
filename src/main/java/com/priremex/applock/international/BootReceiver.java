/*
 * Starts the lock service on any broadcast it receives unless "closelock" is stored as true in the
 * "applock" preferences, then shows a notification unless "notification" is stored as false.
 */
package com.priremex.applock.international;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.priremex.applock.util.ShowNotification;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pre = context.getSharedPreferences("applock", Context.MODE_PRIVATE);
        if(!pre.getBoolean("closelock", false)) {
            Intent i = new Intent(context, AppLockService.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(i);
            if (pre.getBoolean("notification",true)) new ShowNotification(context).showNotify();
        }
    }
}
