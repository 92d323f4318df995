/*
 * Keeps two counters, home starts and share saves, plus a never-show switch in the
 * "picscollage_send_perf" file, and uses them to decide when a comment dialog may appear. Each add
 * call counts from 1 up to 3 and then wraps back to 1. A dialog is due only while its counter sits
 * at exactly 3, and only if the switch has not been turned off for good.
 */
package com.priremex.applock.util;

import android.content.Context;

/**
 * 评论对话框的发送时类
 */
public class SendPreference {
    // preference数据的名称
    private static final String PREF_NAME = "picscollage_send_perf";
    // 主页进入的次数记录
    private static final String KEY_HOME_START_TIME = "key_home_start_time";
    // share后的次数
    private static final String KEY_SHARE_SAVE_TIME = "key_share_save_time";
    // 控制对话框的显示，为true的时候正常显示，为false的时候不进行显示
    private static final String KEY_IS_DIALOG_CAN_SHOW = "key_is_dialog_can_show";
    // 达到显示对话框的次数设置
    private static final int SHOW_FOLLOW_DIALOG_TIME = 3;

    /**
     * 点击不再显示，则永远不显示
     * @param context
     */
    public static void setCommentDialogNeverShow(Context context) {
        SharedPreferencesUtil.setBoolean(context, PREF_NAME, KEY_IS_DIALOG_CAN_SHOW, false);
    }

    /**
     * 稍后推荐评论，则首页的次数置为0
     * @param context
     */
    public static void setHomeCommentDialogLaterShow(Context context) {
        // Resetting to 0 restarts the cycle, so three more starts are needed before the home
        // dialog is due again.
        SharedPreferencesUtil.setLong(context, PREF_NAME, KEY_HOME_START_TIME, 0);
    }

    /**
     * 保存次数后的推荐评论，则分享的保存次数置为0
     * @param context
     */
    public static void setShareCommentDialogLaterShow(Context context) {
        SharedPreferencesUtil.setLong(context, PREF_NAME, KEY_SHARE_SAVE_TIME, 0);
    }

    /**
     * 累积点击保存的次数
     * @param context
     */
    public static void addShareSaveTime(Context context){
        long shareTime = getShareSaveTime(context);
        // The counter is reset before it is incremented, so it cycles 1, 2, 3, 1 instead of
        // growing past the threshold.
        if(shareTime >= SHOW_FOLLOW_DIALOG_TIME){
            shareTime = 0;
        }
        SharedPreferencesUtil.setLong(context, PREF_NAME, KEY_SHARE_SAVE_TIME, shareTime+1);
    }
    /**
     * 获取保存的次数
     * @param context
     * @return
     */
    public static long getShareSaveTime(Context context){
        // An unset share count reads as 2, so the first addShareSaveTime stores 3 and the share
        // dialog is due at once. The home count starts from 0 and needs three starts.
        return SharedPreferencesUtil.getLong(context, PREF_NAME, KEY_SHARE_SAVE_TIME, 2);
    }
    
    /**
     * 对话框是否可以显示
     * @param context
     * @return
     */
    private static boolean isDialogCanShow(Context context){
        return SharedPreferencesUtil.getBoolean(context, PREF_NAME, KEY_IS_DIALOG_CAN_SHOW, true);
    }

    /**
     * 累积启动的次数
     * @param context
     */
    public static void addHomeStartTime(Context context){
        long homeTime = getHomeStartTime(context);
        if(homeTime >= SHOW_FOLLOW_DIALOG_TIME){
            homeTime = 0;
        }
        SharedPreferencesUtil.setLong(context, PREF_NAME, KEY_HOME_START_TIME, homeTime+1);
    }
    /**
     * 获取启动的次数
     * @param context
     * @return
     */
    public static long getHomeStartTime(Context context){
        return SharedPreferencesUtil.getLong(context, PREF_NAME, KEY_HOME_START_TIME, 0);
    }
    
    public static boolean isHomeCommentDialogCanShow(Context context){
        long homeTime = getHomeStartTime(context);
        // The test is equality rather than >=, so the dialog is due only until the next add wraps
        // the count back to 1.
        boolean need = homeTime == SHOW_FOLLOW_DIALOG_TIME;
        return isDialogCanShow(context) && need;
    }
    public static boolean isShareCommentDialogCanShow(Context context){
        long shareTime = getShareSaveTime(context);
        boolean need = shareTime == SHOW_FOLLOW_DIALOG_TIME;
        return isDialogCanShow(context) && need;
    }
}
