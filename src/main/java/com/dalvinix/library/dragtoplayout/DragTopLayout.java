package com.dalvinix.library.dragtoplayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Two children: a top view and a content view below it. Dragging the content up slides it over
 * the top view until only the collapse offset (the action bar height) stays above it; dragging it
 * down at the top of its scrolling content opens the top view again.
 */
public class DragTopLayout extends FrameLayout {

    /**
     * Receives the panel position while it moves.
     */
    public static class SimplePanelListener {
        /**
         * @param ratio 1 when the top view is fully shown, 0 when collapsed
         */
        public void onSliding(float ratio) {
        }

        /**
         * @param alpha     how far the panel is collapsed, 0 open to 1 collapsed
         * @param drag      height of the top view, the content's top when fully open
         * @param centerY   the content's current top
         * @param finalSize the content's top when collapsed (the collapse offset)
         */
        public void onSlidingProperty(float alpha, float drag, float centerY, float finalSize) {
        }
    }

    private final ViewDragHelper mDragHelper;
    private final int mCollapseOffset;
    private SimplePanelListener mListener;
    private View mTopView, mContentView;
    private int mTopHeight;
    private int mContentTop = -1;
    private float mDownY;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        mCollapseOffset = a.getDimensionPixelSize(0, 0);
        a.recycle();
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public DragTopLayout listener(SimplePanelListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() >= 2) {
            mTopView = getChildAt(0);
            mContentView = getChildAt(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mContentView != null) {
            // The content always fits below the collapse offset, so nothing is cut off once collapsed.
            mContentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - mCollapseOffset), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mContentView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        mTopHeight = mTopView.getMeasuredHeight();
        mTopView.layout(0, 0, right - left, mTopHeight);
        if (mContentTop < 0) mContentTop = mTopHeight;
        mContentTop = Math.max(mCollapseOffset, Math.min(mContentTop, mTopHeight));
        mContentView.layout(0, mContentTop, right - left, mContentTop + mContentView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mContentView == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                boolean wanted = dy < 0 ? mContentTop > mCollapseOffset
                        : dy > 0 && mContentTop < mTopHeight && !canScrollUp(mContentView, ev.getX(), ev.getY());
                if (!wanted) return false;
                break;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mContentView == null) return super.onTouchEvent(event);
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Whether the view under the point, or one inside it, can still scroll its content down.
     */
    private boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The point in the view's own coordinates, where its children's bounds are given.
            float px = x - view.getLeft() + view.getScrollX(), py = y - view.getTop() + view.getScrollY();
            Rect rect = new Rect();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                child.getHitRect(rect);
                if (child.getVisibility() == VISIBLE && rect.contains((int) px, (int) py)) {
                    return canScrollUp(child, px, py);
                }
            }
        }
        return false;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mContentView;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return mTopHeight - mCollapseOffset;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(mCollapseOffset, Math.min(top, mTopHeight));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mContentTop = top;
            if (mListener != null && mTopHeight > mCollapseOffset) {
                float ratio = (float) (top - mCollapseOffset) / (mTopHeight - mCollapseOffset);
                mListener.onSliding(ratio);
                mListener.onSlidingProperty(1 - ratio, mTopHeight, top, mCollapseOffset);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean open = yvel > 0 || (yvel == 0 && mContentTop > (mTopHeight + mCollapseOffset) / 2);
            mDragHelper.settleCapturedViewAt(0, open ? mTopHeight : mCollapseOffset);
            invalidate();
        }
    }
}
