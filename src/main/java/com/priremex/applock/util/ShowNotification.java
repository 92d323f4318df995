/*
 * Posts and removes the app's status-bar notification, which uses a custom layout and opens
 * StartActivity when tapped. Both methods use the same id, taken from a string resource integer in
 * com.rcplatform.ad. So cancelNotify removes what showNotify posted, and posting again replaces
 * the earlier one.
 */
package com.priremex.applock.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.priremex.applock.international.StartActivity;
import com.rcplatform.myphoto.applock.R;

public class ShowNotification {
	/**
	 * This is fixed once, when the class loads, so every repost shows the same time.
	 */
	private static final long NOTIFICATION_WHEN = System.currentTimeMillis();

	private Context context;

	public ShowNotification(Context context) {
		this.context = context;
	}

	// 显示通知
	public void showNotify() {

		NotificationManager notiManager = (NotificationManager) context
				.getSystemService(Service.NOTIFICATION_SERVICE);

		Notification notification = new Notification();

		notification.icon = R.drawable.icon;

		notification.flags = Notification.FLAG_FOREGROUND_SERVICE;// 常驻通知栏

		// 点击通知启动程序

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(context, StartActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_UPDATE_CURRENT makes a repost refresh the extras of an existing matching
		// PendingIntent instead of keeping the old ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = contentIntent;

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification);
		notification.contentView = contentView;

		notification.when = NOTIFICATION_WHEN;

		notiManager.notify(com.rcplatform.ad.R.string.app_name, notification);
	}

	// 取消通知
	public void cancelNotify() {

		((NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE))
				.cancel(com.rcplatform.ad.R.string.app_name);
	}
}
