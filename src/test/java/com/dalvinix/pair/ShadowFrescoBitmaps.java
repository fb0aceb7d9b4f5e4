package com.dalvinix.pair;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.Bitmaps;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test support: Fresco 0.9 copies bitmaps for postprocessors in native code (libbitmaps.so, Android only); this shadow copies the pixels in Java. */
@Implements(Bitmaps.class)
public class ShadowFrescoBitmaps {

    @Implementation protected static void __staticInitializer__() {}

    @Implementation protected static void nativePinBitmap(Bitmap bitmap) {}

    @Implementation protected static void nativeCopyBitmap(Bitmap dest, int destStride, Bitmap src, int srcStride, int rows) {
        int width = src.getWidth(), height = Math.min(rows, src.getHeight());
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        dest.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
