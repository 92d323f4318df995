/*
 * Helpers for the password screens: an alphanumeric check, switching an EditText between visible
 * and masked password input with the cursor kept at the end, and finding the screen area left over
 * for a background image.
 */
package com.priremex.applock.util;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.rcplatform.moreapp.util.RCAppUtils;
import com.rcplatform.myphoto.applock.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	
	/**
	 * 判断是否是数字或字符
	 * @param str
	 * @return
	 */
	public static boolean isLetterOrNumber(String str)
	{
		// Because of the *, the empty string also matches and returns true; symbols, spaces and
		// non-ASCII letters return false.
		Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
		Matcher m = pattern.matcher(str);
		return m.matches();
	}
	
	/**
	 * 显示密码
	 * @param et
	 */
	public static void showPassWord(EditText et){
		et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		et.requestFocus();
		// Puts the cursor after the last character so that typing carries on at the end.
		Selection.setSelection(et.getText(), et.getText().toString().length());
	}
	
	/**
	 * 隐藏密码
	 * @param et
	 */
	public static void hidePassWord(EditText et){
		et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et.requestFocus();
		Selection.setSelection(et.getText(), et.getText().toString().length());
	}
	
	/**
	 * 去掉状态栏和top背景图片后的背景宽高尺寸
	 * @param context
	 * @return
	 */
	public static int[] getBackgroundSize(Activity context){
		if(context == null || context.isFinishing()){
			return null;
		}
		int[] size = new int[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds, only the size of top_bg is decoded, which fills outHeight
		// without allocating the bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.top_bg, options);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int statusHeight = RCAppUtils.getStatusBarHeight(context);
		
		int bitmapHeight = options.outHeight;
		size[0] = width;
		// Example: a 1920-pixel-tall display, a 50-pixel status bar and a 150-pixel top_bg give a
		// height of 1920 - 50 - 150 = 1720.
		size[1] = height - statusHeight - bitmapHeight;
		return size;
	}
}
