package com.dalvinix.pair.tool.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap to crop with its EXIF rotation (0, 90, 180 or 270). The width and height are those of
 * the upright picture.
 */
public class CropInput {
    private Bitmap bitmap;
    private final int rotation;

    public CropInput(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation % 360;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private boolean isSideways() {
        return (rotation / 90) % 2 != 0;
    }

    public int getWidth() {
        return bitmap == null ? 0 : (isSideways() ? bitmap.getHeight() : bitmap.getWidth());
    }

    public int getHeight() {
        return bitmap == null ? 0 : (isSideways() ? bitmap.getWidth() : bitmap.getHeight());
    }

    /**
     * Maps the bitmap onto the upright picture: rotates it about its centre and moves it back to
     * the origin.
     */
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0) {
            matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postRotate(rotation);
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        }
        return matrix;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
