/*
 * Gets the DBOperate instance after reset() and checks its two kinds of update: by name, which
 * adds or removes one row and mirrors it in AppLockService.list, and by bean or list, which
 * replaces every row and stops the service, then starts it again only while "closelock" is not
 * true.
 */
package com.priremex.applock.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.priremex.applock.TestState;
import com.priremex.applock.bean.LockBean;
import com.priremex.applock.international.AppLockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBOperateTest {

    private Application app;
    private DBOperate db;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        db = DBOperate.getInstance(app);
    }

    @Test
    public void updateByNameTogglesTheRowAndTheServiceList() {
        // The service's list is set so the mirroring can be seen: "a" and "b" are added, then "a"
        // a second time removes it from both.
        AppLockService.list = new ArrayList<LockBean>();
        db.update("a");
        db.update("b");
        assertEquals("[a, b]", names(db.query()));
        assertEquals("[a, b]", names(AppLockService.list));
        db.update("a");
        assertEquals("[b]", names(db.query()));
        assertEquals("[b]", names(AppLockService.list));
        // Without the service's list the row is still stored.
        AppLockService.list = null;
        db.update("c");
        assertEquals("[b, c]", names(db.query()));
    }

    @Test
    public void replaceAllAndKeepOneRestartTheServiceUnlessTheLockIsClosed() {
        db.update("old");
        ArrayList<LockBean> list = new ArrayList<LockBean>();
        // The stored name comes back as "x", so names from a list are trimmed.
        list.add(bean(" x "));
        list.add(bean("y"));
        db.update(list, app);
        assertEquals("[x, y]", names(db.query()));
        // Each getNext call removes the intent it returns, so the checks after the second update
        // see only that update's calls.
        assertEquals(AppLockService.class.getName(), service(shadowOf(app).getNextStoppedService()));
        assertEquals(AppLockService.class.getName(), service(shadowOf(app).getNextStartedService()));

        // The same "closelock" flag CheckPwdActivity commits when the lock is switched off.
        app.getSharedPreferences("applock", 0).edit().putBoolean("closelock", true).commit();
        db.update(bean("z"), app);
        assertEquals("[z]", names(db.query()));
        assertEquals(AppLockService.class.getName(), service(shadowOf(app).getNextStoppedService()));
        // No start follows the stop while the flag is true.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static String service(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static LockBean bean(String name) {
        LockBean bean = new LockBean();
        bean.setName(name);
        return bean;
    }

    /**
     * List.toString() gives the "[a, b]" form the assertions compare against.
     */
    private static String names(List<LockBean> beans) {
        List<String> names = new ArrayList<String>();
        for (LockBean bean : beans) names.add(bean.getName());
        return names.toString();
    }
}
