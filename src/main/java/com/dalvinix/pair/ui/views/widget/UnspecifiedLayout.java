package com.dalvinix.pair.ui.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that lets its children take whatever height they need (their height is measured
 * unspecified) and grows with them as far as its own parent allows.
 */
public class UnspecifiedLayout extends FrameLayout {

    public UnspecifiedLayout(Context context) {
        super(context);
    }

    public UnspecifiedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMeasureSpec, unspecified);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(getMeasuredWidth(),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }
}
