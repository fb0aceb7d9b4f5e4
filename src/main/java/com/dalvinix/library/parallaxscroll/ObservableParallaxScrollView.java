/*
 * Tracks one drag per finger-down and reports it to the registered callbacks: the down, each
 * vertical scroll change flagged with whether it is the first since the down and whether a finger
 * is on the view, and on lift or cancel the direction compared with the scroll position at the
 * down. Both touch hooks see the down, and mDragging makes sure it is reported once.
 */
package com.dalvinix.library.parallaxscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position and touch phases to
 * {@link ObservableScrollViewCallbacks}, so a screen can move a header or fade a toolbar.
 */
public class ObservableParallaxScrollView extends ScrollView {

    private ObservableScrollViewCallbacks mCallbacks;
    private boolean mDragging;
    private boolean mFirstScroll;
    private int mDownScrollY;

    public ObservableParallaxScrollView(Context context) {
        super(context);
    }

    public ObservableParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks != null) {
            // t is the new vertical scroll offset; clearing mFirstScroll after the report means
            // only one change per drag is flagged as first.
            mCallbacks.onScrollChanged(t, mFirstScroll, mDragging);
            mFirstScroll = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDragging = false;
            // Clearing mDragging first lets onDown run here; a later onTouchEvent for the same
            // down finds it set and returns. Catching the down here also covers touches a child
            // view consumes, which never reach onTouchEvent.
            onDown();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mCallbacks != null) {
                    int y = getScrollY();
                    // Example: down at scrollY 100, then lift at 250 gives UP, lift at 40 gives
                    // DOWN, lift at 100 gives STOP.
                    mCallbacks.onUpOrCancelMotionEvent(y > mDownScrollY ? ScrollState.UP
                            : y < mDownScrollY ? ScrollState.DOWN : ScrollState.STOP);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown() {
        // Both hooks can see the same down event; it is reported once.
        if (mDragging) return;
        mDragging = true;
        mFirstScroll = true;
        mDownScrollY = getScrollY();
        if (mCallbacks != null) mCallbacks.onDownMotionEvent();
    }
}
