/*
 * Covers the safety-question screens. SafeQuestions stores the question, the answer and optionally
 * a password. ForgetPwd checks the answer and routes to a reset screen. ChangePwd takes a new PIN
 * typed twice. Every screen shares the 'applock' preferences, and each check reads the newest
 * toast that the answer or change helper returns. The questions array loaded in setup maps the
 * stored 'safeques' index back to its text, so a stored index can be matched against what the
 * screen shows.
 */
package com.priremex.applock.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priremex.applock.TestState;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SafeQuestions, ForgetPwd and ChangePwd: the safety question and the PIN reset behind it. */
@RunWith(RobolectricTestRunner.class)
public class SafetyQuestionTest {
    private Context app;
    private SharedPreferences pre;
    /**
     * Index i of this array is the text shown for a stored 'safeques' value of i.
     */
    private String[] questions;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        pre = app.getSharedPreferences("applock", Context.MODE_PRIVATE);
        questions = app.getResources().getStringArray(R.array.answers);
    }

    /** Pick a question, answer 1-12 characters; pwd, question and answer stored. */
    @Test
    public void safeQuestionStoresPasswordQuestionAndAnswer() {
        // The 'password' extra is stored along with the question and answer. Without it, as in the
        // second half, the stored password is left alone.
        Intent intent = new Intent(app, SafeQuestions.class).putExtra("password", "1357").putExtra("update", true);
        Activity activity = Robolectric.buildActivity(SafeQuestions.class, intent).setup().get();
        TextView question = (TextView) activity.findViewById(R.id.safe_ques_spinners);
        // Before any pick, the screen shows the first question.
        assertEquals(questions[0], question.getText().toString());
        activity.findViewById(R.id.spinnerBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_listView);
        // Selects position 2 through the list's own item-click path, using a row view from the
        // adapter. The pick updates the label and dismisses the dialog.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        assertEquals(questions[2], question.getText().toString());
        assertFalse(dialog.isShowing());

        // The answer length limit is 1 to 12 characters. "thirteen char" is 13 characters and is
        // rejected, while "twelve chars" is exactly 12 and is accepted.
        assertEquals(app.getString(R.string.safe_ans_empty), answer(activity, ""));
        assertEquals(app.getString(R.string.safe_ans_tolong), answer(activity, "thirteen char"));
        // Nothing is written while the answer is invalid.
        assertNull(pre.getString("safeans", null));
        assertEquals(app.getString(R.string.complete), answer(activity, "twelve chars"));
        assertEquals("1357", pre.getString("pwd", null));
        // The question is stored as its array index, not as its text.
        assertEquals(2, pre.getInt("safeques", 0));
        assertEquals("twelve chars", pre.getString("safeans", null));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // opened without a password, the stored one stays
        Activity answerOnly = Robolectric.buildActivity(SafeQuestions.class, new Intent(app, SafeQuestions.class)).setup().get();
        answer(answerOnly, "red");
        assertEquals("1357", pre.getString("pwd", null));
        assertEquals("red", pre.getString("safeans", null));
    }

    /** A wrong answer toasts; the right one clears failures and opens ChangePwd, or PicPwdActivity for a pattern. */
    @Test
    public void forgetPwdOpensPinChangeOrPatternSetting() {
        // Question index 3 with the answer "blue", and a failure count already at 3, so resetting
        // it is visible.
        pre.edit().putString("safeans", "blue").putInt("safeques", 3).putInt("failure_count", 3).commit();
        Activity digital = Robolectric.buildActivity(ForgetPwd.class, new Intent(app, ForgetPwd.class)).setup().get();
        assertEquals(questions[3], ((TextView) digital.findViewById(R.id.safe_ques_spinners)).getText().toString());
        // A wrong answer leaves the failure count as it was and opens nothing.
        assertEquals(app.getString(R.string.wrong_ans), answer(digital, "red"));
        assertEquals(3, pre.getInt("failure_count", 0));
        assertNull(shadowOf(digital).getNextStartedActivity());
        answer(digital, "blue");
        // The default of 3 here proves the key was written as 0, not removed; a removed key would
        // return the default 3.
        assertEquals(0, pre.getInt("failure_count", 3));
        assertEquals(ChangePwd.class.getName(), shadowOf(digital).getNextStartedActivity().getComponent().getClassName());
        assertTrue(digital.isFinishing());

        // An intent carrying an extras bundle, even an empty one, sends ForgetPwd down the pattern
        // path instead of ChangePwd.
        Intent picture = new Intent(app, ForgetPwd.class).putExtras(new Bundle());
        Activity pattern = Robolectric.buildActivity(ForgetPwd.class, picture).setup().get();
        answer(pattern, "blue");
        Intent next = shadowOf(pattern).getNextStartedActivity();
        assertEquals(PicPwdActivity.class.getName(), next.getComponent().getClassName());
        // The extras are passed on to the pattern screen.
        assertNotNull(next.getExtras());
    }

    /** A new 4-digit PIN twice; a short one and a mismatch toast. */
    @Test
    public void changePwdStoresNewPinTypedTwice() {
        pre.edit().putString("pwd", "1111").commit();
        Activity activity = Robolectric.buildActivity(ChangePwd.class, new Intent(app, ChangePwd.class)).setup().get();
        // Two digits fail the length check. A mismatch toasts pwdnotequal and leaves "1111"
        // stored.
        assertEquals(app.getString(R.string.changepwd_length_error), change(activity, "12", "12"));
        assertEquals(app.getString(R.string.pwdnotequal), change(activity, "1234", "1243"));
        assertEquals("1111", pre.getString("pwd", null));
        assertEquals(app.getString(R.string.successfully_modified), change(activity, "5678", "5678"));
        assertEquals("5678", pre.getString("pwd", null));
        assertTrue(activity.isFinishing());
    }

    private static String answer(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.activity_start_safe_ansinput)).setText(text);
        activity.findViewById(R.id.activity_start_safe_ok).performClick();
        // Returns the newest toast overall. A click that shows no toast therefore returns an
        // earlier toast's text.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String change(Activity activity, String pin, String again) {
        ((EditText) activity.findViewById(R.id.et_new_pwd)).setText(pin);
        ((EditText) activity.findViewById(R.id.et_new_pwd_again)).setText(again);
        activity.findViewById(R.id.btn_ok).performClick();
        // Like answer(), this reports the latest toast, which may be older than the click if the
        // click shows none.
        return ShadowToast.getTextOfLatestToast();
    }
}
