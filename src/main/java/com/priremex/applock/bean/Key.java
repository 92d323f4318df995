/*
 * Models one key of an on-screen keyboard: its value, background bitmaps, a type constant and the
 * Rect used both to draw it and to test touches. drawSelf clips to that Rect, picks a bitmap from
 * the pressed flag and, for SWITCH keys, from switchState, then draws the value near the key's
 * center.
 */
package com.priremex.applock.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Key {
	
	public static final int NUMBER = 0;
	public static final int LETTER = 1;
	public static final int SWITCH = 2;
	public static final int DELETE = 3;

	private String keyvalue;//按键存的值
	/**
	 * Other keys use index 0 when idle and 1 when pressed; a SWITCH key uses index 0 or 1 by
	 * switchState and index 2 when pressed, so it needs three bitmaps.
	 */
	private Bitmap[] keyBack;//按键图片
	private int type; // 按键类型
	private int switchState = 1;
	private Rect keySpace; // 键盘按键位置
	private Paint keyPaint;
	private float textHeight; // 字体高度
	private boolean isClicked = false;

	public Key(String key, Bitmap[] back, Paint paint, Rect keySpace, int type) {
		this.keyvalue = key;
		this.keyBack = back;
		this.keySpace = keySpace;
		this.keyPaint = paint;
		this.type = type;
		
		// 获取字体高度
		Paint.FontMetrics fm = keyPaint.getFontMetrics();
		// ascent is negative, so this is the full line height. Example: ascent -30 and bottom 8
		// give 38, and drawSelf puts the baseline 9.5 px below the key's center.
		textHeight = fm.bottom - fm.ascent;
	}
	
	public void setClicked(boolean flag) {
		isClicked = flag;
	}

	public int getType() {
		return type;
	}

	public String getKeyvalue() {
		return keyvalue;
	}

	public void setKeyBack(Bitmap[] keyBack) {
		this.keyBack = keyBack;
	}

	public void drawSelf(Canvas canvas) {
		try {
			canvas.save(); // 保存画布
			canvas.clipRect(keySpace); // 剪切区域
			
			if (type == SWITCH) {
				// 选中按键绘制
				Bitmap b = isClicked ? keyBack[2] : keyBack[switchState];
				canvas.drawBitmap(b, keySpace.left, keySpace.top, null);
			} else {
				// 选中按键绘制
				Bitmap back = isClicked ? keyBack[1] : keyBack[0];
				canvas.drawBitmap(back, keySpace.left, keySpace.top, null);
			}
			
			// 设置按键文字
			canvas.drawText(keyvalue, keySpace.left + keySpace.width() / 2,
					keySpace.top + keySpace.height() / 2 + textHeight / 4, keyPaint);
			canvas.restore(); //回复画布
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setKeySpace(int left, int top, int right, int bottom) {
		// Changes the Rect given to the constructor in place.
		keySpace.set(left, top, right, bottom);
	}

	/**
	 * 检查是否被点击
	 */
	public boolean checkClick(float x, float y) { // 检查是否被点击
		// Touch coordinates are cut to int, and Rect.contains excludes the right and bottom edges.
		if (keySpace.contains((int)x, (int)y)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 转变大小写
	 */
	public void switchLetter() {
		// Only the first code point is tested, the whole value is converted, and a value that does
		// not start with a letter stays unchanged.
		if (keyvalue.codePointAt(0) >= 'A' && keyvalue.codePointAt(0) <= 'Z') {
			keyvalue = keyvalue.toLowerCase();
		} else if (keyvalue.codePointAt(0) >= 'a' && keyvalue.codePointAt(0) <= 'z') {
			keyvalue = keyvalue.toUpperCase();
		}
	}
	
	/**
	 * 切换状态，在1和0之间切换
	 */
	public void changeSwitchState() {
		// Starts at 1, so a SWITCH key first shows keyBack[1].
		switchState = switchState == 1 ? 0 : 1;
	}
	
}
