/*
 * Shows the user's events in a ViewPager with tabs: two pages normally, or a single reminder page
 * when the intent extra isMessageHint is true. Each PlaceholderFragment shows the cached events
 * for its section first. When a network is available, it reloads page one from FriendRequest,
 * pages further through the list footer, and caches the whole loaded list after each response with
 * code 0. The activity subscribes to EventBus and, on pairing, apply or state-message events, asks
 * its fragments to rebind their lists. At startup it also posts a message-update event after 500
 * ms.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.EventList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.EventType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.FriendRequest;
import com.dalvinix.pair.ui.adapter.EventAdapter;
import com.dalvinix.pair.ui.fragment.BaseFragment;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;
import com.dalvinix.pair.ui.views.widget.MaterialTabHost;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 我的活动界面
 * 
 * 
 */
public class SelfForumListActivity extends BaseActivity {

	private SectionsPagerAdapter mPagerAdapter;
	/**
	 * Read from the intent in initEvents before the pager adapter is built, because the adapter's
	 * constructor, getCount and getPageTitle all depend on it: true gives one page (section 1),
	 * and false gives sections 1 and 2.
	 */
	public boolean mIsMessageHint;

	@Override
	protected void initActionBar() {
		final Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
		actionBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		actionBar.setTitle("我的活动");
		setSupportActionBar(actionBar);
		actionBar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initEvents() {
		if (getSupportActionBar() != null) getSupportActionBar().setElevation(0);
		if (getIntent() != null) mIsMessageHint = getIntent().getBooleanExtra("isMessageHint", false);

		MaterialTabHost tabHost = (MaterialTabHost) findViewById(android.R.id.tabhost);
		tabHost.setType(MaterialTabHost.Type.FullScreenWidth);
		mPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			tabHost.addTab(mPagerAdapter.getPageTitle(i));
		}
		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(mPagerAdapter);
		pager.setOnPageChangeListener(tabHost);

		tabHost.setOnTabChangeListener(new MaterialTabHost.OnTabChangeListener() {
			@Override
			public void onTabSelected(int position) {
				pager.setCurrentItem(position);
			}
		});
		// Registered here and unregistered in onDestroy. The delayed message-update event is not
		// one of the actions onEventMainThread acts on, so this activity only logs it.
		EventBus.getDefault().register(this);
		AppCache.instance().setMessageItemClickHint(false);
		tabHost.postDelayed(new Runnable() {

			@Override
			public void run() {
				EventBus.getDefault().post(new MessageEvent("android.intent.action.MESSAGE_UPDATE_ACTION"));
			}
		}, 500);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_self_forum_lsit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initEvents();
		initActionBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// 收到通知后更新列表
	public void onEventMainThread(MessageEvent event) {
		Logger.log("SelfForumListActivity  MessageEvent  " + event.getEventType() + "  " + event.getInfo());
		// Only these three actions cause a rebind; any other event is logged and ignored.
		if ("android.intent.action.EVENT_PAIRING_ACTION".equals(event.getEventType()) || "android.intent.action.EVENT_APPLY_ACTION".equals(event.getEventType())
				|| "android.intent.action.EVENT_STATE_MSG_UPDATE_ACTION".equals(event.getEventType())) {
			// Both calls share one try block. If getItem(1) throws, for example when there is only
			// a single page, page 0 has already been rebound. A fragment whose view has not been
			// created also ends up in the catch.
			try {
				((PlaceholderFragment) mPagerAdapter.getItem(0)).notifyDataSetChanged();
				((PlaceholderFragment) mPagerAdapter.getItem(1)).notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fragments are built once, in the constructor. Both branches add section 1, and only the
	 * non-hint branch adds section 2, which matches getCount.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			if (mIsMessageHint) {
				fragments.add(PlaceholderFragment.newInstance(1, mIsMessageHint));
			} else {
				fragments.add(PlaceholderFragment.newInstance(1, mIsMessageHint));
				fragments.add(PlaceholderFragment.newInstance(2, mIsMessageHint));
			}
		}

		@Override
		public int getCount() {
			return mIsMessageHint ? 1 : 2;
		}

		@Override
		public Fragment getItem(final int position) {
			return fragments.get(position);
		}

		/**
		 * In hint mode every position gets the reminder title; otherwise any position other than 0
		 * or 1 returns null.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			if (mIsMessageHint) {
				title = "提醒";
			} else {
				switch (position) {
				case 0:
					title = "我参与的";
					break;

				case 1:
					title = "成功邂逅";
					break;
				}
			}
			return title;
		}
	}

	/**
	 * Section number 1 means the PAIRING cache and request type "0"; section 2 means PAIRED and
	 * type "1". The TYPE flag selects adapter mode 1 for the hint page and mode 2 otherwise.
	 */
	public static class PlaceholderFragment extends BaseFragment {

		private static final String TYPE = "section_type";
		private static final String ARG_SECTION_NUMBER = "section_number";
		private PullListView mEventListView;
		private EventAdapter mEventAdapter;
		private int mEventPage = 1;
		private TextView mEmpty;
		private VerticalSwipeRefreshLayout mPullRefreshLayout;
		private ArrayList<Event> mEvents = new ArrayList<Event>();

		public static PlaceholderFragment newInstance(int sectionNumber, boolean isMessageHint) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			args.putBoolean(TYPE, isMessageHint);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * initFragmentView and updateEvents read the arguments without checking them, so instances
		 * must come from newInstance; this constructor on its own leaves getArguments() null.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.layout_self_forum, container, false);
			initFragmentView(rootView);
			return rootView;
		}

		private void initFragmentView(View rootView) {

			mEventListView = (PullListView) rootView.findViewById(R.id.event_list);
			mEmpty = (TextView) rootView.findViewById(android.R.id.empty);
			mEventAdapter = new EventAdapter(getActivity(), getArguments().getBoolean(TYPE) ? 1 : 2);
			mEventListView.setMode(PullListView.Mode.ONLY_FOOTER);
			mEventListView.setAdapter(mEventAdapter);
			// Cached events are bound before any network request, so they show while the refresh
			// runs or when there is no network.
			mEventAdapter.bindData(ObjectDBOperator.getInstance().getEventList(
					getArguments().getInt(ARG_SECTION_NUMBER) == 1 ? EventType.PAIRING : EventType.PAIRED));
			mEventListView.setFadingEdgeLength(0);

			mPullRefreshLayout = (VerticalSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
			mPullRefreshLayout.setOnRefreshListener(onRefreshListener);
			mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mContext, EventInfoActivity.class);
					intent.putExtra("event", Utils.json(mEventAdapter.getItem(position)));
					SysApplication.startActivity(getActivity(), intent);
				}
			});
			// A footer tap raises mEventPage first; updateEvents lowers it again on an error or
			// when there is no network.
			mEventListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {

				@Override
				public void onBottomClick(PullListView listView) {
					mEventPage++;
					updateEvents();
				}
			});
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				mPullRefreshLayout.setRefreshing(true);
				onRefreshListener.onRefresh();
			}
		}

		/**
		 * Stops the swipe spinner and passes hasMore on to the list footer.
		 */
		private void onOperateComplete(boolean hasMore) {
			mEventListView.onOperateComplete(hasMore);
			mPullRefreshLayout.setRefreshing(false);
		}

		private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mEventPage = 1;
				updateEvents();
			}
		};

		/**
		 * Copies mEventPage into page, so the success handler clears the list based on the page
		 * this request asked for. For example, section 2 at page 3 sends type "1" and page "3".
		 */
		private void updateEvents() {
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				final int page = mEventPage;
				FriendRequest.getInstance().getSelfEventsByType(String.valueOf(getArguments().getInt(ARG_SECTION_NUMBER) - 1), String.valueOf(mEventPage), false,
						new RequestManager.RequestListener<EventList>() {

							@Override
							public void onRequest() {

							}

							@Override
							public void onError(String errorMessage, String errorCode, int httpCode) {
								// Rolls back the footer's page increment and resets the spinner and
								// footer, keeping its more state.
								if (mEventPage > 1) mEventPage--;
								mEventListView.onOperateComplete();
								mPullRefreshLayout.setRefreshing(false);
								ToastUtils.showToast(mContext, errorMessage);
							}

							@Override
							public void onSuccess(EventList response, String resposeCookie, int totalPage, Class<EventList> clz) {
								// The list, adapter, footer and empty view are updated for any
								// response; only the cache write below depends on a zero code.
								if (page == 1) mEvents.clear();
								mEvents.addAll(response.getData());
								mEventAdapter.bindData(mEvents);
								onOperateComplete(response.isHasMore());
								mEmpty.setVisibility(mEvents.isEmpty() ? View.VISIBLE : View.GONE);
								if (response.getCode() == 0) {
									// All rows loaded so far are written to the cache, so page
									// one stays first after paging.
									ObjectDBOperator.getInstance().putEventList(
											getArguments().getInt(ARG_SECTION_NUMBER) == 1 ? EventType.PAIRING : EventType.PAIRED, mEvents);
								}
							}

						});
			} else {
				// With no network, the footer is given hasMore false, whereas the error path calls
				// the no-argument form.
				ToastUtils.showToast(mContext, "未连接网络");
				onOperateComplete(false);
				if (mEventPage > 1) mEventPage--;
			}
		}

		/**
		 * Rebinds the current list to the adapter. onCreateView must have run first, because
		 * mEventAdapter is only set in initFragmentView.
		 */
		public void notifyDataSetChanged() {
			mEventAdapter.bindData(mEvents);
		}

	}
}
