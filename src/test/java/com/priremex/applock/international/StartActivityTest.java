/*
 * Tests StartActivity opened through the package's launch intent. They cover a first-run PIN typed
 * twice, unlocking with a stored PIN, and the keypad lockout after repeated failures. They also
 * draw a picture pattern across several themes. Digits are typed by clicking the KEYS buttons, and
 * patterns are drawn by sending synthetic touch events to PicPwdView at positions derived from the
 * dot bitmap size. Results are read from the title text, the latest toast, the "applock"
 * preferences and the next started activity.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.priremex.applock.TestState;
import com.priremex.applock.style.SharedPrefUtil;
import com.priremex.applock.style.Style;
import com.priremex.applock.view.PicPwdView;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

/** The launcher's PIN keypad and the picture lock. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Ordered by digit, so type can look a button up as KEYS[c - '0']; '5' maps to KEYS[5].
     */
    private static final int[] KEYS = {R.id.activity_start_btn00, R.id.activity_start_btn01,
            R.id.activity_start_btn02, R.id.activity_start_btn03, R.id.activity_start_btn04,
            R.id.activity_start_btn05, R.id.activity_start_btn06, R.id.activity_start_btn07,
            R.id.activity_start_btn08, R.id.activity_start_btn09};

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("applock", 0);
    }

    private Intent launcher() {
        // The launch intent makes the activity start as the app's launcher entry.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private void type(StartActivity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // A character outside '0' to '9' gives an index outside KEYS and throws.
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private String title(StartActivity activity) {
        return ((TextView) activity.findViewById(R.id.activity_start_titleText)).getText().toString();
    }

    private String next(StartActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing further was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstRunStoresThePinTypedTwiceAndOpensHome() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
        type(activity, "1234");
        assertEquals(activity.getString(R.string.activity_start_second), title(activity));
        // A second entry that differs from the first shows pwdnotequal, returns to the first
        // prompt and stores no PIN.
        type(activity, "1235");
        assertEquals(activity.getString(R.string.pwdnotequal), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.activity_start_titleText), title(activity));
        assertEquals("", prefs.getString("pwd", ""));

        // Eight digits act as two entries: "9087" is set, then confirmed by the second "9087", and
        // that value is stored.
        type(activity, "90879087");
        assertEquals("9087", prefs.getString("pwd", ""));
        assertEquals(HomeActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightPinOpensHomeAndTheThirdWrongOneDisablesTheKeypad() {
        prefs.edit().putString("pwd", "2580").putString("safeans", "blue").commit();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
        type(activity, "2580");
        assertEquals(HomeActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());

        // The controller is kept so the activity can be torn down at the end.
        ActivityController<StartActivity> controller =
                Robolectric.buildActivity(StartActivity.class, launcher()).setup();
        activity = controller.get();
        TextView title = activity.findViewById(R.id.activity_start_titleText);
        // With the choreographer paused, frame callbacks go through the looper, so the title's
        // animation advances only by the idleFor steps below, which move it off its resting
        // translation.
        ShadowChoreographer.setPaused(true);
        type(activity, "2581");
        assertEquals(activity.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        assertNotEquals(0f, title.getTranslationX(), 0f);
        // A single failure leaves the keypad enabled.
        assertTrue(activity.findViewById(KEYS[5]).isEnabled());

        // Two more wrong four-digit entries make three; the title shows more_failure, every key is
        // disabled, a positive "lft" value is stored, and nothing is started.
        type(activity, "00000000");
        assertEquals(activity.getString(R.string.more_failure), title.getText().toString());
        for (int key : KEYS) {
            assertFalse(activity.findViewById(key).isEnabled());
        }
        assertTrue(prefs.getLong("lft", 0) > 0);
        assertNull(next(activity));
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void picturePatternUnlocksEveryThemeAndTheThirdWrongOneStopsTouch() throws Exception {
        // "changelock" false selects the picture lock, and the stored pattern is points 0, 1, 2
        // and 5.
        prefs.edit().putBoolean("changelock", false).putString("safeans", "blue")
                .putString("picpwd", "0125").commit();
        // A drawable is copied into a file whose path is stored under "10082", so theme 1008 has
        // an image file to load.
        File icon = new File(app.getFilesDir(), "icon.png");
        try (InputStream in = app.getResources().openRawResource(R.drawable.theme8_small);
             FileOutputStream out = new FileOutputStream(icon)) {
            in.transferTo(out);
        }
        SharedPrefUtil.putString(app, "10082", icon.getPath());

        // The same pattern unlocks each theme; only 1008 uses the larger icon-sized cells in draw.
        for (int theme : new int[] {1008, 1009, Style.defaultLayoutId}) {
            SharedPrefUtil.putInt(app, "resId", theme);
            StartActivity activity = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
            draw(activity, theme == 1008, 0, 1, 2, 5);
            assertEquals(HomeActivity.class.getName(), next(activity));
            assertTrue(activity.isFinishing());
        }

        ActivityController<StartActivity> controller =
                Robolectric.buildActivity(StartActivity.class, launcher()).setup();
        StartActivity activity = controller.get();
        TextView text = activity.findViewById(R.id.tv_old_pwd);
        // Wrong patterns in turn; after 3, 4, 5, 8 the view draws four error dots, after 6, 7, 8,
        // 5 the prompt still reads input_pwd, and after 0, 4, 8, 5 it shows more_failure, after
        // which the right pattern starts nothing.
        draw(activity, false, 3, 4, 5);
        draw(activity, false, 3, 4, 5, 8);
        assertEquals(4, errorDots(activity));
        draw(activity, false, 6, 7, 8, 5);
        assertEquals(activity.getString(R.string.input_pwd), text.getText().toString());
        draw(activity, false, 0, 4, 8, 5);
        assertEquals(activity.getString(R.string.more_failure), text.getText().toString());
        draw(activity, false, 0, 1, 2, 5);
        assertNull(next(activity));
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Counts the error-state dots the pattern view draws (legacy graphics records each bitmap). */
    private static int errorDots(StartActivity activity) {
        View view = activity.findViewById(R.id.pic_view);
        // Needs the view already laid out, which setup() has done, or the width and height would
        // be zero.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // The -1 limit keeps trailing empty pieces, so pieces minus one equals the match count
        // even when the description ends with a match.
        return shadowOf(screen).getDescription().split("drawable/cerror", -1).length - 1;
    }

    /** Drags a finger over the given points (0-8, row by row) of the pattern grid. */
    private void draw(StartActivity activity, boolean icon, int... points) {
        PicPwdView view = activity.findViewById(R.id.pic_view);
        int dot = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cnormal).getWidth();
        // Icon-themed cells are 2.2 times the dot width, truncated to an int.
        int cell = icon ? (int) (dot * 2.2f) : dot;
        // Spacing puts the first centre at cell/2 and the last at width - cell/2; width 300 and
        // cell 60 give step 120 and centres 30, 150 and 270.
        int step = (view.getWidth() - cell) / 2;
        long t = SystemClock.uptimeMillis();
        // Runs points.length + 1 times: DOWN on the first point, MOVE through the rest, then UP on
        // the last point, which Math.min repeats for the final pass.
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    cell / 2 + p % 3 * step, cell / 2 + p / 3 * step, 0));
        }
    }
}
