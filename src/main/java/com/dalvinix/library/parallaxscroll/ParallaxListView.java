package com.dalvinix.library.parallaxscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with an optional parallax header: while the header is scrolled off, it is pushed down
 * so it moves at about half the list's speed.
 */
public class ParallaxListView extends ListView {

    private static final float PARALLAX_FACTOR = 1.9f;

    private View mParallaxedView;
    private OnScrollListener mScrollListener;

    private final OnScrollListener mParallaxScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mScrollListener != null) mScrollListener.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mParallaxedView != null) {
                View first = getChildAt(0);
                mParallaxedView.setTranslationY(firstVisibleItem == 0 && first == mParallaxedView
                        ? -first.getTop() / PARALLAX_FACTOR : 0);
            }
            if (mScrollListener != null) {
                mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    public ParallaxListView(Context context) {
        this(context, null);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(mParallaxScrollListener);
    }

    public void addParallaxedHeaderView(View view) {
        addHeaderView(view);
        mParallaxedView = view;
    }

    /**
     * The listener still gets every scroll event; the parallax runs before it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }
}
