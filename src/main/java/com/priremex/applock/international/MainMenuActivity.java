/*
 * Shows a menu screen with two buttons, which open SelectAppActivity and Setting, plus an ad
 * layout whose pause, resume and destroy calls follow the activity's own. The options menu and
 * feedback dialog act the same way as in MainActivity, reading "closelock" from preferences opened
 * once in onCreate. Leaving takes two back presses: the first shows a toast, and the second
 * broadcasts a finish action and closes. The press counter is reset on pause.
 */
package com.priremex.applock.international;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rcplatform.ad.widget.SmartNativeBannerLayout;
import com.rcplatform.myphoto.applock.R;

public class MainMenuActivity extends BaseActivity implements View.OnClickListener {
    // 返回按键的监听
    private int count = 0;
    private Button selectApp;
    private Button setting;
    private SmartNativeBannerLayout smartNativeBannerLayout;
    /**
     * Opened once and reused; every getBoolean call reads the current stored value.
     */
    private SharedPreferences pre;
    private static final int TACOTY_APPS = 0;
    private static final int TACOTY_MORE_APPS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mainmenu);

        pre = getSharedPreferences("applock", MODE_PRIVATE);

        initView();

        smartNativeBannerLayout = (SmartNativeBannerLayout) findViewById(R.id.snb_ad);
        // Set up after setContentView so the ad view exists. Its lifecycle calls below are guarded
        // by null checks.
        smartNativeBannerLayout.initAd(SmartNativeBannerLayout.TYPE.FBNATIVE_AND_ADMOBBANNER);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        selectApp = (Button) findViewById(R.id.btn_selectapp);
        setting = (Button) findViewById(R.id.btn_setting);
        selectApp.setOnClickListener(this);
        setting.setOnClickListener(this);
    }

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
                // With "closelock" true, opens a market search directly; otherwise the more action
                // is broadcast.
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
                // With "closelock" true, opens this package's market page; otherwise the rate
                // action is broadcast.
                if (pre.getBoolean("closelock", false)) {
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
        return true;
    }

    private void feedback() {
        // The send button calls feedbackSend; the close button only dismisses the dialog.
        new AlertDialog.Builder(MainMenuActivity.this).setTitle(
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
            // Mail intent whose body starts with MODEL_SDK_RELEASE, then the declaration text. A
            // missing mail app is only logged.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            Uri uri = Uri.parse("mailto:support@mail.example");
            intent.setData(uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "AppLock feedback");
            StringBuffer bodyBuffer = new StringBuffer();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pre-increment: the first press makes count 1 and shows the toast. The second makes
            // it 2, resets it, broadcasts finish and closes.
            if (++count == 2) {
                count = 0;
                Intent exit = new Intent("cn.applock.international.finish");
                sendBroadcast(exit);
                finish();

            } else {
                Toast.makeText(this, getResources().getString(R.string.more_exit), Toast.LENGTH_SHORT)
                        .show();
            }
        }
        // Returns false for every key, back included.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_selectapp) {
            // Each button starts its screen on top of this one.
            startActivity(new Intent(this, SelectAppActivity.class));
        } else if (v.getId() == R.id.btn_setting) {
            startActivity(new Intent(this, Setting.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (smartNativeBannerLayout != null) {
            smartNativeBannerLayout.onPause();
        }

        // Presses separated by leaving the screen are never counted together.
        count = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (smartNativeBannerLayout != null) {
            smartNativeBannerLayout.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smartNativeBannerLayout != null) {
            smartNativeBannerLayout.onDestory();
        }
    }

}
