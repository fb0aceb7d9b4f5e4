/*
 * Shows a countdown as HH:MM:SS. initTime records the duration and a start time on the
 * elapsed-realtime clock, and one runnable recomputes the remainder from them and reposts itself
 * while attached until it reaches zero.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class CountdownView extends TextView {

	private long elapsedRealtime;
	private long remainingTime;
	private boolean attached;
	
	public CountdownView(Context context) {
		super(context);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountdownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// The remainder is derived from the clock, not from counting ticks, so a late callback
			// does not make the display drift.
			long remaining = remainingTime - (SystemClock.elapsedRealtime() - elapsedRealtime);
			if(remaining>0){
				long hour = remaining / (1000*60*60);
				long minute = ((remaining % (1000*60*60)) / (1000*60));
				long second= (remaining % (1000*60)) / 1000;
				DecimalFormat format = new DecimalFormat("00");
				setText(format.format(hour)+":"+format.format(minute)+":"+format.format(second));
				// Fires just past the next whole second: 3,250 ms left shows 00:00:03 and
				// schedules the next tick 260 ms later, when 00:00:02 appears.
				postDelayed(runnable, remaining % 1000 + 10);
			}else{
				setText("00:00:00");
			}
		}
	};
	
	public void initTime(long remainingTime){
		this.remainingTime = remainingTime;
		this.elapsedRealtime = SystemClock.elapsedRealtime();
		if(attached){
			post(runnable);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		attached = true;

		post(runnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;

		removeCallbacks(runnable);
	}
}
