package com.google.android.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the maker's push service (not Google's GCM library), which would receive the
 * maker's pushes. Here it receives nothing and makes no network calls.
 */
public class RCPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
