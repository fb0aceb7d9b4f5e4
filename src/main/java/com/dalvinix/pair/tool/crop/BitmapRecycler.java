package com.dalvinix.pair.tool.crop;

import android.graphics.Bitmap;

/**
 * Frees a bitmap that a crop view no longer shows.
 */
public interface BitmapRecycler {
    void recycle(Bitmap b);
}
