package com.rcplatform.apps.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the maker's image loader: hands each image on to Universal Image Loader, which
 * AppLockApplication initialises.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }

    /**
     * Shows the image at path (a plain file path or a URI such as "file://...") in the view.
     */
    public void DisplayImage(String path, ImageView imageView) {
        String uri = path.contains("://") ? path : "file://" + path;
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
