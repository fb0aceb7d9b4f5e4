package com.dalvinix.pair.ui.views.pullrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-down layout of the chat screen: pulling the message list down at its top asks for older
 * messages.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Distance from the top at which the spinner rests while refreshing.
     */
    public int getRefreshDrawableHeight() {
        return getProgressViewEndOffset();
    }
}
