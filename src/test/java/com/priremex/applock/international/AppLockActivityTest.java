/*
 * Drives AppLockActivity with synthetic touches and clicks against the private "applock" file:
 * with nothing stored, first run asks for a password and then an email, the on-screen keyboard
 * types into the password field, a right entry starts MainMenuActivity, and three wrong ones
 * disable input and are saved on pause; with "changelock" set, a drawn pattern is checked instead.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.priremex.applock.TestState;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences pre;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        pre = app.getSharedPreferences("applock", 0);
    }

    @Test
    public void firstRunThenKeyboardPasswordOpensMenuAndThreeFailuresBlockInput() {
        ActivityController<AppLockActivity> controller = Robolectric.buildActivity(AppLockActivity.class,
                new Intent(app, AppLockActivity.class)).setup();
        AppLockActivity activity = controller.get();
        // With no "pwd" stored, setup() leaves the set-password dialog as the latest one.
        Dialog setPwd = ShadowDialog.getLatestDialog();
        // Five characters are rejected with pwd_count_error; six, entered twice, are stored.
        submit(setPwd, "abc12", "abc12");
        assertEquals(app.getString(R.string.pwd_count_error), ShadowToast.getTextOfLatestToast());
        submit(setPwd, "abc123", "abc123");
        assertEquals("abc123", pre.getString("pwd", ""));
        // After the password is saved, the latest dialog is the email dialog.
        Dialog setEmail = ShadowDialog.getLatestDialog();
        ((EditText) setEmail.findViewById(R.id.et_email)).setText("me@mail.example");
        setEmail.findViewById(R.id.btn_ok).performClick();
        assertEquals("me@mail.example", pre.getString("email", ""));

        View keyboard = activity.findViewById(R.id.keyboard_view);
        EditText pwd = activity.findViewById(R.id.et_pwd);
        type(keyboard, "abc123");
        assertEquals("abc123", pwd.getText().toString());
        activity.findViewById(R.id.btn_enter).performClick();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Three wrong entries use up the allowed failures and block the field.
        for (int i = 0; i < 3; i++) {
            type(keyboard, "zx9");
            activity.findViewById(R.id.btn_enter).performClick();
        }
        assertFalse(pwd.isEnabled());
        type(keyboard, "abc123");
        assertEquals("", pwd.getText().toString());
        // Pausing writes the failure count, so the file holds 3 afterwards.
        controller.pause();
        assertEquals(3, pre.getInt("failure_count", 0));
    }

    @Test
    public void patternOpensMenuAndAWrongOneDoesNot() {
        // Setting "changelock" makes the screen check the pattern in "picpwd" instead of the
        // keyboard password.
        pre.edit().putString("pwd", "abc123").putBoolean("changelock", true).putString("picpwd", "0125").commit();
        AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class, new Intent(app, AppLockActivity.class)).setup().get();
        View pattern = activity.findViewById(R.id.pic_view);
        // 0, 3, 4, 5 is not the stored pattern, so no activity starts.
        draw(pattern, 0, 3, 4, 5);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Dragging from 0 straight to 2 crosses point 1, so this drag is expected to match "0125".
        draw(pattern, 0, 2, 5);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void submit(Dialog dialog, String first, String second) {
        ((EditText) dialog.findViewById(R.id.et_new_pwd)).setText(first);
        ((EditText) dialog.findViewById(R.id.et_new_pwd_again)).setText(second);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /** Taps keys on a 218x100 keyboard: keys 20x20 at a pitch of 22, rows 24 apart, rows shifted right. */
    private static void type(View keyboard, String text) {
        // The keyboard is given a size here so the touch coordinates fall on keys.
        keyboard.layout(0, 0, 218, 100);
        String[] rows = {"0123456789", "qwertyuiop", "asdfghjkl", "zxcvbnm"};
        // A key's centre is 22 * column + shift, with y at 24 * row + 14: "z" is row 3, column 0,
        // touched at (43, 86), and "9" is row 0, column 9, at (208, 14).
        int[] shift = {10, 10, 21, 43};
        for (char ch : text.toCharArray()) {
            for (int row = 0; row < rows.length; row++) {
                int column = rows[row].indexOf(ch);
                // Characters found in no row are skipped without a touch.
                if (column >= 0) {
                    touch(keyboard, MotionEvent.ACTION_DOWN, 22 * column + shift[row], 24 * row + 14);
                    touch(keyboard, MotionEvent.ACTION_UP, 0, 0);
                }
            }
        }
    }

    /** Drags over the 3x3 points, numbered 0-8 row by row. */
    private void draw(View pattern, int... points) {
        // The point size comes from the cnormal drawable, and step spaces three centres across the
        // view's width: for a 300 px view with 60 px points, centres fall at 30, 150 and 270.
        int point = BitmapFactory.decodeResource(app.getResources(), R.drawable.cnormal).getWidth();
        int step = (pattern.getWidth() - point) / 2;
        for (int i = 0; i < points.length; i++) {
            // Only the first point is a down event; the rest are moves, so the drag stays one
            // gesture until the release.
            touch(pattern, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    point / 2 + step * (points[i] % 3), point / 2 + step * (points[i] / 3));
        }
        touch(pattern, MotionEvent.ACTION_UP, 0, 0);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
