/*
 * Holds one background bitmap for the whole process in static fields, decoded from a file path,
 * while the DEFAULT path means no bitmap at all.
 */
package com.priremex.applock.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 背景类，用于控制背景图片
 *
 */
public class Background {
	public static final String DEFAULT = "default";
	private static Bitmap background;//背景图片
	private static String currentBgPath;//当前背景路径
	
	/**
	 * 获取背景图片
	 * @return 当前背景图片
	 */
	public static Bitmap getBackground() {
		return background;
	}
	
	/**
	 * 清空背景
	 */
	public static void clearBackground() {
		if (background != null && !background.isRecycled()) { //清空
			background.recycle();
			background = null;
		}
	}
	
	/**
	 * 更改背景
	 * @param path 当前背景的路径
	 */
	public static void changeBackground(String path) {
		// Asking again for the current path does nothing. For "default" the path is recorded and
		// the old bitmap recycled, so getBackground returns null.
		if (path == null || path.equals(currentBgPath)) { //路径为空或与当前路径一致，则不改变
			return;
		}
		
		currentBgPath = path;
		clearBackground();//清空背景
		
		if (!DEFAULT.equals(path)) {
			// decodeFile returns null for a file it cannot decode, so a non-default path can also
			// leave the background null.
			background = BitmapFactory.decodeFile(path); 
		}
	}

}
