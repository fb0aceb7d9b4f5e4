/*
 * Lists the users who liked one moment, page by page, as avatar and name rows. initViews reads the
 * moment id, sets up the footer-only list and requests page 1. A swipe refresh resets to page 1,
 * and a click on the list's bottom advances one page. Both go through updateLikes. Page 1 results
 * replace the list and later pages append. A failed request steps the page counter back, so the
 * next bottom click asks for the same page again. A tapped row opens UserInfoActivity for that
 * user.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Like;
import com.dalvinix.core.model.pair.LikeList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MomentPraiseActivity extends BaseActivity {

	/**
	 * 1-based number of the page last requested; refresh, load-more and the rollback on failure
	 * all change it.
	 */
	private int mPage = 1;
	private String mMomentId;
	private PullListView mPullListView;
	private VerticalSwipeRefreshLayout mListRefreshLayout;
	private View mEmptyView;
	private LikeAdapter mLikeAdapter;
	/**
	 * Backs the adapter, so a list position indexes it directly.
	 */
	private List<Like> mLikes = new ArrayList<Like>();
	
	private Toolbar mToolbar;
	
	private void updateLikes() {
		RequestManager.RequestListener<LikeList> listener = new RequestManager.RequestListener<LikeList>() {

			@Override
			public void onError(String code, String error, int eCode) {
				// The empty view appears only when nothing has loaded yet, and both loading
				// indicators stop. For example, if page 3 fails the counter returns to 2, and the
				// next bottom click requests page 3 again.
				mEmptyView.setVisibility(
						mLikes.size() > 0 ? View.GONE : View.VISIBLE);
				mPullListView.onOperateComplete();
				mListRefreshLayout.setRefreshing(false);
				if (mPage > 1) {
					mPage--;
				}
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(LikeList object, String pathInfo,
					int requestCode, Class cls) {
				if (object.getCode() == 0) {
					// Page 1 clears the old rows first, so a refresh replaces the list instead of
					// appending duplicates.
					if (mPage == 1) {
						mLikes.clear();
					} 
					mLikes.addAll(object.getData());
				} else {
					// A nonzero code rolls the page back just as a request error does; page 1 is
					// never rolled below 1.
					if (mPage > 1) {
						mPage--;
					}
				}
				mLikeAdapter.notifyDataSetChanged();
				// Passes the server's has-more flag to the list along with ending its loading
				// state.
				mPullListView.onOperateComplete(object.isHasMore());
				mListRefreshLayout.setRefreshing(false);
				mEmptyView.setVisibility(
						mLikes.size() > 0 ? View.GONE : View.VISIBLE);
			}
		};
		MomentRequest.getInstance().getMomentLikes(mMomentId, mPage, listener);
	}
	
	@Override
	protected void initActionBar() {
		mToolbar = (Toolbar) findViewById(R.id.actionBar);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		mToolbar.setTitle("点赞的人");
	}

	@Override
	protected void initEvents() {
		mPullListView.setOnBottomClickListener(
				new PullListView.OnBottomClickListener() {

					@Override
					public void onBottomClick(PullListView pullListView) {
						mPage++;
						updateLikes();
					}
				});
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Likes without a user ignore the tap.
				User user = mLikes.get(position).getUser();
				if (user != null) {
					Intent intent = new Intent(mContext, UserInfoActivity.class);
					intent.putExtra("user", Utils.json(user));
					SysApplication.startActivity(mContext, intent);
				}
			}
		});
		mListRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						mPage = 1;
						updateLikes();
					}
				});
	}

	@Override
	protected void initViews() {
		mMomentId = getIntent().getStringExtra("momentId");
		mPullListView = (PullListView) findViewById(R.id.listView);
		mListRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.refreshLayout);
		mPullListView.setMode(PullListView.Mode.ONLY_FOOTER);
		mEmptyView = findViewById(android.R.id.empty);
		mLikeAdapter = new LikeAdapter();
		mPullListView.setAdapter(mLikeAdapter);
		// The first page loads here, before initEvents wires refresh and paging.
		updateLikes();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moment_praise_list);
		initViews();
		// initViews must run first, since initActionBar and initEvents use the views it finds.
		initActionBar();
		initEvents();
	}

	class LikeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLikes.size();
		}

		@Override
		public Like getItem(int position) {
			return mLikes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_moment_praise_layout, null);
				holder.headView = (UserHeadView) convertView.findViewById(R.id.headView);
				holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may carry an earlier listener on its avatar, so it is cleared and the
			// avatar made non-clickable each time.
			holder.headView.setOnClickListener(null);
			holder.headView.setClickable(false);
			User user = mLikes.get(position).getUser();
			// A like with no user shows an empty row.
			if (user != null) {
				holder.headView.setVisibility(View.VISIBLE);
				holder.headView.show(user, PhotoType.Type.SMALL);
				holder.nameView.setText(user.getName());
			} else {
				// INVISIBLE rather than GONE keeps the row's layout the same size as rows with a
				// user.
				holder.headView.setVisibility(View.INVISIBLE);
				holder.nameView.setText("");
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds a row's avatar and name views, stored as the row's tag so a recycled row skips the
	 * lookups.
	 */
	class ViewHolder {

		UserHeadView headView;
		TextView nameView;
	}
}
