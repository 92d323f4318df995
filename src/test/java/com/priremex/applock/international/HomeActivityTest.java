/*
 * Tests HomeActivity's startup and the screens that its controls open. setUp swaps the AsyncTask
 * executor for one that only queues tasks into background. That lets the first test see the
 * progress dialog while the app-list load is pending, and then run the queued work by hand. The
 * other tests never run the queue. They check list items, views and menu items through the next
 * activity Home starts, or the broadcast it sends.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.priremex.applock.TestState;
import com.priremex.applock.bean.CustomInfo;
import com.priremex.applock.db.DBOperate;
import com.priremex.applock.style.StyleChooseActivity;
import com.rcplatform.apps.AndroidApplicationsActivity;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Package of the promoted app; whether its click opens a market page or the app depends on
     * whether install has registered it.
     */
    private static final String LAUNCHER = "com.rcplatformhk.alpha.launcher";
    /**
     * Tasks the overridden executor has received, kept in arrival order until a test runs them.
     */
    private final List<Runnable> background = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        // The app-list task waits here until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    @Test
    public void loadsAppsBehindProgressDialogAndStartsService() {
        install("com.example.alpha");
        install("com.example.beta");
        DBOperate.getInstance(app).update("com.example.beta");
        start();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog is up and the service has been started before any background work runs.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(AppLockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Runs the queued load, then idles so its main-thread completion can close the dialog.
        for (Runnable task : background) task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // The app's own launcher entry is left out.
        assertEquals("[com.example.alpha, com.example.beta]", packages(ApplicationInfos.apps));
        // Only beta has a row in the lock database, so only beta is protected.
        assertEquals("[com.example.beta]", packages(ApplicationInfos.protectedApps));
    }

    @Test
    public void listButtonsAndPromotionsStartTheirScreens() {
        HomeActivity home = start();
        ListView list = (ListView) home.findViewById(R.id.lv_home);
        assertEquals(home.getString(R.string.applications),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Row 0 opens AllApps and row 1 opens the style chooser.
        shadowOf(list).performItemClick(0);
        assertEquals(AllApps.class.getName(), next(home).getComponent().getClassName());
        shadowOf(list).performItemClick(1);
        assertEquals(StyleChooseActivity.class.getName(), next(home).getComponent().getClassName());

        home.findViewById(R.id.more_app_view).performClick();
        // This view starts Settings.
        assertEquals(Settings.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.rela_feedback).performClick();
        Intent mail = next(home);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The scheme-specific part of the mailto data is the bare address.
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());

        // Not installed: its market page; installed: the app itself.
        home.findViewById(R.id.iv_promotion_1).performClick();
        assertEquals("market://details?id=" + LAUNCHER, next(home).getDataString());
        // Installing between the two clicks changes the result: the second promotion now launches
        // the app itself, so the check happens at click time rather than at creation.
        install(LAUNCHER);
        home.findViewById(R.id.iv_promotion_2).performClick();
        assertEquals(LAUNCHER, next(home).getComponent().getPackageName());
    }

    @Test
    public void menuOpensMoreAppsFeedbackAndRate() {
        HomeActivity home = start();
        // Menu item ids 2, 3 and 4 map to more apps, feedback and rate.
        shadowOf(home).clickMenuItem(2);
        assertEquals(AndroidApplicationsActivity.class.getName(), next(home).getComponent().getClassName());
        shadowOf(home).clickMenuItem(3);
        assertEquals("feedback@mail.example", next(home).getData().getSchemeSpecificPart());

        // With the lock on, the service opens the market page; with it closed, Home does.
        shadowOf(home).clickMenuItem(4);
        // With the lock on, rate starts no activity; Home sends the rate broadcast, which
        // AppLockServiceTest shows the service turning into a market page.
        assertNull(next(home));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("cn.applock.international.rate", sent.get(sent.size() - 1).getAction());
        // Closing the lock moves the rate handling to Home, which then opens the market page
        // itself.
        app.getSharedPreferences("applock", 0).edit().putBoolean("closelock", true).commit();
        shadowOf(home).clickMenuItem(4);
        assertEquals("market://details?id=" + app.getPackageName(), next(home).getDataString());
    }

    private HomeActivity start() {
        // setup runs create, start and resume, so the progress dialog and the service start have
        // happened by the time this returns.
        return Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
    }

    private static Intent next(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity();
    }

    private void install(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // No label is set, since these tests compare package names only.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private static String packages(List<CustomInfo> infos) {
        // A TreeSet sorts the names, so the order from the package manager does not matter. It
        // also merges repeated names into one.
        TreeSet<String> names = new TreeSet<>();
        for (CustomInfo info : infos) names.add(info.getRes().activityInfo.packageName);
        return names.toString();
    }
}
