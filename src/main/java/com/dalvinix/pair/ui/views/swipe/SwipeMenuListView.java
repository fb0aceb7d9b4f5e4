/*
 * Wraps the caller's adapter so each row becomes a MenuRow holding the item view and a freshly
 * built button strip laid out just past its right edge. dispatchTouchEvent runs a per-gesture
 * state machine: on down it picks the row under the finger or closes an open menu, on move it
 * chooses between list scroll and row swipe once the slop is crossed, and on up it snaps the
 * swiped row open or shut. mOpenRow links one gesture to the next, so a later touch outside that
 * menu only closes it.
 */
package com.dalvinix.pair.ui.views.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left under a horizontal swipe to reveal the buttons that the
 * {@link SwipeMenuCreator} puts in each row's {@link SwipeMenu}. Only one row stays open; a touch
 * anywhere else closes it. Menu positions are adapter positions (list headers not counted).
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returning false closes the menu, true leaves it open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Positions passed here are the mPosition the MenuRow was last bound to.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * Gesture states: NONE until the slop is crossed, SWIPE moves a row, SCROLL leaves the gesture
     * to the list, IGNORE swallows the rest of a gesture that only closed a menu.
     */
    private static final int NONE = 0, SWIPE = 1, SCROLL = 2, IGNORE = 3;

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mMenuItemClickListener;
    private OnSwipeListener mSwipeListener;
    private int mTouchState;
    private float mDownX, mDownY;
    /**
     * Row offset at the down event, so dragging an already open row continues from where it
     * stands.
     */
    private int mDownOffset;
    /** Row under the current gesture, row last touched, row left open. */
    private MenuRow mSwipeRow, mPositionView, mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    /**
     * The row last touched, e.g. the one whose menu button was just pressed.
     */
    public View getPositionView() {
        return mPositionView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = NONE;
                // pointToPosition counts list headers as getFirstVisiblePosition does, so the
                // difference is a child index; a miss yields an out-of-range index, for which
                // getChildAt returns null, and header views fail the MenuRow check.
                View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                mSwipeRow = child instanceof MenuRow ? (MenuRow) child : null;
                // The open menu covers the last mOffset pixels of its row, e.g. width 1080 and
                // offset 300 put it at x 780 to 1080; a touch at x 500 or on another row closes it
                // and returns before the list sees the down, so no scroll or click follows.
                if (mOpenRow != null && mOpenRow.mOffset > 0
                        && (mSwipeRow != mOpenRow || mDownX < mOpenRow.getWidth() - mOpenRow.mOffset)) {
                    // A touch anywhere but on the open menu only closes it.
                    mOpenRow.smoothTo(0);
                    mOpenRow = null;
                    mTouchState = IGNORE;
                    return true;
                }
                if (mSwipeRow != null) {
                    mPositionView = mSwipeRow;
                    mDownOffset = mSwipeRow.mOffset;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == IGNORE) return true;
                float dx = ev.getX() - mDownX;
                if (mTouchState == NONE) {
                    // Vertical movement is tested first, so a diagonal drag past the slop on both
                    // axes scrolls the list.
                    if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                        mTouchState = SCROLL;
                    } else if (Math.abs(dx) > mTouchSlop && mSwipeRow != null && mSwipeRow.menuWidth() > 0) {
                        // A swipe needs a row with a non-empty menu; the parent is then told not
                        // to intercept, so an enclosing view does not take the drag.
                        mTouchState = SWIPE;
                        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                        // The list and the row drop their pressed state.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        if (mSwipeListener != null) mSwipeListener.onSwipeStart(mSwipeRow.mPosition);
                    }
                }
                if (mTouchState == SWIPE) {
                    // Dragging left makes dx negative and opens the menu: from offset 0, dx -120
                    // gives 120, and setOffset clamps to 0..menuWidth. Returning true keeps the
                    // list from scrolling or pressing.
                    mSwipeRow.setOffset(mDownOffset - (int) dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == IGNORE) return true;
                if (mTouchState == SWIPE) {
                    // Snaps to the nearer end: with a 300 px menu an offset of 160 opens fully and
                    // 140 closes.
                    boolean open = mSwipeRow.mOffset > mSwipeRow.menuWidth() / 2;
                    mSwipeRow.smoothTo(open ? mSwipeRow.menuWidth() : 0);
                    mOpenRow = open ? mSwipeRow : null;
                    if (mSwipeListener != null) mSwipeListener.onSwipeEnd(mSwipeRow.mPosition);
                    // The up is not passed on, so a swipe never ends in a list item click.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A list row: the adapter's view with the menu laid out just past its right edge.
     */
    class MenuRow extends ViewGroup {
        final View mContent;
        final LinearLayout mMenuView;
        /**
         * How far content and menu are shifted left, from 0 to menuWidth; mPosition is the adapter
         * position of the last bind.
         */
        int mOffset;
        int mPosition;
        private SwipeMenu mMenu;
        private ValueAnimator mAnimator;

        MenuRow(Context context, View content) {
            super(context);
            mContent = content;
            mMenuView = new LinearLayout(context);
            addView(content);
            addView(mMenuView);
        }

        void bind(int position, SwipeMenu menu) {
            mPosition = position;
            mMenu = menu;
            // Buttons are rebuilt on every bind because a recycled row may get a different menu.
            mMenuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                mMenuView.addView(createItemView(menu.getMenuItems().get(i), i));
            }
            // Cancelling the animation and resetting the offset makes a recycled row start closed.
            if (mAnimator != null) mAnimator.cancel();
            setOffset(0);
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            LinearLayout view = new LinearLayout(getContext());
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundDrawable(item.background);
            // Each button is exactly its item's width and the row's height.
            view.setLayoutParams(new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            if (item.icon != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.icon);
                view.addView(icon);
            }
            if (!TextUtils.isEmpty(item.title)) {
                TextView title = new TextView(getContext());
                title.setText(item.title);
                title.setTextColor(Color.WHITE);
                title.setGravity(Gravity.CENTER);
                view.addView(title);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mPosition and mMenu are read at click time, so a recycled row reports its
                    // current binding; with no listener, or when it returns false, the menu
                    // closes.
                    if (mMenuItemClickListener == null
                            || !mMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
                        smoothTo(0);
                    }
                }
            });
            return view;
        }

        /**
         * Sum of the button widths; 0 for an empty menu, which blocks swiping on that row.
         */
        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : mMenu.getMenuItems()) width += item.width;
            return width;
        }

        void setOffset(int offset) {
            mOffset = Math.max(0, Math.min(offset, menuWidth()));
            // Content and menu shift together; since the menu is laid out at x = row width, a
            // shift of mOffset brings its first mOffset pixels into view.
            mContent.setTranslationX(-mOffset);
            mMenuView.setTranslationX(-mOffset);
        }

        void smoothTo(int offset) {
            // A running animation is cancelled so two animators never set the offset at once; the
            // new one runs from the current offset for 200 ms.
            if (mAnimator != null) mAnimator.cancel();
            mAnimator = ValueAnimator.ofInt(mOffset, offset).setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = mContent.getLayoutParams();
            // Content gets the full row width; its height is exact when its layout params fix one,
            // otherwise unspecified so it takes its natural height.
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Row height follows the content within the list's height spec, and the menu is
            // measured to that height.
            int height = resolveSize(mContent.getMeasuredHeight(), heightMeasureSpec);
            mMenuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            mContent.layout(0, 0, width, mContent.getMeasuredHeight());
            // The menu sits outside the row's bounds and is only seen through the translation.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), b - t);
        }
    }

    /**
     * Wraps each row of the caller's adapter in a {@link MenuRow} with a freshly created menu.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The old row is reused only when the caller's adapter hands back the same content
            // view; otherwise a new MenuRow wraps the new view.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
            if (row == null || row.mContent != content) {
                // Content still attached to another row is detached first, as a view cannot have
                // two parents.
                if (content.getParent() instanceof ViewGroup) ((ViewGroup) content.getParent()).removeView(content);
                row = new MenuRow(getContext(), content);
            }
            // Each bind builds a new menu, so the creator runs for every row shown and is not told
            // which position it fills.
            SwipeMenu menu = new SwipeMenu();
            if (mMenuCreator != null) mMenuCreator.create(menu);
            row.bind(position, menu);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
