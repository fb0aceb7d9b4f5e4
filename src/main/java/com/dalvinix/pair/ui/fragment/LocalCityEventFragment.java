/*
 * Shows a paged list of events for the current event city, first from events cached in the
 * database and then refreshed from the network. A swipe refresh or the delayed startup call resets
 * to page 1 and requests events, and a tap on the list footer requests the next page. For page 1,
 * updateEvents clears the shared list, moves the leading hot events into a pager header and
 * replaces the database cache. Each non-empty successful page is appended to mCityEvents, which
 * the adapter reads directly. mEventPage holds the last requested page and is rolled back when a
 * later page fails to load.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.EventList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.EventDBOperator;
import com.dalvinix.pair.model.EventType;
import com.dalvinix.pair.request.api.NearbyRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.adapter.EventAdapter;
import com.dalvinix.pair.ui.activity.ChooseCityActivity;
import com.dalvinix.pair.ui.activity.EventSimpleInfoActivity;
import com.dalvinix.pair.ui.activity.SubscribeCategoryActivity;
import com.dalvinix.pair.ui.views.PullListView.OnBottomClickListener;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.pagehead.PagedHead;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class LocalCityEventFragment extends BaseFragment {
	/**
	 * The adapter is bound to this same list instance, so loads clear and append in place and then
	 * call notifyDataSetChanged instead of assigning a new list.
	 */
	List<Event> mCityEvents;
	EventAdapter mEventAdapter;
	/**
	 * 1-based page counter: raised before a footer load and lowered again if that load fails, but
	 * never below 1.
	 */
	int mEventPage;
	PullListView mListView;
	PagedHead mPageHead;
	VerticalSwipeRefreshLayout mPullRefreshLayout;

    /**
     * If no city is cached, either the event city or the current city, the city picker opens
     * instead of loading; otherwise the list reloads from page 1.
     */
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

    public static LocalCityEventFragment newInstance() {
        LocalCityEventFragment fragment = new LocalCityEventFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_city, container, false);
        initViews(view);
        initEvents();
        return view;
    }

	private void initViews(View view) {
        // Cached events are shown at once, before the delayed network refresh replaces them.
        mCityEvents = EventDBOperator.getInstance().getCacheEvents(EventType.NORMAL);
		mListView = (PullListView) view.findViewById(R.id.list);
		mEventAdapter = new EventAdapter(mContext, EventAdapter.DISCOVER);
		mEventAdapter.bindData(mCityEvents);

		mListView.setMode(PullListView.Mode.ONLY_FOOTER);
		mListView.setAdapter(mEventAdapter);
		mListView.setFadingEdgeLength(0);

        mPullRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.swipe);
        mPullRefreshLayout.setOnRefreshListener(onRefreshListener);
		// The page head is only created here; setHotForumToPageHead attaches it as a list header
		// once there are hot events to show.
		mPageHead = new PagedHead(mContext);
        // Restores the hot events that the last page-1 load stored as JSON, so the header can
        // appear before the network answers.
        EventList eventList = Utils.parse(AppCache.instance().getHotForum(), EventList.class);
        if (eventList != null && !eventList.getData().isEmpty()) {
            setHotForumToPageHead(eventList.getData());
        }
        // The first refresh waits one second after the views are built; updateListView may open
        // the city picker instead, or do nothing when offline.
        mPullRefreshLayout.postDelayed(new Runnable() {
            public void run() {
                updateListView();
            }
        }, 1000);
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header rows, so when the page head is attached one is
                // subtracted to get the adapter index, e.g. position 3 becomes item 2.
                int pos = position;
                if (position >= 0) {
                    if (mListView.getHeaderViewsCount() > 0) {
                        pos = position - 1;
                    }
                    Intent intent = new Intent(mContext, EventSimpleInfoActivity.class);
                    intent.putExtra("event", Utils.json(mEventAdapter.getItem(pos)));
                    SysApplication.startActivity(mContext, intent, false, true);
                }
            }
		});
		mListView.setOnBottomClickListener(new OnBottomClickListener() {
            public void onBottomClick(PullListView pullListView) {
                // Same city check as the refresh listener; because no request is sent,
                // onOperateComplete is called here to end the footer's loading state.
                if (AppCache.instance().getEventCityInfo() == null && AppCache.instance().getCityInfo() == null) {
                    SysApplication.startActivity(mContext, ChooseCityActivity.class);
                    mListView.onOperateComplete();
                    return;
                }
                mEventPage += 1;
                updateEvents(mEventPage);
            }
		});
	}

	/**
	 * Ends the footer's loading state, telling it whether more pages exist, and stops the swipe
	 * spinner; every request outcome ends here.
	 */
	final void onOperateComplete(boolean hasMore) {
		if (hasMore) {
			mListView.onOperateComplete(hasMore);
		} else {
			mListView.onOperateComplete(false);
		}
        mPullRefreshLayout.setRefreshing(false);
	}

	/**
	 * Lets callers reload from page 1 with the list scrolled to the top.
	 */
	public void resetRefreshData() {
		mEventPage = 1;
		scrollToTop();
		updateListView();
	}
	
	public void scrollToTop() {
		mListView.scrollToTop();
	}


    /**
     * Does nothing until mPageHead is created, and rebuilds only when the data differs from what
     * is shown. The header is added only while the list has no header, so repeated calls
     * do not stack it.
     */
    final void setHotForumToPageHead(List<Event> datas) {
        if (mPageHead != null) {
            StringBuffer titles = new StringBuffer();
            // A separate list holding the same events is passed to the page head.
            ArrayList<Event> events = new ArrayList<Event>();
            for (int i = 0; i < datas.size(); i++) {
                events.add(datas.get(i));
            }
            Logger.log(titles.toString());
            if (!mPageHead.dataEquals(datas)) {
                mPageHead.setViews(events);
                mPageHead.notifyDataSetChanged();
                // The off-screen page limit equals the number of hot events.
                mPageHead.setHeaderOffScreenPageLimit(datas.size());
                // No header present: the page head is not yet attached, so add
                // it.
                if (mListView.getHeaderViewsCount() == 0) {
                    mListView.addHeaderView(mPageHead);
                }
            }
        }
    }

	final void updateEvents(final int page) {
        CityInfo eventCityInfo = AppCache.instance().getEventCityInfo();
        CityInfo cityInfo = AppCache.instance().getCityInfo();
        // The chosen event city takes priority over the current city; the callers check beforehand
        // that at least one of them is set.
        final String searchCity = eventCityInfo == null ? cityInfo.getName() : eventCityInfo.getName();
		// When offline, the loading state ends and a footer increment is undone so the same page
		// is requested next time, e.g. a failed load of page 3 leaves mEventPage at 2.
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
		params.put("p", String.valueOf(page));
        
		NearbyRequest.getInstance().getEvents(params, new RequestListener<EventList>() {
            public void onSuccess(EventList data, String rspCode,
                                  int httpCode, Class<EventList> clz) {
                try {
                    // Code 0 is success; any other code skips the list update, but
                    // onOperateComplete still runs.
                    if (data.getCode() == 0) {
                        // 无活动数据的时候提示
                        if (data.getData().size() == 0) {
                            if (isAdded()) {
                                new DialogWrapper(mContext)
                                        .title(R.string.dialog_hint)
                                        .message("暂时没有在" + searchCity + "找到与你订阅内容相关的活动，是否考虑订阅其他类型的活动？")
                                        .positiveText("是")
                                        .negativeText("否")
                                        .setCancelable(false)
                                        .callback(new DialogWrapper.ButtonCallback() {
                                            public void onPositive() {
                                                startActivity(new Intent(mContext, SubscribeCategoryActivity.class));
                                            }
                                        }).show();
                            }
                        } else {
                            // Page 1 replaces the list contents; later pages are only appended.
                            if (page == 1) {
                                // 加载第一页是更新缓存
                                mCityEvents.clear();
                                // content holds the number of hot events at the front of data; if
                                // it is empty there are none, so any header is removed.
                                if (ToolUtils.isEmpty(((CharSequence) data.getContent()))) {
                                    try {
                                        if (mListView.getHeaderViewsCount() > 0) {
                                            mListView.removeHeaderView(mPageHead);
                                        }
                                    } catch (Exception e) {
                                        Logger.log(e.getMessage());
                                    }
                                } else {
                                    // Moves the first number events out of data into hotForums,
                                    // e.g. content "2" with 10 events gives 2 header events and 8
                                    // list events.
                                    int number = Integer.valueOf(data.getContent());// 热门活动数量
                                    EventList hotForums = new EventList();
                                    for (int i = 0; i < number; i++) {
                                        hotForums.getData().add(data.getData().get(0));
                                        data.getData().remove(0);
                                    }
                                    setHotForumToPageHead(hotForums.getData());
                                    // Stored as JSON so that initViews can show the header on the
                                    // next start.
                                    AppCache.instance().setHotForum(Utils.json(hotForums));
                                    mPullRefreshLayout.setRefreshing(false);
                                }
                                // Only the events that remain after the hot ones are removed go to
                                // the cache and the list.
                                EventDBOperator.getInstance().replaceCacheEvents(data.getData(), EventType.NORMAL);
                            }
                            mCityEvents.addAll(data.getData());
                            mEventAdapter.notifyDataSetChanged();
						}
					} else if (data.getCode() == 27001) {
						// After one second, if the fragment is still attached, opens the
						// subscription screen with request code 120.
						mListView.postDelayed(new Runnable() {
                            public void run() {
                                if (isAdded()) {
                                    startActivityForResult(new Intent(
                                            mContext,
                                            SubscribeCategoryActivity.class), 120);
                                }
							}
						}, 1000);
					}
					// Any exception thrown in this block is printed, and this call is then
					// skipped.
					onOperateComplete(data.isHasMore());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onRequest() {
			}

			// A failed request ends the loading state and rolls back a footer page increment, as
			// the offline case does.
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
	 * Starts the automatic refresh; the spinner is turned on here because calling the listener
	 * directly does not show it. When offline nothing happens and the cached list stays.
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
