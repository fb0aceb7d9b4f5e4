/*
 * Shows the recommended channels as a paged list with sticky headers, pull-to-refresh and a footer
 * you tap to load more. Each load goes through updateMoments, which appends the page to
 * mChannelList and passes it to the adapter. Every exit path of a load ends in onOperateComplete,
 * which stops the footer and the spinner and switches the empty view. Following and unfollowing
 * change the channel's role before the server answers, and restore it if the call fails.
 */
package com.dalvinix.pair.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import butterknife.ButterKnife;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.model.MomentType;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.ImageInfoActivity;
import com.dalvinix.pair.ui.adapter.ChannelRecommendAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;
import com.dalvinix.pair.ui.views.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐频道
 */
public class ChannelRecommendFragment extends BaseFragment implements ChannelRecommendAdapter.RecommendItemClick, StickyListHeadersListView.OnHeaderClickListener {
	private ChannelRecommendAdapter mChannelAdapter;
	private StickyListHeadersListView mListView;

	private ViewStub mEmptyViewStub;
	/**
	 * Stays null until the list is first found empty; then the ViewStub is inflated once and this
	 * view is reused after that.
	 */
	private View mEmptyView;

	private VerticalSwipeRefreshLayout mRefreshLayout;

	/**
	 * Holds every loaded page in order. It is cleared only when page 1 arrives, so a refresh
	 * replaces the list and later pages append to it.
	 */
	private List<Channel> mChannelList = new ArrayList<>();

	/**
	 * Current 1-based page. A footer tap increments it before the request, and each failure path
	 * decrements it (never below 1), so a retry asks for the same page. For example, if page 3
	 * fails, this drops back to 2 and the next tap requests 3 again.
	 */
	private int mPage;

	public ChannelRecommendFragment() {
		// Required empty public constructor
	}

	/**
	 * Creates a new instance of this fragment.
	 *
	 * @return A new instance of this fragment.
	 */
	public static ChannelRecommendFragment newInstance(MomentType momentType ,String cityCode) {
		ChannelRecommendFragment fragment = new ChannelRecommendFragment();

		// The bundle carries no values; updateMoments reads the city from AppCache when it runs.
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_refresh_list_layout, container, false);
		initViews(view);
		initEvents();
		ButterKnife.inject(this, view);
		return view;
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	private void initViews(View view) {
		mListView = (StickyListHeadersListView) view.findViewById(R.id.list_view);
		mEmptyViewStub = (ViewStub) view.findViewById(R.id.empty);
		mEmptyView = null;
		mRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

	}

