/*
 * Drives the main menu screen through its two buttons, its options menu and the back key, and
 * checks what each one launches or sends. A single activity instance is reused throughout, so each
 * assertion consumes the next queued started activity or reads the latest broadcast in the order
 * the actions happen. Menu items are clicked by their Menu.FIRST-based ids, and the mail and
 * market items are judged only by the intents they leave behind.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;

import com.priremex.applock.TestState;
import com.rcplatform.myphoto.applock.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    /**
     * The Robolectric application serves as the context for intents and as the shadow that records
     * broadcasts and activity checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every case so each one starts from the state TestState.reset sets up rather
        // than from what an earlier case left.
        TestState.reset();
    }

    @Test
    public void buttonsMenuAndBackTwice() {
        // setup() drives create, start and resume, so the buttons and the options menu exist
        // before they are clicked.
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class, new Intent(app, MainMenuActivity.class)).setup().get();
        activity.findViewById(R.id.btn_selectapp).performClick();
        // next() removes the intent it returns from the started-activity queue, so each check must
        // come right after the click that caused it.
        assertEquals(SelectAppActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.btn_setting).performClick();
        assertEquals(Setting.class.getName(), next(activity).getComponent().getClassName());

        // This item is expected to send a broadcast rather than start an activity, so it is
        // checked through lastBroadcast().
        shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
        assertEquals("cn.applock.international.more", lastBroadcast().getAction());
        // The 'closelock' flag is written before the remaining menu items are used, and the
        // assertions that follow hold with it set to true.
        app.getSharedPreferences("applock", 0).edit().putBoolean("closelock", true).commit();
        shadowOf(activity).clickMenuItem(Menu.FIRST + 3);
        assertEquals("market://details?id=" + app.getPackageName(), next(activity).getDataString());
        shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive click posted, so the mail intent is
        // queued before next() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = next(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        // With activity checking on, Robolectric throws ActivityNotFoundException for intents that
        // nothing resolves. The null below shows neither click lets that escape, and nothing is
        // recorded as started.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
        shadowOf(activity).clickMenuItem(Menu.FIRST + 3);
        assertNull(next(activity));
        shadowOf(app).checkActivities(false);

        // The first back press only toasts and leaves the activity running. The second one
        // broadcasts the finish action and finishes it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.more_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("cn.applock.international.finish", lastBroadcast().getAction());
        assertTrue(activity.isFinishing());
    }

    private static Intent next(MainMenuActivity activity) {
        // Returns null once the queue is empty, which is what the check after the failing market
        // click relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent lastBroadcast() {
        // Takes the newest broadcast. It throws IndexOutOfBoundsException if nothing has been sent
        // yet.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
