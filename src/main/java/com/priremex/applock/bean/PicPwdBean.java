/*
 * Plain data holder for one point of the picture password grid: its start position, center, hit
 * Rect, bitmap, clicked flag, index and icon start position. It has no logic, only accessors.
 */
package com.priremex.applock.bean;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class PicPwdBean {
	private float startX; // 点起始X坐标
	private float startY; // 点起始Y坐标
	/**
	 * Kept by reference, so getRect hands out the object that setRect or the constructor stored.
	 */
	private Rect rect; // 点的区域范围
	private Bitmap pic; // 选中图片
	private boolean isClicked;
	private float centerX;
	private float centerY;
	private int index;
	private float iconStartX;
	private float iconStartY;
	
	public float getIconStartX() {
		return iconStartX;
	}

	public void setIconStartX(float iconStartX) {
		this.iconStartX = iconStartX;
	}

	public float getIconStartY() {
		return iconStartY;
	}

	public void setIconStartY(float iconStartY) {
		this.iconStartY = iconStartY;
	}

	public PicPwdBean() {
		
	}
	
	/**
	 * The icon start coordinates are not taken here and stay 0 until their setters run.
	 */
	public PicPwdBean(float startX, float startY, Rect rect, Bitmap pic,
			boolean isClicked, float centerX, float centerY, int index) {
		this.startX = startX;
		this.startY = startY;
		this.rect = rect;
		this.pic = pic;
		this.isClicked = isClicked;
		this.centerX = centerX;
		this.centerY = centerY;
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public float getCenterX() {
		return centerX;
	}

	public void setCenterX(float centerX) {
		this.centerX = centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public void setCenterY(float centerY) {
		this.centerY = centerY;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	public Bitmap getPic() {
		return pic;
	}

	public void setPic(Bitmap pic) {
		this.pic = pic;
	}

	/**
	 * The point-start accessors read and write the startX and startY fields.
	 */
	public float getPointStartX() {
		return startX;
	}

	public void setPointStartX(float startX) {
		this.startX = startX;
	}

	public float getPointStartY() {
		return startY;
	}

	public void setPointStartY(float startY) {
		this.startY = startY;
	}

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}
}
