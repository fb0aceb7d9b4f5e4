package com.dalvinix.library.dragtoplayout;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * PagerAdapter whose pages are plain views, one per position.
 */
public abstract class ViewArrayPagerAdapter extends PagerAdapter {

    public abstract View getItem(int position);
}
