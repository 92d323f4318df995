/*
 * Keeps selected apps behind a password screen by watching which app comes to the foreground and
 * starting StartActivity for packages in the locked list. onCreate registers a receiver for screen
 * and store actions, loads the locked list from DBOperate and the home-screen packages, then
 * starts two threads. LockThread either parses activity events from logcat (below API 14) or polls
 * the top package every 200 ms, while GetAppThread records launcher packages as the application's
 * last package and waits while the screen is off. Both paths compare the foreground package with
 * the last-package and checked state kept in AppLockApplication; a package equal to the last one
 * and marked checked is not prompted again. onStartCommand arms a repeating alarm that re-sends
 * the start intent, and onDestroy stops both loops and switches the widget to its off state.
 */
package com.priremex.applock.international;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.priremex.applock.bean.LockBean;
import com.priremex.applock.constant.PreferenceProxy;
import com.priremex.applock.db.DBOperate;
import com.rcplatform.myphoto.applock.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppLockService extends Service {

    public static final int AID_APP = 10000;
    public static final int AID_USER = 100000;
    /**
     * Period of the repeating alarm armed in onStartCommand: 20 × 1000 = 20,000 ms.
     */
    private static final long RESTART_TIME = 20 * 1000;
    private static final String TAG = "AppLockService";
    /**
     * Maps a package name to the time in ms when it was last paused or stopped while it was the
     * last unlocked package; the delay-lock branch of LockThread reads it to hold back the prompt
     * until the delay has passed. Being static, it outlives one service instance.
     */
    private static Map<String, Long> savemap = new Hashtable<String, Long>();
    /**
     * Loop condition of both threads; volatile so the write in onDestroy is seen by them without
     * locking.
     */
    private volatile boolean flag = true;
    /**
     * Inner condition of the logcat read loop, cleared in onDestroy; it is tested only after a
     * line has been read.
     */
    private volatile boolean startLog = true;
    private DBOperate dbOperate;
    /**
     * Locked entries from the database, replaced as a whole by setList; startCheck matches names
     * exactly, isprotect by substring.
     */
    public static ArrayList<LockBean> list;
    private LockThread lockThread;
    private GetAppThread appThread;
    /**
     * Set by the screen receiver; GetAppThread waits on lock while it is false.
     */
    private boolean isScreenOn = true;
    private Object lock = new Object();
    /**
     * Packages that answer the HOME intent, filled once in initParam and read by GetAppThread.
     */
    private List<String> launcher;
    private String myPackage;
    private SharedPreferences prefs;
    /**
     * Same event-log filter command that LockThread runs when it is constructed.
     */
    final String VIEWCMD = "logcat -b events -s am_restart_activity am_resume_activity am_create_activity am_pause_activity am_stop_activity am_destory_activity";
    final String CLEARCMD = "logcat -c -b events";

    public AppLockService() {
    }

    /**
     * Runs on screen on. While locking is on, it asks the database whether the current top
     * package is locked and, if so, shows the check screen with NEW_TASK and CLEAR_TASK.
     */
    public void lockCurrentActivity() {
        String currentpck = getTopActivity();
        if (PreferenceProxy.getInstance(this).isLock() && dbOperate.isLocked(currentpck)) {

            Intent checkIntent = new Intent(this, StartActivity.class);
            checkIntent.putExtra("name", AppLockService.class.toString());
            checkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            checkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            checkIntent.putExtra("nowPackage", currentpck);
            startActivity(checkIntent);
        }
    }

    private AppLockApplication application;

    /**
     * Caches the application object on first use; the cast fails with ClassCastException if the
     * application class is not AppLockApplication.
     */
    private AppLockApplication getApp() {
        if (application == null) {
            application = (AppLockApplication) getApplication();
        }
        return application;
    }

    /**
     * Registered in initReceiver for four actions and unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                isScreenOn = false;

            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // The flag is set inside the same monitor GetAppThread waits on, so the woken
                // thread sees the screen as on when it re-enters its loop.
                synchronized (lock) {
                    isScreenOn = true;
                    lock.notify();// 唤醒线程，建立轮询
                }
                //重新上锁
                lockCurrentActivity();
            } else if (action.equals("cn.applock.international.more")) {
                // The lock loops compare the resumed package with getLastPackage, so the store
                // package becomes the reference before the store page opens.
                getApp().setLastPackage("com.android.vending");
                //打开market上我的app
                Uri mUri = Uri.parse("market://search?q=pub:\"Sample Dev Studio\"");
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
            } else if (action.equals("cn.applock.international.rate")) {
                getApp().setLastPackage("com.android.vending");
                //打开app在market下载页面
                Uri mUri = Uri.parse("market://details?id=" + getPackageName());
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
            }
        }

    };

    /**
     * Replaces the static list with a fresh database query; called from initParam before either
     * thread starts.
     */
    public void setList() {
        synchronized (this) {
            list = dbOperate.query();
        }
    }

    /**
     * True while startCheck scans the list; a second call made during that time returns at once
     * without checking.
     */
    private boolean listLock = false;

    public void setListLock(boolean listLock) {
        synchronized (this) {
            this.listLock = listLock;
        }
    }

    public boolean isListLock() {
        synchronized (this) {
            return listLock;
        }
    }

    int sdk;

    @SuppressLint("NewApi")
    private String getTopActivity() {
        String currentApp = "NULL";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // The window is 1000 × 1000 = 1,000,000 ms, about 16.7 minutes back from now.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                // Keyed by lastTimeUsed, so lastKey is the newest entry; when two entries share a
                // timestamp, the later one in the list overwrites the earlier.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            // Below Lollipop the first entry of the running-process list is taken as the top
            // package.
            currentApp = tasks.get(0).processName;
        }
        return currentApp;
    }

    /**
     * Scans the locked list for an exact name match and starts the check screen for the first
     * match only. Example: with entries "com.a" and "com.b", startCheck("com.b") opens the screen
     * once, and startCheck("com.c") does nothing.
     */
    public void startCheck(String packageName) {
        synchronized (this) {
            // Test and set happen in one synchronized block, so two callers cannot both pass the
            // guard; the nested synchronized calls re-enter the same monitor.
            if (isListLock()) {
                return;
            }
            setListLock(true);
        }
        for (int i = 0; i < list.size(); i++) {
            if (packageName.equals(list.get(i).getName())) {
                startActivity(getCheckIntent(packageName));
                break;
            }
        }
        synchronized (this) {
            setListLock(false);
        }
    }

    /**
     * Returns true if any locked name occurs anywhere in the log line. Matching is by substring,
     * so an entry "com.a" also matches a line naming "com.ab".
     */
    private boolean isprotect(String lastline) {
        boolean b = false;
        for (int i = 0; i < list.size(); i++) {
            if (lastline.contains(list.get(i).getName())) {
                b = true;
                break;
            }
        }
        return b;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // BootReceiver reads the same "applock" file.
        prefs = getSharedPreferences("applock", MODE_PRIVATE);
        initReceiver();
        initParam();
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        lockThread = new LockThread();
        lockThread.start();
        appThread = new GetAppThread();
        appThread.start();
    }

    private void initParam() {
        // Cached once; LockThread picks its logcat or polling path from this value on every
        // iteration.
        sdk = Build.VERSION.SDK_INT;
        // Shows the on image and points the widget click at the password screen.
        updateWidget(false);
        dbOperate = DBOperate.getInstance(this);
        setList();
        myPackage = getPackageName();
        launcher = getAllTheLauncher();
    }

    /**
     * Snapshot taken at creation; a home app installed later is not in the list until the service
     * is created again.
     */
    private List<String> getAllTheLauncher() {
        List<String> names = new ArrayList<String>();
        PackageManager pkgMgt = getPackageManager();
        Intent it = new Intent(Intent.ACTION_MAIN);
        it.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> ra = pkgMgt.queryIntentActivities(it, 0);
        for (int i = 0; i < ra.size(); i++) {
            String packageName = ra.get(i).activityInfo.packageName;
            names.add(packageName);
        }
        return names;
    }

    /**
     * Like the intent built in lockCurrentActivity but with NO_HISTORY added; "nowPackage" carries
     * the package the screen is guarding.
     */
    public Intent getCheckIntent(String packageName) {
        Intent checkIntent = new Intent(this, StartActivity.class);
        checkIntent.putExtra("name", AppLockService.class.toString());
        checkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        checkIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        checkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        checkIntent.putExtra("nowPackage", packageName);
        return checkIntent;
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("cn.applock.international.more");
        filter.addAction("cn.applock.international.rate");
        registerReceiver(mBroadcast, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcast);
        // Both loops test these flags only between iterations; the notify wakes GetAppThread if it
        // waits while the screen is off.
        startLog = false;
        flag = false;
        synchronized (lock) {
            lock.notify();
        }
        // Shows the off image and makes a widget click start this service again.
        updateWidget(true);
    }

    private ActivityManager mActivityManager;

    /**
     * true sets the off image with a click that starts the service; false sets the on image with a
     * click that opens CheckPwdActivity. Does nothing when no widget of this provider is placed.
     */
    private void updateWidget(boolean serviceStopping) {
        AppWidgetManager awm = AppWidgetManager.getInstance(this);
        int[] ids = awm.getAppWidgetIds(new ComponentName(this, AppLockWidget.class));
        if (ids.length > 0) {
            RemoteViews widgetRemote = new RemoteViews(getPackageName(), R.layout.widget);
            if (serviceStopping) {
                widgetRemote.setImageViewResource(R.id.iv_widget, R.drawable.btn_widget_off);
            } else {
                widgetRemote.setImageViewResource(R.id.iv_widget, R.drawable.btn_widget_on);
            }
            if (serviceStopping) {// 开启服务
                Intent intent = new Intent(this, AppLockService.class);
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                widgetRemote.setOnClickPendingIntent(R.id.iv_widget, pendingIntent);
            } else {
                Intent intent = new Intent(this, CheckPwdActivity.class);
                intent.putExtra("name", AppLockWidget.class.toString());
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                widgetRemote.setOnClickPendingIntent(R.id.iv_widget, pendingIntent);
            }
            awm.updateAppWidget(new ComponentName(this, AppLockWidget.class), widgetRemote);
        }
    }

    /**
     * Arms an inexact repeating RTC_WAKEUP alarm that delivers a start intent to serviceClass
     * every interval ms, first at the current time.
     */
    public static void invokeTimerPOIService(Context context, Class<?> serviceClass, long interval) {
        String tag = "ServiceUtil-AlarmManager";
        Log.e(tag, "invokeTimerPOIService wac called..");
        PendingIntent operation = null;

        Intent timerService = new Intent(context, serviceClass);
        try {
            // Request code 0 and an equal intent give the same PendingIntent on each call, so
            // arming the alarm again replaces the earlier alarm instead of adding another.
            operation = PendingIntent.getService(context, 0, timerService, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Log.e(tag, "failed to start " + e.toString());
        }

        long now = System.currentTimeMillis();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, now, interval, operation);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        invokeTimerPOIService(getApplicationContext(), AppLockService.class, RESTART_TIME);
        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }

    /**
     * The constructor runs on the thread that creates it, clearing the events buffer and starting
     * a logcat process filtered to the six activity tags; the process is started on every API
     * level, read only on the pre-ICS path, and destroyed when run ends.
     */
    private class LockThread extends Thread {
        private Process mLogcatProc = null;

        public LockThread() {
            try {
                Runtime.getRuntime().exec("logcat -c -b events");
                mLogcatProc = Runtime.getRuntime().exec("logcat -b events -s am_restart_activity am_resume_activity am_create_activity am_pause_activity am_stop_activity am_destory_activity");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                while (flag) {
                    // Below API 14 foreground changes come from the event log; otherwise the top
                    // package is polled.
                    if (sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        BufferedReader reader = null;
                        try {
                            reader = new BufferedReader(
                                    new InputStreamReader(mLogcatProc.getInputStream()), 1024);
                            String lastLine;
                            // readLine blocks until logcat prints a line, so the loop reacts to
                            // each event as it arrives.
                            while ((lastLine = reader.readLine()) != null && startLog) {

                                // Resume, restart and create events mean an activity came to the
                                // front; these drive the lock decision.
                                if (lastLine.contains("am_resume_activity")
                                        || lastLine.contains("am_restart_activity")
                                        || lastLine.contains("am_create_activity")) {

                                    // the package name sits between the last ',' and the last '/'
                                    String packageName;
                                    // The package is the text between the last ',' and the last
                                    // '/'. Example: "[0,41,com.example/.Main]" is cut at '/' to
                                    // "[0,41,com.example", then after the last ',' to
                                    // "com.example". A line with no '/' throws here; one with no
                                    // ',' keeps the whole prefix.
                                    try {
                                        packageName = lastLine.substring(0, lastLine.lastIndexOf("/")).substring(
                                                lastLine.substring(0, lastLine.lastIndexOf("/"))
                                                        .lastIndexOf(",") + 1,

                                                lastLine.substring(0, lastLine.lastIndexOf("/")).length());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            packageName = lastLine.substring(0, lastLine.lastIndexOf("/")).substring(
                                                    lastLine.substring(0, lastLine.lastIndexOf("/"))
                                                            .lastIndexOf(",") + 1,

                                                    lastLine.substring(0, lastLine.lastIndexOf("/")).length());
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                            // Skips the line when the package cannot be parsed.
                                            continue;
                                        }
                                    }

                                    if (packageName != null) {
                                        System.out.println("--------s is:" + packageName);
                                    }
                                    System.out.println("-------last line is:" + lastLine);
                                    // The branches below are tried in order and the first that
                                    // matches wins: home lines, an already checked last package,
                                    // settings screens when uninstall protection is on, the store
                                    // opened from this app or with no last package (no action),
                                    // delayed packages, and finally the plain check.
                                    if (PreferenceProxy.getInstance(AppLockService.this).isLock()) {
                                        if (!packageName.equals(myPackage)) {
                                            // Returning home makes the home package the last
                                            // package, so the next app opened is prompted.
                                            if (lastLine.contains("android.intent.category.HOME")) {
                                                getApp().setLastPackage(packageName);

                                            } else if (packageName.equals(getApp().getLastPackage())
                                                    && getApp()
                                                    .isChecked()) {

                                            } else if (PreferenceProxy.getInstance(
                                                    AppLockService.this).isProtectuninstall()
                                                    && (lastLine.contains("InstalledAppDetails")
                                                    || lastLine.contains("SubSettings")
                                                    || lastLine.contains("ManageApplicationsActivity"))) {
                                                // Each of the three cases starts the check screen
                                                // with the parsed package, without consulting the
                                                // locked list; a line reaching here matches at least
                                                // one of them.
                                                if ((lastLine
                                                        .contains("InstalledAppDetails") || lastLine
                                                        .contains("SubSettings"))
                                                        && lastLine
                                                        .contains(getPackageName())) {
                                                    startActivity(getCheckIntent(packageName));
                                                } else if ((lastLine
                                                        .contains("InstalledAppDetails") || lastLine
                                                        .contains("SubSettings"))
                                                        && isprotect(lastLine)) {
                                                    startActivity(getCheckIntent(packageName));
                                                } else if (lastLine.contains("InstalledAppDetails")
                                                        || lastLine.contains("SubSettings")
                                                        || lastLine
                                                        .contains("ManageApplicationsActivity")) {
                                                    startActivity(getCheckIntent(packageName));
                                                }

                                            } else if (packageName.equals("com.android.vending")
                                                    && (getApp()
                                                    .getLastPackage().equals(
                                                            myPackage) || getApp()
                                                    .getLastPackage().equals(
                                                            ""))) {

                                            } else if (PreferenceProxy.getInstance(
                                                    AppLockService.this)
                                                    .isDelaylock()
                                                    && savemap.containsKey(packageName)) {
                                                // Example with a 5,000 ms delay: the package left at
                                                // t = 10,000 and resumes at 13,000, so 3,000 < 5,000
                                                // and no prompt is shown; resuming at 16,000 gives
                                                // 6,000 ≥ 5,000 and the check runs.
                                                if (System.currentTimeMillis()
                                                        - savemap.get(packageName) >= PreferenceProxy
                                                        .getInstance(AppLockService.this)
                                                        .getDelaymillon()) {
                                                    // Removing the entry means later resumes of this
                                                    // package fall through to the plain check until it
                                                    // is paused again.
                                                    savemap.remove(packageName);
                                                    if (!packageName.equals(getApp()
                                                            .getLastPackage())
                                                            || (packageName.equals(getApp()
                                                            .getLastPackage()) && !getApp()
                                                            .isChecked())) {
                                                        startCheck(packageName);
                                                    }
                                                }

                                            } else if (!packageName.equals(getApp()
                                                    .getLastPackage())
                                                    || (packageName.equals(getApp()
                                                    .getLastPackage()) && !getApp()
                                                    .isChecked())) {
                                                // Prompts unless the package is the last one and
                                                // already checked; startCheck still shows the screen
                                                // only for locked packages.
                                                startCheck(packageName);
                                            }
                                        }
                                    }
                                } else if (lastLine.contains("am_pause_activity")
                                        || lastLine.contains("am_stop_activity")
                                        || lastLine.contains("am_destory_activity")) {
                                    // Pause, stop and destroy events record when the last unlocked
                                    // package left, but only while delay lock is on.
                                    if (PreferenceProxy.getInstance(AppLockService.this)
                                            .isDelaylock()) {

                                        String leftPackage = null;
                                        try {
                                            leftPackage = lastLine.substring(0, lastLine.lastIndexOf("/")).substring(
                                                    lastLine.substring(0, lastLine.lastIndexOf("/"))
                                                            .lastIndexOf(",") + 1,

                                                    lastLine.substring(0, lastLine.lastIndexOf("/"))
                                                            .length());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            try {
                                                leftPackage = lastLine.substring(0, lastLine.lastIndexOf("/")).substring(
                                                        lastLine.substring(0, lastLine.lastIndexOf("/"))
                                                                .lastIndexOf(",") + 1,

                                                        lastLine.substring(0, lastLine.lastIndexOf("/"))
                                                                .length());
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                        // leftPackage stays null when both parse attempts fail.
                                        if (leftPackage != null) {
                                            // Only the package last unlocked gets a timestamp;
                                            // other apps leaving are ignored.
                                            if (getApp().getLastUnlock() != null && leftPackage.equals(getApp().getLastUnlock())) {
                                                savemap.put(leftPackage, System.currentTimeMillis());
                                            }
                                        }
                                    } else {
                                        // With delay lock off, stored leave times are dropped so
                                        // they cannot apply if it is turned on again.
                                        if (savemap.size() > 0) {
                                            savemap.clear();
                                        }
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }

                    } else {

                        // API 14 and up: poll the top package and prompt unless it is the last
                        // package and already checked.
                        String currentpck = getTopActivity();
                        if (currentpck != null && PreferenceProxy.getInstance(AppLockService.this).isLock()
                                && (!currentpck.equals(getApp().getLastPackage())
                                || (currentpck.equals(getApp().getLastPackage()) && !getApp().isChecked()))) {
                            startCheck(currentpck);
                        }
                        try {
                            // 200 ms between polls bounds how long a locked app stays visible
                            // before the check screen starts.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    }
                }
            } finally {
                // Runs once the outer loop ends or throws, ending the logcat process started in
                // the constructor.
                if(mLogcatProc != null) {
                    mLogcatProc.destroy();
                    mLogcatProc = null;
                }
            }
        }
    }

    /**
     * Keeps the last package pointing at the home app whenever a launcher is on top, so apps
     * opened from home are prompted again; it loops until flag is cleared.
     */
    private class GetAppThread extends Thread {

        @Override
        public void run() {
            while (flag) {
                // Waits while the screen is off until the SCREEN_ON handler notifies. The flag is
                // read under the monitor, so a notify cannot come between the read and the wait.
                synchronized (lock) {
                    if (!isScreenOn && flag) {
                        try {
                            lock.wait();// 线程等待
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // The "NULL" result of getTopActivity matches no launcher, so nothing is
                    // recorded then.
                    String topPackage = getTopActivity();
                    for (String launcherPackage : launcher) {
                        if (topPackage.equals(launcherPackage)) {
                            getApp().setLastPackage(topPackage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
