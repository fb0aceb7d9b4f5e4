/*
 * Wraps each loaded bitmap in a CornerDrawable and hands it to the view, either through
 * universal-image-loader's display callback or directly. The displayer holds the corner radii and
 * border shared by every drawable it makes. Each drawable builds its own shader and path.
 * onBoundsChange scales the bitmap to the bounds and rebuilds the rounded outline. draw fills that
 * outline with the bitmap, then strokes the border.
 */
package com.dalvinix.pair.ui.views.displayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * universal-image-loader displayer that shows a bitmap with rounded corners, each corner with its
 * own radius (top left, top right, bottom right, bottom left), optionally with a border.
 */
public class CornerBitmapDisplayer implements BitmapDisplayer {
    /**
     * The order top left, top right, bottom right, bottom left matches the clockwise corner order
     * Path.addRoundRect expects.
     */
    private final float[] radii;
    private final float borderWidth;
    private final int borderColor;

    /**
     * The int radius widens to float and goes to all four corners, with no border.
     */
    public CornerBitmapDisplayer(int radius) {
        this(radius, radius, radius, radius);
    }

    public CornerBitmapDisplayer(float radius, float borderWidth, int borderColor) {
        this.radii = new float[]{radius, radius, radius, radius};
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    public CornerBitmapDisplayer(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.radii = new float[]{topLeft, topRight, bottomRight, bottomLeft};
        this.borderWidth = 0;
        // A border width of 0 makes draw skip the stroke.
        this.borderColor = 0;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // loadedFrom is not used; the drawable is shown the same way whether it came from memory,
        // disk or network.
        imageAware.setImageDrawable(generateCornerDrawable(bitmap));
    }

    public void display(Bitmap bitmap, ImageView imageView) {
        imageView.setImageDrawable(generateCornerDrawable(bitmap));
    }

    public CornerDrawable generateCornerDrawable(Bitmap bitmap) {
        return new CornerDrawable(bitmap, radii, borderWidth, borderColor);
    }

    /**
     * The bitmap stretched over the drawable's bounds, clipped to a rectangle with the given
     * corner radii, with the border drawn inside the edge.
     */
    public static class CornerDrawable extends Drawable {
        private final Bitmap bitmap;
        private final float[] cornerRadii = new float[8];
        private final float borderWidth;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final BitmapShader shader;
        private final Path path = new Path();

        public CornerDrawable(Bitmap bitmap, float[] radii, float borderWidth, int borderColor) {
            this.bitmap = bitmap;
            for (int i = 0; i < 4; i++) {
                // addRoundRect takes 8 values, an x and a y radius for each corner. Both get the
                // same radius, so corners are circular: radii {8, 8, 0, 0} become {8,8, 8,8, 0,0,
                // 0,0}.
                cornerRadii[2 * i] = cornerRadii[2 * i + 1] = radii[i];
            }
            this.borderWidth = borderWidth;
            // CLAMP repeats the edge pixels wherever the path reaches past the mapped bitmap.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            Matrix matrix = new Matrix();
            // FILL scales x and y separately, so the aspect ratio is not kept: a 100x50 bitmap in
            // 200x200 bounds is scaled 2x across and 4x down. The mapping also moves the bitmap to
            // the bounds' origin.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(bounds),
                    Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
            RectF rect = new RectF(bounds);
            // A stroke is centered on its path, so insetting by half the width keeps the border
            // inside the bounds. With width 4, the path sits 2px in and the stroke covers 0 to 4.
            rect.inset(borderWidth / 2, borderWidth / 2);
            path.reset();
            // The path exists only after a bounds change; before setBounds it is empty and draw
            // shows nothing.
            path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        }

        @Override
        public void draw(Canvas canvas) {
            // The bitmap fills the same path the border follows, so the border lies over the
            // bitmap's edge.
            canvas.drawPath(path, paint);
            if (borderWidth > 0) {
                canvas.drawPath(path, borderPaint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            // Intrinsic size comes from the bitmap, so a wrap_content view sizes itself to the
            // image.
            return bitmap.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return bitmap.getHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter reach only the bitmap paint; the border keeps its own color.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because the rounded corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
