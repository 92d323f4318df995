package scratchkeypad;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priremex.applock.international.*;
import com.priremex.applock.style.*;
import com.priremex.applock.util.Util;
import com.priremex.applock.view.KeyboardView;
import com.priremex.applock.view.PicPwdView;
import com.rcplatform.myphoto.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.junit.Before;
import android.os.Environment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeypadTest {
    Application app() { return RuntimeEnvironment.getApplication(); }
    SharedPreferences pre() { return app().getSharedPreferences("applock", 0); }

    @Before public void mount() { ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); System.out.println("---"); }

    static final int[] DIGITS = { R.id.activity_start_btn00, R.id.activity_start_btn01, R.id.activity_start_btn02,
            R.id.activity_start_btn03, R.id.activity_start_btn04, R.id.activity_start_btn05, R.id.activity_start_btn06,
            R.id.activity_start_btn07, R.id.activity_start_btn08, R.id.activity_start_btn09 };

    void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/reskeypad/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    void type(Activity a, String pin) {
        for (char c : pin.toCharArray()) a.findViewById(DIGITS[c - '0']).performClick();
    }

    @Test public void firstRunDefault() throws Exception {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.iv_first_step));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_first_step).getVisibility());
        shot(a, "start_default");
        type(a, "1234");
        type(a, "1234");
        assertEquals("1234", pre().getString("pwd", ""));
        assertTrue(a.isFinishing());
    }

    @Test public void mismatch() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        type(a, "1234");
        ((ImageButton) a.findViewById(R.id.activity_start_btnback)).performClick();
        a.findViewById(R.id.activity_start_btnclear).performClick();
        type(a, "1234"); type(a, "4321");
        assertEquals(app().getString(R.string.pwdnotequal), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test public void unlockEveryKeypadTheme() throws Exception {
        for (int resId : new int[] { 0, 1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007 }) {
            pre().edit().putString("pwd", "1234").putString("safeans", "x").commit();
            SharedPrefUtil.putInt(app(), "resId", resId);
            StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
            assertTrue(a.findViewById(R.id.activity_start_father) instanceof RelativeLayout);
            if (resId == 1006) assertTrue(a.findViewById(R.id.ll_piece_3) instanceof LinearLayout);
            shot(a, "start_" + resId);
            type(a, "9999");
            assertEquals(app().getString(R.string.failure), ShadowToast.getTextOfLatestToast());
            type(a, "1234");
            assertTrue("resId " + resId, a.isFinishing());
        }
    }

    @Test public void picLocks() throws Exception {
        for (int resId : new int[] { 1008, 1009 }) {
            pre().edit().putString("pwd", "1234").putString("safeans", "x").putBoolean("changelock", false)
                    .putString("picpwd", "0124").commit();
            SharedPrefUtil.putInt(app(), "resId", resId);
            StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
            PicPwdView v = a.findViewById(R.id.pic_view);
            assertEquals(260, v.getWidth());
            shot(a, "start_" + resId);
        }
    }

    @Test public void showEveryTheme() throws Exception {
        for (int id = 1001; id <= 1009; id++) {
            Style.currentlayoutId = id;
            Style.styleName = "Theme " + id;
            ShowStyleActivity a = Robolectric.buildActivity(ShowStyleActivity.class).setup().get();
            assertEquals("Theme " + id, ((TextView) a.findViewById(R.id.tv_theme_title)).getText().toString());
            shot(a, "show_" + id);
            a.findViewById(R.id.ib_returndefault).performClick();
            a.findViewById(R.id.bt_check).performClick();
            assertEquals(id, SharedPrefUtil.getInt(app(), "resId"));
            assertTrue(a.isFinishing());
        }
        System.out.println("1002 key_1 " + SharedPrefUtil.getString(app(), "key_1", "?"));
        System.out.println("1006 key_1 " + SharedPrefUtil.getString(app(), "1006key_1", "?"));
        Bitmap b = BitmapFactory.decodeFile(SharedPrefUtil.getString(app(), "1006key_1", ""));
        System.out.println("1006 strip " + (b == null ? null : b.getWidth() + "x" + b.getHeight()));
    }

    @Test public void picPwdSet() throws Exception {
        for (int id : new int[] { 1008, 1009 }) {
            Style.currentlayoutId = id;
            PicPwdActivity a = Robolectric.buildActivity(PicPwdActivity.class, new Intent(app(), PicPwdActivity.class).putExtra("x", 1)).setup().get();
            PicPwdView v = a.findViewById(R.id.pic_view);
            shot(a, "setpwd_" + id);
            // draw a path through the top row and the centre
            int[][] pts = id == 1008 ? new int[][] { {35, 35}, {130, 35}, {225, 35}, {130, 130} }
                    : new int[][] { {16, 16}, {130, 16}, {244, 16}, {130, 130} };
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pts[0][0], pts[0][1], 0));
            for (int[] p : pts) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
            assertEquals(4, v.getIndex().size());
            shot(a, "setpwd_path_" + id);
        }
    }

    @Test public void keyboardAndSizes() throws Exception {
        KeyboardView k = new KeyboardView(app(), null);
        k.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        k.layout(0, 0, 320, 200);
        Bitmap b = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        k.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/reskeypad/keyboard.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        StyleChooseActivity s = Robolectric.buildActivity(StyleChooseActivity.class).setup().get();
        shot(s, "choose");
        int[] size = Util.getBackgroundSize(s);
        System.out.println("bg size " + size[0] + "x" + size[1]);
        PicPwdView pv = new PicPwdView(app(), null);
        Bitmap grid = pv.getBitmap();
        try (FileOutputStream out = new FileOutputStream("/tmp/reskeypad/grid.png")) { grid.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
