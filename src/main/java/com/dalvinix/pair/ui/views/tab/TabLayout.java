/*
 * Lays out tabs as equal-weight TextViews in a horizontal row and draws an accent-colored
 * underline beneath them. Taps go through onClick, which moves the selection with select() and
 * passes the tap to the listeners; a tap on the already selected tab, and a second quick tap on
 * the same tab, get their own callbacks. The pager callbacks update mScrollPosition, mScrollOffset
 * and mSelected, and onDraw reads those fields to place the underline. The tap path and the pager
 * path both write mSelected, so either one can change the highlighted tab.
 */
package com.dalvinix.pair.ui.views.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of equal-width tabs with an underline that follows the page scroll of a bound
 * {@link TabViewPager}. Tapping a tab selects it; tapping the selected tab or tapping a tab twice
 * quickly is reported separately.
 */
public class TabLayout extends LinearLayout implements View.OnClickListener {

    public interface OnTabSelectedListener {
        void onTabSelected(TabLayout tabLayout, View v, int idx);
    }

    public interface OnTabDoubleClickListener {
        void onTabDoubleClick(TabLayout tabLayout, View tabView, int position);
    }

    public interface OnSelectedTabClickListener {
        void onSelectedTabClick(TabLayout tabLayout, View view, int position);
    }

    /**
     * Milliseconds; compared against SystemClock.uptimeMillis() differences in onClick.
     */
    private static final int DOUBLE_CLICK_TIME = 300;

    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private final ColorStateList mTextColors;
    /**
     * Starts at 0, so the first tab added is shown selected before any tap or page event.
     */
    private int mSelected;
    private int mScrollPosition;
    private float mScrollOffset;
    /**
     * -1 matches no child index, so the very first tap can never count as a double click.
     */
    private int mLastClickIndex = -1;
    private long mLastClickTime;

    private OnTabSelectedListener mTabSelectedListener;
    private OnTabDoubleClickListener mTabDoubleClickListener;
    private OnSelectedTabClickListener mSelectedTabClickListener;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // Reads the theme's colorAccent for both the underline and the selected text color,
        // falling back to a fixed color when the theme has none.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent = a.getColor(0, Color.parseColor("#4052A0"));
        a.recycle();
        mIndicatorPaint.setColor(accent);
        // A 2dp strip in pixels; for example, density 3.0 gives 6 px.
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        mTextColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{accent, Color.parseColor("#999999")});
    }

    /**
     * Adds a tab at the end; icon is a drawable id shown left of the title, 0 for none.
     */
    public void addTab(int icon, String title) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(mTextColors);
        tab.setOnClickListener(this);
        // Zero width with weight 1 makes every tab take an equal share of the row.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        updateTab(getChildCount() - 1, icon, title);
        tab.setSelected(getChildCount() - 1 == mSelected);
    }

    public void updateTab(int index, int icon, String title) {
        // An out-of-range index gives a null child, so the update is silently skipped.
        TextView tab = (TextView) getChildAt(index);
        if (tab != null) {
            tab.setText(title);
            tab.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mTabSelectedListener = listener;
    }

    public void setOnTabDoubleClickListener(OnTabDoubleClickListener listener) {
        mTabDoubleClickListener = listener;
    }

    public void setOnSelectedTabClickListener(OnSelectedTabClickListener listener) {
        mSelectedTabClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        int idx = indexOfChild(v);
        long now = SystemClock.uptimeMillis();
        // Example: taps on tab 2 at 1000 ms and 1200 ms differ by 200 < 300, so the second tap is
        // a double click.
        boolean doubleClick = idx == mLastClickIndex && now - mLastClickTime < DOUBLE_CLICK_TIME;
        mLastClickIndex = idx;
        // Resetting the time to 0 after a double click means a third quick tap (say at 1350 ms) is
        // not reported as another double click.
        mLastClickTime = doubleClick ? 0 : now;
        // A double tap on an unselected tab selects it on the first tap, and the second tap then
        // fires both the selected-tab click and the double click.
        if (idx != mSelected) {
            select(idx);
            if (mTabSelectedListener != null) mTabSelectedListener.onTabSelected(this, v, idx);
        } else if (mSelectedTabClickListener != null) {
            mSelectedTabClickListener.onSelectedTabClick(this, v, idx);
        }
        if (doubleClick && mTabDoubleClickListener != null) {
            mTabDoubleClickListener.onTabDoubleClick(this, v, idx);
        }
    }

    /**
     * Does not notify any listener; callers decide whether to report the change.
     */
    private void select(int idx) {
        mSelected = idx;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == idx);
        }
        invalidate();
    }

    /**
     * Same signature as ViewPager.OnPageChangeListener, so a subclass implementing that interface
     * gets these as its callbacks.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        // Updates the highlight without calling mTabSelectedListener, so a pager moved by a tab
        // listener does not report the tap a second time.
        if (position != mSelected) select(position);
    }

    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Snaps the underline back under the selected tab once the pager settles.
            onPageScrolled(mSelected, 0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(mScrollPosition);
        if (tab == null) return;
        float left = tab.getLeft(), right = tab.getRight();
        View next = getChildAt(mScrollPosition + 1);
        // Example: tab 0 spans 0-360 and tab 1 spans 360-720; an offset of 0.25 moves the
        // underline to 90-450.
        if (next != null && mScrollOffset > 0) {
            left += (next.getLeft() - left) * mScrollOffset;
            right += (next.getRight() - right) * mScrollOffset;
        }
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
