/*
 * Lists either the "fresh" or the recruit channels for the current city in a paged list with
 * pull-to-refresh and footer loading. It first shows the list cached in ObjectDBOperator for the
 * chosen type, then loads page 1 after 800 ms. Page 1 results replace both the shown list and the
 * cache. Each request takes a sequence number, and its callbacks drop responses from requests that
 * a newer one has replaced. A failed load undoes the page step.
 */
package com.dalvinix.pair.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.ChannelType;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import java.util.List;

public class ChannelRecruitFragment extends BaseFragment {
	/**
	 * Chooses both the feed and the cache slot: "fresh" or anything else, which means recruit.
	 */
	private String type;

	private PullListView mListView;

	private RecruitAdapter mRecruitAdapter;

	/**
	 * The adapter reads this list directly, so it is changed in place and then
	 * notifyDataSetChanged is called; it is never reassigned after initViews.
	 */
	private List<Channel> mRecruitChannels;

	private int mPage;

	/**
	 * Goes up by one per request. Callbacks compare it with their captured value. For example, if
	 * a refresh starts request 3 while page-2 request 2 is still in flight, request 2's reply is
	 * ignored.
	 */
	private int mRequestSeq;

	private VerticalSwipeRefreshLayout mRefreshLayout;

	private View mEmptyView;

	/**
	 * Caches a row's views on its tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public SimpleDraweeView imageView;
		public TextView nameView;
		public TextView infoView;
	}

	class RecruitAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRecruitChannels.size();
		}

		@Override
		public Channel getItem(int position) {
			return mRecruitChannels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A new row is inflated only when the list has no recycled view to reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				//加载view
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recruit_channel_layout, null);
				//初始化view变量
				viewHolder.imageView = ((SimpleDraweeView) convertView.findViewById(R.id.imageView));
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.nameView);
				viewHolder.infoView = (TextView) convertView.findViewById(R.id.infoView);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Channel channel = getItem(position);
			//显示图片
			viewHolder.imageView.setImageURI(Uri.parse(channel.getIcon()));

			// Shows the subject wrapped in '#', e.g. "#Hiking#".
			viewHolder.nameView.setText("#"+channel.getSubject()+"#");
			viewHolder.infoView.setText(channel.getDes());

			return convertView;
		}
	}

	public static ChannelRecruitFragment instance(String type) {
		ChannelRecruitFragment channelRecruitFragment = new ChannelRecruitFragment();
		// type is also kept in the arguments, so it survives if the system recreates the
		// fragment. "fresh" picks the fresh feed and cache, and any other value picks recruit.
		channelRecruitFragment.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		channelRecruitFragment.setArguments(args);
		return channelRecruitFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// type must be read before initViews, which picks the cached list by type.
		if (getArguments() != null) {
			type = getArguments().getString("type");
		}
		View view = inflater.inflate(R.layout.fragment_home_recruit_layout, null);

		initViews(view);
		initEvents();

		updateListView(800);

		return view;
	}

	/**
	 * Scrolls to the top and reloads page 1 at once. The page is reset again inside the posted
	 * task.
	 */
	public void resetRefreshData() {
		mPage = 1;
		scrollToTop();
		updateListView(0);
	}

	public void scrollToTop() {
		mListView.scrollToTop();
	}


	/** 更新频道列表 */
	private void updateListView(long delay) {
		// The reload runs only if the network is connected when the task fires. Otherwise nothing
		// happens: no toast and no spinner.
		mRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtil.isNetworkConnected(mContext)) {
					mPage = 1;
					mRefreshLayout.setRefreshing(true);
					updateRecruit();
				}
			}
		}, delay);
	}


	private void updateRecruit() {
		// The number is taken before the city check, so even a call with no city makes any
		// in-flight response stale.
		final int requestSeq = ++mRequestSeq;
		CityInfo cityInfo = AppCache.instance().getCurCityInfo();
		if (cityInfo == null) {
			mListView.onOperateComplete();
			mRefreshLayout.setRefreshing(false);
			if (mPage > 1) {
				mPage--;
			}
			// INVISIBLE rather than GONE keeps the empty view's layout space when the list has
			// rows.
			mEmptyView.setVisibility(mRecruitChannels.size() == 0 ? View.VISIBLE : View.INVISIBLE);
			return;
		}

		RequestManager.RequestListener<ChannelList> channelListRequestListener = new RequestManager.RequestListener<ChannelList>() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(ChannelList data, String msg, int code, Class<ChannelList> clazz) {
				if (requestSeq != mRequestSeq) {
					return;
				}
				if (data.getCode() == 0) {
					// Checks the mPage field, not a captured page. Only page 1 is written to the
					// cache, so a cached list holds one page.
					if (mPage == 1) {
						mRecruitChannels.clear();
						ObjectDBOperator.getInstance().putChannelList("fresh".equals(type) ? ChannelType.FRESH : ChannelType.RECRUIT, data.getData());
					}
					mRecruitChannels.addAll(data.getData());
				}
				else {
					if (mPage > 1) {
						mPage--;
					}
				}
				mRecruitAdapter.notifyDataSetChanged();
				// Runs on both code branches, so loading stops even after an error code.
				mListView.onOperateComplete(data.isHasMore());
				mRefreshLayout.setRefreshing(false);
				mEmptyView.setVisibility(mRecruitChannels.size() == 0 ? View.VISIBLE : View.INVISIBLE);

			}

			@Override
			public void onError(String msg, String errorData, int code) {
				if (requestSeq != mRequestSeq) {
					return;
				}
				mListView.onOperateComplete();
				mRefreshLayout.setRefreshing(false);
				mEmptyView.setVisibility(mRecruitChannels.size() == 0 ? View.VISIBLE : View.INVISIBLE);
				if (mPage > 1) {
					mPage--;
				}
			}
		};
		// The fresh feed goes through the generic channel query with get=fresh. Recruit has its
		// own call that takes the city code and page.
		if ("fresh".equals(type)) {
			RequestMap requestMap = new RequestMap();
			requestMap.put("get", "fresh");
			requestMap.put("cityCode", cityInfo.getCityCode());
			requestMap.put("p", String.valueOf(mPage));
			ChannelRequest.getInstance().getChannels(requestMap, channelListRequestListener);
		}
		else {
			ChannelRequest.getInstance().getRecruitChannels(cityInfo.getCityCode(),
					mPage, channelListRequestListener);
		}
	}

	private void initViews(View view) {
		// Starts from the cached list, so rows show before the first network load finishes.
		mRecruitChannels = ObjectDBOperator.getInstance().getChannelList("fresh".equals(type) ? ChannelType.FRESH : ChannelType.RECRUIT);
		mRecruitAdapter = new RecruitAdapter();
		mListView = (PullListView) view.findViewById(R.id.listView);
		mListView.setMode(PullListView.Mode.ONLY_FOOTER);
		mRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
		mListView.setAdapter(mRecruitAdapter);

		mEmptyView = view.findViewById(android.R.id.empty);
		// Stays hidden until the first load finishes, so the cached rows do not flash an empty
		// state.
		mEmptyView.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void initEvents() {
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPage = 1;
				updateRecruit();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("channel",Utils.json(mRecruitAdapter.getItem(position)));

				SysApplication.startActivity(mContext, ChannelActivity.class, bundle);
			}
		});

		mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
			@Override
			public void onBottomClick(PullListView listView) {
				// The page steps up before the request, and failure paths step it back down.
				++mPage;
				updateRecruit();
			}
		});
	}
}
