/*
 * Shows a paged list of events for the user whose uid arrives in the intent, loading page 1 on
 * pull-to-refresh and the next page when the list footer is clicked. mEventPage is the shared
 * cursor: refresh sets it to 1 and a successful reply then clears the list, a footer click
 * increments it, and a failed or offline load rolls it back. Tapping a row opens EventInfoActivity
 * with that event as JSON.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.EventList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.request.api.FriendRequest;
import com.dalvinix.pair.ui.adapter.EventAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;

import java.util.ArrayList;

/**
 * 参与的活动列表
 * 
 */
public class EventListActivity extends BaseActivity {

    /**
     * Page number sent with the next request; 1 marks a fresh load that replaces mEvents instead
     * of appending to it.
     */
    private int mEventPage = 1;

    private String mUid; // 对方uid，根据它获取对应的活动列表

    /**
     * All events loaded so far across pages, rebound to the adapter after each reply.
     */
    private ArrayList<Event> mEvents = new ArrayList<Event>();

    private PullListView mEventListView;

    private EventAdapter mEventAdapter;

    private VerticalSwipeRefreshLayout mPullRefreshLayout;

    private TextView mEmpty;

    /**
     * Ends both loading indicators; hasMore tells the footer whether another page can be
     * requested.
     */
    private void onOperateComplete(boolean hasMore) {
        mEventListView.onOperateComplete(hasMore);
        mPullRefreshLayout.setRefreshing(false);
    }

    /**
     * 获取活动列表数据
     */
    private void updateEvents() {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            // The page is sent as a string. For example, after pages 1 and 2 have loaded, a
            // successful reply for page 3 appends its items after theirs.
            FriendRequest.getInstance().getSelfEventsByUid(mUid, "0",
                    String.valueOf(mEventPage), false,
                    new RequestManager.RequestListener<EventList>() {

                        // Rolls back the page increment made by a footer click, so the next click
                        // asks for the same page again. The spinner and footer are reset here.
                        public void onError(String msg, String info,
                                int statusCode) {
                            if (mEventPage > 1) {
                                mEventPage--;
                            }
                            mEventListView.onOperateComplete();
                            mPullRefreshLayout.setRefreshing(false);
                            ToastUtils.showToast(mContext, msg);
                        }

                        public void onRequest() {
                        }

                        public void onSuccess(EventList data, String url,
                                int model, Class<EventList> entityClass) {
                            // Only a page-1 reply clears the list, so a refresh replaces stale
                            // rows while later pages extend them.
                            if (mEventPage == 1) {
                                mEvents.clear();
                            }
                            mEvents.addAll(data.getData());
                            mEventAdapter.bindData(mEvents);
                            onOperateComplete(data.isHasMore());
                            // The empty view depends on the merged list, so it shows only when no
                            // loaded page held any events.
                            mEmpty.setVisibility(mEvents.isEmpty() ? View.VISIBLE
                                    : View.GONE);
                        }
                    });
        } else {
            // Offline, no request is sent, the footer is told there is nothing more, and a footer
            // increment is undone, e.g. page 3 goes back to 2.
            ToastUtils.showToast(mContext, "未连接网络");
            onOperateComplete(false);
            if (mEventPage > 1) {
                mEventPage--;
            }
        }

    }

    /**
     * Built as a field initialiser, so it already exists when initViews calls it directly for the
     * first load.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mEventPage = 1;
            updateEvents();
        }
    };

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("Ta的活动");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initViews() {
        mUid = getIntent().getStringExtra("uid");
        mEventListView = (PullListView) findViewById(R.id.listView);
        mEmpty = (TextView) findViewById(android.R.id.empty);
        mEventAdapter = new EventAdapter(mContext, 2);
        // Footer-only mode: paging comes from footer clicks, while pull-to-refresh comes from the
        // surrounding refresh layout.
        mEventListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mEventListView.setAdapter(mEventAdapter);
        mEventListView.setFadingEdgeLength(0);
        mPullRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // The first load runs only when online. Offline, the screen stays empty until the user
        // pulls to refresh.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mPullRefreshLayout.setRefreshing(true);
            onRefreshListener.onRefresh();
        }
    }

    @Override
    protected void initEvents() {
        mPullRefreshLayout.setOnRefreshListener(onRefreshListener);
        mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The event is passed as JSON text under the "event" extra.
                Intent intent = new Intent(mContext, EventInfoActivity.class);
                intent.putExtra("event",
                        Utils.json((mEventAdapter.getItem(position))));
                SysApplication.startActivity(mContext, intent);
            }
        });
        mEventListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {

            @Override
            public void onBottomClick(PullListView listView) {
                // Increments before loading; updateEvents undoes the increment if the request
                // fails or there is no network.
                mEventPage++;
                updateEvents();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list_layout);
        // initViews must run before initEvents, which attaches listeners to the list and refresh
        // layout that initViews finds.
        initViews();
        initActionBar();
        initEvents();
    }
}
