/*
 * Deletes the file at a given path, and treats a file that does not exist as a success.
 */
package com.priremex.applock.util;

import java.io.File;

public class BackgroundUtils {	
	public static boolean deleteBackground(final String bgPath){
		File file = new File(bgPath);
		boolean isSuccess = true;
		if(file.exists()){
			isSuccess = file.delete();
		}
		return isSuccess;
	}
}
