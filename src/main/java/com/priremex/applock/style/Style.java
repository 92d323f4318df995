/*
 * Holds theme state in static fields shared across the app: the current layout id, the theme name
 * and per-theme background bitmaps. A layout id modulo 1000 picks the theme, so 1003 maps to theme
 * 3 and background slot 2.
 */
package com.priremex.applock.style;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Style {
	public static int defaultLayoutId = 1000;//默认主题的layoutId
	public static int currentlayoutId = 1002;//当前主题的layoutId
	public static String styleName;//当前主题的名字
	private static Bitmap[] btnBackground = new Bitmap[8];//按键的背景
	private static Bitmap[] background = new Bitmap[9];//背景图片
	private static ArrayList<ImagePiece> pieces1;
	private static String currentBgPath;//当前背景的path
	
	public static void changeLayoutId(int layoutId) {
		currentlayoutId = layoutId;
	}
	/**清空背景**/
	public static void clearBackground(Bitmap btn) {
		if (btn != null && !btn.isRecycled()) {
			btn.recycle();
		}
	}
	/**改变背景**/
	public static void changeBackground(Bitmap btn) {
		int type=currentlayoutId % 1000;		
		background[type-1]=btn;	
	}
	
	/**获取背景图**/
	public static Bitmap getBackground(){
		Bitmap bitmap=null;
		int type=currentlayoutId % 1000;
		// Type 0 is the default id 1000, which has no slot, so null is returned.
		if(0!=type) {
			bitmap = background[type-1];
		}
		return  bitmap;		
	}
}
