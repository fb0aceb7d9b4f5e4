package com.dalvinix.pair.ui.views;

import android.support.v4.view.ViewPager;

/**
 * 指示器接口。
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * 通知页面数据发生变化。
     */
    public void notifyDataSetChanged();

    /**
     * 绑定ViewPager。
     *
     * @param view
     */
    public void setViewPager(ViewPager view);

    /**
     * 绑定ViewPager并设置页面。
     *
     * @param view
     * @param initialPosition 初始页面位置。
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * 设置页面。
     *
     * @param item
     */
    public void setCurrentItem(int item);

    /**
     * 设置页面改变监听器。
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
