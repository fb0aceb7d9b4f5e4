package com.dalvinix.pair.ui.views.emoticons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small arrow under OperatePopup's button row, pointing down at the pressed item; OperatePopup
 * moves it sideways with its left margin.
 */
public class OperateIndicateView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public OperateIndicateView(Context context) {
		this(context, null);
	}

	public OperateIndicateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xCC000000);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// 16dp x 8dp unless the layout fixes the size.
		setMeasuredDimension(resolveSize((int) (16 * density), widthMeasureSpec),
				resolveSize((int) (8 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		mPath.reset();
		mPath.moveTo(0, 0);
		mPath.lineTo(w, 0);
		mPath.lineTo(w / 2f, h);
		mPath.close();
		canvas.drawPath(mPath, mPaint);
	}
}
