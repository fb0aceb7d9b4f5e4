package com.dalvinix.pair.ui.views.pullrefresh;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that only reacts to vertical drags: once a gesture moves more sideways than
 * down, it is left to the children for the rest of the gesture.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mDeclined;
    /** Gestures that start on this view are declined as soon as they move sideways. */
    private View mHorizontalView;
    private boolean mInHorizontalView;

    public VerticalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setInterceptHorizontalView(View view) {
        mHorizontalView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDeclined = false;
                mInHorizontalView = isInHorizontalView(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // On the registered view any sideways move past the slop gives the gesture away.
                if (dx > mTouchSlop && (mInHorizontalView || dx > Math.abs(ev.getY() - mDownY))) {
                    mDeclined = true;
                }
                break;
        }
        return !mDeclined && super.onInterceptTouchEvent(ev);
    }

    private boolean isInHorizontalView(MotionEvent ev) {
        if (mHorizontalView == null || !mHorizontalView.isShown()) return false;
        Rect rect = new Rect();
        mHorizontalView.getGlobalVisibleRect(rect);
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}
