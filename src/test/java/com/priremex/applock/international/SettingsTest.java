/*
 * Robolectric tests that drive the Settings activity by clicking rows of its setting_father list.
 * After each click they check the "applock" preferences, PreferenceProxy, started and stopped
 * services, notifications, dialogs and started activities. setUp builds a fresh activity after
 * TestState.reset for every test. The helpers find a row by its child position, click it and drain
 * the main looper, then pop the next started activity.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priremex.applock.TestState;
import com.priremex.applock.constant.PreferenceProxy;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    /**
     * The same "applock" file the activity writes, read back directly so each test can check the
     * stored values.
     */
    private SharedPreferences pre;
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        pre = app.getSharedPreferences("applock", Context.MODE_PRIVATE);
        // setup() runs create, start and resume, so the views are laid out and clickable before
        // any click.
        settings = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class)).setup().get();
    }

    @Test
    public void switchRowsTurnTheirSettingsOffAndOn() {
        // Indexed by row position in setting_frame order; null marks rows 2, 6 and 7, which open
        // dialogs or activities instead of toggling, so the loop skips them.
        String[] keys = { "closelock", "delaylock", null, "screenlock", "notification", "protectself",
                null, null, "pathvisiable", "vibrate" };
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null) continue;
            click(i);
            // "closelock" is the inverse of the switch.
            assertEquals(keys[i], i == 0, pre.getBoolean(keys[i], i != 0));
            // The switch image is identified by the resource id its drawable was created from.
            assertEquals(keys[i], R.drawable.btn_off,
                    shadowOf(((ImageView) row(i).getChildAt(0)).getDrawable()).getCreatedFromResId());
        }
        // With the lock closed, the label reads "off", AppLockService has been stopped, and the
        // delay-time row and lock-screen button are disabled.
        assertEquals(settings.getString(R.string.off), ((TextView) settings.findViewById(R.id.textOnOff)).getText().toString());
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(row(2).isEnabled());
        assertFalse(settings.findViewById(R.id.settings_btn_lockscreen).isEnabled());
        PreferenceProxy proxy = PreferenceProxy.getInstance(app);
        assertFalse(proxy.isDelaylock() || proxy.isScreenofflock() || proxy.isNotify() || proxy.isVibration());

        // Clicking rows 0, 1 and 4 again reopens the lock and turns delay lock and notification
        // back on, so the service restarts, row 2 is enabled again and one notification is posted.
        click(0);
        click(1);
        click(4);
        assertFalse(pre.getBoolean("closelock", true));
        assertEquals(settings.getString(R.string.on), ((TextView) settings.findViewById(R.id.textOnOff)).getText().toString());
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(row(2).isEnabled());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void delayTimeAndLockTypeDialogsStoreTheChoiceAndPasswordRowFollowsIt() {
        // Row 2 opens a five-item list; picking index 3 stores 3 under "delaytime", which the
        // proxy reports as 120000 ms and the row labels with the minute2 string.
        click(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(3);
        assertEquals(3, pre.getInt("delaytime", 0));
        assertEquals(120000L, PreferenceProxy.getInstance(app).getDelaymillon());
        assertEquals(settings.getString(R.string.minute2), ((TextView) row(2).getChildAt(1)).getText().toString());

        // Picture lock without a picture password asks for one; the password row then changes it.
        click(6);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(pre.getBoolean("changelock", true));
        assertEquals(PicPwdActivity.class.getName(), next().getComponent().getClassName());
        click(7);
        Intent change = next();
        assertEquals(PicPwdActivity.class.getName(), change.getComponent().getClassName());
        // The change_password extra marks this launch as a change of the existing picture
        // password.
        assertTrue(change.getBooleanExtra("change_password", false));

        // Once a picture password is stored, choosing picture lock starts nothing; choosing item 0
        // sets "changelock" true, and row 7 then opens ChangePwd instead.
        pre.edit().putString("picpwd", "0,1,2,3").commit();
        click(6);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertNull(next());
        click(6);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(pre.getBoolean("changelock", false));
        click(7);
        assertEquals(ChangePwd.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void safetyQuestionDialogShowsStoredAnswerAndBackgroundRowOpensChooser() {
        // Stored question index 2 selects the question text from R.array.answers at that index,
        // shown alongside the stored answer.
        pre.edit().putInt("safeques", 2).putString("safeans", "Paris").commit();
        click(10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(settings.getResources().getStringArray(R.array.answers)[2],
                ((TextView) dialog.findViewById(R.id.ansdialog_question)).getText().toString());
        assertEquals("Paris", ((TextView) dialog.findViewById(R.id.ansdialog_ans)).getText().toString());
        click(11);
        assertEquals(LockBackgroundChooseActivity.class.getName(), next().getComponent().getClassName());
    }

    private RelativeLayout row(int index) {
        // Rows are addressed by child position, counting the non-switch rows too, so reordering
        // the layout shifts every index used in these tests.
        return (RelativeLayout) ((LinearLayout) settings.findViewById(R.id.setting_father)).getChildAt(index);
    }

    private void click(int index) {
        row(index).performClick();
        // Idling runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        // Returns null when nothing further was started, as the check after a stored picture
        // password relies on.
        return shadowOf(settings).getNextStartedActivity();
    }
}
