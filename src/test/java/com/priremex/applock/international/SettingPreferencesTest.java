/*
 * Taps rows of the settings list and follows where each one leads. Guarded rows go through
 * CheckPwdActivity. The lock-type row decides which password-change screen opens. The backup
 * e-mail row stores an address, and the restore row mails both passwords with a grid image. setUp
 * stores a text password and builds one Setting instance that all taps go through. Rows are
 * addressed by fixed positions. A stub media store provider stands in for the real one so the
 * image can be saved and then announced to the media scanner.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.priremex.applock.TestState;
import com.priremex.applock.constant.PreferenceProxy;
import com.rcplatform.myphoto.applock.R;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingPreferencesTest {
    /**
     * Row positions in the settings list. click() taps by index, so these must match the list's
     * order.
     */
    private static final int CLOSE_LOCK = 0, LOCK_TYPE = 1, PROTECT_APP = 2, CHANGE_PWD = 3, SET_EMAIL = 4, RESTORE_EMAIL = 5;
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences pre;
    private ActivityController<Setting> controller;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        pre = app.getSharedPreferences("applock", 0);
        // Written before Setting is built, so the password checks it starts compare against
        // "abc123".
        pre.edit().putString("pwd", "abc123").commit();
        controller = Robolectric.buildActivity(Setting.class, new Intent(app, Setting.class)).setup();
    }

    @Test
    public void closeLockAndProtectAppAreStoredOnlyBehindThePassword() {
        // The close-lock row does not toggle anything itself. It opens a password check first.
        click(CLOSE_LOCK);
        Intent check = next();
        assertEquals(CheckPwdActivity.class.getName(), check.getComponent().getClassName());
        CheckPwdActivity close = Robolectric.buildActivity(CheckPwdActivity.class, check).setup().get();
        // A wrong password toasts failure and leaves 'closelock' unset.
        enter(close, "abc124");
        assertEquals(app.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        assertFalse(pre.getBoolean("closelock", false));
        // The right password sets 'closelock', makes PreferenceProxy report the lock as off, and
        // stops the lock service.
        enter(close, "abc123");
        assertTrue(pre.getBoolean("closelock", false));
        assertFalse(PreferenceProxy.getInstance(app).isLock());
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        click(PROTECT_APP);
        CheckPwdActivity protect = Robolectric.buildActivity(CheckPwdActivity.class, next()).setup().get();
        enter(protect, "abc123");
        // The protect-app row is also guarded. After the check it stores 'protectapp' as false and
        // closes the check screen.
        assertFalse(pre.getBoolean("protectapp", true));
        assertTrue(protect.isFinishing());
    }

    @Test
    public void lockTypeDecidesWhichPasswordChangeOpens() {
        // With no pattern set, changing the password opens the text-password screen.
        click(CHANGE_PWD);
        assertEquals(DigitalPwdActivity.class.getName(), next().getComponent().getClassName());
        click(LOCK_TYPE);
        // With no pattern yet, the lock-type row opens the pattern screen instead of switching, so
        // 'changelock' stays false.
        assertEquals(PicPwdActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(pre.getBoolean("changelock", false));

        pre.edit().putBoolean("isfirstpic", false).commit();
        // Pause and resume make Setting pick up the changed 'isfirstpic'. After that the lock-type
        // tap switches 'changelock' to true, and password change opens the pattern screen.
        controller.pause().resume();
        click(LOCK_TYPE);
        assertTrue(pre.getBoolean("changelock", false));
        click(CHANGE_PWD);
        assertEquals(PicPwdActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void backupEmailThenRestoreMailsBothPasswordsAndTheGrid() {
        click(SET_EMAIL);
        Dialog email = ShadowDialog.getLatestDialog();
        email.findViewById(R.id.btn_ok).performClick();
        // An empty address is refused with a toast before anything is stored.
        assertEquals(app.getString(R.string.email_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) email.findViewById(R.id.et_email)).setText("me@mail.example");
        email.findViewById(R.id.btn_ok).performClick();
        assertEquals("me@mail.example", pre.getString("email", ""));

        // Mounted external storage and the stub provider are both needed for the restore row to
        // save the grid image.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The pattern "0125" is mailed as the points joined by '>', that is "0>1>2>5".
        pre.edit().putString("picpwd", "0125").commit();
        click(RESTORE_EMAIL);
        // The started intent wraps the actual mail intent in EXTRA_INTENT.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"me@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.pwd_digital) + ": abc123\n" + app.getString(R.string.pwd_pic) + ": 0>1>2>5",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri grid = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached grid file exists and is not empty.
        assertTrue(new File(grid.getPath()).length() > 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast asks the media scanner to scan the same URI that was attached.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        assertEquals(grid, sent.get(sent.size() - 1).getData());
    }

    /** Clicks a row of the preference list, as a tap on it does. */
    private void click(int position) {
        // The view is null and the position doubles as the row id.
        controller.get().getListView().performItemClick(null, position, position);
    }

    private Intent next() {
        // Consumes the next started activity from the settings screen, or returns null if none is
        // queued.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /** Android's media store deletes no row when none matches; Robolectric's fake throws instead. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Each insert returns the given URI with row id 1 appended, giving the saved image an
         * address.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        /**
         * Deleting matches nothing and returns 0 instead of throwing.
         */
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static void enter(CheckPwdActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        activity.findViewById(R.id.btn_ok).performClick();
    }
}
