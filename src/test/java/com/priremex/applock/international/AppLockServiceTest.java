/*
 * Robolectric tests that drive AppLockService from outside. Each test seeds the lock database and
 * the shadowed usage stats so that a locked package looks like the foreground app, creates the
 * service, and then checks which activities it starts. The lock loop runs on the service's own
 * thread, so the first test polls for the started screen. Broadcasts are delivered instead by
 * idling the main looper. Every test that creates the service destroys it in a finally block, so a
 * failed assertion still stops it before the next test.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Looper;

import com.priremex.applock.TestState;
import com.priremex.applock.bean.LockBean;
import com.priremex.applock.db.DBOperate;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;

/** The lock service over a locked app, screen-on and its market broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {

    /**
     * Used both as a row in the lock database and as the most recently used package in usage
     * stats, so the service sees a locked app in front.
     */
    private static final String BANK = "com.example.bank";

    private AppLockApplication app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // The cast relies on Robolectric creating the application class that the manifest
        // declares.
        app = (AppLockApplication) RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /** The service's lock loop runs on its own thread: waits for the screen it starts. */
    private Intent awaitStarted() throws InterruptedException {
        // Polls up to 100 times with a 50 ms pause, so it waits about 5 seconds at most. On
        // timeout it returns null, and the caller then fails on the null intent.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowApp.getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private Intent broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast to the service's receivers. Any activity
        // they start is read back, or null if they start nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void lockedAppInFrontGetsTheLockScreenAndTheRightPinMarksItChecked() throws Exception {
        // A second locked package that is not in front. The lock screen must still name BANK, so
        // the service has to match the foreground package rather than take any stored row.
        DBOperate.getInstance(app).update("com.example.mail");
        lockedBankInFront();
        // PIN 4711 is stored before the service starts. The four key clicks below press 4, 7, 1
        // and 1.
        app.getSharedPreferences("applock", 0).edit().putString("pwd", "4711")
                .putString("safeans", "blue").commit();
        // Only create() is called with no start command, yet a lock screen is expected, so polling
        // must begin from creation.
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class).create();
        try {
            Intent check = awaitStarted();
            assertEquals(StartActivity.class.getName(), check.getComponent().getClassName());
            assertEquals(BANK, check.getStringExtra("nowPackage"));

            // The lock screen is built from the exact intent the service sent, so its nowPackage
            // extra reaches the activity.
            StartActivity activity = Robolectric.buildActivity(StartActivity.class, check).setup().get();
            for (int key : new int[] {R.id.activity_start_btn04, R.id.activity_start_btn07,
                    R.id.activity_start_btn01, R.id.activity_start_btn01}) {
                activity.findViewById(key).performClick();
            }
            // After the right PIN the application holds the checked flag, with BANK as both the
            // last package and the last unlocked one.
            assertTrue(app.isChecked());
            assertEquals(BANK, app.getLastPackage());
            assertEquals(BANK, app.getLastUnlock());
            assertTrue(activity.isFinishing());
            // Drains every activity started during the unlock; none of them may be HomeActivity.
            for (Intent i; (i = shadowApp.getNextStartedActivity()) != null; ) {
                assertNotEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
            }

            // BANK was just unlocked, but screen-on still locks it again, so the checked state
            // does not carry past screen-on.
            Intent relock = broadcast(Intent.ACTION_SCREEN_ON);
            assertNotNull(relock);
            assertEquals(StartActivity.class.getName(), relock.getComponent().getClassName());
            assertEquals(BANK, relock.getStringExtra("nowPackage"));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void withTheLockClosedNeitherPollingNorScreenOnLocks() throws Exception {
        // The close-lock flag is written before the service is created, so the service sees it
        // from its first poll.
        app.getSharedPreferences("applock", 0).edit().putBoolean("closelock", true).commit();
        lockedBankInFront();
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class).create();
        try {
            // One second gives the polling thread time for several rounds with BANK in front; it
            // must start nothing in that time.
            Thread.sleep(1000);
            assertNull(shadowApp.getNextStartedActivity());
            assertNull(broadcast(Intent.ACTION_SCREEN_ON));
        } finally {
            service.destroy();
        }
    }

    /**
     * Marks BANK as locked and adds a daily usage record. The record spans from a minute ago to an
     * hour ahead and has its last use now, so a query around the current time finds BANK as the
     * latest used app.
     */
    private void lockedBankInFront() {
        DBOperate.getInstance(app).update(BANK);
        long now = System.currentTimeMillis();
        ((ShadowUsageStatsManager) shadowOf(app.getSystemService(UsageStatsManager.class)))
                .addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                        ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(BANK)
                                .setFirstTimeStamp(now - 60000).setLastTimeStamp(now + 3600000)
                                .setLastTimeUsed(now).build());
    }

    @Test
    public void moreAndRateBroadcastsOpenTheMarketPages() {
        // No locked app is set up here; the market broadcasts work on a freshly created service.
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class).create();
        try {
            Intent more = broadcast("cn.applock.international.more");
            Intent rate = broadcast("cn.applock.international.rate");
            assertEquals(Intent.ACTION_VIEW, more.getAction());
            assertEquals("market://search?q=pub:\"Sample Dev Studio\"", more.getDataString());
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
            // Handling these broadcasts also sets the application's last package to the store
            // app's package.
            assertEquals("com.android.vending", app.getLastPackage());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void startCheckStartsTheLockScreenOnlyOnAnExactName() {
        // get() skips onCreate, so no polling thread runs; startCheck is called directly against a
        // static list filled by hand.
        AppLockService service = Robolectric.buildService(AppLockService.class).get();
        LockBean bank = new LockBean();
        bank.setName(BANK);
        AppLockService.list = new ArrayList<LockBean>();
        AppLockService.list.add(bank);

        // A shorter prefix and a longer dotted name both start nothing, because only the whole
        // package name matches.
        service.startCheck("com.example.ban");
        service.startCheck(BANK + ".pay");
        assertNull(shadowApp.getNextStartedActivity());

        service.startCheck(BANK);
        Intent check = shadowApp.getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(BANK, check.getStringExtra("nowPackage"));
        // Masking with these three flags lets the intent carry other flags without failing the
        // test.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, check.getFlags() & flags);
        // Exactly one lock screen starts for the one matching call.
        assertNull(shadowApp.getNextStartedActivity());
    }
}
