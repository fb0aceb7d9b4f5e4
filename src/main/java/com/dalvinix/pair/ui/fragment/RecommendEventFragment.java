/*
 * Shows a paged list of recommended events for the current city, using the same page flow as the
 * local city list but with a fixed image header and its own cache category. A swipe refresh, a
 * list pull-down or the delayed startup call reloads page 1, and a footer tap loads the next page.
 * updateEvents sends the request with recommend set and records the server time at which it
 * started. The success handler is delayed so that at least about 600 ms pass between request and
 * list update. Page 1 replaces both mEvents and the cached recommended events; later pages are
 * appended.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.EventList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.EventDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.EventType;
import com.dalvinix.pair.request.api.NearbyRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.adapter.EventAdapter;
import com.dalvinix.pair.ui.activity.ChooseCityActivity;
import com.dalvinix.pair.ui.activity.EventSimpleInfoActivity;
import com.dalvinix.pair.ui.views.PullListView.OnBottomClickListener;
import com.dalvinix.pair.ui.views.PullListView.OnPullDownListener;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.displayer.CornerBitmapDisplayer;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import java.util.List;

public class RecommendEventFragment extends BaseFragment {
    EventAdapter mAdapter;
    int mEventPage;
    List<Event> mEvents;
    PullListView mListView;
    /**
     * Server time when the latest request started, used to work out how much longer the success
     * handling waits.
     */
    long mLoadingTime;
    private VerticalSwipeRefreshLayout mPullRefreshLayout;

    private OnRefreshListener onRefreshListener = new OnRefreshListener() {
        public void onRefresh() {
            if (AppCache.instance().getEventCityInfo() == null && AppCache.instance().getCityInfo() == null) {
                SysApplication.startActivity(mContext, ChooseCityActivity.class);
            } else {
                mEventPage = 1;
                updateEvents(mEventPage);
            }
        }
    };

    public static RecommendEventFragment newInstance() {
        RecommendEventFragment fragment = new RecommendEventFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_local_recommend, container, false);
        initViews(view);
        initEvents();
        return view;
    }

    private void initViews(View view) {
        mEvents = EventDBOperator.getInstance().getCacheEvents(EventType.RECOMMEND);
        mListView = (PullListView) view.findViewById(R.id.list);
        // The header is added before setAdapter, which older platform list views require for
        // header views.
        loadRecommendHeadView();
        mAdapter = new EventAdapter(mContext, EventAdapter.DISCOVER);
        mAdapter.bindData(mEvents);
        mListView.setAdapter(mAdapter);
        // Only the footer is active; pulling down is handled through the swipe layout and the
        // pull-down listener.
        mListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mListView.setFadingEdgeLength(0);
        mPullRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.swipe);
        mPullRefreshLayout.setOnRefreshListener(onRefreshListener);
        // The first automatic refresh waits 800 ms after the views are built.
        mPullRefreshLayout.postDelayed(new Runnable() {
            public void run() {
                updateListView();
            }
        }, 800);
    }

    private void loadRecommendHeadView() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_event_local_recommend, null);
        ImageView imgRecommend = (ImageView) headerView.findViewById(R.id.img_eventpic);
        // Corners rounded to 5 dp; RGB_565 uses half the memory of ARGB_8888 per pixel because it
        // has no alpha.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new CornerBitmapDisplayer(ToolUtils.dpToPx(mContext, 5)))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderUtils.displayImage(imgRecommend, "drawable://" + R.drawable.img_recommend, options);
        mListView.addHeaderView(headerView);
    }

    @Override
    protected void initEvents() {
        mListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The image header is always present, so position 0 is the header and is ignored,
                // and item n sits at position n + 1.
                int pos = position - 1;
                if (pos >= 0) {

                    Intent intent = new Intent(mContext, EventSimpleInfoActivity.class);
                    intent.putExtra("event", Utils.json(mAdapter.getItem(pos)));
                    SysApplication.startActivity(mContext, intent, false, true);
                }
            }
        });
        // Does the same as the swipe refresh: it opens the city picker if no city is cached,
        // otherwise it reloads page 1.
        mListView.setOnPullDownListener(new OnPullDownListener() {
            public void onPullDown(PullListView listView) {
                if (AppCache.instance().getEventCityInfo() == null && AppCache.instance().getCityInfo() == null) {
                    SysApplication.startActivity(mContext, ChooseCityActivity.class);
                } else {
                    mEventPage = 1;
                    updateEvents(mEventPage);
                }
            }
        });

        mListView.setOnBottomClickListener(new OnBottomClickListener() {
            public void onBottomClick(PullListView pullListView) {
                if (AppCache.instance().getEventCityInfo() == null && AppCache.instance().getCityInfo() == null) {
                    SysApplication.startActivity(mContext, ChooseCityActivity.class);
                    // No request is sent, so the footer's loading state is ended here.
                    mListView.onOperateComplete();
                    return;
                }
                mEventPage += 1;
                updateEvents(mEventPage);
            }
        });
    }

    /**
     * Ends the footer's loading state with the more-pages flag and stops the swipe spinner.
     */
    final void onOperateComplete(boolean hasMore) {
        if (hasMore) {
            mListView.onOperateComplete(hasMore);
        } else {
            mListView.onOperateComplete(false);
        }
        mPullRefreshLayout.setRefreshing(false);
    }

    public void resetRefreshData() {
        mEventPage = 1;
        scrollToTop();
        updateListView();
    }

    public void scrollToTop() {
        mListView.scrollToTop();
    }


    final void updateEvents(final int page) {
        // Stored before the request so that onSuccess can measure how long the request took.
        mLoadingTime = ServerTimeManager.getInstance().getServerTime();
        CityInfo eventCityInfo = AppCache.instance().getEventCityInfo();
        CityInfo cityInfo = AppCache.instance().getCityInfo();
        // The event city takes priority over the current city; callers make sure at least one is
        // set.
        final String searchCity = eventCityInfo == null ? cityInfo.getName() : eventCityInfo.getName();
        // When offline, the loading state ends and a footer page increment is undone, e.g. page 4
        // failing leaves mEventPage at 3.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtils.show(mContext, "未连接网络");
            onOperateComplete(false);
            if (mEventPage > 1) {
                mEventPage--;
            }
            return;
        }
        RequestMap params = new RequestMap();
        params.put("city", searchCity);
        params.put("subscribe", "1");
        params.put("cityCode", AppCache.instance().getCityCode());
        params.put("gps", AppCache.instance().getGps());
        // Asks the server for recommended events instead of the plain city list.
        params.put("recommend", "1");
        params.put("p", String.valueOf(page));
        NearbyRequest.getInstance().getEvents(params, new RequestListener<EventList>() {
            public void onSuccess(final EventList response, String rspCode, int httpCode, Class<EventList> clz) {
                // Delay is 600 ms minus the time the request took, e.g. a 250 ms response waits
                // 350 ms more; when more than 600 ms have passed the delay is negative and the
                // runnable does not wait.
                mListView.postDelayed(new Runnable() {
                    public void run() {
                        // A non-zero code or an empty page leaves the list unchanged; unlike the
                        // local city list, no dialog is shown.
                        if (response.getCode() == 0 && response.getData().size() > 0) {
                            if (page == 1) {
                                // 加载第一页是更新缓存
                                mEvents.clear();
                                // Page 1 replaces the cached recommended events, which initViews
                                // reads on the next start.
                                EventDBOperator.getInstance().replaceCacheEvents(response.getData(), EventType.RECOMMEND);
                            }
                            mEvents.addAll(response.getData());
                            // 更新数据
                            mAdapter.notifyDataSetChanged();
                        }
                        // Runs whatever the response, so the footer and the spinner are always
                        // reset after a successful request.
                        onOperateComplete(response.isHasMore());
                    }
                }, 600 - (ServerTimeManager.getInstance().getServerTime() - mLoadingTime));
            }

            public void onRequest() {
            }

            // A failed request ends the loading state and rolls back a footer page increment.
            public void onError(String errorMsg, String errorCode, int statusCode) {
                ToastUtils.show(errorMsg);
                onOperateComplete(false);
                if (mEventPage > 1) {
                    mEventPage--;
                }
            }
        });
    }

    /**
     * Starts the automatic refresh, turning the spinner on itself because calling the listener
     * directly does not show it; when offline the cached list stays.
     */
    final void updateListView() {
        if (AppCache.instance().getEventCityInfo() == null && AppCache.instance().getCityInfo() == null) {
            SysApplication.startActivity(mContext, ChooseCityActivity.class);
            return;
        }
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mPullRefreshLayout.setRefreshing(true);
            onRefreshListener.onRefresh();
        }
    }
}
