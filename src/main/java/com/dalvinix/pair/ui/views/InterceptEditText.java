/*
 * An EditText whose touch handling can be switched off with a flag.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class InterceptEditText extends EditText {

	private boolean intercept;
	
	public InterceptEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InterceptEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptEditText(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false skips EditText's own touch handling, so tapping does not move the cursor
		// and the touch stays unconsumed.
		if(intercept){
			return false;
		}
		return super.onTouchEvent(event);
	}
	
	public void setIntercepEvent(boolean intercept){
		this.intercept = intercept;
	}
	
}
