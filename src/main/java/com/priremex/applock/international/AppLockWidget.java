package com.priremex.applock.international;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen widget. AppLockService draws it (off in onDestroy, on in onCreate), so an update
 * restarts the service.
 */
public class AppLockWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        context.stopService(new Intent(context, AppLockService.class));
        context.startService(new Intent(context, AppLockService.class));
    }
}
