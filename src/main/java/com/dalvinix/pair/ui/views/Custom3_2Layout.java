/*
 * A RelativeLayout whose height is forced to two thirds of its measured width.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

//宽高比为3:2
public class Custom3_2Layout extends RelativeLayout {

	public Custom3_2Layout(Context context) {
		super(context);
	}

	public Custom3_2Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Custom3_2Layout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Takes the offered size when the parent gives a bound or an exact size; for UNSPECIFIED,
	 * getDefaultSize with a minimum of 0 yields 0.
	 */
	private int measure(int measureSpec) {
		int specWidth = 0;

		int specSize = MeasureSpec.getSize(measureSpec);
		int specMode = MeasureSpec.getMode(measureSpec);
		if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
			specWidth = specSize;
		} else {
			specWidth = getDefaultSize(0, measureSpec);
		}

		return specWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measure(widthMeasureSpec);
		// Integer division happens before multiplying: 1000 px wide gives 333 * 2 = 666 px high.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				width / 3 * 2, MeasureSpec.EXACTLY));
	}
}
