package com.dalvinix.pair.ui.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Loading indicator for Fresco images: a ring in the middle whose arc grows with the drawable's
 * level (0 to 10000, set by Fresco while the image downloads). Nothing is drawn at 0 or when done.
 */
public class ProgressDrawable extends Drawable {

    private static final int MAX_LEVEL = 10000;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public ProgressDrawable(int color) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel();
        if (level <= 0 || level >= MAX_LEVEL) return;
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 10f;
        mPaint.setStrokeWidth(radius / 4);
        mOval.set(bounds.centerX() - radius, bounds.centerY() - radius,
                bounds.centerX() + radius, bounds.centerY() + radius);
        canvas.drawArc(mOval, -90, 360f * level / MAX_LEVEL, false, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
