/*
 * Lists the events of one category for the current city, one page at a time. initViews parses the
 * category from the intent, binds the adapter to mEvents and, when network is available, schedules
 * the first load after 500 ms. initEvents wires pull-to-refresh (page 1), footer taps (next page)
 * and item taps, which open the event details. updateEvents replaces the list for page 1 and
 * appends later pages. When there is no network or the request fails, mEventPage is stepped back.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.EventList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.model.event.EventCategory;
import com.dalvinix.pair.request.api.NearbyRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.adapter.EventAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CategoryEventActivity extends BaseActivity {
    private static final String TAG = CategoryEventActivity.class.getSimpleName();
    private Toolbar mToolbar;

    private PullListView mEventListView;
    private VerticalSwipeRefreshLayout mRefreshLayout;
    /**
     * This default is overwritten in initViews by the parsed intent extra, which can be null.
     */
    private EventCategory mEventCategory = EventCategory.全部;
    private List<Event> mEvents = new ArrayList<>();
    private EventAdapter mEventAdapter;
    /**
     * Current 1-based page. Raised before a footer load and lowered on failure or when offline,
     * but never below 1.
     */
    private int mEventPage;

    /**
     * Takes the page as a parameter, and every caller passes mEventPage. With no current city it
     * opens the city chooser and finishes.
     */
    private void updateEvents(final int page) {
        final CityInfo info = AppCache.instance().getCurCityInfo();

        if (info == null) {
            SysApplication.startActivity(mContext, ChooseCityActivity.class);
            ToastUtils.showToast(mContext, "未选择城市");
            finish();
        } else {
            final String city = info.getName();
            // When offline, no request is built. The same cleanup as onError runs: toast, footer
            // reset, spinner off and page rollback.
            if (NetworkUtil.isNetworkConnected(mContext)) {
                RequestMap requestMap = new RequestMap();
                requestMap.put("city", city);
                requestMap.put("subscribe", "0");
                // The request uses the category's getUsValues, while the toolbar title uses
                // getZhValues.
                requestMap.put("category", mEventCategory.getUsValues());
                requestMap.put("cityCode", AppCache.instance().getCityCode());
                requestMap.put("gps", AppCache.instance().getGps());
                requestMap.put("p", String.valueOf(page));
                NearbyRequest.getInstance().getEvents(requestMap, new RequestManager.RequestListener() {
                    @Override
                    public void onRequest() {

                    }

                    @Override
                    public void onSuccess(Object data, String rawData, int percent, Class cls) {
                        EventList eventList = (EventList) data;
                        // An empty result first runs onError, which shows the message and rolls
                        // mEventPage back. The code below still runs, so an empty page 1 clears
                        // the list.
                        if (eventList.getData().size() == 0) {
                            onError("没有发现活动", rawData, 0);
                        }

                        // Page 1 replaces the list and later pages append to it.
                        if (page == 1) {
                            mEvents.clear();
                        }
                        mEvents.addAll(eventList.getData());

                        mEventAdapter.notifyDataSetChanged();
                        mEventListView.onOperateComplete(eventList.isHasMore());
                        mRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(String msg, String rawData, int errorCode) {
                        ToastUtils.showToast(msg);
                        mEventListView.onOperateComplete();
                        mRefreshLayout.setRefreshing(false);
                        // For example, a failed load of page 3 leaves mEventPage at 2, so the next
                        // footer tap retries page 3.
                        if (mEventPage > 1) mEventPage--;
                    }
                });
            } else {
                ToastUtils.showToast(mContext, "未连接网络");
                mEventListView.onOperateComplete();
                mRefreshLayout.setRefreshing(false);
                if (mEventPage > 1) mEventPage--;
            }
        }
    }

    @Override
    protected void initEvents() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mEventPage = 1;
                updateEvents(mEventPage);
            }
        });

        mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                position = mEventListView.getHeaderViewsCount() > 1 ? position - 1 : position;
                Intent i = new Intent(mContext, EventInfoActivity.class);
                // The event is passed to EventInfoActivity as a JSON string under "event".
                i.putExtra("event", Utils.json(mEventAdapter.getItem(position)));
                SysApplication.startActivity(mContext, i);
            }
        });

        mEventListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView listView) {
                ++mEventPage;
                updateEvents(mEventPage);
            }
        });
    }

    @Override
    protected void initViews() {
        // The null checks below handle a null result, which leads to finish() instead of a load.
        mEventCategory = Utils.parse(getIntent().getStringExtra("category"), EventCategory.class);

        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        if (mEventCategory != null) mToolbar.setTitle(mEventCategory.getZhValues());
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mEventListView = (PullListView) findViewById(R.id.event_list);
        // The adapter is bound to the same mEvents list that updateEvents changes in place.
        mEventAdapter = new EventAdapter(mContext, 0);
        mEventAdapter.bindData(mEvents);
        mEventListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mEventListView.setAdapter(mEventAdapter);

        if (mEventCategory == null) {
            finish();
        } else {
            // mEvents is still empty here, so the OR clause is always true and only the network
            // check decides whether the first load is scheduled.
            if ((ToolUtils.isEmpty((CharSequence) AppCache.instance().getHotForum()) || mEvents.size() == 0 || AppCache.instance().getCurCityInfo() != null) && NetworkUtil.isNetworkConnected(mContext)) {
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the spinner by hand because this load is not started by a swipe.
                        mRefreshLayout.setRefreshing(true);
                        mEventPage = 1;
                        updateEvents(mEventPage);
                    }
                }, 500L);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No initActionBar call is made, because initViews sets up the toolbar itself.
        setContentView(R.layout.category_event_layout);
        initViews();
        initEvents();

    }
}
