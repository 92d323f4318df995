/*
 * Exercises the picture-pattern password screen in two modes. A first-time set needs the same
 * pattern twice. A change first checks the old pattern and closes after three wrong ones. Patterns
 * are drawn on the real view through the shared draw helper, and results are read from the title
 * text, toasts and the 'applock' preferences. start() builds each activity and drains the main
 * looper, so work the screen posts during startup is done before drawing begins.
 */
package com.priremex.applock.international;

import static com.priremex.applock.view.PicPwdViewTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.priremex.applock.TestState;
import com.priremex.applock.style.ShowStyleActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicPwdActivityTest {
    private Context app;
    private SharedPreferences pre;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        pre = app.getSharedPreferences("applock", Context.MODE_PRIVATE);
        // Style.currentlayoutId is static and so outlives a test. Each test sets it explicitly;
        // the change test overrides it with the default id.
        Style.currentlayoutId = 1009;
    }

    /** Set: a pattern of 4+ points twice; a 3-point one does not count. */
    @Test
    public void setPicturePasswordTwice() {
        PicPwdActivity activity = start(new Intent(app, PicPwdActivity.class)).get();
        TextView title = (TextView) activity.findViewById(R.id.tv_pic);
        assertEquals(app.getString(R.string.new_pwd), title.getText().toString());
        PicPwdView view = (PicPwdView) activity.findViewById(R.id.pic_view);

        // A three-point pattern is ignored: the title still asks for a new password and nothing is
        // stored.
        draw(view, 0, 1, 2);
        assertEquals(app.getString(R.string.new_pwd), title.getText().toString());
        draw(view, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.new_pwd_again), title.getText().toString());
        draw(view, 0, 1, 2, 5);
        // The pattern is stored as its point indices joined in draw order, so 0, 1, 2, 5 becomes
        // "0125". 'isfirstpic' is cleared at the same time.
        assertEquals("0125", pre.getString("picpwd", null));
        assertFalse(pre.getBoolean("isfirstpic", true));
        assertEquals(app.getString(R.string.successfully_modified), ShadowToast.getTextOfLatestToast());
        // After the first-time set, the screen hands over to the style screen and then finishes.
        assertEquals(ShowStyleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Change (under the default theme): the old pattern first, then the new one twice; three wrong old ones close. */
    @Test
    public void changeNeedsOldPatternAndThreeFailuresClose() {
        Style.currentlayoutId = Style.defaultLayoutId;
        // An existing pattern plus isfirstpic=false is the state a change starts from.
        pre.edit().putString("picpwd", "0125").putBoolean("isfirstpic", false).commit();
        Intent change = new Intent(app, PicPwdActivity.class).putExtra(PicPwdActivity.PARAM_KEY_CHANGE_PASSWORD, true);
        PicPwdActivity activity = start(change).get();
        TextView title = (TextView) activity.findViewById(R.id.tv_pic);
        assertEquals(app.getString(R.string.old_pwd), title.getText().toString());
        PicPwdView view = (PicPwdView) activity.findViewById(R.id.pic_view);
        // A wrong old pattern only toasts. The title stays on the old-password prompt.
        draw(view, 3, 4, 5, 8);
        assertEquals(app.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        draw(view, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.new_pwd), title.getText().toString());
        // The first new entry does not overwrite the stored pattern. Only the matching second
        // entry does, turning "0125" into "6785".
        draw(view, 6, 7, 8, 5);
        assertEquals("0125", pre.getString("picpwd", null));
        draw(view, 6, 7, 8, 5);
        assertEquals("6785", pre.getString("picpwd", null));
        assertTrue(activity.isFinishing());

        // A second launch with the same intent. The stored pattern is now "6785", so drawing
        // "0125" counts as a wrong old pattern.
        ActivityController<PicPwdActivity> second = start(change);
        view = (PicPwdView) second.get().findViewById(R.id.pic_view);
        for (int i = 0; i < 3; i++) {
            // Checked before each attempt, so the screen is shown to close exactly on the third
            // failure and not earlier.
            assertFalse(second.get().isFinishing());
            draw(view, 0, 1, 2, 5);
        }
        assertEquals(app.getString(R.string.more_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(second.get().isFinishing());
        // The failure count and 'lft' are asserted only after pause. The assertions show both are
        // stored by then, with lft greater than zero.
        second.pause();
        assertEquals(3, pre.getInt("failure_count", 0));
        assertTrue(pre.getLong("lft", 0) > 0);
    }

    private static ActivityController<PicPwdActivity> start(Intent intent) {
        ActivityController<PicPwdActivity> controller = Robolectric.buildActivity(PicPwdActivity.class, intent).setup();
        // Drains tasks posted during setup, so the view is ready before any pattern is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
