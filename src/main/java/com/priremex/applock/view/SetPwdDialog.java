/*
 * First-run dialog for setting a password that can't be dismissed with Back. Text watchers keep
 * both fields to letters and digits, and a checkbox shows or hides both together. OK requires at
 * least six characters and matching entries, saves the value under "pwd" in the "applock"
 * preferences, closes and notifies the listener. Cancel sends the user to the home screen and
 * finishes the host Activity.
 */
package com.priremex.applock.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.priremex.applock.util.Util;
import com.rcplatform.myphoto.applock.R;

//设定初始密码的对话框
public class SetPwdDialog extends AlertDialog implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	private Button ok,cancel;
	private Context context;
	private EditText newPwd,newPwdAgain;
	private CheckBox showPwd;
	private OnPwdSetListener opsl;
	
	public void setOpsl(OnPwdSetListener opsl) {
		this.opsl = opsl;
	}
	public SetPwdDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public SetPwdDialog(Context context, int theme){
		super(context,theme);
	}
	
	/**
	 * Only this constructor stores context and builds the dialog. Cancel casts that context to
	 * Activity, so it must be one.
	 */
	public SetPwdDialog(Context context){
		super(context);
		this.context=context;
		init();
	}
	private void init(){
		setTitle(R.string.set_pwd_first);
		// With cancelable off, Back does not close the dialog; only the two buttons end it.
		setCancelable(false);
		
		View view=LayoutInflater.from(getContext()).inflate(R.layout.setdigitalpwd, null);
		ok=(Button) view.findViewById(R.id.btn_ok);
		cancel=(Button) view.findViewById(R.id.btn_cancel);
		showPwd=(CheckBox) view.findViewById(R.id.cb_dg_show_pwd);
		newPwd=(EditText) view.findViewById(R.id.et_new_pwd);
		newPwdAgain=(EditText) view.findViewById(R.id.et_new_pwd_again);
		
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		showPwd.setOnCheckedChangeListener(this);
		newPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// When Util.isLetterOrNumber rejects the text, the last character is removed and
				// the cursor moved to the end. Typing "#" after "abc1" gives "abc1#", which is cut
				// back to "abc1". The delete calls this watcher again with the shorter text.
				if(s.length()>0){
					if(!Util.isLetterOrNumber(s.toString())){
						s.delete(s.length()-1, s.length());
						newPwd.setSelection(s.length());
					}
				}
			}
		});
		newPwdAgain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					if(!Util.isLetterOrNumber(s.toString())){
						s.delete(s.length()-1, s.length());
						newPwdAgain.setSelection(s.length());
					}
				}
			}
		});
		setView(view);
		show();
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_ok){
			String s1=newPwd.getText().toString();
			String s2=newPwdAgain.getText().toString();
			// Length is checked before equality, so "abc" fails with the count message whatever
			// the second field holds. "abc123" against "abc124" passes the length check and then
			// gets the mismatch message.
			if(s1!=null&& s1.length()<6){
				Toast.makeText(context, context.getResources().getString(R.string.pwd_count_error), Toast.LENGTH_SHORT).show();
			}else if(s1!=null&&s2!=null&&s1.equals(s2)){
				SharedPreferences sp=context.getSharedPreferences("applock", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("pwd", s1);
				editor.commit();
				Toast.makeText(context, context.getResources().getString(R.string.pwd_set_success), Toast.LENGTH_SHORT).show();
				dismiss();
				// The listener runs after dismiss and only after a successful save.
				if(opsl!=null)
					opsl.onPwdSetted();
			}else{
				Toast.makeText(context,context.getResources().getString(R.string.pwdnotequal), Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId()==R.id.btn_cancel){
			//这个时候按cancel键要退出程序到桌面
			Intent intent = new Intent(Intent.ACTION_MAIN);  
	         // The home intent carries FLAG_ACTIVITY_NEW_TASK; after it starts, the host Activity
	         // is finished so the app leaves the screen.
	         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	         intent.addCategory(Intent.CATEGORY_HOME);  
	         context.startActivity(intent);  
	         ((Activity) context).finish();
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both fields switch visibility together, so the two entries can always be compared by
		// eye.
		if(buttonView.getId()==R.id.cb_dg_show_pwd){
			if(isChecked){
				Util.showPassWord(newPwd);
				Util.showPassWord(newPwdAgain);
			}else{
				Util.hidePassWord(newPwd);
				Util.hidePassWord(newPwdAgain);
			}
		}
	}
	
	public interface OnPwdSetListener{
		void onPwdSetted();
	}
}
