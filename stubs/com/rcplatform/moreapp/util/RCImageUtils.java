package com.rcplatform.moreapp.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for the maker's image utility library: file paths of picked images and sampled,
 * rotated decoding.
 */
public class RCImageUtils {

    /**
     * The path of a file URI, or the MediaStore DATA column of a content URI (null when not found).
     */
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads only the image's bounds into opt (outWidth, outHeight).
     */
    public static BitmapFactory.Options getImageSourceOptions(BitmapFactory.Options opt, File file) {
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opt);
        return opt;
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least the
     * requested size, then turns the bitmap by rotate degrees. Null when the file does not decode.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, int rotate) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        int sampleSize = 1;
        while (opt.outWidth / (sampleSize * 2) >= reqWidth && opt.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        opt.inSampleSize = sampleSize;
        opt.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
        if (bitmap == null || rotate == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
