/*
 * Tests AppLockWidget through the whole cycle. Creating the widget starts AppLockService, and its
 * image shows on while the service exists and off after it is destroyed. Tapping the on image asks
 * CheckPwdActivity for the password, and the right password stops the service; tapping the off
 * image starts it again. The ProviderUpdates shadow forwards provider-wide widget updates to each
 * widget id, so getViewFor shows the refreshed image.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.priremex.applock.TestState;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest {
    /** Android applies an update sent to a provider to each of its widgets; Robolectric drops it. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every widget id registered for the provider and passes the views to the
            // per-id overload, which ShadowAppWidgetManager applies.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    @Test
    public void widgetShowsTheLockAndTurnsItOffBehindThePasswordAndOnAgain() {
        // The password CheckPwdActivity compares against below.
        app.getSharedPreferences("applock", 0).edit().putString("pwd", "abc123").commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(AppLockWidget.class, R.layout.widget);
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The service is created here and destroyed further down, so the widget shows the on image
        // until then.
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class).create();
        ImageView on = widgets.getViewFor(id).findViewById(R.id.iv_widget);
        assertEquals(R.drawable.btn_widget_on, shadowOf(on.getDrawable()).getCreatedFromResId());
        on.performClick();
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckPwdActivity.class.getName(), check.getComponent().getClassName());
        // The "name" extra carries Class.toString(), which includes the "class " prefix, not
        // getName().
        assertEquals(AppLockWidget.class.toString(), check.getStringExtra("name"));

        CheckPwdActivity activity = Robolectric.buildActivity(CheckPwdActivity.class, check).setup().get();
        EditText pwd = activity.findViewById(R.id.et_pwd);
        // One character short: a failure toast is shown and the activity stays open.
        pwd.setText("abc12");
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pwd.setText("abc123");
        activity.findViewById(R.id.btn_ok).performClick();
        // The right password stops the service and finishes the activity.
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Destroying the service refreshes the widget to off, and tapping it starts the service
        // again.
        service.destroy();
        ImageView off = widgets.getViewFor(id).findViewById(R.id.iv_widget);
        assertEquals(R.drawable.btn_widget_off, shadowOf(off.getDrawable()).getCreatedFromResId());
        off.performClick();
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
