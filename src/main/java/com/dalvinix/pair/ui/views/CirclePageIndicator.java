/*
 * Draws one dot per ViewPager page and registers itself as the pager's page-change listener. It
 * stores the page and scroll offset the pager reports and redraws from them. The dot count is read
 * from the pager's adapter on each measure and draw. Each event is passed on to an optional outer
 * listener. setViewPager must come before setCurrentItem.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager; the filled dot slides along with the page scroll.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;
    private boolean mCentered;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3dp radius; onDraw and onMeasure space dot centers 4 radii apart, leaving a gap of one
        // diameter between dots.
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPagePaint.setColor(0x88FFFFFF);
        mFillPaint.setColor(0xFFFFFFFF);
    }

    public void setCentered(boolean centered) {
        mCentered = centered;
        invalidate();
    }

    /**
     * Returns 0 before setViewPager or while the pager has no adapter, so onDraw draws nothing and
     * onMeasure sizes for a single dot.
     */
    private int getCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) return;
        float step = mRadius * 4;
        float left = getPaddingLeft() + mRadius;
        if (mCentered) {
            // Centering ignores left padding. With width 100, radius 3 and 3 pages, step is 12, so
            // left = (100 - 24) / 2 = 38 and the middle dot sits at 50.
            left = (getWidth() - step * (count - 1)) / 2f;
        }
        float cy = getPaddingTop() + mRadius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + step * i, cy, mRadius, mPagePaint);
        }
        // The filled dot moves smoothly with the scroll: on page 1 with offset 0.5 it is drawn at
        // left + step * 1.5, halfway between dots 1 and 2.
        canvas.drawCircle(left + step * (mCurrentPage + mPageOffset), cy, mRadius, mFillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Padding plus one diameter plus one step for each further dot, plus 1 to cover the
        // float-to-int cut. With radius 3, 4 pages and no padding: 6 + 36 = 42, so 43.
        int width = (int) (getPaddingLeft() + getPaddingRight() + mRadius * 2 + mRadius * 4 * Math.max(0, count - 1)) + 1;
        int height = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 2) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Detaches from the previous pager, so its scrolling no longer moves these dots.
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(this);
        mViewPager = view;
        // view must not be null; it is dereferenced here.
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a pager from setViewPager first; mViewPager is dereferenced with no check.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While scrolling, position is the page on the left and positionOffset runs from 0 to 1
        // toward the next page.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Mid-scroll, onPageScrolled already moves the dot; taking the selected page now would
        // push the fill dot ahead of the scroll.
        if (mPageOffset == 0) {
            mCurrentPage = position;
            invalidate();
        }
        if (mListener != null) mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }
}
