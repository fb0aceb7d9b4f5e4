/*
 * Shows the user's channels in two tabs, one for followed channels and one for managed channels,
 * each a ChannelFragment inside a ViewPager that is kept in step with a MaterialTabHost. Each
 * fragment first fills its list from the ObjectDBOperator cache for its mode. When a network is
 * available, it then reloads page one from ChannelRequest by role, "member" or "admin". A footer
 * tap requests the next page and appends it, and a failed or rejected request rolls the page
 * counter back. The fragment and its adapter share one Channel list, so changes to that list show
 * after notifyDataSetChanged.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.net.Uri;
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
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.ChannelType;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.ui.fragment.BaseFragment;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;
import com.dalvinix.pair.ui.views.widget.MaterialTabHost;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的主题界面
 * 
 */
public class SelfChannelListActivity extends BaseActivity {

	private SectionsPagerAdapter mPagerAdapter;

	/**
	 * Installs the layout's toolbar as the support action bar, with a back arrow that acts like
	 * the system back button; it finds the toolbar by id, so setContentView must already have run.
	 */
	@Override
	protected void initActionBar() {
		final Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
		actionBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		actionBar.setTitle("我的主题");
		setSupportActionBar(actionBar);
		actionBar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Adds one tab per pager page using the adapter's titles, then links both directions: the tab
	 * host listens to pager swipes, and a tab tap moves the pager.
	 */
	@Override
	protected void initEvents() {
		if (getSupportActionBar() != null) getSupportActionBar().setElevation(0);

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

	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_self_channel_list);
	}

	/**
	 * The order matters: initViews sets the content view that initEvents and initActionBar then
	 * search by id.
	 */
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

	/**
	 * Builds its two pages once, in the constructor: index 0 is mode 0 (followed) and index 1 is
	 * mode 1 (managed). getItem hands back these same instances rather than creating new ones.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments.add(ChannelFragment.newInstance(0));
			fragments.add(ChannelFragment.newInstance(1));
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(final int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position) {
			case 0:
				title = "我关注的";
				break;

			case 1:
				title = "我管理的";
				break;
			}
			return title;
		}
	}

	/**
	 * mMode 0 selects the MYFOLLOW cache and the "member" role, and any other value selects
	 * MYCHANNEL and "admin". mPage is the last page requested and starts at 1.
	 */
	public static class ChannelFragment extends BaseFragment {