	@Override
	protected void initEvents() {
		mRefreshLayout.setOnRefreshListener(onRefreshListener);
		mChannelAdapter = new ChannelRecommendAdapter(mContext);
		mListView.setAdapter(mChannelAdapter);
		mListView.setMode(PullListView.Mode.ONLY_FOOTER);
		mListView.addFootDivideView(ToolUtils.dpToPx(mContext,40));
		mChannelAdapter.setRecommendItemClick(this);
		mListView.setOnHeaderClickListener(this);
		mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
			@Override
			public void onBottomClick(PullListView listView) {
				mPage++;
				updateMoments(mPage);
			}
		});

		// After 500 ms the spinner is shown and page 1 is loaded without the user pulling.
		mRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.setRefreshing(true);
				onRefreshListener.onRefresh();
				mPage = 1;
				updateMoments(mPage);
			}
		}, 500);
	}

	/**
	 * 刷新频道列表
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mPage = 1;
			updateMoments(mPage);
		}
	};

	/**
	 * 获取频道列表
	 */
	private void updateMoments(final int p) {
		if (NetworkUtil.isNetworkConnected(mContext)) {
			CityInfo cityInfo = AppCache.instance().getCurCityInfo();
			// With no current city, nothing is requested. The footer and spinner are stopped and
			// the page step is undone.
			if (cityInfo == null) {
				onOperateComplete(false);
				if (mPage > 1) {
					mPage--;
				}
				return;
			}
			RequestMap requestMap = new RequestMap();
			// The request asks for the recommend feed of the current city at page p.
			requestMap.put("get", MomentType.RECOMMEND.getType());
			requestMap.put("cityCode", cityInfo.getCityCode());
			requestMap.put("p", String.valueOf(p));
			ChannelRequest.getInstance().getChannels(requestMap, new RequestManager.RequestListener<ChannelList>() {
				@Override
				public void onRequest() {
				}

				@Override
				public void onSuccess(ChannelList data, String msg, int code, Class<ChannelList> clazz) {
					// A non-zero code in a successful response counts as a failure, and only the
					// page counter is rolled back.
					if (data.getCode() == 0) {
						if (p == 1) {
							mChannelList.clear();
						}
						mChannelList.addAll(data.getData());
						mChannelAdapter.setChannels(mChannelList);
					}
					else if (mPage > 1) {
						mPage--;
					}

					// This runs on both code branches, so the footer shows "more" exactly as the
					// server reports, even after an error code.
					onOperateComplete(data.isHasMore());
				}

				@Override
				public void onError(String msg, String errorData, int code) {
					ToastUtils.showToast(msg);
					onOperateComplete(false);

					if (mPage > 1) {
						mPage--;
					}
				}
			});
		}
		else {
			// Without a network, no request is sent. The user is told, the loading state stops and
			// the page step is undone.
			ToastUtils.showToast(mContext, "未连接网络");
			onOperateComplete(false);
			if (mPage > 1) {
				mPage--;
			}
		}
	}


	/**
	 * 获取数据之后，取消加载标志
	 */
	private void onOperateComplete(boolean hasMore) {
		mListView.onOperateComplete(hasMore);
		mRefreshLayout.setRefreshing(false);
		showEmpty();
	}

	/** 显示空视图 */
	private void showEmpty() {
		// Reads the adapter, not mChannelList, so the view reflects what setChannels last
		// received.
		if (mChannelAdapter.isEmpty()) {
			if (mEmptyView == null) {
				mEmptyView = mEmptyViewStub.inflate();
			}
			mEmptyView.setVisibility(View.VISIBLE);
		}
		else {
			if (mEmptyView != null) {
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}

	/** 取消关注频道 */
	private void unFollow(final Channel channel) {
		ChannelRequest.getInstance().unfollowChannel(channel.getChannelId(), new RequestManager.RequestListener<JSONData>() {
			@Override
			public void onRequest() {
				refreshFollowState(channel, false);
			}

			@Override
			public void onSuccess(JSONData data, String msg, int code, Class<JSONData> clazz) {
				DialogHelper.closeProgress();
				if (data.getCode() != 0) {
					refreshFollowState(channel, true);
					ToastUtils.showToast(mContext, data.getMessage());
				}
			}

			@Override
			public void onError(String msg, String errorData, int code) {
				ToastUtils.showToast(mContext, msg);
				refreshFollowState(channel, true);
			}
		});
	}

	/**
	 * Marks the channel followed as soon as the request starts. A non-zero code resets it and
	 * shows the server message; a network error resets it with no toast.
	 */
	private void follow(final Channel channel) {
		ChannelRequest.getInstance().followChannel(channel.getChannelId(), new RequestManager.RequestListener<JSONData>() {
			@Override
			public void onRequest() {
				refreshFollowState(channel, true);
			}

			@Override
			public void onSuccess(JSONData data, String msg, int code, Class<JSONData> clazz) {
				//关注成功
				if (data.getCode() == 0) {
					ToastUtils.showToast(mContext, "关注成功!");
					return;
				}
				else {
					refreshFollowState(channel, false);
					ToastUtils.showToast(mContext, data.getMessage());
				}
			}

			@Override
			public void onError(String msg, String errorData, int code) {
				refreshFollowState(channel, false);
			}
		});
	}

	/**
	 * A role of "member" marks the channel followed and null marks it unfollowed.
	 * notifyDataSetChanged redraws the rows so the button matches.
	 */
	private void refreshFollowState(final Channel channel, final boolean refresh) {
		channel.setRole(refresh ? "member" : null);
		mChannelAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFollowClick(Channel channel, int pos, boolean follow) {
		// follow is the state the user asked for: true sends a follow request, false an unfollow.
		if (follow) {
			follow(channel);
		}
		else {
			unFollow(channel);
		}
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView stickyListHeadersListView, View view, int position, long l, boolean b) {
		Bundle bundle = new Bundle();
		// Sends the header's channel to ChannelActivity as JSON under the "channel" key.
		bundle.putString("channel", Utils.json(mChannelAdapter.getItem(position)));
		SysApplication.startActivity(mContext, ChannelActivity.class, bundle);
	}

	@Override
	public void onImageClick(String momentId) {
		Bundle bundle = new Bundle();
		bundle.putString("momentId", momentId);
		SysApplication.startActivity(mContext, ImageInfoActivity.class, bundle);
	}
}
