package com.priremex.applock;

import com.priremex.applock.bean.Background;
import com.priremex.applock.constant.PreferenceProxy;
import com.priremex.applock.db.DBOperate;
import com.priremex.applock.international.AppLockService;
import com.priremex.applock.international.ApplicationInfos;
import com.priremex.applock.style.Style;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's static fields from one test to the next, while a real process starts
 * with them empty: reset() puts them back as a new process has them.
 */
public final class TestState {

    public static void reset() throws Exception {
        set(DBOperate.class, "helper", null);
        set(PreferenceProxy.class, "instance", null);
        AppLockService.list = null;
        ApplicationInfos.apps.clear();
        ApplicationInfos.protectedApps.clear();
        set(Background.class, "background", null);
        set(Background.class, "currentBgPath", null);
        Style.currentlayoutId = 1002;
        Style.styleName = null;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
