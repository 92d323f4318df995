/*
 * Robolectric has already run onCreate() once, so the test undoes its work, destroying the image
 * loader and clearing ServerUtilities' sOperation. It then calls onCreate() again and checks that
 * it initialises the loader, creates the image cache directory on external storage and stores an
 * in-app operation whose PendingIntent opens StartActivity as a launcher.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;

import com.google.android.gcm.RCGcmInappOperation;
import com.google.android.gcm.ServerUtilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priremex.applock.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The application's start-up work. */
@RunWith(RobolectricTestRunner.class)
public class AppLockApplicationTest {

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    @Test
    public void startInitialisesTheImageLoaderAndTheInAppNotificationSource() throws Exception {
        AppLockApplication app = (AppLockApplication) RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().destroy();
        ReflectionHelpers.setStaticField(ServerUtilities.class, "sOperation", null);
        // Confirms the loader really starts uninitialised, so the later true comes from this
        // onCreate() call.
        assertFalse(ImageLoader.getInstance().isInited());

        app.onCreate();
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".rcplatform/imageCache").isDirectory());
        RCGcmInappOperation source = ReflectionHelpers.getStaticField(ServerUtilities.class, "sOperation");
        PendingIntent open = source.getIntentActive(app);
        // Sending the PendingIntent records the activity start, which getNextStartedActivity()
        // then returns.
        open.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}
