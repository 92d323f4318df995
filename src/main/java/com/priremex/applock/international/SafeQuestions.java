/*
 * Saves the security question and its answer, plus the main password when one was passed in, to
 * the "applock" preferences. onCreate reads the password, update and islock extras; creating
 * SetQues then builds the whole screen and wires the question picker and the OK button. OK accepts
 * answers of 1 to 12 characters, stores them through stroeAns, and either opens HomeActivity or
 * just finishes. UmengUtils records events for display, first input, OK, errors and success.
 */
package com.priremex.applock.international;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priremex.applock.adapter.ItemAdapter;
import com.priremex.applock.umeng.UmengUtils;
import com.priremex.applock.util.ShowToast;
import com.rcplatform.myphoto.applock.R;

/**
 * 安全问题设置类
 */
public class SafeQuestions extends BaseActivity {
    /**
     * Stays null when the extras have no password; in that case the question picker is disabled.
     */
    private String password;
    private boolean updateUser = false;
    private boolean isLock = false;
    private boolean startInput = false;//是否开始输入安全问题答案

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        // With no extras, getExtras returns null and the next call throws a NullPointerException,
        // which is caught here, so the fields keep their defaults.
        try{
            password = bundle.getString("password");
            updateUser = bundle.getBoolean("update");
            isLock = bundle.getBoolean("islock");
        }catch(Exception e){
            e.printStackTrace();
        }

        // The constructor does all the screen setup; the instance itself is not kept.
        new SetQues();
    }

    /**
     * 保存密码、所选安全问题及其答案
     * @param position
     * @param ans
     */
    public void stroeAns(int position, String ans) {
        ShowToast.showMessage(this, R.string.complete);
        SharedPreferences sp = getSharedPreferences("applock", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Opened without a password, only the question and answer are stored.
        if (password != null)
            edit.putString("pwd", password);
        edit.putInt("safeques", position);
        edit.putString("safeans", ans);
        edit.commit();
    }

    @Override
    public void onResume() {
        UmengUtils.Initialize_.setQuestionDisplay(getApplicationContext());
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * selected is an index into R.array.answers; it is shown in the field and passed to stroeAns.
     */
    class SetQues {
        Button ok;//设置安全问题中的确定按钮
        Button spinnerBtn;
        EditText questions;
        EditText ansInput;
        String ques;
        String ans;
        int selected = 0;

        public SetQues() {
            setContentView(R.layout.activity_start_safeques);
            LinearLayout ques_father = (LinearLayout) findViewById(R.id.ques_father);
            // Children are found by position in ques_father: index 3 holds the picker, 5 the
            // answer field and 6 the OK button. Reordering the layout's children breaks these
            // lookups and casts.
            View[] views = new View[ques_father.getChildCount()];
            for (int i = 0, len = views.length; i < len; i++)
                views[i] = ques_father.getChildAt(i);
            spinnerBtn = (Button) views[3].findViewById(R.id.spinnerBtn);
            questions = (EditText) views[3].findViewById(R.id.safe_ques_spinners);
            SharedPreferences sp = getSharedPreferences("applock", MODE_PRIVATE);
            // Starts from the previously saved question, or the first one if none is saved.
            selected = sp.getInt("safeques", 0);
            if (password == null)
                spinnerBtn.setEnabled(false);
            final String[] spinner_res = getResources().getStringArray(R.array.answers);
            questions.setText(spinner_res[selected]);//显示已选择的安全问题
            ansInput = (EditText) views[5];
            ansInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // startInput belongs to the activity, so the input event is reported only once
                    // per screen, not on every keystroke.
                    if (!startInput && s != null && s.length() > 0) {
                        startInput = true;
                        UmengUtils.Initialize_.setQuestionInput(getApplicationContext());
                    }
                }
            });
            ok = (Button) views[6];
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengUtils.Initialize_.setQuestionOK(getApplicationContext());
                    String ans = ansInput.getText().toString();
                    // More than 12 characters is rejected as too long and 0 as empty, so only
                    // lengths 1 to 12 are saved. Example: "blue" (4 characters) is stored.
                    if (ans.length() > 12) {
                        UmengUtils.Initialize_.setQuestionError(getApplicationContext());
                        ShowToast.showMessage(SafeQuestions.this, R.string.safe_ans_tolong);
                    } else if (ans.length() == 0) {
                        UmengUtils.Initialize_.setQuestionError(getApplicationContext());
                        ShowToast.showMessage(SafeQuestions.this, R.string.safe_ans_empty);
                    } else {
                        stroeAns(selected,ans);//存储答案
                        UmengUtils.Initialize_.setQuestionSucceed(getApplicationContext());
                        // A false flag starts HomeActivity, once even when both are false. When both
                        // are true, the screen only finishes.
                        if(!updateUser){
                            Intent intent = new Intent(SafeQuestions.this, HomeActivity.class);
                            Bundle b = new Bundle();
                            // The bundle is empty, so HomeActivity starts with no extra values.
                            intent.putExtras(b);
                            startActivity(intent);
                        }else if(!isLock){
                            Intent intent = new Intent(SafeQuestions.this, HomeActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }
            });
            spinnerBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String[] items = getResources().getStringArray(R.array.answers);
                    ItemAdapter adapter = new ItemAdapter(items, selected, SafeQuestions.this);

                    View layout = LayoutInflater.from(SafeQuestions.this).inflate(R.layout.dialogui, null);
                    ListView listView = (ListView) layout.findViewById(R.id.dialog_listView);
                    listView.setAdapter(adapter);

                    final AlertDialog ad = new AlertDialog.Builder(SafeQuestions.this).create();
                    // The dialog is shown only while the activity is not finishing; its content
                    // view is set after show.
                    if (!isFinishing()) {
                        ad.show();
                        ad.setContentView(layout);
                    }
                    // A pick updates selected, which OK later passes to stroeAns, then closes the
                    // dialog.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> view,
                                                View v, int position, long id) {
                            selected = position;//获得问题选项的索引
                            questions.setText(spinner_res[position]);
                            ad.cancel();
                        }
                    });
                }
            });
        }
    }
}
