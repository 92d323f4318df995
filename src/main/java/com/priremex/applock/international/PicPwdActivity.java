/*
 * Sets or changes a picture password: a sequence of points tapped on a PicPwdView, stored as the
 * concatenated point indices under "picpwd" in the "applock" preferences. onCreate picks the
 * themed layout and images, then chooses between entering a new password and checking the old one.
 * PicPwdView calls back through checkPicPwd; in change mode the stored password must match first,
 * and after that resetPassword sends later entries into doCheckPassword. The button's label holds
 * the entry state: Next captures the first entry and Finish compares the second. The failure count
 * and lockout time are saved in onPause, which also finishes the activity.
 */
package com.priremex.applock.international;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priremex.applock.constant.Constant;
import com.priremex.applock.style.SharedPrefUtil;
import com.priremex.applock.style.ShowStyleActivity;
import com.priremex.applock.style.Style;
import com.priremex.applock.view.PicPwdView;
import com.rcplatform.myphoto.applock.R;

import java.util.ArrayList;

public class PicPwdActivity extends BaseActivity implements View.OnClickListener, PicPwdView.PicPwdListener {

    /**
     * Intent extra key; when true, the old picture password must be entered before a new one is
     * accepted.
     */
    public static final String PARAM_KEY_CHANGE_PASSWORD = "change_password";
    private PicPwdView view;
    private TextView title;
    private Button button;
    /**
     * First entry, held between the Next and Finish steps; it stays null until Next accepts an
     * entry of at least four points.
     */
    private String pwd;
    private SharedPreferences pre;
    /**
     * Loaded from preferences in onCreate and written back in onPause, so closing the screen does
     * not reset the count.
     */
    private int failureCount = 0;
    /**
     * -1 means no lockout has started; checkPicPwd sets it when failures reach the limit, and
     * onPause saves it as "lft".
     */
    private long lastTime = -1;
    private boolean changePassword;
    /**
     * Becomes true once the old password has been verified in change mode; from then on entries go
     * to doCheckPassword.
     */
    private boolean resetPassword;
    private int rootId;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        changePassword = getIntent().getBooleanExtra(PARAM_KEY_CHANGE_PASSWORD, false);
        pre = getSharedPreferences("applock", Context.MODE_PRIVATE);
        // The count carries over from earlier launches, so failures add up across visits.
        failureCount = pre.getInt("failure_count", Constant.FAILURE_COUNT_DEF);
        title = (TextView)findViewById(R.id.tv_pic);
        button = (Button)findViewById(R.id.btn_pic);
        button.setVisibility(View.INVISIBLE);
        button.setOnClickListener(this);
        view = (PicPwdView)findViewById(R.id.pic_view);
        view.setPpl(this);
        view.setHeight(3);
        loadPic();
        // Any extras at all select new-password mode, including a change_password extra that is
        // false; change mode asks for the old password first.
        if(pre.getBoolean("isfirstpic", Constant.ISFIRSTPIC_DEF) || getIntent().getExtras() != null){
            title.setText(changePassword ? R.string.old_pwd : R.string.new_pwd);
            button.setText(R.string.next);
        } else {
            title.setText(R.string.old_pwd);
            findViewById(R.id.linear_confirm).setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }
    }

    private void initLayout() {
        // Theme 1008 takes applockpic1_setpwd and every other theme applockpic2_setpwd. rootId and
        // relativeLayout are looked up only after the content view is set.
        if(Style.currentlayoutId == 1008 || SharedPrefUtil.getInt(PicPwdActivity.this,"resId")==1008){
            setContentView(R.layout.applockpic1_setpwd);
        }
        else {
            setContentView(R.layout.applockpic2_setpwd);
        }
        rootId = R.id.rela_root;
        relativeLayout = (RelativeLayout)findViewById(rootId);
    }

    private void loadPic(){
        // With theme 1008 and nothing saved under "10081", the bundled background and icon are
        // used; otherwise the background and icon are decoded from the file paths saved under
        // "10081" and "10082". Point drawing is turned off in both cases.
        if(Style.currentlayoutId == 1008 || SharedPrefUtil.getInt(PicPwdActivity.this,"resId")==1008){
            if("".equals(SharedPrefUtil.getString(PicPwdActivity.this, "10081", ""))) {
                relativeLayout.setBackgroundResource(R.drawable.theme8_bg);
                Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.theme8_small);
                view.setIcon(iconBitmap);
                view.setPointEnable(false);
            }else{
                loadBackground(rootId,"10081");
                String iconPath = SharedPrefUtil.getString(getApplicationContext(),"10082","");
                Bitmap iconBitmap = BitmapFactory.decodeFile(iconPath);
                view.setIcon(iconBitmap);
                view.setPointEnable(false);
            }
        }
        else if(Style.currentlayoutId == 1009 || SharedPrefUtil.getInt(PicPwdActivity.this,"resId")==1009){
            if("".equals(SharedPrefUtil.getString(PicPwdActivity.this, "10091", ""))) {
                relativeLayout.setBackgroundResource(R.drawable.theme9_bg);
            }else{
                loadBackground(rootId,"10091");
            }
        }
    }

    /**
     * Looks up a file path in SharedPrefUtil under the given key, decodes it with BitmapFactory
     * and sets it as the background of the view with id rootId.
     */
    private void loadBackground(int rootId, String resId_str) {
        Log.i("tracer","loadBackground执行");
        String bgPath =SharedPrefUtil.getString(getApplicationContext(),resId_str,"");
        Bitmap bgBitmap = BitmapFactory.decodeFile(bgPath);
        Drawable bgDrawable = new BitmapDrawable(bgBitmap);
        Log.i("tracer","MainActivity---bgDrawable"+ bgDrawable);
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(rootId);
        relativeLayout.setBackgroundDrawable(bgDrawable);
        Log.i("tracer", "initBackground");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Uses the button label as the state. On Next, an entry of more than three points becomes pwd
     * and the label turns to Finish; a shorter entry only shows a toast. On Finish, a match saves
     * the password and clears isfirstpic. A mismatch goes back to Next, and the next accepted
     * entry overwrites pwd. Example: Next with indices 0,4,8,2 stores "0482", and Finish then
     * needs "0482" again.
     */
    private void doCheckPassword(){
        if (button.getText().toString().equals(getResources().getString(R.string.next))) {
            if(view.getIndex().size() > 3){
                pwd = intToString();
                title.setText(R.string.new_pwd_again);
                button.setText(R.string.finish);
            } else {
                Toast.makeText(PicPwdActivity.this, getResources().getString(R.string.pic_count_error), Toast.LENGTH_SHORT).show();
            }
            // The drawn points are cleared after every Next press, whether or not the entry was
            // accepted.
            view.initData();
            view.invalidate();
        } else if (button.getText().toString().equals(getResources().getString(R.string.finish))) {
            if (pwd.equals(intToString())){
                SharedPreferences.Editor editor = pre.edit();
                editor.putString("picpwd", pwd);
                boolean isFirstPic = pre.getBoolean("isfirstpic", Constant.ISFIRSTPIC_DEF);
                if(isFirstPic){
                    editor.putBoolean("isfirstpic", false);
                }
                editor.commit();
                Toast.makeText(PicPwdActivity.this, getResources().getString(R.string.successfully_modified), Toast.LENGTH_LONG).show();
                // ShowStyleActivity opens only when the in-memory layout is 1008 or 1009 but the
                // saved resId is neither.
                if(Style.currentlayoutId == 1008 || Style.currentlayoutId == 1009) {
                    if (SharedPrefUtil.getInt(getApplicationContext(), "resId") != 1008 && SharedPrefUtil.getInt(getApplicationContext(), "resId") != 1009) {
                        Intent intent = new Intent(this, ShowStyleActivity.class);
                        startActivity(intent);
                    }
                }
                finish();
            }else{
                Toast.makeText(PicPwdActivity.this, getResources().getString(R.string.pwdnotequal), Toast.LENGTH_SHORT).show();
                title.setText(R.string.new_pwd);
                button.setText(R.string.next);
                view.initData();
                view.invalidate();
            }
        }
    }

    /**
     * Runs the same steps as doCheckPassword, but for taps on the button. Taps are ignored while
     * the button is GONE, which is its state in check-only mode.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pic) {
            if (v.getVisibility() == View.GONE) {
                return;
            }
            if (((Button)v).getText().toString().equals(getResources().getString(R.string.next))) {
                if(view.getIndex().size() > 3){
                    pwd = intToString();
                    title.setText(R.string.new_pwd_again);
                    button.setText(R.string.finish);
                } else {
                    Toast.makeText(PicPwdActivity.this, getResources().getString(R.string.pic_count_error), Toast.LENGTH_SHORT).show();
                }
                view.initData();
                view.invalidate();
            } else if (((Button)v).getText().toString().equals(getResources().getString(R.string.finish))) {
                if (pwd.equals(intToString())){
                    SharedPreferences.Editor editor = pre.edit();
                    editor.putString("picpwd", pwd);
                    boolean isFirstPic = pre.getBoolean("isfirstpic", Constant.ISFIRSTPIC_DEF);
                    if(isFirstPic){
                        editor.putBoolean("isfirstpic", false);
                    }
                    editor.commit();
                    Toast.makeText(PicPwdActivity.this, getResources().getString(R.string.successfully_modified), Toast.LENGTH_LONG).show();
                    if(Style.currentlayoutId == 1008 || Style.currentlayoutId == 1009) {
                        if (SharedPrefUtil.getInt(getApplicationContext(), "resId") != 1008 && SharedPrefUtil.getInt(getApplicationContext(), "resId") != 1009) {
                            Intent intent = new Intent(this, ShowStyleActivity.class);
                            startActivity(intent);
                        }
                    }
                    finish();
                }else{
                    Toast.makeText(PicPwdActivity.this, getResources().getString(R.string.pwdnotequal), Toast.LENGTH_SHORT).show();
                    title.setText(R.string.new_pwd);
                    button.setText(R.string.next);
                    view.initData();
                    view.invalidate();
                }
            }
        }
    }

    /**
     * Joins the indices with no separator, so [1,5,9,3] gives "1593". This string is both what
     * gets stored and what gets compared.
     */
    private String intToString(){
        StringBuilder result = new StringBuilder();
        ArrayList<Integer> list = view.getIndex();
        for (int i = 0; i < list.size(); i++)
            result.append(list.get(i));
        return result.toString();
    }

    /**
     * Persists the failure count every time the screen pauses, but writes "lft" only after a
     * lockout. Finishing here means that leaving the screen always ends the flow.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = pre.edit();
        editor.putInt("failure_count", failureCount);
        if (lastTime != -1) {
            editor.putLong("lft", lastTime);
        }
        editor.commit();
        finish();
    }

    /**
     * In change mode, before reset, the entry is compared with the stored password (default
     * Constant.PIC_PWD_DEF). A match clears the count and switches to new-password entry. A
     * mismatch increments the count, and at Constant.MOST_FAILURE_COUNT it records the time and
     * closes the screen. In every other case the entry goes to doCheckPassword.
     */
    @Override
    public void checkPicPwd() {
        if (changePassword) {
            if (resetPassword) {
                doCheckPassword();
                return;
            }
            String picpwd = pre.getString("picpwd", Constant.PIC_PWD_DEF);
            if(picpwd.equals(intToString())){
                failureCount = 0;
                title.setText(R.string.new_pwd);
                button.setText(R.string.next);
                resetPassword = true;
            } else {
                failureCount ++;
                if(failureCount >= Constant.MOST_FAILURE_COUNT){
                    // This timestamp reaches preferences as "lft" through onPause, which runs as
                    // the activity finishes.
                    lastTime = System.currentTimeMillis();
                    Toast.makeText(PicPwdActivity.this, getResources().getString(R.string.more_failure), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(PicPwdActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                }
            }
            // Clears the drawn points after every old-password attempt, whether it matched or not.
            view.initData();
            view.invalidate();
        } else {
            doCheckPassword();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
