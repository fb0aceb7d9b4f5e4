/*
 * Draws a rounded track bar: a grey background across the whole view and, on top, a colored
 * segment between the pixel positions min and max. The owner sets those positions through update,
 * which stores them and requests a redraw, and onDraw only reads them.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvinix.pair.R;

public class RangeView extends View {

    private Paint paint = new Paint();
    private float min;
    private float max;
    private float corner;
    private int backgroundColor;
    private int rangeColor;

    public RangeView(Context context) {
        super(context);
        initColor(context);
    }

    public RangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColor(context);
    }

    public RangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColor(context);
    }

    private void initColor(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Corner radius of 2 dp, converted to pixels for the current screen density.
        corner = 2 * density;
        backgroundColor = Color.parseColor("#b5b5b6");
        rangeColor = context.getResources().getColor(R.color.default_color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), corner, corner, paint);
        paint.setColor(rangeColor);
        // min and max are pixels from the left edge; when they are equal the segment has no width
        // and draws nothing visible.
        canvas.drawRoundRect(new RectF(min, 0, max, getHeight()), corner, corner, paint);
    }

    public void update(float min, float max) {
        this.min = min;
        this.max = max;
        invalidate();
    }

}
