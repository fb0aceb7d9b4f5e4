/*
 * Draws a ring with a stroked arc over it that shows progress as a share of max, starting at
 * twelve o'clock and sweeping clockwise. Colors, stroke width, max and other options come from the
 * RoundProgressBar styled attributes. setProgress clamps the value, remembers the unclamped
 * request and posts a redraw, and onDraw turns the stored progress into an angle. Progress and max
 * accessors are synchronized, and the redraw uses postInvalidate, which may be called from threads
 * other than the UI thread.
 */
package com.dalvinix.pair.ui.views.soundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvinix.pair.R;
import com.dalvinix.pair.util.Logger;

/**
 * 圆形进度条
 */
public class RoundProgressBar extends View {
    private Paint paint = new Paint();

    private int cricleColor;
    private int textColor;
    private int cricleProgressColor;
    private boolean isAnimated;

    private float textSize;
    private float roundWidth;

    private int max;
    private int progress;
    private int sweepAngle;
    private int rawProgress;

    private boolean dirty = false;
    private int style;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 获取自定义属性和默认值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // Indices follow the RoundProgressBar styleable order rather than the order of reading,
        // and each missing attribute falls back to the default given here.
        cricleColor = mTypedArray.getColor(0, 0);
        cricleProgressColor = mTypedArray.getColor(1, 0);
        textColor = mTypedArray.getColor(3, 0xFF00FF00);
        textSize = mTypedArray.getDimension(4, 15);

        roundWidth = mTypedArray.getDimension(2, 4);
        max = mTypedArray.getInteger(5, 100);
        isAnimated = mTypedArray.getBoolean(6, false);

        style = mTypedArray.getInt(7, 0);
        mTypedArray.recycle();
    }

    public int getCricleColor() {
        return cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centre and radius use only the width, so the ring fits a square whose side is the view
        // width. Half the stroke is subtracted so the outer edge of the stroke touches the bounds:
        // width 100 and roundWidth 4 give centre 50 and radius 48.
        int centre = getWidth() / 2; // 获取圆心的Y轴坐标
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径


        paint.setColor(cricleColor); // 设置圆环的颜色
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(cricleProgressColor); // 设置进度的颜色
        RectF mOval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
        try {
            // The math is integer: progress 25 of max 100 gives 25 * 360 / 100 = 90 degrees. A max
            // of 0, which setMax accepts, throws ArithmeticException here; it is caught, and the
            // angle from the previous draw is kept.
            sweepAngle = progress * 360 / max;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug(" onDraw ： " + sweepAngle);
        canvas.drawArc(mOval, -90, sweepAngle, false, paint); // 根据进度画圆弧
        // A full circle clears the stored unclamped request.
        if (sweepAngle == 360)
            rawProgress = 0;

    }
    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized void setProgress(int progress) {
        Logger.debug(" setProgress ： " + progress + "   " + rawProgress + "   " + max);
        // This keeps the request before clamping, so 150 with max 100 stores 150 here while the
        // drawn progress becomes 100.
        rawProgress = progress;
        if (progress > max)
            progress = max;
        if (progress <= max) {
            // A request beyond max therefore draws a full ring.
            this.progress = progress;
            // 刷新画布
            postInvalidate();
        }

    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

}
