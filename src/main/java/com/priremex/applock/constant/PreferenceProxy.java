/*
 * A lazily built singleton that keeps settings as plain fields, so reading them costs no storage
 * access. Only the Context passed to the first getInstance call is read, and values written to
 * storage after that are not seen. Code that changes a setting must call the setter here and also
 * write the value to storage itself, or the two copies drift apart.
 */
package com.priremex.applock.constant;

import android.content.Context;

import com.priremex.applock.util.PreferenceUtil;

/**
 * Process-wide cache of settings, read once when the instance is built; the lock flag is the
 * inverse of "closelock", the rest come from PreferenceUtil.
 * Setters change only this in-memory copy.
 */
public class PreferenceProxy {
    /**
     * Stays null until the first getInstance call and is never reset.
     */
    private static PreferenceProxy instance;
    private boolean lock;
    private boolean delaylock;
    /**
     * Holds whatever PreferenceUtil.getDelayTime returns, in the same unit.
     */
    private long delaymillon;
    private boolean screenofflock;
    private boolean notify;
    private boolean protectuninstall;
    private boolean vibration;

    private PreferenceProxy(Context context) {
        // The literal false matches CLOSE_LOCK_DEF: a missing key gives closelock false and so
        // lock true.
        this.lock = !context.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE).getBoolean(Constant.CLOSE_LOCK, false);
        this.delaylock = PreferenceUtil.getDelayLock(context);
        this.delaymillon = PreferenceUtil.getDelayTime(context);
        this.screenofflock = PreferenceUtil.screenLock(context);
        this.notify = PreferenceUtil.getNotifycation(context);
        this.protectuninstall = PreferenceUtil.getUninstall(context);
        this.vibration = PreferenceUtil.getVibrate(context);
    }

    /**
     * Synchronized so that two threads making the first call at once still build only one
     * instance; the context argument is ignored once the instance exists.
     */
    public static synchronized PreferenceProxy getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceProxy(context);
        }
        return instance;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isDelaylock() {
        return delaylock;
    }

    public void setDelaylock(boolean delaylock) {
        this.delaylock = delaylock;
    }

    public long getDelaymillon() {
        return delaymillon;
    }

    public void setDelaymillon(long delaymillon) {
        this.delaymillon = delaymillon;
    }

    public boolean isScreenofflock() {
        return screenofflock;
    }

    public void setScreenofflock(boolean screenofflock) {
        this.screenofflock = screenofflock;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isProtectuninstall() {
        return protectuninstall;
    }

    public void setProtectuninstall(boolean protectuninstall) {
        this.protectuninstall = protectuninstall;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }
}
