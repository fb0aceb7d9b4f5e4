/*
 * Extends ProgressWheel with the theme's accent color and an optional label drawn at its center.
 * The constructor sets the colors and starts the spin, setProgress(int) scales a percentage to the
 * superclass's float progress, and onDraw adds the label on top of the wheel.
 */
package com.dalvinix.pair.ui.views.widget.materialswipeprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Spinning progress circle that turns into a progress arc once a percentage is set, with an
 * optional text (e.g. "1/3") in its middle.
 */
public class CircleProgressBar extends ProgressWheel {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the superclass's bar color when the theme defines no colorAccent.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        setBarColor(a.getColor(0, getBarColor()));
        a.recycle();
        mTextPaint.setColor(getBarColor());
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        spin();
    }

    /**
     * @param progress 0 to 100; stops the spinning.
     */
    public void setProgress(int progress) {
        // Example: 40 becomes 0.4f for ProgressWheel's float setter.
        setProgress(progress / 100f);
    }

    public void setProgressText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText != null) {
            // Centers the label both ways; the ascent and descent term moves the baseline down by
            // half the glyph height.
            canvas.drawText(mText, getWidth() / 2f,
                    getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }
}
