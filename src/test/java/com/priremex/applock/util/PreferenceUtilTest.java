/*
 * Checks two readers of the "applock" preference file under Robolectric: each test writes raw
 * values with SharedPreferences and asserts what PreferenceUtil returns, so the file name and keys
 * used here must match the ones PreferenceUtil reads.
 */
package com.priremex.applock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.priremex.applock.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    @Test
    public void delayTimeMapsTheStoredIndexToMilliseconds() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("applock", 0);
        // Nothing is stored yet, so this is the default, which equals the value for index 0.
        assertEquals(15000, PreferenceUtil.getDelayTime(app));
        long[] expected = {15000, 30000, 60000, 120000, 300000};
        for (int i = 0; i < expected.length; i++) {
            // commit() writes synchronously, so the read on the next line already sees index i;
            // for example, index 3 gives 120000.
            prefs.edit().putInt("delaytime", i).commit();
            assertEquals(expected[i], PreferenceUtil.getDelayTime(app));
        }
    }

    @Test
    public void lockTypeIsTheChangelockSetting() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("applock", 0).edit().putBoolean("changelock", false).commit();
        assertFalse(PreferenceUtil.getLockType(app));
        assertTrue(PreferenceUtil.getUninstall(app));
    }
}
