package com.priremex.applock.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 
 * 弹出提示类
 ********************************
 * 
 */
public class ShowToast {
	/**
	 * 弹出显示字符串
	 * 
	 * @param context
	 * @param msg
	 *            字符串
	 */
	public static void showMessage(Context context, String msg) {
		// Both overloads show a short toast.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 弹出显示资源文件
	 * 
	 * @param context
	 * @param msg
	 *            资源ID
	 */
	public static void showMessage(Context context, int msg) {
		// An int is treated as a string resource id, not as text. Passing a plain number here
		// looks it up as a resource.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
