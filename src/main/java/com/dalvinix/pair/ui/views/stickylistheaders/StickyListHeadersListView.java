/*
 * Lays one extra header view over a PullListView inside a FrameLayout. WrapperAdapter puts each
 * caller item in a WrapperView and adds the group header above the first item of each run of equal
 * header ids. On every scroll updateStickyHeader takes the adapter position at the top, reuses or
 * asks for that group's header, shows it over the list and slides it up as the next group's header
 * arrives. A data-set observer on the caller's adapter marks the pinned header stale so it is
 * rebuilt on the next scroll.
 */
package com.dalvinix.pair.ui.views.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.dalvinix.pair.ui.views.PullListView;

/**
 * A {@link PullListView} whose items are grouped under headers; the header of the group at the
 * top stays pinned over the list until the next group's header pushes it away.
 */
public class StickyListHeadersListView extends FrameLayout {

    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
                           boolean currentlySticky);
    }

    private final PullListView mList;
    private StickyListHeadersAdapter mAdapter;
    private OnHeaderClickListener mHeaderClickListener;
    private View mStickyHeader;
    /**
     * Adapter position and header id the pinned header currently stands for; its click listener
     * reads them when tapped.
     */
    private int mStickyPosition = -1;
    private long mStickyHeaderId;
    /**
     * Cleared by setAdapter and by any data change, so the next scroll asks the adapter for the
     * pinned header again even if the id is unchanged.
     */
    private boolean mStickyValid;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mStickyValid = false;
        }

        @Override
        public void onInvalidated() {
            mStickyValid = false;
        }
    };

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new PullListView(context);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts the list's own header views, so they are subtracted to
                // get an adapter position; while those headers are on screen the result is
                // negative and the pinned header hides.
                updateStickyHeader(firstVisibleItem - mList.getHeaderViewsCount());
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        // The old adapter is unregistered first so its changes no longer mark the pinned header
        // stale.
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mDataSetObserver);
        mAdapter = adapter;
        mStickyValid = false;
        if (adapter != null) adapter.registerDataSetObserver(mDataSetObserver);
        // WrapperAdapter forwards observer registration to the caller's adapter, so the inner list
        // follows the same data changes.
        mList.setAdapter(adapter == null ? null : new WrapperAdapter(adapter));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mHeaderClickListener = listener;
    }

    public void setMode(PullListView.Mode mode) {
        mList.setMode(mode);
    }

    public void addFootDivideView(int height) {
        mList.addFootDivideView(height);
    }

    public void onOperateComplete(boolean moreData) {
        mList.onOperateComplete(moreData);
    }

    public void setOnBottomClickListener(PullListView.OnBottomClickListener listener) {
        mList.setOnBottomClickListener(listener);
    }

    /** Lets a surrounding SwipeRefreshLayout see whether the list is at its top. */
    @Override
    public boolean canScrollVertically(int direction) {
        // The FrameLayout itself never scrolls, so the answer comes from the inner list.
        return mList.canScrollVertically(direction);
    }

    private void updateStickyHeader(int position) {
        View first = mList.getChildAt(0);
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()
                || (first instanceof WrapperView && ((WrapperView) first).hasHeader() && first.getTop() >= 0)) {
            // The group's own header is fully in place (or there is none to pin).
            if (mStickyHeader != null) mStickyHeader.setVisibility(GONE);
            return;
        }
        long headerId = mAdapter.getHeaderId(position);
        if (!mStickyValid || mStickyHeader == null || headerId != mStickyHeaderId) {
            // The current pinned view is offered as convertView; if the adapter returns a
            // different view, the old one is removed and the new one is added last, so the
            // FrameLayout draws it above the list.
            View header = mAdapter.getHeaderView(position, mStickyHeader, this);
            if (header != mStickyHeader) {
                if (mStickyHeader != null) removeView(mStickyHeader);
                mStickyHeader = header;
                addView(header);
                header.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHeaderClickListener != null) {
                            // The fields are read at click time, so the listener reports whichever
                            // group is pinned then, with currentlySticky true.
                            mHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v,
                                    mStickyPosition, mStickyHeaderId, true);
                        }
                    }
                });
            }
            mStickyHeaderId = headerId;
            mStickyValid = true;
        }
        mStickyPosition = position;
        mStickyHeader.setVisibility(VISIBLE);
        // The next group's header pushes the pinned one up as it reaches it.
        int offset = 0;
        // Starts at child 1 because child 0 is the top row of the pinned group; the first lower
        // row with a visible header sets the shift, e.g. pinned height 40 and next header top 30
        // give -10, a top of 60 gives 0.
        for (int i = 1; i < mList.getChildCount(); i++) {
            View child = mList.getChildAt(i);
            if (child instanceof WrapperView && ((WrapperView) child).hasHeader()) {
                offset = Math.min(0, child.getTop() - mStickyHeader.getHeight());
                break;
            }
        }
        mStickyHeader.setTranslationY(offset);
    }

    /**
     * A list row: the item, with its group's header above it when it is the group's first item.
     */
    private class WrapperView extends LinearLayout {
        /**
         * The caller's item and header views this row holds; mHeader stays attached but hidden
         * when the row has no header, so it can be offered back to getHeaderView for reuse.
         */
        View mHeader, mItem;

        WrapperView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        boolean hasHeader() {
            return mHeader != null && mHeader.getVisibility() == VISIBLE;
        }

        void update(View item, View header, final int position, final long headerId) {
            if (item != mItem) {
                if (mItem != null) removeView(mItem);
                // A view can have only one parent, so an item or header still held elsewhere is
                // taken out before being added here.
                detach(item);
                addView(item);
                mItem = item;
            }
            if (header == null) {
                // Rows that are not first in their group hide the header instead of dropping it.
                if (mHeader != null) mHeader.setVisibility(GONE);
                return;
            }
            if (header != mHeader) {
                if (mHeader != null) removeView(mHeader);
                detach(header);
                // Index 0 keeps the header above the item in the vertical layout.
                addView(header, 0);
                mHeader = header;
            }
            header.setVisibility(VISIBLE);
            // The listener is replaced on each bind so it carries this row's current position and
            // header id, with currentlySticky false.
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHeaderClickListener != null) {
                        mHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v, position, headerId, false);
                    }
                }
            });
        }

        private void detach(View view) {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private class WrapperAdapter implements ListAdapter {
        private final StickyListHeadersAdapter mDelegate;

        WrapperAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView recycles rows by the caller's view type, so the previous item handed back
            // as convertView was created for the same type.
            WrapperView row = convertView instanceof WrapperView ? (WrapperView) convertView : new WrapperView(getContext());
            View item = mDelegate.getView(position, row.mItem, row);
            long headerId = mDelegate.getHeaderId(position);
            // A row carries a header when its id differs from the previous position's; e.g. ids 5,
            // 5, 7 give headers at positions 0 and 2.
            boolean first = position == 0 || headerId != mDelegate.getHeaderId(position - 1);
            View header = first ? mDelegate.getHeaderView(position, row.mHeader, row) : null;
            row.update(item, header, position, headerId);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDelegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDelegate.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mDelegate.isEmpty();
        }
    }
}
