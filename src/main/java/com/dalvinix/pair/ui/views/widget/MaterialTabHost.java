package com.dalvinix.pair.ui.views.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dalvinix.pair.ui.views.tab.TabLayout;

/**
 * Text tabs for a ViewPager: set it as the pager's page change listener so it follows swipes,
 * and move the pager from its tab change listener.
 */
public class MaterialTabHost extends TabLayout implements ViewPager.OnPageChangeListener {

    /**
     * FullScreenWidth: the tabs share the whole width equally.
     */
    public enum Type {
        FullScreenWidth
    }

    public interface OnTabChangeListener {
        void onTabSelected(int position);
    }

    public MaterialTabHost(Context context) {
        super(context);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * FullScreenWidth is the only layout, and the one TabLayout always uses.
     */
    public void setType(Type type) {
    }

    public void addTab(CharSequence title) {
        addTab(0, String.valueOf(title));
    }

    public void setOnTabChangeListener(final OnTabChangeListener listener) {
        setOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout tabLayout, View v, int idx) {
                listener.onTabSelected(idx);
            }
        });
    }
}
