package com.priremex.applock.international;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.priremex.applock.constant.Constant;
import com.priremex.applock.crop.ImageCropActivity;
import com.priremex.applock.crop.ImageCropFragment;

import java.io.File;

/**
 * The cutter for a lock background: the crop is saved as a new file under
 * Constant.BACKGROUND_DIR, and the result's data string is that plain path.
 */
public class ImageCutActivity extends ImageCropActivity {

    @Override
    public Bundle onImageCroperCreate() {
        Bundle bundle = super.onImageCroperCreate();
        File dir = new File(Environment.getExternalStorageDirectory(), Constant.BACKGROUND_DIR);
        bundle.putString(ImageCropFragment.RESULT_SAVE_PATH,
                new File(dir, System.currentTimeMillis() + Constant.BACKGROUND_FILE_SUFFIX).getPath());
        return bundle;
    }

    @Override
    public void onImageCroped(String imagePath) {
        Intent resultData = new Intent();
        resultData.setData(Uri.parse(imagePath));
        setResult(RESULT_OK, resultData);
        finish();
    }
}
