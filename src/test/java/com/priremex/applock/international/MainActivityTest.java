/*
 * Tests the tabbed MainActivity. It hosts ProtectedActivity, AllApps and Settings as child
 * activities via its LocalActivityManager, and puts the current child's decor view into the
 * container. The first test reuses AppsTest's install, load, tap and button helpers, so a lock
 * change made in one tab shows up in the other tab's row count. It then checks the feedback and
 * store menu items. The second test covers the firstuse extra.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priremex.applock.TestState;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** At sdk 33: Robolectric's SDK 35 cannot start the tabs' child activities. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 33)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    @Test
    public void tabsShowTheirScreensAndFeedbackOpensTheMailComposer() {
        for (String pkg : new String[] {"com.example.alpha", "com.example.beta", "com.example.gamma"}) {
            AppsTest.install(app, pkg, pkg);
        }
        // Only beta is locked, which the protect count and the first row count below rely on.
        AppsTest.load(app, "com.example.beta"); // Home loads first; the tab host's load must not double the lists
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Without extras no activity starts, but the lock service does.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(AppLockService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals("1", ((TextView) activity.findViewById(R.id.protect_count)).getText().toString());
        String name = app.getString(com.rcplatform.ad.R.string.app_name);
        assertTab(activity, ProtectedActivity.class, name);
        // The protected tab shows beta alone; switching to AllApps shows all three installed apps.
        assertEquals(1, list(activity).getCount());
        activity.findViewById(R.id.activity_main_unprotected).performClick();
        assertTab(activity, AllApps.class, name);
        assertEquals(3, list(activity).getCount());
        // Locking alpha here raises the protected tab to 2 rows. Unlocking beta with confirmation
        // then leaves 1.
        AppsTest.tap(list(activity), "com.example.alpha");
        activity.findViewById(R.id.activity_main_protected).performClick();
        assertEquals(2, list(activity).getCount());
        AppsTest.tap(list(activity), "com.example.beta");
        AppsTest.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list(activity).getCount());
        activity.findViewById(R.id.activity_main_setting).performClick();
        assertTab(activity, Settings.class, app.getString(R.string.setting));

        // Menu.FIRST + 2 opens the feedback dialog. Its positive button starts a mail composer
        // whose text ends with the declaration string.
        shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("AppLock feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.feedback_declaration)));

        // with the lock closed, more and rate open the store; without a store app nothing opens
        app.getSharedPreferences("applock", 0).edit().putBoolean("closelock", true).commit();
        // checkActivities(true) makes a start with no app to resolve it fail, yet nothing may be
        // started and the test must not fail. So both store menu items must cope with a missing
        // store app.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
        shadowOf(activity).clickMenuItem(Menu.FIRST + 3);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void extrasOpenTheFirstUseScreen() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("firstuse", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent firstUse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_FirstUse.class.getName(), firstUse.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(Activity_FirstUse.class, firstUse).setup().get();
        // The first-use button closes that screen.
        screen.findViewById(R.id.btn_first_use).performClick();
        assertTrue(screen.isFinishing());
    }

    private static ListView list(MainActivity activity) {
        // The list is looked up in the current child activity, not in MainActivity's own views.
        return (ListView) activity.getLocalActivityManager().getCurrentActivity().findViewById(R.id.protected_apps);
    }

    private static void assertTab(MainActivity activity, Class<? extends Activity> screen, String title) {
        Activity current = activity.getLocalActivityManager().getCurrentActivity();
        assertTrue(screen.isInstance(current));
        ViewGroup container = activity.findViewById(R.id.container);
        // The container holds exactly one view, the current tab's decor view, so switching tabs
        // replaces the view rather than adding another.
        assertEquals(1, container.getChildCount());
        assertSame(current.getWindow().getDecorView(), container.getChildAt(0));
        assertEquals(title, ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
    }
}
