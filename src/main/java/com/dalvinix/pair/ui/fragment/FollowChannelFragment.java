package com.dalvinix.pair.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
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
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.ChannelType;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.FoodieChannelActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题讨论--关注频道列表.
 */
public class FollowChannelFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Footer-mode list; the footer click requests the next page and the pull-to-refresh gesture
     * comes from mRefreshLayout instead.
     */
    private PullListView mListView;
    private View mEmptyView;
    private Adapter mChannelAdapter;
    private VerticalSwipeRefreshLayout mRefreshLayout;
    /**
     * Whether the server reported more pages; when false, the last row shows the discover entry
     * instead of a plain divider.
     */
    private boolean mMore = true;
    /**
     * Page number sent as "p"; 1 is the first page and a refresh resets it to 1.
     */
    private int mPage;
    /**
     * Backing list for the adapter; it starts with the cached followed channels so rows appear
     * before the first request returns.
     */
    private List<Channel> mChannelList = new ArrayList<>();
    private View mDiscoverLayout;
    private Toolbar mToolbar;

    private View.OnClickListener mDiscoverListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SysApplication.startActivity(mContext, FoodieChannelActivity.class);
        }
    };

    private void initViews(View rootView) {
        mListView = (PullListView) rootView.findViewById(R.id.list_view);
        mEmptyView = rootView.findViewById(R.id.empty);
        mRefreshLayout = (VerticalSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        mDiscoverLayout = rootView.findViewById(R.id.discoverLayout);

        // Cached MYFOLLOW channels are shown until page 1 arrives, and page 1 clears and replaces
        // them.
        mChannelList.addAll(ObjectDBOperator.getInstance().getChannelList(ChannelType.MYFOLLOW));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is MainActivity; any other host throws ClassCastException here.
        mToolbar = ((MainActivity) getActivity()).getToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_follow_refresh_pull_layout, container, false);
        initViews(rootView);
        initEvents();
        return rootView;
    }

    @Override
    protected void initEvents() {
        mRefreshLayout.setOnRefreshListener(onRefreshListener);
        mChannelAdapter = new Adapter();
        mListView.setAdapter(mChannelAdapter);
        mListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mListView.addFootDivideView(ToolUtils.dpToPx(mContext, 40));
        mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView listView) {
                // The page is advanced before the request; onError and the offline branch step it
                // back so a failed load can be retried with the same number.
                mPage++;
                updateMoments(mPage);
            }
        });
        mListView.setOnItemClickListener(this);
        mDiscoverLayout.setOnClickListener(mDiscoverListener);

        // The first refresh is deferred 500 ms, presumably so the refresh layout is laid out
        // before its spinner is shown; onRefresh is called directly because setRefreshing(true)
        // does not fire the listener.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        }, 500);
    }


    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh always restarts at page 1, which also clears the list on success.
            mPage = 1;
            updateMoments(mPage);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Bundle bundle = new Bundle();
            // getItem(position) assumes the list has no header rows, so position maps directly
            // onto mChannelList.
            bundle.putString("channelId", mChannelAdapter.getItem(position).getChannelId());
            SysApplication.startActivity(mContext, ChannelActivity.class, bundle);
            // The unread badge is cleared locally with "0"; getView hides the badge only when the
            // value is empty, so "0" still shows.
            mChannelAdapter.getItem(position).setUnreaded("0");
            mChannelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends both the footer load and the pull-to-refresh spinner and updates the empty view; called
     * on success, error and no network.
     */
    private void onOperateComplete(boolean hasMore) {
        try {
            mListView.onOperateComplete(hasMore);
            mRefreshLayout.setRefreshing(false);
            showEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEmpty() {
        if (mChannelAdapter.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载数据
     */
    private void updateMoments(final int page) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            RequestMap params = new RequestMap();
            params.put("p", String.valueOf(page));

            ChannelRequest.getInstance().updateChannels(params, new RequestManager.RequestListener<ChannelList>() {
                @Override
                public boolean isValid() {
                    // Callbacks are dropped once the user is logged out, the fragment is detached
                    // or the activity is finishing, so they never touch dead views.
                    return AppCache.instance().isLogged() && FollowChannelFragment.this.isAdded() && !getActivity().isFinishing();
                }

                @Override
                public void onError(String errorMsg, String requestTag, int errorCode) {
                    ToastUtils.showToast(errorMsg);
                    onOperateComplete(false);
                    // Undoes the increment from the footer click, but never goes below page 1. For
                    // example, a failed request for page 3 leaves mPage at 2.
                    if (mPage > 1)
                        mPage--;
                }

                @Override
                public void onRequest() {
                }


                @Override
                public void onSuccess(ChannelList response, String requestTag, int requestCode, Class requestClass) {
                    // Only code 0 changes the list and the cache, yet mMore and the list state
                    // below are updated for every response.
                    if (response.getCode() == 0) {
                        // Only page 1 is written to the database, so the cache holds the first
                        // page alone. For example, after three pages are loaded, the cache still
                        // holds only page 1.
                        if (page == 1) {
                            mChannelList.clear();
                            ObjectDBOperator.getInstance().putChannelList(ChannelType.MYFOLLOW, response.getData());
                        }
                        mChannelList.addAll(response.getData());
                    }
                    // hasMore decides whether the footer can load again and whether the last row
                    // shows the discover entry.
                    mMore = response.isHasMore();
                    mChannelAdapter.notifyDataSetChanged();
                    onOperateComplete(mMore);
                }
            });
        } else {
            ToastUtils.showToast(mContext, "未连接网络");
            onOperateComplete(false);
            if (mPage > 1)
                mPage--;
        }
    }

    /**
     * Each row's view handles, bound by ButterKnife from item_follow_channel_layout.
     */
    static class ViewHolder {
        @InjectView(R.id.channel_icon)
        SimpleDraweeView channelIcon;
        @InjectView(R.id.channel_title)
        TextView channelTitle;
        @InjectView(R.id.unread_count)
        TextView unreadCount;
        @InjectView(R.id.divider1)
        View divider1;
        @InjectView(R.id.divider2)
        View divider2;
        @InjectView(R.id.discoverLayout)
        View discoverLayout;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    class Adapter extends BaseAdapter {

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
            // Every row gets id 0; nothing here reads item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.item_follow_channel_layout, null);
                holder = new ViewHolder(convertView);
                // Each row carries its own discover entry, but getView shows it only on the last
                // row once no pages remain.
                holder.discoverLayout.setOnClickListener(mDiscoverListener);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            try {
                Channel item = getItem(position);
                holder.channelTitle.setText(item.getSubject());
                holder.channelIcon.setImageURI(Uri.parse(item.getIcon()));
                holder.unreadCount.setVisibility(ToolUtils.isEmpty(item.getUnreaded()) ? View.GONE : View.VISIBLE);
                holder.unreadCount.setText(item.getUnreaded());
                // With 10 rows and mMore false, only position 9 shows divider2 and the discover
                // entry. Recycled rows are reset in the else branch.
                if (position == getCount() - 1 && !mMore) {
                    holder.divider1.setVisibility(View.GONE);
                    holder.divider2.setVisibility(View.VISIBLE);
                    holder.discoverLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.divider1.setVisibility(View.VISIBLE);
                    holder.divider2.setVisibility(View.GONE);
                    holder.discoverLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    public void scrollToTop() {
        if (mListView != null) {
            mListView.scrollToTop();
        }
    }

}
