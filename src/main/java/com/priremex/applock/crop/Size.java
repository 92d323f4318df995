package com.priremex.applock.crop;

import java.io.Serializable;

/**
 * A width and height in pixels, passed to the crop fragment in its arguments bundle.
 */
public class Size implements Serializable {
    private int width;
    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
