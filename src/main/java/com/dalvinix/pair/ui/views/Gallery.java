/*
 * A horizontal scrolling strip that builds one cell per adapter item inside a single horizontal
 * LinearLayout. Setting an adapter or calling notifyDataSetChanged rebuilds every cell, reusing
 * wrapper views pooled from the previous build and handing each wrapper's old content view to the
 * adapter for reuse. Each wrapper remembers its position so the click and long-click callbacks can
 * report it.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class Gallery extends HorizontalScrollView implements
		View.OnClickListener, View.OnLongClickListener {

	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;

	private GalleryAdapter mGalleryAdapter;
	private LinearLayout mContentLayout;

	/**
	 * Pool of wrappers removed on the last rebuild, taken from the front when cells are built
	 * again.
	 */
	private List<FrameView> mRecycleFrameViews = new ArrayList<FrameView>();

	public Gallery(Context context) {
		super(context);
		init();
	}

	public Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Gallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mContentLayout = new LinearLayout(getContext());
		mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContentLayout);
	}

	/**
	 * Always removes the first child until none remain; only FrameView children go into the pool.
	 */
	private void recycleView() {
		while (mContentLayout.getChildCount() > 0) {
			View frameView = mContentLayout.getChildAt(0);
			if (frameView instanceof FrameView) {
				mRecycleFrameViews.add((FrameView) frameView);
			}
			mContentLayout.removeView(frameView);
		}
	}

	private void reload() {
		recycleView();
		if (mGalleryAdapter != null) {
			int count = mGalleryAdapter.getCount();
			if (count > 0) {
				final int leftSpacing = mGalleryAdapter.getLeftSpacing();
				final int rightSpacing = mGalleryAdapter.getRightSpacing();
				final int centerSpacing = mGalleryAdapter.getCenterSpacing();
				for (int i = 0; i < count; i++) {
					FrameView frameView;
					// Listeners are set only on new wrappers; pooled ones keep theirs, since this
					// Gallery is registered on each of them.
					if (mRecycleFrameViews.isEmpty()) {
						frameView = new FrameView(getContext());
						frameView.setOnClickListener(this);
						frameView.setOnLongClickListener(this);
					} else {
						frameView = mRecycleFrameViews.remove(0);
					}
					// On a new wrapper getContentView returns null because it has no child yet, so
					// the adapter must build a view in that case.
					frameView.setContentView(mGalleryAdapter.getView(i,
							frameView.getContentView()));
					// Zero width with weight 1 shares any extra row width equally among cells.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.weight = 1;
					// With three items the first gets the left spacing, the other two the center
					// spacing, and the last also the right spacing; a single item gets both left
					// and right.
					if (i == 0) {
						layoutParams.leftMargin = leftSpacing;
					} else {
						layoutParams.leftMargin = centerSpacing;
					}
					if (i == count - 1) {
						layoutParams.rightMargin = rightSpacing;
					}
					// Stored so onClick can report which item was tapped without searching the
					// layout.
					frameView.position = i;
					mContentLayout.addView(frameView, layoutParams);
				}
			}
		}
	}

	public void notifyDataSetChanged() {
		reload();
	}

	@Override
	public void onClick(View v) {
		if (v instanceof FrameView && mOnItemClickListener != null) {
			FrameView frameView = (FrameView) v;
			int position = frameView.position;
			mOnItemClickListener.onItemClick(this, v, position);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v instanceof FrameView && mOnItemLongClickListener != null) {
			FrameView frameView = (FrameView) v;
			int position = frameView.position;
			// The listener's return value decides whether the long press is consumed; with no
			// listener it is not.
			return mOnItemLongClickListener.onItemLongClick(this, v, position);
		}
		return false;
	}
	
	public void setAdapter(GalleryAdapter galleryAdapter) {
		mGalleryAdapter = galleryAdapter;
		reload();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		mOnItemLongClickListener = onItemLongClickListener;
	}
	
	private class FrameView extends LinearLayout {
		private int position;

		public FrameView(Context context) {
			super(context);
		}

		public View getContentView() {
			return getChildAt(0);
		}

		public void removeContentView() {
			removeAllViews();
		}

		public void setContentView(View contentView) {
			removeAllViews();
			addView(contentView);
		}
	}

	public static abstract class GalleryAdapter {
		public abstract int getCount();

		public abstract Object getItem(int position);

		public abstract long getItemId(int position);

		public abstract View getView(int position, View contentView);

		public abstract int getLeftSpacing();

		public abstract int getRightSpacing();

		public abstract int getCenterSpacing();
	}
	
	public interface OnItemClickListener {
		public void onItemClick(Gallery gallery, View frameView, int position);
	}
	
	public interface OnItemLongClickListener {
		public boolean onItemLongClick(Gallery gallery, View frameView, int position);
	}
	
}
