/*
 * Calls the boot and package-replaced receivers directly with hand-built intents and checks the
 * service intents they queue and the notification they post. The shadow application's queues of
 * started and stopped services are consumed in order, and the 'notification' preference is
 * switched between steps to show whether a notification is posted.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.priremex.applock.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

/** Boot and package replacement restart the service with the resident notification. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application app;
    private ShadowApplication shadowApp;
    /**
     * Shadow of the system notification manager, used to count posted notifications and read them
     * back.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    private void assertService(Intent intent) {
        // Throws NullPointerException if no service intent was queued, which makes a missing start
        // fail the test.
        assertEquals(AppLockService.class.getName(), intent.getComponent().getClassName());
    }

    private Intent replaced(String packageName) {
        // Builds the package URI in the form the receiver reads, with the package name after the
        // "package:" scheme.
        return new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName));
    }

    @Test
    public void bootAndReplacementRestartTheServiceAndTheNotificationOpensTheLock() throws Exception {
        // With notifications off, boot starts the service and posts nothing.
        app.getSharedPreferences("applock", 0).edit().putBoolean("notification", false).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertService(shadowApp.getNextStartedService());
        assertEquals(0, notifications.size());

        // Replacement of another package is ignored: no stop and no start are queued.
        new PackagereplaceReciver().onReceive(app, replaced("com.example.other"));
        assertNull(shadowApp.getNextStoppedService());
        assertNull(shadowApp.getNextStartedService());

        app.getSharedPreferences("applock", 0).edit().putBoolean("notification", true).commit();
        // Replacement of this app's own package stops and then restarts the service. With
        // notifications on, the notification is flagged as a foreground-service one.
        new PackagereplaceReciver().onReceive(app, replaced(app.getPackageName()));
        assertService(shadowApp.getNextStoppedService());
        assertService(shadowApp.getNextStartedService());
        Notification notification = notifications.getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        // Sending the notification's content intent opens StartActivity.
        notification.contentIntent.send();
        assertEquals(StartActivity.class.getName(),
                shadowApp.getNextStartedActivity().getComponent().getClassName());
    }
}
