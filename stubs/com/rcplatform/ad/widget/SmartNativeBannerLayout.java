package com.rcplatform.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's ad banner library: a layout that would hold a native or banner ad.
 * No ads are loaded here, so it stays empty.
 */
public class SmartNativeBannerLayout extends FrameLayout {

    public enum TYPE {
        FBNATIVE_AND_ADMOBBANNER
    }

    public SmartNativeBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initAd(TYPE type) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
    }
}
