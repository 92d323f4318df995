/*
 * Seeds the private "applock" file with three failures, a last-failure time and the PIN "1234",
 * then checks when FailureBean blocks and how it recounts; the times 179 s and 181 s ago sit one
 * second inside and outside the 180 s window.
 */
package com.priremex.applock.bean;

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

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** FailureBean and FailureThread: three failures block for three minutes from "lft". */
@RunWith(RobolectricTestRunner.class)
public class FailureBeanTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("applock", 0);
    }

    /**
     * The values are committed before the bean is built and initData() is called, so it starts
     * from them.
     */
    private FailureBean bean(long lastFailure) {
        prefs.edit().putInt("failure_count", 3).putLong("lft", lastFailure).putString("pwd", "1234").commit();
        FailureBean bean = new FailureBean(app);
        bean.initData();
        return bean;
    }

    @Test
    public void withinThreeMinutesItBlocksUntilTheThreadSeesTheWindowPass() throws Exception {
        // The window ends a second from now; the thread polls once a second.
        FailureBean bean = bean(System.currentTimeMillis() - 179000);
        CountDownLatch released = new CountDownLatch(1);
        // The callback counts the latch down, so the test can wait up to ten seconds for the block
        // to end.
        bean.setIvl(released::countDown);
        assertFalse(bean.isFailureTimeOver());
        assertTrue(released.await(10, TimeUnit.SECONDS));
        // Once released, the count starts over: this failure is the first, and saveData() stores
        // 1.
        assertFalse(bean.isMaxFailureCount());
        bean.saveData();
        assertEquals(1, prefs.getInt("failure_count", -1));
    }

    @Test
    public void afterThreeMinutesOrARightEntryTheCountStartsOverAndResetClearsIt() {
        FailureBean bean = bean(System.currentTimeMillis() - 181000);
        assertTrue(bean.isFailureTimeOver());
        assertFalse(bean.isMaxFailureCount());
        assertFalse(bean.isPwdCorrect("4321"));
        assertTrue(bean.isPwdCorrect("1234"));
        // The right PIN just entered restarts the count, so this call and the next are failures
        // one and two, and the third returns true.
        assertFalse(bean.isMaxFailureCount());
        assertFalse(bean.isMaxFailureCount());
        // lft must be stamped during the third failure, between before and the check below.
        long before = System.currentTimeMillis();
        assertTrue(bean.isMaxFailureCount());
        long lft = prefs.getLong("lft", 0);
        assertTrue(lft >= before && lft <= System.currentTimeMillis());
        bean.saveData();
        assertEquals(3, prefs.getInt("failure_count", -1));

        bean.resetBean();
        assertEquals(0, prefs.getInt("failure_count", -1));
    }
}
