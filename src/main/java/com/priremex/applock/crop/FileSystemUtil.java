/*
 * Helpers for the external storage root: check that it is mounted, get its path as a String or
 * File, create a directory, and test whether a path exists. Every method except isFileExit checks
 * the mount state first and falls back to false, an empty string or null when storage is
 * unavailable.
 */
package com.priremex.applock.crop;

import android.os.Environment;

import java.io.File;

public class FileSystemUtil {


    /**
     * Returns true only when storage is mounted and the path ends up as a directory.
     */
    public static boolean createExternalStorageDir(String dirStr) {
        boolean isok = false;
        if (isExternalStorageMounted()) {
            File dirFile = new File(dirStr);
            if (dirFile.isDirectory()) {
                isok = true;
            } else if (!dirFile.exists()) {
                // mkdirs also creates any missing parent folders.
                isok = dirFile.mkdirs();
            } else {
                // a plain file occupies the path: replace it with a directory
                dirFile.delete();
                // mkdir is enough here because the parent already held the old file.
                isok = dirFile.mkdir();
            }
        }
        return isok;
    }


    public static boolean isExternalStorageMounted() {
        boolean isMounted = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            isMounted = true;
        }
        return isMounted;
    }


    public static String getExternalStorageDir() {
        // Callers get an empty string, not null, when storage is not mounted.
        String dirStr = "";
        if (isExternalStorageMounted()) {
            dirStr = Environment.getExternalStorageDirectory().getPath();
        }
        return dirStr;
    }

    public static File getExternalStorageDirFile() {
        // Returns null when storage is not mounted.
        File fileDir = null;
        if (isExternalStorageMounted()) {
            fileDir = Environment.getExternalStorageDirectory();
        }
        return fileDir;
    }

    /**
     * True for directories as well as files.
     */
    public static boolean isFileExit(String filepath) {
        return new File(filepath).exists();
    }

}
