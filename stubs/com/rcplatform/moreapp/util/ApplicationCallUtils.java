package com.rcplatform.moreapp.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Stand-in for the maker's helper that calls other apps: here the gallery's image picker.
 */
public class ApplicationCallUtils {

    /**
     * Asks the gallery for an image; the result comes back to onActivityResult with requestCode.
     */
    public static void startAlbumImagePick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }
}
