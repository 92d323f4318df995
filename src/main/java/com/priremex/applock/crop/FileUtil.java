package com.priremex.applock.crop;

import com.priremex.applock.constant.Constant;

import java.io.File;

public class FileUtil {

    /**
     * A new file path under Constant.TEMP_DIR on external storage; null when storage is not
     * mounted. The file itself is not created.
     */
    public static String getTempFilePath() {
        File root = FileSystemUtil.getExternalStorageDirFile();
        if (root == null) {
            return null;
        }
        return new File(new File(root, Constant.TEMP_DIR), System.currentTimeMillis() + ".png").getPath();
    }
}
