/*
 * Adds an optional pull-to-refresh header and an optional click-to-load-more footer to a
 * ParallaxListView, with both driven by one shared State field. onTouchEvent resizes the header as
 * the finger moves, and the header's height crossing its threshold moves the state between
 * PULL_TO_REFRESH and READY_REFRESH. On release the header animates open, enters REFRESHING and
 * calls the pull-down listener. A footer click enters LOADING and calls the bottom listener. The
 * caller ends either operation with onOperateComplete, which returns the view to RESET, while a
 * DataSetObserver keeps the empty hint and footer in step with the adapter's count. setMode
 * creates the header and footer views, and the label and color setters touch those views only when
 * the current mode enables them.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.dalvinix.library.parallaxscroll.ParallaxListView;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;

public class PullListView extends ParallaxListView {
    private static final String TAG = PullListView.class.getSimpleName();

    /**
     * When false, onTouchEvent returns before calling super, so the list's own touch handling is
     * skipped as well as the header drag.
     */
    private boolean mDragEnable = true;
    private boolean mDisplayTime = true;

    private String mPullDownText;
    private String mReleaseText;
    private String mRefeshingText;
    private String mClickMoreText;
    private String mLoadingText;
    private String mNoMoreText;

    /**
     * Set the first time the state enters LOADING or REFRESHING and never cleared in this class.
     */
    private boolean mOperated;
    /**
     * Whether the current gesture may resize the header. It is set at gesture start and cleared
     * when the list leaves the top, on release, and when a refresh starts or completes.
     */
    private boolean mTopDragEnable;
    /**
     * Shared by setAdapter, onAttachedToWindow and onDetachedFromWindow so the observer is
     * registered at most once and unregistered only when it was registered.
     */
    private boolean mRegisterDataSetObserver;

    /**
     * NORMAL enables neither header nor footer, so both views stay null until setMode picks
     * another mode.
     */
    private Mode mMode = Mode.NORMAL;
    private State mState = State.RESET;
    private PullHeaderView mPullHeaderView;
    private ClickFooterView mClickFooterView;

    private Context mContext;

    /**
     * The header height comes from the total displacement since this point, not from per-move
     * deltas.
     */
    private float mDownY;
    private float mLastMoveY;// 用于判断拖动的方向
    private boolean mTouching;
    private boolean mMoreData;// 是否还有更多的数据未加载
    /**
     * The adapter count that isEmpty treats as empty; it defaults to 0.
     */
    private int mEmptyCount;// adapter被认为是空的的数量
    /**
     * Header height at gesture start, so a drag that begins on an already open header, for example
     * during a refresh, continues from that height.
     */
    private int mDownHeaderHeight;

    private View mHintView;
    private View mDivideView;

    private OnPullDownListener mPullDownListener;// 监听下拉刷新
    private OnBottomClickListener mBottomClickListener;// 监听点击底部更多

    private OnItemClickListener mItemClickListener;// 如果监听，需要进行相应处理
    private OnItemLongClickListener mItemLongClickListener;// 如果监听，需要进行相应处理
    private OnItemSelectedListener mItemSelectedListener;// 如果监听，需要进行相应处理

    public PullListView(Context context) {
        this(context, null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullListView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Acts only in RESET, so a trigger while refreshing or loading does nothing. With the header
     * enabled it goes to TURN_TO_REFRESH so the header animates open before REFRESHING; without a
     * header it enters REFRESHING directly, which calls the pull-down listener at once.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        public void run() {
            if (mState == State.RESET) {
                setState(mMode.isHeaderEnable() ? State.TURN_TO_REFRESH : State.REFRESHING);
                mTopDragEnable = false;
            }
        }
    };

    /**
     * Runs synchronously on the calling thread, with no delay and no posting.
     */
    public void autoStartRefresh() {
        mRefreshRunnable.run();
    }

    public void autoStartRefreshDelay(long delayMillis) {
        // Removing any pending run first means repeated calls leave only the latest delayed
        // refresh queued.
        removeCallbacks(mRefreshRunnable);
        postDelayed(mRefreshRunnable, delayMillis);
    }

    /**
     * A one-shot listener. On the first global layout it schedules an automatic refresh 800 ms
     * later, then removes itself so later layouts do not trigger another refresh.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            PullListView.this.postDelayed(new Runnable() {
                @Override public void run() {
                    PullListView.this.autoStartRefresh();
                }
            }, 800);
            // Before API 16 the removal method has the older name removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT < 16) {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };

    /**
     * Each adapter change notification recomputes the hint and footer visibility. Invalidation
     * adds nothing beyond the superclass.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            updateHintAndFooter();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    /**
     * Compares the real item count with mEmptyCount and reports empty when there is no adapter.
     * Once header or footer views exist, getAdapter returns a HeaderViewListAdapter whose count
     * includes them, so the wrapped adapter's count is used instead. Any exception while
     * unwrapping, such as a null wrapped adapter, counts as empty.
     */
    private boolean isEmpty() {
        ListAdapter adapter = getAdapter();
        boolean isEmpty = true;// 默认为空
        if (adapter != null) {
            if (adapter instanceof HeaderViewListAdapter) {
                try {
                    int count = ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter().getCount();
                    // An exact match is required, so with the default mEmptyCount of 0, only a
                    // count of zero is empty.
                    isEmpty = count == mEmptyCount;
                } catch (Exception e) {
                    isEmpty = true;
                }
            } else {
                int count = adapter.getCount();
                isEmpty = count == mEmptyCount;
            }
        }

        return isEmpty;
    }

    private boolean isHeaderInTop() {
        // True only in a header mode when the header row at position 0 is visible with its top at
        // the list's top edge, meaning the list is scrolled fully up.
        return mMode.isHeaderEnable() && getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() == 0;
    }

    /**
     * Called on ACTION_UP or ACTION_CANCEL. Past the threshold the header animates open and
     * refreshes. Below it the header collapses through TURN_TO_RESET. In any other state, such as
     * a REFRESHING header dragged taller, it animates back to the height the current state calls
     * for.
     */
    private void releaseHeader() {
        if (mState == State.READY_REFRESH) {
            // 松手了，显示为正在刷新状态，并回弹到相应高度
            setState(State.TURN_TO_REFRESH);
        } else if (mState == State.PULL_TO_REFRESH) {
            // 松手了，还没有到下拉刷新的阀值，回弹到归0状态
            setState(State.TURN_TO_RESET);
        } else if (mMode.isHeaderEnable()) {
            mPullHeaderView.updateToState();
        }
    }

    private void setMoreData(boolean moreData) {
        // Acts only on a real change. While refreshing or loading the footer is not touched here,
        // because the later entry into RESET recomputes footer visibility in
        // ClickFooterView.stateChange.
        if (mMoreData != moreData) {
            mMoreData = moreData;

            if (mState == State.RESET) {
                updateHintAndFooter();
            }
        }
    }

    private void setState(State newState) {
        // The only place the state changes. Setting the same state again is a no-op, so the
        // listeners fire once per entry into REFRESHING or LOADING. The footer is notified before
        // the header.
        if (newState != mState) {
            State oldState = mState;
            mState = newState;

            if (mMode.isFooterEnable()) {
                mClickFooterView.stateChange(oldState, mState);
            }
            if (mMode.isHeaderEnable()) {
                mPullHeaderView.stateChange(oldState, mState);
            }

            if (mState == State.REFRESHING && mPullDownListener != null) {
                // The listener runs inside setState, before updateEmptyView, so a listener that
                // calls onOperateComplete immediately re-enters setState.
                mPullDownListener.onPullDown(this);
            }
            if (mState == State.LOADING && mBottomClickListener != null) {
                mBottomClickListener.onBottomClick(this);
            }
            if (!mOperated && (mState == State.LOADING || mState == State.REFRESHING)) {
                mOperated = true;
            }

            // The hint is re-evaluated after every transition, not only on data changes.
            updateEmptyView();
        }
    }

    private void updateEmptyView() {
        // In RESET the hint shows exactly when the adapter is empty. During PULL_TO_REFRESH and
        // REFRESHING it is hidden, and other states leave its visibility as it was.
        if (mState == State.RESET) {
            boolean isEmpty = isEmpty();
            if (mHintView != null) mHintView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        } else {
            if (mState == State.PULL_TO_REFRESH || mState == State.REFRESHING) {
                if (mHintView != null) mHintView.setVisibility(View.GONE);
            }
        }
    }

    private void updateFooterView() {
        // In RESET the footer shows only when there are items and more data. It is hidden during a
        // pull or refresh, and other states such as LOADING keep it as it is.
        if (mState == State.RESET) {
            boolean isEmpty = isEmpty();
            if (mMode.isFooterEnable()) mClickFooterView.setFooterVisible(!isEmpty && mMoreData);
        } else if (mState == State.PULL_TO_REFRESH || mState == State.REFRESHING) {
            if (mMode.isFooterEnable()) mClickFooterView.setFooterVisible(false);
        }
    }

    private void updateHintAndFooter() {
        updateEmptyView();
        updateFooterView();
    }

    /****************************************************************************************************
     * 公共方法
     */

    /**
     * 绑定界面，监听adapter的增减，在adapter为空的时候显示
     */
    public void bindEmptyView(View emptyView) {
        mHintView = emptyView;
        // The view starts hidden and is shown by the next updateEmptyView that runs in RESET and
        // finds the adapter empty.
        if (mHintView != null) mHintView.setVisibility(View.GONE);
    }

    /**
     * 点击事件建议使用该方法
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        if (l == null) {
            // Passing null removes the wrapper, so the stored listener is no longer called.
            super.setOnItemClickListener(l);
        } else {
            mItemClickListener = l;
            // When the header is enabled it occupies list position 0, so positions are shifted by
            // one: tapping the first data row gives position 1 from the ListView and 0 to the
            // caller. Clicks on the header or footer are swallowed.
            super.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ClickFooterView和PullHeaderView的点击不传给外部监听，位置去掉头部
                    if (!(view instanceof ClickFooterView) && !(view instanceof PullHeaderView)) {
                        mItemClickListener.onItemClick(parent, view, mMode.isHeaderEnable() ? position - 1 : position, id);
                    }
                }
            });
        }
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        if (l == null) {
            super.setOnItemLongClickListener(l);
        } else {
            mItemLongClickListener = l;
            super.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press on the header or footer returns true, consuming it without
                    // reaching the caller.
                    boolean result = true;
                    // ClickFooterView和PullHeaderView的长按不传给外部监听，直接消费
                    if (!(view instanceof ClickFooterView) && !(view instanceof PullHeaderView)) {
                        result = mItemLongClickListener.onItemLongClick(parent, view, mMode.isHeaderEnable() ? position - 1 : position, id);
                    }
                    return result;
                }
            });
        }
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        if (l == null) {
            super.setOnItemSelectedListener(l);
        } else {
            mItemSelectedListener = l;
            super.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // ClickFooterView和PullHeaderView的选中不传给外部监听，位置去掉头部
                    if (!(view instanceof ClickFooterView) && !(view instanceof PullHeaderView)) {
                        mItemSelectedListener.onItemSelected(parent, view, mMode.isHeaderEnable() ? position - 1 : position, id);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Forwarded unchanged because it carries no position to adjust.
                    mItemSelectedListener.onNothingSelected(parent);
                }
            });
        }
    }

    /**
     * 是否允许拖动，默认可以
     */
    public void enableDrag(boolean ebale) {
        // Takes effect from the next touch event.
        mDragEnable = ebale;
    }

    /**
     * 设置默认的有无更多的数据可加载
     */
    public void setDefaultMoreData(boolean moreData) {
        setMoreData(moreData);
    }

    /**
     * 数据加载完成后调用该方法
     */
    public void onOperateComplete() {
        // From REFRESHING with a header, it collapses the header through TURN_TO_RESET, and the
        // animation reaches RESET at height 0. Without a header it goes straight to RESET. From
        // LOADING it returns to RESET, which hides the footer progress and recomputes footer
        // visibility. In any other state nothing happens.
        if (mState == State.REFRESHING) {
            setState(mMode.isHeaderEnable() ? State.TURN_TO_RESET : State.RESET);
            mTopDragEnable = false;
        } else if (mState == State.LOADING) {
            setState(State.RESET);
        }
    }

    /**
     * 数据加载完成后调用该方法
     *
     * @param moreData 是否还有更多的数据未加载过来
     */
    public void onOperateComplete(boolean moreData) {
        // moreData is stored before the state leaves REFRESHING or LOADING. Example from LOADING
        // with false: setMoreData stores false without updating the footer, then setState(RESET)
        // makes the footer call setFooterVisible(false).
        setMoreData(moreData);
        onOperateComplete();

        if (mDivideView != null) {
            // The spacer is 10 dp tall while more data can load and 40 dp when none remains.
            if (moreData) mDivideView.getLayoutParams().height = ToolUtils.dpToPx(mContext, 10);
            else mDivideView.getLayoutParams().height = ToolUtils.dpToPx(mContext, 40);
            mDivideView.requestLayout();
        }
    }

    /**
     * 返回顶部
     */
    public void scrollToTop() {
        // 如果当前SELECTION在10之下，先到5
        if (getFirstVisiblePosition() > 10) setSelection(5);
        // From beyond row 10 the list first jumps to row 5, so the smooth scroll only travels a
        // few rows. When header views exist it jumps straight to 0.
        if (getHeaderViewsCount() == 0) smoothScrollToPosition(0);
        else setSelection(0);
    }

    /**
     * 是否处于普通状态（没有在刷新或加载）
     */
    public boolean isReset() {
        return mState == State.RESET;
    }

    /**
     * 设置模式，决定是否启用下拉刷新的头部和加载更多的底部
     */
    public void setMode(Mode mode) {
        // Views are created only the first time a mode enables them. Switching to a mode without
        // them leaves the views in the list, but every mode-guarded call then stops touching them.
        if (mMode != mode) {
            mMode = mode;
            if (this.mMode.isHeaderEnable() && mPullHeaderView == null) {
                mPullHeaderView = new PullHeaderView(mContext);
                // The header is added as a selectable row with null data, which is why the item
                // listeners subtract one from positions.
                super.addHeaderView(mPullHeaderView, null, true);
                // Starts fully collapsed. Passing false keeps this initial sizing from changing
                // the state.
                mPullHeaderView.setHeaderHeight(0, false);
                setHeaderDividersEnabled(false);
            }

            if (this.mMode.isFooterEnable() && mClickFooterView == null) {
                mClickFooterView = new ClickFooterView(mContext);
                super.addFooterView(mClickFooterView, null, true);
                // Because mCurFooterHeight starts at 0, this call still applies a height,
                // collapsing the footer to 1 pixel rather than 0.
                mClickFooterView.setFooterVisible(false);
                setFooterDividersEnabled(false);
            }
        }
    }

    /**
     * 设置头部和底部的文本颜色
     */
    public void setHeaderAndFooterTextColor(int headerTextColor, int footerTextColor) {
        // The footer receives headerTextColor as its normal color and footerTextColor as its
        // no-more color.
        if (mMode.isHeaderEnable()) mPullHeaderView.setTextColor(headerTextColor);
        if (mMode.isFooterEnable()) mClickFooterView.setTextColor(headerTextColor, footerTextColor);
    }

    /**
     * 设置下拉刷新文本显示
     */
    public void setHeaderLabel(String pullDownText, String releaseText, String refreshingText) {
        // Labels live in the outer fields. The header constructor fills only null labels, so
        // labels set before setMode survive, and labels set afterwards are reapplied for the
        // current state by initHeaderText.
        mPullDownText = pullDownText;
        mReleaseText = releaseText;
        mRefeshingText = refreshingText;

        if (mMode.isHeaderEnable()) mPullHeaderView.initHeaderText();
    }

    /**
     * 设置加载更多文本显示
     */
    public void setFooterLabel(String clickMoreText, String loadingText, String networkErrorText) {
        mClickMoreText = clickMoreText;
        mLoadingText = loadingText;
        // The third argument becomes the text shown when no more data remains.
        mNoMoreText = networkErrorText;

        if (mMode.isFooterEnable()) mClickFooterView.initFooterText();
    }

    /**
     * 设置监听，下拉刷新的监听
     */
    public void setOnPullDownListener(OnPullDownListener pullDownListener) {
        mPullDownListener = pullDownListener;
    }

    /**
     * 设置监听，点击更多的监听
     */
    public void setOnBottomClickListener(OnBottomClickListener bottomClickListener) {
        mBottomClickListener = bottomClickListener;
    }

    public void setEmptyCount(int emptyCount) {
        // This does not refresh the hint right away; it applies at the next hint or footer update.
        mEmptyCount = emptyCount;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // getAdapter here still returns the previous, possibly wrapped, adapter, so the observer
        // is removed from it before the swap.
        if (getAdapter() != null && mRegisterDataSetObserver) {
            getAdapter().unregisterDataSetObserver(mDataSetObserver);
            mRegisterDataSetObserver = false;
        }

        super.setAdapter(adapter);

        // This runs after super.setAdapter so that isEmpty sees the new adapter.
        updateHintAndFooter();

        if (adapter != null && !mRegisterDataSetObserver) {
            adapter.registerDataSetObserver(mDataSetObserver);
            mRegisterDataSetObserver = true;
        }
    }

    public void setTimeVisble(boolean visble) {
        mDisplayTime = visble;
    }

    public void setAutoRefreshAfterDisplay(boolean autoRefresh) {
        // With false it only hides the hint when no adapter is set yet.
        if (autoRefresh) {
            getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } else {
            if (getAdapter() == null && mHintView != null) mHintView.setVisibility(View.GONE);
        }
    }

    public void addFootDivideView(int height) {
        // The spacer is kept in mDivideView so onOperateComplete(boolean) can later change its
        // height.
        mDivideView = new View(mContext);
        mDivideView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, height));

        addFootDivideView(mDivideView);
    }

    public void addFootDivideView(View view) {
        // Added as a non-selectable footer, so it receives no item clicks. The view is not stored.
        addFooterView(view, null, false);
    }

    /****************************************************************************************************
     * 覆写的父类方法
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers when a view that was detached with an adapter is attached again.
        if (getAdapter() != null && !mRegisterDataSetObserver) {
            getAdapter().registerDataSetObserver(mDataSetObserver);
            mRegisterDataSetObserver = true;
        }
    }

    @Override protected void onDetachedFromWindow() {
        // Unregisters before detaching so the adapter stops calling into a detached view.
        if (getAdapter() != null && mRegisterDataSetObserver) {
            getAdapter().unregisterDataSetObserver(mDataSetObserver);
            mRegisterDataSetObserver = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 覆写OnTouch方法，对Touch事件进行监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragEnable) return false;
        boolean result;
        // A MOVE that arrives while mTouching is false also starts a gesture, so the start values
        // are always set before any drag math runs.
        if (!mTouching && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
            mTouching = true;
            mDownY = mLastMoveY = event.getY();
            // Pulling is allowed only if the gesture starts with the list fully at the top and no
            // footer load is running.
            mTopDragEnable = mState != State.LOADING && (isHeaderInTop());

            if (mMode.isHeaderEnable()) {
                // Cancelling the running header animation lets the finger take over from the
                // header's current height.
                mPullHeaderView.stopUpdate();
                mDownHeaderHeight = mPullHeaderView.mCurHeaderHeight;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isHeaderInTop()) {
                if (mTopDragEnable) {
                    float diff = event.getY() - mLastMoveY;
                    // The touch slop keeps small jitters from opening the header.
                    int tempScrollDistance = ViewConfiguration.get(mContext).getScaledTouchSlop();
                    float curTemp = Math.abs(mDownY - event.getY());
                    if (curTemp > tempScrollDistance) {
                        // The header follows half the finger's travel. Example: down at y=100 with
                        // the header at 0, now at y=260 gives 0 + 160 / 2 = 80 px, which at
                        // density 1 passes the 60 px threshold and enters READY_REFRESH.
                        mPullHeaderView.setHeaderHeight(mDownHeaderHeight + (int) (event.getY() - mDownY) / 2, true);
                        // 如果下拉了，则设置action为CANCEL
                        if (diff > 0) event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
            } else {
                // Once the list scrolls away from the top, pulling stays disabled for the rest of
                // the gesture.
                mTopDragEnable = false;
            }
            mLastMoveY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Release decides between refreshing and collapsing based on the state the drag
            // reached.
            releaseHeader();

            mTopDragEnable = false;
            mTouching = false;
        }
        result = super.onTouchEvent(event);

        return result;
    }

    /**
     * 下拉刷新的头部View
     */
    class PullHeaderView extends LinearLayout {
        /**
         * Used at 60 dp both as the pull threshold and as the header height while refreshing.
         */
        private static final int HEADER_HEIGHT_DP = 60;
        private static final int ROTATE_ANIM_DURATION = 180;

        private int mHeaderHeight;
        /**
         * The last applied height. The outer onTouchEvent reads it as the starting height of a
         * drag.
         */
        private int mCurHeaderHeight;

        /**
         * Tracks the arrow direction so READY_REFRESH, and the return to PULL_TO_REFRESH, fire
         * once per threshold crossing.
         */
        private boolean mArrowUp = false;

        private View mHeaderdContent;
        private TextView mHeaderText;
        private ImageView mHeaderArrow;
        private TextView mTimeText;
        private ProgressWheel mHeaderProgress;

        private ImageView mHasJoinView;
        private ImageView mHasPublishView;

        private Animation mRotateUpAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        private Animation mRotateDownAnim;

        /**
         * One animation frame, which reposts itself until the target is reached. Each frame moves
         * half the remaining distance plus one pixel, toward full height in REFRESHING or
         * TURN_TO_REFRESH and toward 0 otherwise. Collapsing from 60: 29, 14, 6, 2, 0. Opening
         * from 0 to 60: 31, 46, 54, 58, 60. The extra pixel is what lets the animation land
         * exactly on the target.
         */
        private Runnable mRunnable = new Runnable() {
            public void run() {
                int disHeight = 0;
                switch (mState) {
                    case REFRESHING:
                    case TURN_TO_REFRESH:
                        disHeight = mHeaderHeight;
                        break;
                }
                int offset = (mCurHeaderHeight - disHeight) / 2;
                offset = (mCurHeaderHeight > disHeight ? 1 : -1) + offset;
                int realDiff = mCurHeaderHeight - offset;
                // Passing false keeps animated heights from changing the state.
                setHeaderHeight(realDiff, false);

                if (realDiff != disHeight) {
                    PullHeaderView.this.post(mRunnable);
                } else {
                    // On arrival, TURN_TO_REFRESH becomes REFRESHING, which calls the pull-down
                    // listener, and reaching 0 becomes RESET. Arriving at full height while
                    // already REFRESHING changes nothing.
                    if (mState == State.TURN_TO_REFRESH) {
                        setState(State.REFRESHING);
                    } else if (realDiff == 0) {
                        setState(State.RESET);
                    }
                }
            }
        };

        private PullHeaderView(Context context) {
            super(context);
            // Both rotations keep their final angle because of fillAfter, so the arrow stays
            // pointed after the animation ends.
            mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateUpAnim.setFillAfter(true);
            mRotateDownAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateDownAnim.setFillAfter(true);

            inflate(context, R.layout.pull_header_layout, this);
            mHeaderArrow = (ImageView) findViewById(R.id.header_arrow);
            mHeaderProgress = (ProgressWheel) findViewById(R.id.header_progressbar);
            mHeaderText = (TextView) findViewById(R.id.header_hint_text);
            mTimeText = (TextView) findViewById(R.id.header_hint_time);

            // Only labels not already set through setHeaderLabel are filled from resources.
            if (mPullDownText == null) mPullDownText = mContext.getString(R.string.header_drag_down_to_refresh);
            if (mReleaseText == null) mReleaseText = mContext.getString(R.string.header_release_to_refresh);
            if (mRefeshingText == null) mRefeshingText = mContext.getString(R.string.header_refreshing);
            mHeaderText.setText(mPullDownText);
            mHeaderdContent = findViewById(R.id.header_content);

            // Converts dp to pixels. At density 2.0 the header height is 120 px.
            mHeaderHeight = (int) (HEADER_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);
        }

        private void initHeaderText() {
            if (mState == State.RESET || mState == State.PULL_TO_REFRESH || mState == State.TURN_TO_REFRESH
                    || mState == State.TURN_TO_RESET) {
                mHeaderText.setText(mPullDownText);
            } else if (mState == State.READY_REFRESH) {
                mHeaderText.setText(mReleaseText);
            } else if (mState == State.REFRESHING) {
                mHeaderText.setText(mRefeshingText);
            }
        }

        /**
         * Negative heights clamp to 0, and the content is hidden at 1 px or less. Besides the row
         * height, the content's top margin is set to height minus full height, so the content
         * slides in from above: with full 120 and height 40 the margin is -80 and only its bottom
         * 40 px show.
         */
        private void setHeaderHeight(int height, boolean updateState) {
            height = Math.max(0, height);

            if (height <= 1) {
                mHeaderdContent.setVisibility(View.GONE);
            } else {
                mHeaderdContent.setVisibility(View.VISIBLE);
            }

            AbsListView.LayoutParams lp1 = (AbsListView.LayoutParams) getLayoutParams();
            if (lp1 == null) {
                lp1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            }
            lp1.height = height;
            setLayoutParams(lp1);

            LayoutParams lp = (LayoutParams) mHeaderdContent.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            lp.topMargin = -mHeaderHeight + height;
            mHeaderdContent.setLayoutParams(lp);

            // State changes only for drag updates and never while refreshing. Reaching 0 gives
            // RESET, the first move from 0 to below the threshold gives PULL_TO_REFRESH, crossing
            // the threshold upward gives READY_REFRESH, and dropping back below it gives
            // PULL_TO_REFRESH.
            if (updateState && mState != State.REFRESHING) {
                if (height == 0) {
                    setState(State.RESET);
                } else {
                    if (mCurHeaderHeight == 0 && height > 0 && height < mHeaderHeight) {
                        setState(State.PULL_TO_REFRESH);
                    } else if (height >= mHeaderHeight && !mArrowUp) {
                        mArrowUp = true;
                        setState(State.READY_REFRESH);
                    } else if (height < mHeaderHeight && mArrowUp) {
                        mArrowUp = false;
                        setState(State.PULL_TO_REFRESH);
                    }
                }
            }

            // Stored last because the checks above compare against the previous height.
            mCurHeaderHeight = height;
        }

        private void setTextColor(int color) {
            mTimeText.setTextColor(color);
            mHeaderText.setTextColor(color);
        }

        private void stateChange(State oldState, State newState) {
            // Updates the header's text, arrow and progress for each transition. Entering
            // REFRESHING or TURN_TO_REFRESH, and entering TURN_TO_RESET from REFRESHING or
            // PULL_TO_REFRESH, also start the height animation.
            if (oldState == State.RESET && newState == State.PULL_TO_REFRESH) {// 下拉刷新
                if (mHeaderText != null) {
                    mHeaderText.setText(mPullDownText);
                }
            } else if (newState == State.READY_REFRESH) {// 放开刷新
                if (mHeaderText != null && mHeaderArrow != null) {
                    mHeaderArrow.startAnimation(mRotateUpAnim);
                    mHeaderText.setText(mReleaseText);
                }
            } else if (oldState == State.READY_REFRESH && newState == State.PULL_TO_REFRESH) {// 回到下拉刷新
                if (mHeaderText != null && mHeaderArrow != null) {
                    mHeaderArrow.startAnimation(mRotateDownAnim);
                    mHeaderText.setText(mPullDownText);
                }
            } else if (newState == State.REFRESHING) {// 正在刷新，隐藏空界面
                // The empty hint is hidden while a refresh runs.
                if (mHintView != null) mHintView.setVisibility(View.GONE);

                if (mHeaderText != null && mHeaderArrow != null) {
                    // The rotation is cleared before hiding the arrow, so it reappears unrotated
                    // after the refresh.
                    mHeaderArrow.clearAnimation();
                    mHeaderArrow.setVisibility(View.GONE);
                    mHeaderProgress.setVisibility(View.VISIBLE);
                    mHeaderText.setText(mRefeshingText);
                }
                updateToState();
            } else if (newState == State.TURN_TO_REFRESH) {
                updateToState();
            } else if (oldState == State.REFRESHING && newState == State.TURN_TO_RESET) {// 刷新完成
                if (mHeaderProgress != null && mHeaderArrow != null) {
                    mHeaderProgress.setVisibility(View.INVISIBLE);
                    mHeaderArrow.setVisibility(View.VISIBLE);

                    if (mDisplayTime) {
                        // Formats the current moment with abbreviated date and time to show as the
                        // last refresh time.
                        String time = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        mTimeText.setVisibility(View.VISIBLE);
                        mTimeText.setText(mContext.getString(R.string.header_last_refresh_time) + time);
                    } else {
                        mTimeText.setVisibility(View.GONE);
                    }
                    mHeaderText.setText(mPullDownText); // 设置为初始下拉刷新
                }
                updateToState();
            } else if (oldState == State.PULL_TO_REFRESH && newState == State.TURN_TO_RESET) {// 取消下拉刷新
                updateToState();
            } else if (oldState == State.TURN_TO_RESET && newState == State.RESET) {
                if (mHeaderText != null) {
                    mHeaderText.setText(mPullDownText); // 设置为初始下拉刷新
                }
            }
        }

        private void stopUpdate() {
            // Cancels any pending animation frame so the finger alone controls the height.
            removeCallbacks(mRunnable);
        }

        private void updateToState() {
            // Chooses full height for REFRESHING or TURN_TO_REFRESH and 0 otherwise, and posts
            // only when not already there. The frame always moves at least one pixel, so posting
            // at the target would overshoot it.
            boolean updateToTop = mState == State.REFRESHING || mState == State.TURN_TO_REFRESH;
            if ((updateToTop && mCurHeaderHeight != mHeaderHeight) || (!updateToTop && mCurHeaderHeight != 0)) {
                // Removing first keeps a single animation chain running.
                removeCallbacks(mRunnable);
                PullHeaderView.this.post(mRunnable);
            }
        }
    }

    /**
     * 点击加载更多的底部View
     */
    class ClickFooterView extends LinearLayout implements View.OnClickListener {
        /**
         * The same 60 dp value, converted to pixels, is the footer's visible height.
         */
        private static final int HEADER_HEIGHT_DP = 60;

        private int mNormalColor;// 正常的文本颜色
        private int mNoMoreColor;// 没有更多数据时的文本颜色

        private int mFooterHeight;
        /**
         * Starts at 0, so the first hide still applies the 1-pixel height.
         */
        private int mCurFooterHeight;
        private View mFooterdContent;
        private TextView mFooterText;
        private ProgressWheel mFooterProgress;

        private ClickFooterView(Context context) {
            super(context);

            LayoutInflater minflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            minflater.inflate(R.layout.pull_footer_layout, this);

            mFooterdContent = findViewById(R.id.footer_content);
            mFooterText = (TextView) findViewById(R.id.footer_hint_text);
            mFooterProgress = (ProgressWheel) findViewById(R.id.footer_progressbar);

            // The whole footer row is the click target that starts loading.
            setOnClickListener(this);

            // Default colors come from resources and are replaced by setTextColor.
            mNormalColor = getResources().getColor(R.color.gray);
            mNoMoreColor = getResources().getColor(R.color.color_4d);
            mFooterHeight = (int) (HEADER_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);
            if (mClickMoreText == null) mClickMoreText = mContext.getString(R.string.footer_click_to_load_more);
            if (mLoadingText == null) mLoadingText = mContext.getString(R.string.footer_loading);
            if (mNoMoreText == null) mNoMoreText = mContext.getString(R.string.footer_no_more);

            mFooterText.setText(mClickMoreText);
        }

        private void initFooterText() {
            // In LOADING it shows the loading text and keeps the current color; otherwise the text
            // and color follow mMoreData.
            if (mState == State.LOADING) {
                mFooterText.setText(mLoadingText);
            } else {
                if (mMoreData) {
                    mFooterText.setText(mClickMoreText);
                    mFooterText.setTextColor(mNormalColor);
                } else {
                    mFooterText.setText(mNoMoreText);
                    mFooterText.setTextColor(mNoMoreColor);
                }
            }
        }

        private void setFooterVisible(boolean visible) {
            // Hiding is always allowed, but showing only while more data exists: visible true with
            // mMoreData false changes nothing. Hidden means 1 pixel tall. The layout is touched
            // only when the height changes, while the text is refreshed on every visible call.
            boolean changeEnable = !visible || mMoreData;

            if (changeEnable) {
                int height = visible ? mFooterHeight : 1;
                if (height != mCurFooterHeight) {
                    if (visible) {
                        mFooterdContent.setVisibility(View.VISIBLE);
                    } else {
                        mFooterdContent.setVisibility(View.GONE);
                    }

                    AbsListView.LayoutParams lp1 = (AbsListView.LayoutParams) getLayoutParams();
                    if (lp1 == null) lp1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    lp1.height = height;
                    setLayoutParams(lp1);
                    mCurFooterHeight = height;
                }

                if (visible) {
                    if (mMoreData) {
                        mFooterText.setText(mClickMoreText);
                        mFooterText.setTextColor(mNormalColor);
                    } else {
                        mFooterText.setText(mNoMoreText);
                        mFooterText.setTextColor(mNoMoreColor);
                    }
                }
            }
        }

        private void setTextColor(int normalColor, int noMoreColor) {
            mNoMoreColor = noMoreColor;
            mNormalColor = normalColor;

            initFooterText();
        }

        /**
         * PullListView状态的改变
         */
        private void stateChange(State oldState, State newState) {
            // LOADING shows the progress wheel and loading text. RESET recomputes visibility and
            // hides the progress. Refresh states hide the footer, and other states leave it as it
            // is.
            if (newState == State.LOADING) {
                mFooterProgress.setVisibility(View.VISIBLE);
                mFooterText.setText(mLoadingText);
            } else if (newState == State.RESET) {
                setFooterVisible(!isEmpty() && mMoreData);
                mFooterProgress.setVisibility(View.GONE);
            } else if (newState == State.TURN_TO_REFRESH || newState == State.REFRESHING) {
                setFooterVisible(false);
            }
        }

        /**
         * FooterView的点击事件，还有更多数据时开始加载
         */
        @Override
        public void onClick(View v) {
            // Ignored when the mode has no footer or no more data remains. A repeated click while
            // already LOADING is a no-op in setState.
            if (mMode.isFooterEnable()) {
                if (mMoreData) {
                    setState(State.LOADING);
                }
            }
        }
    }

    /**
     * 可下拉的监听器
     */
    public interface OnPullDownListener {
        /**
         * 在下拉刷新的时候，会调用该方法
         */
        void onPullDown(PullListView pullToRefreshView);
    }

    /**
     * 点击底部的监听器
     */
    public interface OnBottomClickListener {
        /**
         * Called from setState each time the state enters LOADING, which in this class only a
         * footer click triggers.
         */
        void onBottomClick(PullListView pullToRefreshView);
    }

    /**
     * 头部和底部的启用模式
     */
    public enum Mode {
        /**
         * The flag methods below depend only on the constant itself, not its number: NORMAL
         * enables nothing and BOTH enables header and footer.
         */
        NORMAL(0), BOTH(1), ONLY_HEADER(2), ONLY_FOOTER(3);

        private int value;

        Mode(int value) {
            this.value = value;
        }

        /**
         * Returns the number given in the constant's declaration.
         */
        int getValue() {
            return value;
        }

        boolean isFooterEnable() {
            return this == BOTH || this == ONLY_FOOTER;
        }

        boolean isHeaderEnable() {
            return this == BOTH || this == ONLY_HEADER;
        }
    }

    /**
     * 刷新状态
     */
    enum State {
        /**
         * The pull cycle runs RESET, PULL_TO_REFRESH and READY_REFRESH back and forth, then
         * TURN_TO_REFRESH, REFRESHING, TURN_TO_RESET and RESET. LOADING is entered by a footer
         * click and left through onOperateComplete.
         */
        RESET(0), PULL_TO_REFRESH(1), READY_REFRESH(2), REFRESHING(3), TURN_TO_RESET(4), TURN_TO_REFRESH(5), LOADING(6);

        private int value;

        State(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }
}