		private PullListView mListView;
		private ChannelAdapter mChannelAdapter;
		private int mPage = 1;
		private TextView mEmpty;
		private VerticalSwipeRefreshLayout mPullRefreshLayout;
		/**
		 * Set through newInstance and kept in arguments, so a fragment the system recreates after
		 * a restart keeps its mode.
		 */
		private int mMode = 0;
		/**
		 * The same list object is given to ChannelAdapter, so after the adapter exists it must be
		 * changed in place with clear/addAll and never reassigned.
		 */
		private List<Channel> mChannels = new ArrayList<Channel>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.view_self_channel_layout, container, false);
			if (getArguments() != null) mMode = getArguments().getInt("mode", 0);
			initFragmentView(view);
			return view;
		}

		private void initFragmentView(View view) {

			mListView = (PullListView) view.findViewById(R.id.listView);
			mEmpty = (TextView) view.findViewById(android.R.id.empty);
			// Replaces the initial list with the cached one before the adapter is built, so from
			// here on the fragment and the adapter hold the same list.
			mChannels = ObjectDBOperator.getInstance().getChannelList(mMode == 0 ? ChannelType.MYFOLLOW : ChannelType.MYCHANNEL);
			mChannelAdapter = new ChannelAdapter(mChannels);

			mListView.setMode(PullListView.Mode.ONLY_FOOTER);
			mListView.setAdapter(mChannelAdapter);
			mListView.setFadingEdgeLength(0);
			mListView.setEmptyView(mEmpty);

			mPullRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
			mPullRefreshLayout.setOnRefreshListener(onRefreshListener);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mContext, ChannelActivity.class);
					intent.putExtra("channel", Utils.json(mChannelAdapter.getItem(position)));
					SysApplication.startActivity(getActivity(), intent);
				}
			});
			// A footer tap raises mPage before requesting; updateChannels lowers it again on an
			// error, a nonzero code, or no network.
			mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {

				@Override
				public void onBottomClick(PullListView listView) {
					mPage++;
					updateChannels();
				}
			});
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				mPullRefreshLayout.setRefreshing(true);
				onRefreshListener.onRefresh();
			}
		}



		public static ChannelFragment newInstance(int i) {
			ChannelFragment pairEventFragment = new ChannelFragment();
			pairEventFragment.mMode = i;
			Bundle args = new Bundle();
			args.putInt("mode", i);
			pairEventFragment.setArguments(args);
			return pairEventFragment;
		}

		

		/**
		 * A pull resets paging to page 1, which makes the success handler clear the list and
		 * rewrite the cache.
		 */
		private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mPage = 1;
				updateChannels();
			}
		};

		/**
		 * Copies mPage into page because mPage can change before the response arrives. For
		 * example, a refresh asks for page 1, and then a footer tap sets mPage to 2. The first
		 * response still sees page 1 and clears the list.
		 */
		private void updateChannels() {
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				String role = mMode == 0 ? "member" : "admin";
				final int page = mPage;
				ChannelRequest.getInstance().getMyChannelsByRole(role, String.valueOf(mPage), new RequestManager.RequestListener<ChannelList>() {

					@Override
					public void onRequest() {

					}

					@Override
					public void onError(String errorMessage, String errorCode, int httpCode) {
						mListView.onOperateComplete();
						mPullRefreshLayout.setRefreshing(false);
						// Only footer taps raise mPage above 1. A failed page 3 drops it back to
						// 2, so the next tap asks for page 3 again, while a failed refresh leaves
						// it at 1.
						if (mPage > 1) mPage--;
					}

					@Override
					public void onSuccess(ChannelList response, String resposeCookie, int totalPage, Class<ChannelList> clz) {
						// A nonzero code leaves the list as it was, resets the footer and spinner,
						// and rolls back the page.
						if (response.getCode() == 0) {
							// Only page one replaces the list and writes the cache, so the cache
							// holds just the first page; later pages are kept in memory only.
							if (page == 1) {
								mChannels.clear();
								ObjectDBOperator.getInstance().putChannelList(mMode == 0 ? ChannelType.MYFOLLOW : ChannelType.MYCHANNEL,
										response.getData());
							}
							mChannels.addAll(response.getData());
							mChannelAdapter.notifyDataSetChanged();
							mListView.onOperateComplete(response.isHasMore());
							mPullRefreshLayout.setRefreshing(false);
						} else {
							mListView.onOperateComplete();
							mPullRefreshLayout.setRefreshing(false);
							if (mPage > 1) mPage--;
						}
					}
				});
			} else {
				ToastUtils.showToast(mContext, "未连接网络");
				mListView.onOperateComplete();
				mPullRefreshLayout.setRefreshing(false);
				if (mPage > 1) mPage--;
			}
		}

		/**
		 * Works directly on the list it is given, without copying it. getItemId returns 0 for
		 * every row.
		 */
		public class ChannelAdapter extends BaseAdapter {

			private List<Channel> mChannelList;

			public ChannelAdapter(List<Channel> listChannels) {
				this.mChannelList = listChannels;
			}

			@Override
			public int getCount() {
				return mChannelList.size();
			}

			@Override
			public Channel getItem(int position) {
				return mChannelList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			/**
			 * Reuses convertView when the ListView supplies one and keeps its ViewHolder in the
			 * view's tag, so the view lookups happen only when a row is first inflated.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_channel_list_item, parent, false);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// An exception from either binding step is printed and the row is still returned.
				// Any view not yet bound keeps what the recycled row last showed.
				try {
					holder.channelTitle.setText(mChannelList.get(position).getSubject());
					holder.icon.setImageURI(Uri.parse(mChannelList.get(position).getIcon()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return convertView;
			}

			public class ViewHolder {

				@InjectView(R.id.channel_title)
				TextView channelTitle;
				@InjectView(R.id.icon)
				SimpleDraweeView icon;

				public ViewHolder(View view) {
					ButterKnife.inject(this, view);
				}

			}

		}

	}
}
