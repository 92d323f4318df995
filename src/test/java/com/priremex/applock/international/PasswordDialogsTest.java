/*
 * Checks the two text-password flows. One changes an existing password: the old one must be
 * entered first, then the new one twice. The other sets the first password through a dialog and
 * then an e-mail dialog. Both read and write the same 'applock' preferences the activities use.
 * Each flow is one continuous sequence on a single activity, so later steps depend on the views
 * and dialogs that earlier clicks produced.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.priremex.applock.TestState;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same 'applock' preference file the activities read, so stored values can be asserted
     * right after a click.
     */
    private SharedPreferences pre;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        pre = app.getSharedPreferences("applock", 0);
    }

    @Test
    public void changeTextPasswordAsksTheOldOneThenTheNewOneTwice() {
        // The stored password is seeded before the activity is built, so the old-password check
        // compares against it.
        pre.edit().putString("pwd", "abc123").commit();
        DigitalPwdActivity activity = Robolectric.buildActivity(DigitalPwdActivity.class, new Intent(app, DigitalPwdActivity.class)).setup().get();
        fill(activity, R.id.et_old_pwd, "abc124");
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(app.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        // The new-password fields are not in the view hierarchy until the old password matches, so
        // a wrong entry leaves the activity on its first step.
        assertNull(activity.findViewById(R.id.et_new_pwd));
        fill(activity, R.id.et_old_pwd, "abc123");
        // A matching old password replaces the first step with the new-password fields that the
        // following lines fill in.
        activity.findViewById(R.id.btn_next).performClick();

        fill(activity, R.id.et_new_pwd, "xyz78");
        fill(activity, R.id.et_new_pwd_again, "xyz78");
        // A five-character password is rejected with pwd_count_error and a six-character one is
        // accepted, so six passes the length check and five does not.
        activity.findViewById(R.id.btn_finish).performClick();
        assertEquals(app.getString(R.string.pwd_count_error), ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.et_new_pwd, "xyz789");
        fill(activity, R.id.et_new_pwd_again, "xyz789");
        activity.findViewById(R.id.btn_finish).performClick();
        assertEquals("xyz789", pre.getString("pwd", ""));
        assertEquals(app.getString(R.string.successfully_modified), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstPasswordThenEmailStartsTheService() {
        // Building the activity shows the set-password dialog at once, which getLatestDialog then
        // picks up.
        Activity activity = Robolectric.buildActivity(FirstSetPwdActivity.class, new Intent(app, FirstSetPwdActivity.class)).setup().get();
        Dialog setPwd = ShadowDialog.getLatestDialog();
        fill(setPwd, R.id.et_new_pwd, "abc123");
        fill(setPwd, R.id.et_new_pwd_again, "abc124");
        setPwd.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.pwdnotequal), ShadowToast.getTextOfLatestToast());
        // A mismatch stores nothing and does not start the lock service.
        assertNull(shadowOf(activity).getNextStartedService());
        fill(setPwd, R.id.et_new_pwd_again, "abc123");
        setPwd.findViewById(R.id.btn_ok).performClick();
        assertEquals("abc123", pre.getString("pwd", ""));
        assertEquals(AppLockService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // Once the password is saved, the e-mail dialog is the newest dialog, replacing the one
        // above.
        Dialog setEmail = ShadowDialog.getLatestDialog();
        fill(setEmail, R.id.et_email, "me@mail.example");
        setEmail.findViewById(R.id.btn_ok).performClick();
        // The activity finishes only after posted work runs, hence the idle before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("me@mail.example", pre.getString("email", ""));
        assertTrue(activity.isFinishing());
    }

    /**
     * Throws ClassCastException if the id names a view that is not an EditText, and
     * NullPointerException if it is absent.
     */
    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Same as the Activity overload, but it looks the field up inside a dialog's own view tree.
     */
    private static void fill(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}
