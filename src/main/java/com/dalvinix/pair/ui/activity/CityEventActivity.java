/*
 * Loads one page of events for the cached current city through NearbyRequest and shows them in a
 * footer-paged list with pull-to-refresh. mEventPage is shared by the refresh listener, the
 * bottom-click listener and the response callbacks. The listeners set or advance it before calling
 * updateEvents, and a failed page rolls it back so the next tap retries the same page. Page 1
 * replaces mEvents and later pages append to it. Without a current city, the screen hands over to
 * city selection and closes.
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
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.EventList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.request.api.NearbyRequest;
import com.dalvinix.pair.ui.adapter.EventAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;
import com.dalvinix.pair.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 同城活动: 当前城市的活动列表, 下拉刷新、底部翻页, 点击进入活动详情.
 */
public class CityEventActivity extends BaseActivity {

    private PullListView mEventListView;
    private VerticalSwipeRefreshLayout mRefreshLayout;
    private TextView mEmpty;
    private EventAdapter mEventAdapter;
    /**
     * This is the one list the adapter shows; it is cleared and extended in place and never
     * replaced.
     */
    private List<Event> mEvents = new ArrayList<Event>();

    /**
     * 从 1 开始; 第 1 页替换列表, 之后的页追加, 失败时退回.
     */
    private int mEventPage = 1;

    /**
     * Sends whatever page number is current when called, so callers must set it first.
     */
    private void updateEvents() {
        CityInfo info = AppCache.instance().getCurCityInfo();
        // With no city chosen there is nothing to query, so the user is sent to ChooseCityActivity
        // and this screen finishes without making a request.
        if (info == null) {
            SysApplication.startActivity(mContext, ChooseCityActivity.class);
            ToastUtils.showToast(mContext, "未选择城市");
            finish();
            return;
        }
        RequestMap requestMap = new RequestMap();
        requestMap.put("city", info.getName());
        requestMap.put("subscribe", "0");
        requestMap.put("cityCode", info.getCityCode());
        requestMap.put("gps", AppCache.instance().getGps());
        // The page is sent as a string; for example, two footer taps after a fresh load send p=3.
        requestMap.put("p", String.valueOf(mEventPage));
        NearbyRequest.getInstance().getEvents(requestMap, new RequestManager.RequestListener<EventList>() {
            @Override
            public void onSuccess(EventList data, String url, int flag, Class cls) {
                // A non-zero code means the server failed: its message is shown and the list stays
                // as it was.
                if (data.getCode() == 0) {
                    if (mEventPage == 1) {
                        mEvents.clear();
                    }
                    mEvents.addAll(data.getData());
                    mEventAdapter.bindData(mEvents);
                } else {
                    ToastUtils.showToast(mContext, data.getMessage());
                    // Stepping back keeps the page number and the content aligned: a failed p=3
                    // leaves mEventPage at 2, so the next footer tap asks for 3 again.
                    if (mEventPage > 1) mEventPage--;
                }
                // hasMore from the response tells the footer whether another page can be loaded.
                mEventListView.onOperateComplete(data.isHasMore());
                mRefreshLayout.setRefreshing(false);
                mEmpty.setVisibility(mEvents.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String msg, String url, int errorCode) {
                ToastUtils.showToast(mContext, msg);
                // On a transport error the no-argument completion is used, and the empty view is
                // left unchanged.
                mEventListView.onOperateComplete();
                mRefreshLayout.setRefreshing(false);
                if (mEventPage > 1) mEventPage--;
            }
        });
    }

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        CityInfo info = AppCache.instance().getCurCityInfo();
        toolbar.setTitle(info == null ? "同城活动" : info.getName() + "活动");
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
        mEventListView = (PullListView) findViewById(R.id.listView);
        mRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mEmpty = (TextView) findViewById(android.R.id.empty);
        mEventAdapter = new EventAdapter(mContext, EventAdapter.DISCOVER);
        mEventAdapter.bindData(mEvents);
        mEventListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mEventListView.setAdapter(mEventAdapter);
    }

    @Override
    protected void initEvents() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1, so the response replaces the list.
                mEventPage = 1;
                updateEvents();
            }
        });
        mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, EventInfoActivity.class);
                // The tapped event is read from the adapter by position and passed on as JSON.
                intent.putExtra("event", Utils.json(mEventAdapter.getItem(position)));
                SysApplication.startActivity(mContext, intent);
            }
        });
        mEventListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView listView) {
                mEventPage++;
                updateEvents();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list_layout);
        initViews();
        initActionBar();
        initEvents();
        // The spinner is turned on by hand because the first load does not come from a swipe;
        // every response path turns it off.
        mRefreshLayout.setRefreshing(true);
        updateEvents();
    }
}
