package scratchscreens;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priremex.applock.crop.ImageCropActivity;
import com.priremex.applock.international.*;
import com.priremex.applock.style.Style;
import com.priremex.applock.style.StyleChooseActivity;
import com.priremex.applock.view.CommentRateDialog;
import com.priremex.applock.view.KeyboardView;
import com.rcplatform.myphoto.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScreensTest {
    Context app() { return RuntimeEnvironment.getApplication(); }
    SharedPreferences pre() { return app().getSharedPreferences("applock", 0); }
    void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    <T extends Activity> T start(Class<T> c) { return start(c, new Intent(app(), c)); }
    <T extends Activity> T start(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 800);
        return a;
    }
    static int count(View v, Class<?> k) {
        int n = k.isInstance(v) ? 1 : 0;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), k);
        return n;
    }

    @Test public void home() {
        HomeActivity a = start(HomeActivity.class);
        AbsListView lv = a.findViewById(R.id.lv_home);
        assertEquals(2, lv.getChildCount());
        a.findViewById(R.id.more_app_view).performClick();
        a.findViewById(R.id.rela_feedback).performClick();
        a.findViewById(R.id.iv_promotion_1).performClick();
    }

    @Test public void allAppsAndProtected() {
        AllApps a = start(AllApps.class);
        assertEquals(app().getString(R.string.all_app), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        start(ProtectedActivity.class).findViewById(R.id.iv_back).performClick();
        View p = LayoutInflater.from(a).inflate(R.layout.permissondialog, null);
        assertNotNull(p.findViewById(R.id.btn_confirm)); assertNotNull(p.findViewById(R.id.btn_cancel));
        View row = LayoutInflater.from(a).inflate(R.layout.lockapp_adapter, null);
        assertTrue(row.findViewById(R.id.app_lock) instanceof android.widget.ImageButton);
    }

    @Test public void settings() {
        Settings a = start(Settings.class);
        LinearLayout f = a.findViewById(R.id.setting_father);
        assertEquals(12, count(f, RelativeLayout.class));
        assertEquals(12, f.getChildCount());
        RelativeLayout r0 = (RelativeLayout) f.getChildAt(0);
        assertSame(a.findViewById(R.id.textOnOff), r0.getChildAt(2));
        assertTrue(((RelativeLayout) f.getChildAt(2)).getChildAt(1) instanceof TextView);
        for (int i = 0; i < 12; i++) {
            f.getChildAt(i).performClick();
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
                    AbsListView l = ((AlertDialog) d).getListView();
                    assertTrue(l.getAdapter().getCount() > 0);
                    l.getAdapter().getView(0, null, l);
                }
                d.dismiss();
            }
        }
        assertEquals(app().getString(R.string.off), ((TextView) a.findViewById(R.id.textOnOff)).getText().toString());
        a.findViewById(R.id.iv_choose_back).performClick();
    }

    @Test public void styleChoose() {
        StyleChooseActivity a = start(StyleChooseActivity.class);
        AbsListView g = a.findViewById(R.id.gv_choose_style);
        assertTrue(g.getChildCount() > 0);
        Style.currentlayoutId = 1008;
        new CommentRateDialog(a, true).show();
        Style.currentlayoutId = 1009;
        CommentRateDialog d = new CommentRateDialog(a, true);
        d.show();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        d.release();
    }

    @Test public void lockBackground() {
        LockBackgroundChooseActivity a = start(LockBackgroundChooseActivity.class);
        AbsListView g = a.findViewById(R.id.gv_bg);
        idle();
        assertTrue(g.getAdapter().getCount() > 0);
        View cell = g.getAdapter().getView(0, null, g);
        assertNotNull(cell.findViewById(R.id.iv_checked));
    }

    @Test public void safeQuestionsAndForget() {
        Intent i = new Intent(app(), SafeQuestions.class).putExtra("password", "1234");
        SafeQuestions a = start(SafeQuestions.class, i);
        a.findViewById(R.id.spinnerBtn).performClick();
        idle();
        ((EditText) a.findViewById(R.id.activity_start_safe_ansinput)).setText("cat");
        a.findViewById(R.id.activity_start_safe_ok).performClick();
        assertEquals("cat", pre().getString("safeans", ""));
        ForgetPwd f = start(ForgetPwd.class);
        ((EditText) f.findViewById(R.id.activity_start_safe_ansinput)).setText("dog");
        f.findViewById(R.id.activity_start_safe_ok).performClick();
        assertFalse(f.isFinishing());
    }

    @Test public void appLockOld() {
        AppLockActivity a = start(AppLockActivity.class);
        KeyboardView k = a.findViewById(R.id.keyboard_view);
        assertTrue(k.getWidth() > 0 && k.getHeight() > 0);
        k.draw(new android.graphics.Canvas(Bitmap.createBitmap(k.getWidth(), k.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        pre().edit().putString("pwd", "abcdef").commit();
        AppLockActivity b = start(AppLockActivity.class);
        ((EditText) b.findViewById(R.id.et_pwd)).setText("abcdef");
        b.findViewById(R.id.cb_show_pwd).performClick();
        b.findViewById(R.id.btn_enter).performClick();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void mainMenuAndSelect() {
        MainMenuActivity a = start(MainMenuActivity.class);
        a.findViewById(R.id.btn_selectapp).performClick();
        a.findViewById(R.id.btn_setting).performClick();
        SelectAppActivity s = start(SelectAppActivity.class);
        assertNotNull(s.findViewById(R.id.gv_locked_app));
        View item = LayoutInflater.from(s).inflate(R.layout.selectapp_item, null);
        assertTrue(item.findViewById(com.rcplatform.ad.R.id.iv_app_icon) instanceof ImageView);
    }

    @Test public void settingPrefs() {
        start(Setting.class);
    }

    @Test public void digitalPwd() {
        pre().edit().putString("pwd", "abcdef").commit();
        DigitalPwdActivity a = start(DigitalPwdActivity.class);
        ((EditText) a.findViewById(R.id.et_old_pwd)).setText("abcdef");
        a.findViewById(R.id.btn_next).performClick();
        assertNotNull(a.findViewById(R.id.btn_finish));
        a.findViewById(R.id.cb_show_pwd).performClick();
    }

    @Test public void firstSetPwd() {
        FirstSetPwdActivity a = start(FirstSetPwdActivity.class);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_new_pwd)).setText("abcdef");
        ((EditText) d.findViewById(R.id.et_new_pwd_again)).setText("abcdef");
        d.findViewById(R.id.cb_dg_show_pwd).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        idle();
        Dialog e = ShadowDialog.getLatestDialog();
        assertNotNull(e.findViewById(R.id.et_email));
    }

    @Test public void imageCrop() throws Exception {
        File f = new File(app().getCacheDir(), "pick.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        Style.currentlayoutId = 1002;
        Intent i = new Intent(app(), ImageCropActivity.class).setData(Uri.fromFile(f));
        ImageCropActivity a = start(ImageCropActivity.class, i);
        assertNotNull(a.findViewById(R.id.civ_image));
        a.showDialog();
        a.dismissDialog();
    }

    @Test @Config(sdk = 33) public void mainTabs() {
        MainActivity a = start(MainActivity.class);
        android.widget.RadioGroup rg = a.findViewById(R.id.activity_main_rg);
        assertEquals(4, rg.getChildCount());
        ((android.widget.RadioButton) a.findViewById(R.id.activity_main_unprotected)).setChecked(true);
        ((android.widget.RadioButton) a.findViewById(R.id.activity_main_setting)).setChecked(true);
        idle();
    }

    @Test @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void shots() throws Exception {
        pre().edit().putString("pwd", "abcdef").commit();
        Class<?>[] cs = { HomeActivity.class, Settings.class, StyleChooseActivity.class, SafeQuestions.class, AppLockActivity.class, AllApps.class, LockBackgroundChooseActivity.class, SelectAppActivity.class, MainMenuActivity.class, DigitalPwdActivity.class };
        for (Class<?> c : cs) {
            @SuppressWarnings("unchecked") Activity a = start((Class<Activity>) c);
            View d = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            d.draw(new android.graphics.Canvas(b));
            try (FileOutputStream o = new FileOutputStream("/tmp/resscreens-" + c.getSimpleName() + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        }
    }

    @Test public void inflateRest() {
        Context c = app();
        LayoutInflater li = LayoutInflater.from(new android.view.ContextThemeWrapper(c, android.R.style.Theme_DeviceDefault));
        assertTrue(li.inflate(R.layout.ansdialog, null) instanceof RelativeLayout);
        assertTrue(li.inflate(R.layout.dialogitems, null) instanceof RelativeLayout);
        assertNotNull(li.inflate(R.layout.dialogui, null).findViewById(R.id.dialog_listView));
        assertNotNull(li.inflate(R.layout.updatedialog, null).findViewById(R.id.update_ok));
        li.inflate(R.layout.dialog_progress, null);
        new android.widget.RemoteViews(c.getPackageName(), R.layout.notification).apply(c, null);
        android.animation.ObjectAnimator an = (android.animation.ObjectAnimator) android.animation.AnimatorInflater.loadAnimator(c, R.animator.passwrod_input_error);
        assertEquals("translationX", an.getPropertyName());
        android.view.animation.AnimationUtils.loadAnimation(c, R.anim.start_anim);
        assertTrue(c.getResources().getStringArray(R.array.answers).length > 0);
    }
}
