/*
 * Holds two shared, mutable lists of app entries and tells whether an entry's package appears in
 * the protected list.
 */
package com.priremex.applock.international;

import com.priremex.applock.bean.CustomInfo;

import java.util.ArrayList;
import java.util.List;

public class ApplicationInfos {
    public static List<CustomInfo> protectedApps = new ArrayList<CustomInfo>();
    public static List<CustomInfo> apps = new ArrayList<CustomInfo>();

    /**
     * Compares activity package names; entries with a null resolve info are skipped, and a null
     * argument, null info or empty list yields false.
     */
    public static boolean isLocked(CustomInfo cInfo) {
        boolean isLocked = false;
        for (CustomInfo info : protectedApps) {
            if (info.getRes() == null || cInfo == null
                    || cInfo.getRes() == null)
                continue;
            isLocked = cInfo.getRes().activityInfo.packageName
                    .equals(info.getRes().activityInfo.packageName);
            if (isLocked)
                break;
        }
        return isLocked;
    }
}
