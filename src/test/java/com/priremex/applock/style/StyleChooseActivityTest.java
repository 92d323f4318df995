/*
 * Tests StyleChooseActivity's ten-cell theme grid. setUp stores theme 1003 and "changelock" false,
 * then idles so the grid has laid out its children. Tapping the default theme saves it at once,
 * and other themes open the preview. Themes 8 and 9 first show a delayed rate or share dialog,
 * then require a picture password.
 */
package com.priremex.applock.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.priremex.applock.TestState;
import com.priremex.applock.international.PicPwdActivity;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StyleChooseActivityTest {

    private Application app;
    private SharedPreferences pre;
    private StyleChooseActivity themes;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        pre = app.getSharedPreferences("applock", 0);
        // Cell position p matches theme 1000 + p in these tests, so 1003 marks cell 3 as checked.
        SharedPrefUtil.putInt(app, "resId", 1003);
        pre.edit().putBoolean("changelock", false).commit();
        themes = Robolectric.buildActivity(StyleChooseActivity.class,
                new Intent(app, StyleChooseActivity.class)).setup().get();
        grid = (GridView) themes.findViewById(R.id.gv_choose_style);
        // Idling lets the grid create its children, so getChildAt returns cells.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridMarksTheStoredThemeAndDefaultIsSavedAtOnce() {
        assertEquals(10, grid.getCount());
        assertEquals(View.VISIBLE, cell(3, R.id.iv_checked).getVisibility());
        assertEquals(View.INVISIBLE, cell(0, R.id.iv_checked).getVisibility());
        assertEquals(View.VISIBLE, cell(8, R.id.iv_unlock).getVisibility());
        assertEquals(themes.getString(R.string.theme_dots), ((TextView) cell(8, R.id.tv_style)).getText().toString());

        // Cell 0 saves 1000 immediately, sets "changelock" true and opens SetSuccessActivity; cell
        // 2 only sets Style.currentlayoutId and opens the preview.
        tap(0);
        assertEquals(1000, SharedPrefUtil.getInt(app, "resId"));
        assertTrue(pre.getBoolean("changelock", false));
        assertEquals(SetSuccessActivity.class.getName(), next().getComponent().getClassName());
        tap(2);
        assertEquals(1002, Style.currentlayoutId);
        assertEquals(ShowStyleActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void themesEightAndNineAskToRateOrShareThenNeedPicturePassword() {
        // "Later" keeps the theme locked.
        tap(8);
        dialogButton(R.id.btn_comment_later);
        assertNull(next());
        tap(8);
        // Rate opens the market page for this package, clears "is1008FirstUnlock" and hides the
        // lock marker.
        dialogButton(R.id.btn_comment_rate);
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        assertFalse(SharedPrefUtil.getBoolean(app, "is1008FirstUnlock", true));
        assertEquals(View.INVISIBLE, cell(8, R.id.iv_unlock).getVisibility());

        // Picture lock without a stored "picpwd" sends the user to PicPwdActivity; once one is
        // stored, the preview opens.
        tap(8);
        assertEquals(PicPwdActivity.class.getName(), next().getComponent().getClassName());
        pre.edit().putString("picpwd", "0,1,2,3").commit();
        tap(8);
        assertEquals(ShowStyleActivity.class.getName(), next().getComponent().getClassName());

        tap(9);
        // Theme 9's dialog uses the same button id, but it shares an ACTION_SEND text containing
        // the package name.
        dialogButton(R.id.btn_comment_rate);
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
        assertFalse(SharedPrefUtil.getBoolean(app, "is1009FirstUnlock", true));
        Bitmap background = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // assertSame shows the exact instance is kept, not a copy.
        Style.changeBackground(background);
        assertSame(background, Style.getBackground());
    }

    private View cell(int position, int id) {
        return grid.getChildAt(position).findViewById(id);
    }

    private void tap(int position) {
        grid.performItemClick(grid.getChildAt(position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rate dialog appears 900 ms after the tap. */
    private void dialogButton(int id) {
        // 1200 ms covers the 900 ms delay before the dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        // Idling after the click lets the dismissal finish before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private Intent next() {
        return shadowOf(themes).getNextStartedActivity();
    }
}
