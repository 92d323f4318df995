/*
 * Runs ImageCropActivity end to end on a 600x600 PNG filled with one colour: the picked file
 * arrives as an ACTION_VIEW file URI, the shown crop must follow the ratio for layout 1002, and
 * saving must finish with RESULT_OK and a file URI to a crop of that ratio and colour.
 */
package com.priremex.applock.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.edmodo.cropper.CropImageView;
import com.priremex.applock.TestState;
import com.priremex.applock.style.Style;
import com.rcplatform.myphoto.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // External storage is reported mounted so the save has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The picked image is shown in the theme's ratio; save returns the crop's file URI. */
    @Test
    public void showsPickedImageAndSaveReturnsCropUri() throws Exception {
        Style.currentlayoutId = 1002;
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        Bitmap source = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(picked))).setup().visible().get();
        // Runs the work posted to the main thread, so the image is in the view before the crop
        // rectangle is read.
        shadowOf(Looper.getMainLooper()).idle();
        CropImageView civ = (CropImageView) activity.findViewById(R.id.civ_image);
        RectF rect = civ.getActualCropRect();
        // 52/70 is narrower than square, so the crop spans the full 600 px height and about 446 px
        // of width.
        assertEquals(600f, rect.height(), 1f);
        assertEquals(52f / 70f, rect.width() / rect.height(), 0.02f);

        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Saving completes later; this polls up to 500 times, 10 ms apart (about five seconds),
        // idling the looper each time so the result and finish() can run.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri result = shadowOf(activity).getResultIntent().getData();
        assertEquals("file", result.getScheme());
        Bitmap crop = BitmapFactory.decodeFile(result.getPath());
        assertNotNull(crop);
        assertEquals(52f / 70f, (float) crop.getWidth() / crop.getHeight(), 0.02f);
        // Every source pixel has this colour and PNG at quality 100 is lossless, so the centre
        // must match exactly.
        assertEquals(0xFF3366CC, crop.getPixel(crop.getWidth() / 2, crop.getHeight() / 2));
    }
}
