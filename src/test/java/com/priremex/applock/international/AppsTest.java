/*
 * Tests for the two list screens: AllApps, which shows every launcher app, and ProtectedActivity,
 * which shows the locked ones. Both read lists that ApplicationInfos holds statically and that
 * HomeActivity's background task fills. setUp installs two fake launcher apps; each test then
 * calls load and drives rows through tap and button. Lock state is checked in two places: the
 * DBOperate rows (via stored) and ApplicationInfos.protectedApps. The static helpers are
 * package-visible so MainActivityTest can reuse them on its tabs.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.priremex.applock.TestState;
import com.priremex.applock.bean.CustomInfo;
import com.priremex.applock.bean.LockBean;
import com.priremex.applock.db.DBOperate;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** AllApps and ProtectedActivity, on the lists that HomeActivity loads. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    /**
     * Rows are found by these package names; their labels, Alpha and Beta, show up in toasts and
     * row text.
     */
    private static final String A = "com.example.alpha", B = "com.example.beta";
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        install(app, A, "Alpha");
        install(app, B, "Beta");
    }

    @Test
    public void allAppsLocksOnTapAndUnlocksAfterConfirm() {
        load(app);
        AllApps all = Robolectric.buildActivity(AllApps.class, new Intent(app, AllApps.class)).setup().get();
        ListView list = (ListView) all.findViewById(R.id.protected_apps);
        tap(list, A);
        // The toast joins the label set through nonLocalizedLabel in install with the locked
        // string, e.g. "Alpha " plus that string.
        assertEquals("Alpha " + all.getString(R.string.locked), ShadowToast.getTextOfLatestToast());
        tap(list, B);
        // Database rows come back in the order the taps stored them: A first, then B.
        assertEquals("[" + A + ", " + B + "]", stored());
        assertEquals(2, ApplicationInfos.protectedApps.size());

        // Cancel leaves the app locked; OK unlocks it.
        tap(list, A);
        // Tapping a locked row asks for confirmation instead of unlocking. Cancel changes nothing,
        // as the unchanged rows show.
        button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[" + A + ", " + B + "]", stored());
        tap(list, A);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Alpha " + all.getString(R.string.unlocked), ShadowToast.getTextOfLatestToast());
        assertEquals("[" + B + "]", stored());
        assertFalse(ApplicationInfos.isLocked(find(ApplicationInfos.apps, A)));
        // After unlocking, AllApps still shows both rows, while protectedApps drops from 2 to 1.
        assertEquals(2, list.getCount());
        assertEquals(1, ApplicationInfos.protectedApps.size());
    }

    @Test
    public void withoutUsageAccessTapShowsPermissionDialogFirst() throws Exception {
        load(app);
        // The app-ops shadow keys its mode on this uid plus the package name. MODE_IGNORED makes
        // usage-stats access look denied.
        int uid = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).uid;
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        AllApps all = Robolectric.buildActivity(AllApps.class, new Intent(app, AllApps.class)).setup().get();
        ListView list = (ListView) all.findViewById(R.id.protected_apps);
        tap(list, A);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the permission dialog is up, the tap has stored nothing.
        assertEquals("[]", stored());
        // Confirm opens the usage-access settings, shows the tips toast and closes the dialog.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(all).getNextStartedActivity().getAction());
        assertEquals(all.getString(R.string.toast_permission_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Once access is allowed, the same tap locks the app directly with no dialog.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        tap(list, A);
        assertEquals("[" + A + "]", stored());
    }

    @Test
    public void protectedAppUnlocksAfterConfirmAndLeavesList() {
        // Both packages are locked before the load, so ProtectedActivity opens with two rows.
        load(app, A, B);
        ProtectedActivity screen = Robolectric.buildActivity(ProtectedActivity.class,
                new Intent(app, ProtectedActivity.class)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.protected_apps);
        assertEquals(2, list.getCount());
        tap(list, A);
        button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list.getCount());
        tap(list, A);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Alpha " + screen.getString(R.string.unlocked), ShadowToast.getTextOfLatestToast());
        assertEquals("[" + B + "]", stored());
        assertEquals(1, list.getCount());
        // The full list keeps both apps; only the protected list shrinks.
        assertEquals(2, ApplicationInfos.apps.size());
        // The only row left now shows Beta, so the adapter redraws after the removal.
        assertEquals("Beta", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
    }

    @Test
    public void isLockedMatchesByPackageAndSkipsEntriesWithoutRes() {
        // An entry with no resolve info comes first; isLocked must pass over it rather than stop
        // on it.
        ApplicationInfos.protectedApps.add(new CustomInfo());
        ApplicationInfos.protectedApps.add(info(A, "Main"));
        ApplicationInfos.protectedApps.add(info("com.example.gamma", "Main"));
        // Same package with a different activity name still counts as locked, so matching is on
        // the package alone.
        assertTrue(ApplicationInfos.isLocked(info(A, "Other")));
        assertFalse(ApplicationInfos.isLocked(info(B, "Main")));
        assertFalse(ApplicationInfos.isLocked(new CustomInfo()));
        assertFalse(ApplicationInfos.isLocked(null));
    }

    /** Stores the packages as locked and loads the lists through HomeActivity's task. */
    static void load(Application app, String... locked) {
        // Each package is written to the lock database before Home loads, so the load marks it
        // protected.
        for (String pkg : locked) DBOperate.getInstance(app).update(pkg);
        // AsyncTask work runs inline on the calling thread, so the lists are filled by the time
        // the looper has idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(ListView list, String pkg) {
        // Idles first so pending adapter updates are in place. Then it finds the row's position by
        // package, since the test does not fix the order of rows.
        shadowOf(Looper.getMainLooper()).idle();
        List<CustomInfo> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) items.add((CustomInfo) list.getItemAtPosition(i));
        shadowOf(list).performItemClick(items.indexOf(find(items, pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void button(int which) {
        // Clicks a button on the latest alert dialog shown anywhere, then idles so that the
        // handler's effects land before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CustomInfo find(List<CustomInfo> items, String pkg) {
        for (CustomInfo item : items) {
            // Compares package names only; an item with no resolve info would throw here.
            if (item.getRes().activityInfo.packageName.equals(pkg)) return item;
        }
        return null;
    }

    private String stored() {
        List<String> names = new ArrayList<>();
        // List.toString yields the "[a, b]" form that the assertions compare against, in
        // DBOperate.query order.
        for (LockBean bean : DBOperate.getInstance(app).query()) names.add(bean.getName());
        return names.toString();
    }

    private static CustomInfo info(String pkg, String activity) {
        ResolveInfo res = new ResolveInfo();
        res.activityInfo = new ActivityInfo();
        res.activityInfo.packageName = pkg;
        res.activityInfo.name = activity;
        CustomInfo info = new CustomInfo();
        info.setResolveInfo(res);
        return info;
    }

    /**
     * Registers pkg.Main with a MAIN/LAUNCHER filter so that launcher queries find it.
     * addOrUpdateActivity stores the label that was set on the returned info.
     */
    static void install(Application app, String pkg, String label) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ActivityInfo activity = pm.addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}
