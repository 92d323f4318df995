/*
 * Shared constants: preference file and key names with their default values, two result type
 * codes, action strings, a three-minute span and hidden storage paths for backgrounds and
 * temporary files. PreferenceProxy opens the APPLOCK preference file and reads the CLOSE_LOCK key
 * from it.
 */
package com.priremex.applock.constant;

public class Constant {
    public static final String LAUNCHER_PACKAGENAME = "com.rcplatformhk.alpha.launcher";

    /**
     * The two result kinds are told apart by these codes, 0 for digital and 1 for picture.
     */
    public static final int RESULT_DIGITAL = 0;
    public static final int RESULT_PIC = 1;

    /**
     * Action strings share one dotted prefix and differ only in their last word.
     */
    public static final String FINISH = "cn.applock.international.finish";
    public static final String RATE = "cn.applock.international.rate";
    public static final String MORE = "cn.applock.international.more";

    public static final String PWD = "pwd";
    public static final String TYPE = "type";
    public static final String SAFEQUES = "safeques";
    public static final String SAFEANS = "safeans";
    public static final String EMAIL = "email";
    public static final String ORI_PWD = "";
    /**
     * Name of the private SharedPreferences file that PreferenceProxy opens.
     */
    public static final String APPLOCK = "applock";
    public static final String DELAYLOCK = "delaylock";
    public static final String SCREENLOCK = "screenlock";
    public static final String NOTIFICATION = "notification";
    public static final String CHANGE_LOCK = "changelock";
    public static final String PROTECTSELF = "protectself";
    public static final String VIBRARE = "vibrate";
    public static final String DELAYTIME = "delaytime";
    /**
     * Key for a flag that turns locking off; with its default of false, locking stays on when the
     * key is absent.
     */
    public static final String CLOSE_LOCK = "closelock";
    public static final String CHECK_APP = "checkapp";
    public static final String PATHVISIABLE = "pathvisiable";

    public static final String PROTECT_APP = "protectapp";
    public static final boolean PROTECT_APP_DEF = true;

    public static final String SHOW_PRO = "show_pro";
    public static final boolean SHOW_PRO_DEF = true;
    public static final String PIC_PWD = "picpwd";
    public static final String ISFIRSTPIC = "isfirstpic";
    public static final String CORRECT_PWD = "cp";
    /**
     * The default is null rather than an empty string, so code reading this key must handle null.
     */
    public static final String PIC_PWD_DEF = null;
    /**
     * Boxed Boolean, unlike the primitive defaults around it.
     */
    public static final Boolean ISFIRSTPIC_DEF = true;
    public static final String FAILURE_COUNT = "failure_count";
    public static final String LAST_FAILURE_TIME = "lft";
    public static final int FAILURE_COUNT_DEF = 0;
    public static final long LAST_FAILURE_TIME_DEF = 0;
    /**
     * Threshold paired with the failure count and last-failure time keys above.
     */
    public static final int MOST_FAILURE_COUNT = 3;

    public static final String EMAIL_DEF = "";
    public static final boolean CHANGE_LOCK_DEF = false;
    public static final boolean CLOSE_LOCK_DEF = false;

    /**
     * 3 minutes × 60 s × 1000 ms = 180000 milliseconds.
     */
    public static final long THREE_MIN = 180000L;


    /**
     * 用于存放设置背景的目录
     */
    public static final String BACKGROUND_DIR = ".rcplatform/applocker/backgrounds";

    /**
     * 背景文件的后缀名
     */
    public static final String BACKGROUND_FILE_SUFFIX = ".lbg";

    /**
     * 临时文件存放目录
     */
    public static final String TEMP_DIR = ".rcplatform/applocker/temps";
}
