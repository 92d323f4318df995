/*
 * Shows a dialog with one field, pre-filled from the "email" key of the "applock"
 * SharedPreferences. OK saves a non-empty value back to that key and closes the dialog; Cancel
 * just closes it.
 */
package com.priremex.applock.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rcplatform.myphoto.applock.R;

//设置邮箱的对话框
public class SetEmailDialog extends AlertDialog implements View.OnClickListener{
	private EditText email;
	private Button ok,cancel;
	private Context context;
	public SetEmailDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public SetEmailDialog(Context context, int theme){
		super(context,theme);
	}
	/**
	 * Only this constructor stores context, builds the content and shows the dialog. The other two
	 * leave context null and add no view.
	 */
	public SetEmailDialog(Context context){
		super(context);
		this.context=context;
		init();
	}
	
	private void init(){
		setTitle(R.string.email);
		View view=LayoutInflater.from(context).inflate(R.layout.setemail, null);
		setView(view);
		email=(EditText) view.findViewById(R.id.et_email);
		SharedPreferences sp=context.getSharedPreferences("applock", Context.MODE_PRIVATE);
		email.setText(sp.getString("email", ""));
		ok=(Button) view.findViewById(R.id.btn_ok);
		cancel=(Button) view.findViewById(R.id.btn_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		show();
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_ok){
			// Empty input shows a toast and keeps the dialog open. Any non-empty text is accepted
			// without a format check, and commit() writes it synchronously before the dialog
			// closes.
			if(email.getText().toString().length()>0){
				SharedPreferences sp=context.getSharedPreferences("applock", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("email", email.getText().toString());
				editor.commit();
				Toast.makeText(context, context.getResources().getString(R.string.email_set_success), Toast.LENGTH_SHORT).show();
				dismiss();
			}else{
				Toast.makeText(context, context.getResources().getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
			}
		}else if(v.getId()==R.id.btn_cancel){
			dismiss();
		}
	}

}
