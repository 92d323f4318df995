/*
 * Hosts the main screen as an ActivityGroup with three tabs (protected apps, all apps and
 * settings). Each tab is a child activity whose window decor view is placed into a container
 * layout. onCreate opens a first-use screen when the launch intent carries any extras, then loads
 * app data, wires the bottom radio tabs and writes the protected-app count. The "closelock" and
 * "notification" values in the "applock" preferences decide whether AppLockService starts, whether
 * a notification is shown, and how the menu's more and rate items behave. Feedback builds a mail
 * intent that carries device details.
 */
package com.priremex.applock.international;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priremex.applock.util.ShowNotification;
import com.rcplatform.myphoto.applock.R;

public class MainActivity extends ActivityGroup {
    private RadioGroup bottomTab;
    private TextView title;
    private LinearLayout container;
    /**
     * These views are static so setTextCount can be called without an instance. They point at the
     * views of the most recent initView call and are null before it runs.
     */
    public static TextView protectCount;
    public static TextView unProtectCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Bundle b = getIntent().getExtras();
        // Any extras at all trigger the first-use screen; their contents are not read.
        if (b != null) {
            startActivity(new Intent(this, Activity_FirstUse.class));
        }
        HomeActivity.loadApps(this);
        initView();
        // Runs after loadApps and initView, because it reads ApplicationInfos.protectedApps and
        // writes into protectCount, which initView assigns.
        setTextCount(ApplicationInfos.protectedApps.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void initView() {
        bottomTab = (RadioGroup) findViewById(R.id.activity_main_rg);
        bottomTab.setOnCheckedChangeListener(new BottomTabChangedListener());
        container = (LinearLayout) findViewById(R.id.container);
        title = (TextView) findViewById(R.id.main_title);
        title.setText(com.rcplatform.ad.R.string.app_name);
        protectCount = (TextView) findViewById(R.id.protect_count);
        unProtectCount = (TextView) findViewById(R.id.unprotect_count);
        // Shows the protected tab first and restyles the other buttons; the radio group's checked
        // state is not changed here.
        changeTab(ProtectedActivity.class);
        changeBottomTab(R.id.activity_main_protected);

        SharedPreferences pre = getSharedPreferences("applock", MODE_PRIVATE);
        // "notification" defaults to true, so the notification shows unless it has been switched
        // off.
        if (pre.getBoolean("notification", true)) new ShowNotification(this).showNotify();
        // "closelock" defaults to false, so the service starts unless the lock has been turned
        // off.
        if (!pre.getBoolean("closelock", false)) {
            startService(new Intent(this, AppLockService.class));
        }

    }

    class BottomTabChangedListener implements
            RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Restyles the buttons first, then swaps the content. Any id outside the three cases
            // leaves the content and title as they are.
            changeBottomTab(checkedId);
            switch (checkedId) {
                case R.id.activity_main_protected:
                    changeTab(ProtectedActivity.class);
                    title.setText(com.rcplatform.ad.R.string.app_name);
                    break;
                case R.id.activity_main_unprotected:
                    changeTab(AllApps.class);
                    title.setText(com.rcplatform.ad.R.string.app_name);
                    break;
                case R.id.activity_main_setting:
                    changeTab(Settings.class);
                    title.setText(R.string.setting);
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Empties the container so it holds only the new tab. The class's simple name is the child id
     * in LocalActivityManager, so each tab class maps to one id. REORDER_TO_FRONT brings an
     * instance that is already running forward.
     */
    public void changeTab(Class<?> cls) {
        container.removeAllViews();
        Intent intent = new Intent(this, cls);
        // 将 Activity 转换成 View，因为要用作 LinearLayout 的子 View
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Window subActivity = getLocalActivityManager().startActivity(
                cls.getSimpleName(), intent);
        View view = subActivity.getDecorView();
        container.addView(view);
    }

    /**
     * Gathers the buttons in child order, casting each child to RadioButton. Every button whose id
     * differs from id gets the plain background and the top icon for its index 0 to 3. The
     * matching button is left untouched, and an index above 3 gets only the background.
     */
    private void changeBottomTab(int id) {
        final RadioButton[] buttons = new RadioButton[bottomTab
                .getChildCount()];
        for (int i = 0, len = bottomTab.getChildCount(); i < len; ++i) {
            buttons[i] = (RadioButton) bottomTab.getChildAt(i);
        }

        Resources res = getResources();
        for (int i = 0, len = buttons.length; i < len; ++i) {
            if (id != buttons[i].getId()) {
                buttons[i].setBackgroundResource(R.drawable.bottom_btnbg);
                switch (i) {
                    case 0:
                        buttons[0].setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                res.getDrawable(R.drawable.lock_bottom_state),
                                null, null);
                        break;
                    case 1:
                        buttons[1].setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                res.getDrawable(R.drawable.unlock_bottom_state),
                                null, null);
                        break;
                    case 2:
                        buttons[2]
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        res.getDrawable(R.drawable.settings_bottom_state),
                                        null, null);
                        break;
                    case 3:
                        buttons[3].setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                res.getDrawable(R.drawable.tools_bottom_state),
                                null, null);
                        break;
                }
            }
        }
    }

    /**
     * Writes the count as decimal text. protectCount must already have been set by initView.
     */
    public static void setTextCount(int count) {
        protectCount.setText(count + "");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Adds three items with ids Menu.FIRST + 1 to + 3, which onOptionsItemSelected switches on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = null;
        item = menu.add(Menu.NONE, Menu.FIRST + 1, 0, getResources().getString(
                R.string.more));
        item.setIcon(R.drawable.more);
        item = menu.add(Menu.NONE, Menu.FIRST + 2, 0, getResources().getString(
                R.string.feedback));
        item.setIcon(R.drawable.feedback);
        item = menu.add(Menu.NONE, Menu.FIRST + 3, 0, getResources().getString(
                R.string.rate));
        item.setIcon(R.drawable.rate);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case Menu.FIRST + 1:
                SharedPreferences pre = getSharedPreferences("applock", MODE_PRIVATE);
                // When "closelock" is true, opens a market search URI directly, and a missing
                // store app is only logged. Otherwise an action broadcast is sent for whatever
                // receiver handles it.
                if (pre.getBoolean("closelock", false)) {
                    Uri uri = Uri.parse("market://search?q=pub:\"Sample Publisher\"");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent more = new Intent("cn.applock.international.more");
                    sendBroadcast(more);
                }

                break;
            case Menu.FIRST + 2:// 反馈
                feedback();
                break;
            case Menu.FIRST + 3:// 为应用评分
                SharedPreferences pre1 = getSharedPreferences("applock", MODE_PRIVATE);
                // Same split as the more item, but the market URI opens the details page for this
                // app's own package name.
                if (pre1.getBoolean("closelock", false)) {
                    Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent rate = new Intent("cn.applock.international.rate");
                    sendBroadcast(rate);
                }

                break;

        }
        // Returns true for every item, including ids not in the switch.
        return true;
    }

    private void feedback() {
        // The send button calls feedbackSend; the close button only dismisses the dialog.
        new AlertDialog.Builder(MainActivity.this).setTitle(
                getText(R.string.feedback)).setMessage(
                getText(R.string.feedback_info)).setPositiveButton(
                getText(R.string.feedback_send),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        feedbackSend();
                    }
                }).setNegativeButton(getText(R.string.feedback_close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    private void feedbackSend() {
        try {
            // ACTION_SENDTO with a mailto URI limits handlers to mail apps. If none exists, the
            // ActivityNotFoundException is only logged.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            Uri uri = Uri.parse("mailto:support@mail.example");
            intent.setData(uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "AppLock feedback");
            StringBuffer bodyBuffer = new StringBuffer();
            // The first body line is MODEL_SDK_RELEASE; for example model "X1", SDK "19" and
            // release "4.4" give "X1_19_4.4". The declaration text follows it.
            bodyBuffer.append(Build.MODEL).append("_");
            bodyBuffer.append(Build.VERSION.SDK).append("_");
            bodyBuffer.append(Build.VERSION.RELEASE);
            bodyBuffer.append("\n");
            bodyBuffer.append(getText(R.string.feedback_declaration));
            intent.putExtra(Intent.EXTRA_TEXT, bodyBuffer.toString());

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }
}
