/*
 * Draws a tap-to-focus marker made of four corner brackets and a centre cross around a square at
 * the touch point. startFocus sets count to 20 and posts a redraw. Each onDraw draws a bracket
 * frame sized by count, decrements count and re-posts, so the square shrinks until count reaches
 * -1. At -1 it waits for stopFocus, whose result selects a green or red final frame. One second
 * after that frame a last redraw draws nothing, which hides the marker.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CameraFocusView extends View {

	private Paint mPaint;
	private Rect mRect;
	
	/**
	 * Animation step, starting below -1 so nothing is drawn, and mRect is never read, before
	 * startFocus.
	 */
	private int count = Integer.MIN_VALUE;
	private Boolean mResult;
	public CameraFocusView(Context context) {
		super(context);
		initPaint();
	}

	public CameraFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public CameraFocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint() {
		 mPaint = new Paint();
		 mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setAlpha(100);
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			CameraFocusView.this.invalidate();
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Any count under -1 draws nothing. That is how the marker vanishes after the one-second
		// delay.
		if (count < -1)return ;
		
		// White while shrinking. The result frame is green only for a true result, and red
		// otherwise.
		mPaint.setColor(count == -1 ? (mResult == Boolean.TRUE ? Color.GREEN : Color.RED) : Color.WHITE);
		

		// Each side moves out by size*count/40 with integer division. For a 200 px base square at
		// count 20 that is 100 px per side, giving 400 px; at count 0 it is the base square.
		Rect rect = new Rect(mRect.left - mRect.width() * count / 40, mRect.top - mRect.height()
				* count / 40, mRect.right + mRect.width() * count / 40, mRect.bottom + mRect.height()
				* count / 40);
		// Each bracket arm is one sixth of the current side.
		canvas.drawLine(rect.left, rect.top, rect.left + rect.width() / 6, rect.top, mPaint);
		canvas.drawLine(rect.left, rect.top, rect.left, rect.top + rect.height() / 6, mPaint);
		canvas.drawLine(rect.left, rect.bottom, rect.left + rect.width() / 6, rect.bottom, mPaint);
		canvas.drawLine(rect.left, rect.bottom, rect.left, rect.bottom - rect.height() / 6, mPaint);
		canvas.drawLine(rect.right, rect.top, rect.right - rect.width() / 6, rect.top, mPaint);
		canvas.drawLine(rect.right, rect.top, rect.right, rect.top + rect.height() / 6, mPaint);
		canvas.drawLine(rect.right, rect.bottom, rect.right - rect.width() / 6, rect.bottom, mPaint);
		canvas.drawLine(rect.right, rect.bottom, rect.right, rect.bottom - rect.height() / 6, mPaint);
		
		canvas.drawLine(rect.centerX() - rect.width()/6, rect.centerY(), rect.centerX() + rect.width()/6, rect.centerY(), mPaint);
		canvas.drawLine(rect.centerX(), rect.centerY() - rect.height()/6, rect.centerX(), rect.centerY() + rect.height()/6, mPaint);

		count--;
		
		// After the count-0 frame, count is -1 and the result frame is posted only if stopFocus
		// already ran. After the result frame, count -2 schedules the clearing redraw.
		if (count >= 0 || count == -1 && mResult != null)
			post(mRunnable);
		else if (count == -2)
			postDelayed(mRunnable, 1000);
	}

	/**
	 * The base square is a fifth of the view width on a side, centred on the touch point. For
	 * example, a 1000 px wide view gives w = 100 and a 200 px square.
	 */
	public void startFocus(int x, int y) {
		count = 20;
		mResult = null;
		int w = getWidth() / 10;
		mRect = new Rect(x - w, y - w, x + w, y + w);
		post(mRunnable);
	}

	/**
	 * While the shrink is still running, the result is only stored and the count-0 frame continues
	 * to the result frame. Once count has reached -1, this posts that frame itself.
	 */
	public void stopFocus(boolean result){
		mResult = result;
		if (count == -1)
			post(mRunnable);
	}
}
