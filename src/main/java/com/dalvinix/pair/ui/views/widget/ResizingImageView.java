/*
 * Re-measures an ImageView to keep its drawable's aspect ratio inside the AT_MOST bounds and the
 * max width and height, but only when neither measure spec is EXACTLY. The setMaxWidth and
 * setMaxHeight overrides mirror the max values into fields that onMeasure reads; in every other
 * case super.onMeasure's result stands.
 */
package com.dalvinix.pair.ui.views.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvinix.pair.tool.ToolUtils;

public class ResizingImageView extends ImageView {
	private int mMaxHeight;
	private int mMaxWidth;

	public ResizingImageView(Context context) {
		// Through the attribute constructor, where ImageView sets the unbounded default maxima.
		this(context, null);
	}

	public ResizingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs first so a measured size exists even when there is no drawable or a spec is EXACTLY
		// and nothing below measures again.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		Drawable d = getDrawable();
		if (d != null) {
			// These hold spec modes first, then are overwritten with the bound sizes in pixels.
			int recommendedWidth = MeasureSpec.getMode(widthMeasureSpec);
			int recommendedHeight = MeasureSpec.getMode(heightMeasureSpec);

			if (!(recommendedWidth == MeasureSpec.EXACTLY || recommendedHeight == MeasureSpec.EXACTLY)) {

				if (recommendedWidth == MeasureSpec.AT_MOST) {
					recommendedWidth = MeasureSpec.getSize(widthMeasureSpec);
					recommendedWidth = Math.min(recommendedWidth, mMaxWidth);
				} else {
					// UNSPECIFIED falls back to the max, which is unbounded until setMaxWidth or
					// setMaxHeight is called.
					recommendedWidth = mMaxWidth;
				}

				if (recommendedHeight == MeasureSpec.AT_MOST) {
					recommendedHeight = MeasureSpec.getSize(heightMeasureSpec);
					recommendedHeight = Math.min(recommendedHeight, mMaxHeight);
				} else {
					recommendedHeight = mMaxHeight;
				}

				int intrinsicWidth = d.getIntrinsicWidth();
				intrinsicWidth = ToolUtils.dpToPx(getContext(), intrinsicWidth);
				int intrinsicHeight = d.getIntrinsicHeight();
				intrinsicHeight = ToolUtils.dpToPx(getContext(), intrinsicHeight);
				// The ratio is taken before any clamping, so both sides follow the drawable's
				// shape.
				float reportedRatio = (float) intrinsicWidth / (float) intrinsicHeight;

				if (intrinsicWidth < getSuggestedMinimumWidth()) {
					intrinsicWidth = getSuggestedMinimumWidth();
				}
				if (intrinsicWidth > recommendedWidth) {
					intrinsicWidth = recommendedWidth;
				}

				// Example: a 200x100 px drawable has ratio 2; with both specs AT_MOST, width bound
				// 150 and height bound 300, width is cut to 150, height becomes 75, and the view
				// measures 150x75.
				int x = (int) (intrinsicWidth / reportedRatio);

				// set height with width
				int calcHeight = Math.min(Math.max(x, getSuggestedMinimumHeight()), recommendedHeight);
				x = (int) (calcHeight * reportedRatio);

				int getMeight = calcHeight;
				int getWidth = x;

				// When the suggested minimum height pushed calcHeight up, the width from the ratio
				// can pass the bound; it is then capped and the height recomputed, which can fall
				// below that minimum.
				if (getWidth > recommendedWidth) {
					getWidth = recommendedWidth;
					getMeight = (int) (getWidth / reportedRatio);
				}

				setMeasuredDimension(getWidth, getMeight);
			}
		}
	}

	@Override
	public void setMaxHeight(int maxHeight) {
		super.setMaxHeight(maxHeight);
		mMaxHeight = maxHeight;
	}

	@Override
	public void setMaxWidth(int maxWidth) {
		super.setMaxWidth(maxWidth);
		mMaxWidth = maxWidth;
	}
}
