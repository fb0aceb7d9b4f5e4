/*
 * A ScrollView whose touch scrolling can be switched off and which reports scroll position changes
 * to one listener.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ExtendScrollView extends ScrollView {

	private OnScrollListener mOnScrollListener;
	/**
	 * Starts true, so the view scrolls normally until setScrollEnable(false) is called.
	 */
	private boolean mScrollEnable = true;
	
	public ExtendScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExtendScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendScrollView(Context context) {
		super(context);
	}
	
	@Override  
    public boolean onTouchEvent(MotionEvent ev) {  
        // When disabled the touch is left unconsumed; only onTouchEvent is gated, so interception
        // and programmatic scrolling still go through ScrollView.
        if (mScrollEnable){  
            return super.onTouchEvent(ev);  
        }  
        else{  
            return false;  
        }  
    }  
	
	public void setScrollEnable(boolean scrollEnable){  
		mScrollEnable = scrollEnable;  
	}
  
	public void setOnScrollListener(OnScrollListener mOnScrollListener) {
		this.mOnScrollListener = mOnScrollListener;
	}


	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener gets the new and then the old absolute scroll offsets, not deltas.
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(l, t, oldl, oldt);
		}
	}
	
	public interface OnScrollListener {
		public abstract void onScroll(int dx, int dy, int oldX, int oldY);
	}
}
