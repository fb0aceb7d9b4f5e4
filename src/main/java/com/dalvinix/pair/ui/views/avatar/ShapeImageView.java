/*
 * Draws an ImageView clipped to a rounded rectangle, with an optional rounded border behind it.
 * The setStyle overloads store the corner radii and the border width and colour. draw clamps the
 * radii, fills the border shape, paints an opaque inner shape on an offscreen layer, and then
 * composites the image into that shape with SRC_IN.
 */
package com.dalvinix.pair.ui.views.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShapeImageView extends ImageView {

    // FIELD

    private static float mDensity;

    /**
     * Stays in pixels unless a setStyle call passes parseDip=true, which replaces it with
     * borderWidth × density.
     */
    private float mBorderWidth = 1;
    /**
     * -1 is opaque white in ARGB.
     */
    private int mBorderColor = -1;
    private int mBorderPressedColor = -1;
    private int mBorderSelectedColor = -1;

    private Path mPath = new Path();

    private final RectF roundRect = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint zonePaint = new Paint();
    /**
     * Holds eight values, an x and a y radius for each corner.
     */
    private float mRadii[];

    /**
     * Set after the first draw, so setStyle calls invalidate only once the view has been drawn.
     */
    private boolean mDraw;

    // INIT

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maskPaint.setAntiAlias(true);
        // SRC_IN keeps the image only where the inner shape's pixels were already painted.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        zonePaint.setAntiAlias(true);

        // Static, so every instance shares the density of the last one built.
        mDensity = getContext().getResources().getDisplayMetrics().density;

        // Default shape: 4 dp corners and no border, with values converted from dp.
        setStyle(4, 0, true);
    }

    // DRAW

    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Even slots are x radii and are capped at width/2, odd slots at height/2, using integer
        // halves. For example, with 8 px radii on a 10×40 view, the x radii drop to 5.
        for (int i = 0; i < mRadii.length; i++) {
            mRadii[i] = Math.min(mRadii[i], ((i % 2 == 0) ? width : height) / 2);
        }

        roundRect.set(mBorderWidth, mBorderWidth, width - mBorderWidth, height - mBorderWidth);

        if (mBorderWidth > 0) {
            int color = mBorderColor;
            // Selected takes priority over pressed.
            if (isSelected()) {
                color = mBorderSelectedColor;
            } else if (isPressed()) {
                color = mBorderPressedColor;
            }
            zonePaint.setColor(color);
            mPath.addRoundRect(new RectF(0, 0, width, height), mRadii, Path.Direction.CW);
            canvas.drawPath(mPath, zonePaint);
            mPath.reset();
        }

        // The first layer catches the white inner shape drawn next.
        canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);

        zonePaint.setColor(-1);
        mPath.addRoundRect(roundRect, mRadii, Path.Direction.CW);
        canvas.drawPath(mPath, zonePaint);
        mPath.reset();

        // The second layer uses maskPaint, so the image drawn into it is clipped to that shape
        // when the layer is composited.
        canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);

        canvas.restore();

        mDraw = true;
    }

    // STYLE

    public void setStyle(float radius, int borderWidth, int color, boolean parseDip) {
        if (parseDip) {
            radius *= mDensity;
            mBorderWidth = borderWidth * mDensity;
        }

        mBorderColor = color;
        mRadii = new float[] {
                radius, radius,
                radius, radius,
                radius, radius,
                radius, radius};

        if (mDraw) invalidate();
    }

    public void setStyle(float radius, int borderWidth, boolean parseDip) {
        setStyle(radius, borderWidth, -1, parseDip);
    }

    public void setStyle(float leftTop, float rightTop, float rightBottom, float leftBottom, int borderWidth, boolean parseDip) {
        if (parseDip) {
            leftTop *= mDensity;
            rightTop *= mDensity;
            rightBottom *= mDensity;
            leftBottom *= mDensity;
            mBorderWidth = borderWidth * mDensity;
        }

        mRadii = new float[] {
                leftTop, leftTop,
                rightTop, rightTop,
                rightBottom, rightBottom,
                leftBottom, leftBottom};

        if (mDraw) invalidate();
    }
}
