/*
 * Shows a paged list of channels for the chosen city, seeded from a local store and refreshed from
 * the server. Swipe-to-refresh resets the list to the first page, and a footer tap advances mPage
 * and fetches the next page. A successful first-page reply replaces the list and saves it to the
 * store, while later pages are appended. Whenever a load is skipped or fails, mPage steps back, so
 * the next footer tap asks for the same page again. Tapping a row opens the channel screen with
 * that channel serialized as JSON.
 */
package com.dalvinix.pair.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.ChannelType;
import com.dalvinix.pair.model.MomentType;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.adapter.ChannelFreshAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ChannelFreshFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private ChannelFreshAdapter mChannelAdapter;
	private PullListView mListView;
	private List<Channel> mChannels = new ArrayList<Channel>();
	private View mEmptyView;
	private VerticalSwipeRefreshLayout mRefreshLayout;
	private LinearLayoutManager mLinearLayoutManager;
	/**
	 * The current page, starting at START_PAGE (1). It is advanced before each footer load and
	 * rolled back if that load does not succeed.
	 */
	private int mPage;
	private MomentType mMomentType;

	private void initViews(View contentView) {
		mListView = (PullListView) contentView.findViewById(R.id.list_view);
		mEmptyView = contentView.findViewById(android.R.id.empty);
		mRefreshLayout = (VerticalSwipeRefreshLayout) contentView
				.findViewById(R.id.refresh_layout);
		// Needs the arguments set by newInstance. The "type" string is converted back into a
		// MomentType here.
		mMomentType = MomentType.valuesOf(getArguments().getString("type"));
		mChannels.clear();
		// The stored first page is shown at once, before any network reply arrives.
		mChannels.addAll(ObjectDBOperator.getInstance().getChannelList(
				ChannelType.FRESH));
	}

	public static ChannelFreshFragment newInstance(MomentType momentType,
			String city) {
		ChannelFreshFragment cff = new ChannelFreshFragment();
		Bundle b = new Bundle();
		b.putString("type", momentType.getValue());
		b.putString("value", city);
		cff.setArguments(b);
		return cff;
	}

	/**
	 * Ends the footer loading state and the swipe spinner together. hasMore is passed on to the
	 * list.
	 */
	private void onOperateComplete(boolean hasMore) {
		mListView.onOperateComplete(hasMore);
		mRefreshLayout.setRefreshing(false);
	}

	private void updateChannels(final int page) {
		CityInfo chooseCityInfo = AppCache.instance().getChooseCityInfo();
		// With no chosen city no request is sent. The load ends with no more pages and the counter
		// rolls back, for example mPage 3 becomes 2, while page 1 stays at 1.
		if(chooseCityInfo == null){
			onOperateComplete(false);
			if (mPage > START_PAGE) {
				mPage -= START_PAGE;
			}
			return;
		}
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			RequestMap requestMap = new RequestMap();
			requestMap.put("get", mMomentType.getType());
			requestMap.put("cityCode", chooseCityInfo.getCityCode());
			// The final parameter page, not mPage, is what the callback compares, so a reply is
			// judged by the page that was actually sent.
			requestMap.put("p", String.valueOf(page));

			ChannelRequest.getInstance().getChannels(requestMap,
					new RequestManager.RequestListener<ChannelList>() {
						@Override
						public void onRequest() {

						}

						@Override
						public void onSuccess(ChannelList res, String msg,
								int tag, Class<ChannelList> clazz) {
							// Only code 0 changes the list. Page 1 clears it first and writes the
							// new data to the store, so the store holds the most recently fetched
							// first page.
							if (res.getCode() == 0) {
								if (page == START_PAGE) {
									mChannels.clear();
									ObjectDBOperator.getInstance()
											.putChannelList(ChannelType.FRESH,
													res.getData());
								}
								mChannels.addAll(res.getData());
								mChannelAdapter.setChannels(mChannels);
							} else if (mPage > START_PAGE) {
								mPage -= START_PAGE;
							}
							// The hasMore flag from the reply is used whatever the code was.
							onOperateComplete(res.isHasMore());
						}

						@Override
						public void onError(String error, String errorDetail,
								int tag) {
							// Errors roll back the same way as a nonzero code, after showing the
							// error text.
							ToastUtils.showToast(error);
							onOperateComplete(false);
							if (mPage > START_PAGE) {
								mPage -= START_PAGE;
							}
						}
					});
		} else {
			// With no network, the user gets a toast and the same rollback happens without any
			// request.
			ToastUtils.showToast(mContext, "未连接网络");
			onOperateComplete(false);
			if (mPage > START_PAGE) {
				mPage -= START_PAGE;
			}
		}
	}

	@Override
	protected void initEvents() {
		mRefreshLayout.setOnRefreshListener(onRefreshListener);
		mChannelAdapter = new ChannelFreshAdapter(mContext);
		mChannelAdapter.setChannels(mChannels);
		mListView.setAdapter(mChannelAdapter);
		mListView.setMode(PullListView.Mode.ONLY_FOOTER);
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(mEmptyView);
		mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
			@Override
			public void onBottomClick(PullListView pullListView) {
				// Advanced before the request, so updateChannels asks for the next page. The
				// failure paths undo this.
				mPage++;
				updateChannels(mPage);
			}
		});

		// After 500 ms the spinner is shown and the refresh listener loads START_PAGE, the same as
		// a user swipe.
		mRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.setRefreshing(true);
				onRefreshListener.onRefresh();
				mPage = START_PAGE;
				updateChannels(mPage);
			}
		}, 500);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.view_refresh_pulllist_layout, container, false);
		initViews(contentView);
		initEvents();
		ButterKnife.inject(this, contentView);
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle b = new Bundle();
		// The channel is passed to the next screen as a JSON string under the key "channel".
		b.putString("channel",
				Utils.json(mChannelAdapter.getItem(position)));
		SysApplication.startActivity(mContext, ChannelActivity.class, b);
	}

	/**
	 * Created with the fragment, before initEvents registers it. Every refresh resets paging to
	 * the first page.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mPage = START_PAGE;
			updateChannels(mPage);
		}
	};
}
