/*
 * Holds one bitmap with its integer index; both fields are public and mutable.
 */
package com.priremex.applock.style;

import android.graphics.Bitmap;

public class ImagePiece {

	public int index = 0;
	public Bitmap bitmap = null;
}
