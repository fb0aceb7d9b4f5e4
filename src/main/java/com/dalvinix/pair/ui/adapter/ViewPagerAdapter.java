/*
 * Pages a fixed list of prebuilt views through a ViewPager. Each page object is the view itself:
 * it is added to the container when instantiated and removed when destroyed, so isViewFromObject
 * can be a plain identity check.
 */
package com.dalvinix.pair.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	public ViewPagerAdapter(List<View> views) {
		// The caller's list is kept by reference, and getCount reads its current size.
		this.mViews = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Defers to the PagerAdapter default, so existing pages keep their positions when the list
		// changes.
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}
}
