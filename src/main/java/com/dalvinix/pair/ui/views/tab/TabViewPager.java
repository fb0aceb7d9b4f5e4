/*
 * Keeps a ViewPager and a TabLayout in step in both directions. Selecting a tab moves the pager to
 * the matching page. A proxy listener, registered with the base pager at construction, passes each
 * page scroll, scroll-state and selection event first to the bound tab layout and then to the
 * caller's listener.
 */
package com.dalvinix.pair.ui.views.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class TabViewPager extends ViewPager implements TabLayout.OnTabSelectedListener {

    private TabLayout mTabLayout;

    private ViewPager.OnPageChangeListener mPageChangeListener;

    public TabViewPager(Context context) {
        super(context);
        // Calls the base method directly because the override below only stores the caller's
        // listener. The proxy is already non-null here because field initializers run right after
        // super() returns.
        super.setOnPageChangeListener(mProxyPageChangeListener);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(mProxyPageChangeListener);
    }

    public void bindTabLayout(TabLayout tabLayout) {
        // Rebinding the same layout does nothing; binding null stops events reaching any layout.
        if(mTabLayout != tabLayout) {
            mTabLayout = tabLayout;
            if(mTabLayout != null) {
                mTabLayout.setOnTabSelectedListener(this);
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout tabLayout, View v, int idx) {
        // Tab indices at or beyond the adapter's page count are ignored.
        if(getAdapter() != null && getAdapter().getCount() > idx) {
            setCurrentItem(idx);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Keeps the proxy registered with the base pager and makes this listener its second
        // target, so the tab layout still gets every event.
        mPageChangeListener = listener;
    }

    /**
     * For each event, the tab layout is told first and the caller's listener second.
     */
    private ViewPager.OnPageChangeListener mProxyPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (mTabLayout != null) {
                mTabLayout.onPageScrollStateChanged(state);
            }

            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mTabLayout != null) {
                mTabLayout.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mTabLayout != null) {
                mTabLayout.onPageSelected(position);
            }

            if (mPageChangeListener != null) {
                mPageChangeListener.onPageSelected(position);
            }
        }
    };
}
