/*
 * Checks the app-picker screen, which splits launcher apps into an all-apps grid and a locked
 * grid. The locked set starts from DBOperate's store and is written back when the activity pauses.
 * Fake launcher entries are registered with the package manager, and AsyncTask work is redirected
 * through an overridden executor. That lets one test load the list at once while the other never
 * runs the loader. Grid contents are read by rendering each adapter row and taking its name label.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.priremex.applock.TestState;
import com.priremex.applock.bean.LockBean;
import com.priremex.applock.db.DBOperate;
import com.rcplatform.myphoto.applock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SelectAppActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // Runs AsyncTask background work right away on the calling thread, so the app list loads
        // during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void tapsMoveAppsBetweenTheGridsAndPauseSavesTheLockedOnes() {
        // Three launcher apps are registered before the activity starts, because the list is read
        // when it loads.
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.example.gamma", "Gamma");
        // The assertions below treat this call as recording Gamma as locked before the screen
        // opens.
        DBOperate.getInstance(app).update("com.example.gamma");
        ActivityController<SelectAppActivity> controller = Robolectric.buildActivity(SelectAppActivity.class,
                new Intent(app, SelectAppActivity.class)).setup();
        // Delivers the task's result to the main thread so both grids are filled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView all = controller.get().findViewById(R.id.gv_all_app);
        GridView locked = controller.get().findViewById(R.id.gv_locked_app);
        assertEquals(Arrays.asList("Alpha", "Beta"), labels(all));
        assertEquals(Arrays.asList("Gamma"), labels(locked));

        // Tapping moves an app to the end of the other grid. Alpha goes to the locked grid after
        // Gamma, then the tap at locked position 0 moves Gamma back, leaving all = Beta, Gamma and
        // locked = Alpha.
        all.performItemClick(null, 0, 0);
        locked.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Beta", "Gamma"), labels(all));
        assertEquals(Arrays.asList("Alpha"), labels(locked));
        // Pause writes the locked grid to the store, replacing Gamma with Alpha alone.
        controller.pause();
        List<String> stored = new ArrayList<String>();
        for (LockBean bean : DBOperate.getInstance(app).query()) {
            stored.add(bean.getName());
        }
        assertEquals(Arrays.asList("com.example.alpha"), stored);
    }

    @Test
    public void leavingBeforeTheListIsLoadedKeepsTheLockedApps() {
        install("com.example.gamma", "Gamma");
        DBOperate.getInstance(app).update("com.example.gamma");
        List<Runnable> loaders = new ArrayList<Runnable>();
        // Loader tasks are collected but never run, so the list never loads.
        ShadowPausedAsyncTask.overrideExecutor(loaders::add);
        Robolectric.buildActivity(SelectAppActivity.class, new Intent(app, SelectAppActivity.class)).setup().pause();
        // Exactly one load was submitted. Leaving before it completes must not wipe the stored
        // locked apps.
        assertEquals(1, loaders.size());
        assertEquals("com.example.gamma", DBOperate.getInstance(app).query().get(0).getName());
    }

    private void install(String packageName, String label) {
        // The minimal ResolveInfo the screen needs: package, activity name, application info and a
        // fixed label.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Registered for the MAIN/LAUNCHER query, so the app shows up as a launchable app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    private static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<String>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Renders each row through the adapter and reads its name view, which is the text a
            // user would see.
            labels.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return labels;
    }
}
