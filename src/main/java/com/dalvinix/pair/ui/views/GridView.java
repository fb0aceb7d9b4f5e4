/*
 * A non-scrolling grid built from nested LinearLayouts: this vertical layout holds one horizontal
 * row per group of columns, and each row holds equal-width cell wrappers. setAdapter and
 * notifyDatasetChanged rebuild everything from the adapter, first stripping the current rows into
 * pools of rows and cells for reuse. The adapter also supplies the spacing and whether it appears
 * at the outer edges as well as between cells, and each cell keeps its position for the click
 * callbacks.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class GridView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {

	private OnItemClickListener mOnItemClickListener;

	private OnItemLongClickListener mOnItemLongClickListener;

	private List<RowView> mRecycleRowViews = new ArrayList<RowView>();
	private List<FrameView> mRecycleFrameViews = new ArrayList<FrameView>();

	private GridAdapter mGridAdapter;

	public GridView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Only children of type RowView are emptied into the pools; any other child is removed as is.
	 */
	private void recycleView() {
		while (getChildCount() > 0) {
			View rowView = getChildAt(0);
			if (rowView instanceof RowView) {
				while (((LinearLayout) rowView).getChildCount() > 0) {
					View frameView = ((LinearLayout) rowView).getChildAt(0);
					if (frameView instanceof FrameView) {
						mRecycleFrameViews.add((FrameView) frameView);
					}
					((LinearLayout) rowView).removeView(frameView);
				}
				mRecycleRowViews.add((RowView) rowView);
			}
			removeView(rowView);
		}
	}

	private void reload() {
		recycleView();
		int count = mGridAdapter.getCount();
		if (count > 0) {
			boolean outVSpace = mGridAdapter.outVerticalSpacing();
			boolean outHSpace = mGridAdapter.outHorizontalSpacing();
			int columnCount = mGridAdapter.getColumnCount();
			// Ceiling division: 7 items in 3 columns gives 2 + 1 = 3 rows.
			int rowCount = count / columnCount
					+ (count % columnCount > 0 ? 1 : 0);
			int vSpace = mGridAdapter.getVerticalSpacing();
			int hSpace = mGridAdapter.getHorizontalSpacing();

			for (int row = 0; row < rowCount; row++) {
				LinearLayout rowView;
				if (mRecycleRowViews.size() > 0) {
					rowView = mRecycleRowViews.remove(0);
				} else {
					rowView = new LinearLayout(getContext());
				}

				for (int colIdx = 0; colIdx < columnCount; colIdx++) {
					FrameView frameView;
					// New cells get this grid as their click and long-click listener; pooled cells
					// keep the ones set when they were made.
					if (mRecycleFrameViews.isEmpty()) {
						frameView = new FrameView(getContext());
						frameView.setOnClickListener(this);
						frameView.setOnLongClickListener(this);
					} else {
						frameView = mRecycleFrameViews.remove(0);
					}

					int position = row * columnCount + colIdx;

					// Slots past the last item are made INVISIBLE rather than GONE, so they still
					// take their share of the row and the last row's cells line up with the ones
					// above; with 7 items in 3 columns, positions 7 and 8 are hidden.
					if (position < count) {
						frameView.setContentView(mGridAdapter.getView(position,
								frameView.getContentView()));
						frameView.setVisibility(View.VISIBLE);
					} else {
						frameView.setVisibility(View.INVISIBLE);
					}
					// Zero width with weight 1 splits each row equally among its cells, whether
					// filled or not.
					LayoutParams layoutParams = new LayoutParams(0,
							LayoutParams.WRAP_CONTENT);
					layoutParams.weight = 1;
					// With outer spacing every cell has hSpace on its left and the last also on
					// its right, so three columns get four gaps; without it only the two gaps
					// between columns remain.
					if (outHSpace) {
						layoutParams.leftMargin = hSpace;
						if (colIdx == columnCount - 1) {
							layoutParams.rightMargin = hSpace;
						}
					} else {
						if (colIdx > 0) {
							layoutParams.leftMargin = hSpace;
						}
					}
					frameView.position = position;
					rowView.addView(frameView, layoutParams);
				}
				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				// The same rule for rows: outer spacing adds vSpace above every row and below the
				// last, otherwise it goes only between rows.
				if (outVSpace) {
					layoutParams.topMargin = vSpace;
					if (row == rowCount - 1) {
						layoutParams.bottomMargin = vSpace;
					}
				} else {
					if (row > 0) {
						layoutParams.topMargin = vSpace;
					}
				}
				addView(rowView, layoutParams);
			}
		}
	}

	public void notifyDatasetChanged() {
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
			// The long-click listener's result decides whether the press is consumed; without a
			// listener it is not.
			return mOnItemLongClickListener.onItemLongClick(this, v, position);
		}
		return false;
	}

	public void setAdapter(GridAdapter gridAdapter) {
		mGridAdapter = gridAdapter;
		reload();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(
			OnItemLongClickListener onItemLongClickListener) {
		this.mOnItemLongClickListener = onItemLongClickListener;
	}

	private class RowView extends LinearLayout {
		public RowView(Context context) {
			super(context);
		}
	}

	private class FrameView extends LinearLayout {
		private int position;

		public FrameView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
		}

		public View getContentView() {
			return getChildAt(0);
		}

		public void removeContentView() {
			removeAllViews();
		}

		/**
		 * Replaces any previous content and stretches the new view to the cell width.
		 */
		public void setContentView(View contentView) {
			removeAllViews();
			addView(contentView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public static abstract class GridAdapter {
		public abstract int getColumnCount();

		public abstract int getCount();

		public abstract Object getItem(int position);

		public abstract long getItemId(int position);

		public abstract View getView(int position, View contentView);

		public abstract int getVerticalSpacing();

		public abstract int getHorizontalSpacing();

		public abstract boolean outHorizontalSpacing();

		public abstract boolean outVerticalSpacing();
	}

	public interface OnItemClickListener {
		public void onItemClick(GridView gridView, View frameView, int position);
	}

	public interface OnItemLongClickListener {
		public boolean onItemLongClick(GridView gridView, View frameView,
				int position);
	}

}
