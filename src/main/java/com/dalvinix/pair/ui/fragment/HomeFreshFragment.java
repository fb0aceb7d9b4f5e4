/*
 * Shows a paged list of new channels for the current city, with pull-to-refresh for page 1 and a
 * footer click for each further page. initEvents first fills the adapter from channels cached in
 * the local object store, then starts a refresh 500 ms later; a successful page-1 response
 * replaces both the list and the cache, while later pages are appended. mPage is shared by the
 * refresh listener, the footer click and updateFresh, and it is stepped back when a load fails, so
 * the next footer click asks for the same page again. Header and item clicks open the channel and
 * image detail screens.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.Intent;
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
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.ChannelType;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.ChannelRecommendListActivity;
import com.dalvinix.pair.ui.activity.ImageInfoActivity;
import com.dalvinix.pair.ui.adapter.ChannelExplodeHeadAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeFreshFragment extends BaseFragment implements ChannelExplodeHeadAdapter.OnExplodeItemClickListener {

    private PullListView mListView;
    private ViewStub mEmptyViewStub;
    private VerticalSwipeRefreshLayout mRefreshLayout;

    private List<Channel> mFreshList = new ArrayList<>();
    private ChannelExplodeHeadAdapter mExplodeAdapter;

    private View mEmptyView;

    /**
     * Page last requested, starting at 1; raised before a footer load and lowered again on
     * failure, but not below 1.
     */
    private int mPage;

    private void initViews(View view) {
        mListView = (PullListView) view.findViewById(R.id.list_view);
        mListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mListView.addFootDivideView(ToolUtils.dpToPx(mContext, 40));

        mEmptyViewStub = (ViewStub)view.findViewById(R.id.empty);
        // Null means the empty-state stub has not been inflated yet; showEmpty inflates it at most
        // once.
        mEmptyView = null;
        mRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
    }

    /**
     * Stores the given tag in the arguments under "value".
     */
    public static HomeFreshFragment newInstance(String tag) {
        HomeFreshFragment fragment = new HomeFreshFragment();
        Bundle bundle = new Bundle();
        bundle.putString("value", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onOperateComplete(boolean isComplete) {
        try {
            mListView.onOperateComplete(isComplete);
            mRefreshLayout.setRefreshing(false);
            showEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and afterwards only its
     * visibility is toggled.
     */
    private void showEmpty() {
        if (mExplodeAdapter.isEmpty()) {
            if (mEmptyView == null) {
                mEmptyView = mEmptyViewStub.inflate();
            }

            mEmptyView.setVisibility(View.VISIBLE);
        } else if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads page mPage for the current city. With no city or no network it ends loading at once
     * and undoes the footer's increment, e.g. mPage 3 goes back to 2, while page 1 stays 1.
     */
    private void updateFresh() {
        final CityInfo cityInfo = AppCache.instance().getCurCityInfo();
        if (cityInfo == null) {
            onOperateComplete(false);
            if (mPage > 1) {
                mPage--;
            }
        } else if (NetworkUtil.isNetworkConnected(mContext)) {
            // Keeps the requested page number, because mPage can change before the response
            // arrives; the success path uses this copy to choose between replacing and appending.
            final int page = mPage;
            RequestMap requestMap = new RequestMap();
            requestMap.put("cityCode", cityInfo.getCityCode());
            requestMap.put("p", String.valueOf(mPage));
            ChannelRequest.getInstance().getNewFreshChannels(requestMap, new RequestManager.RequestListener<ChannelList>() {
                @Override public void onError(String message, String tag, int code) {
                    ToastUtils.showToast(message);
                    onOperateComplete(false);
                    if (mPage > 1) {
                        mPage--;
                    }
                }

                @Override public void onRequest() {
                }

                @Override
                public void onSuccess(ChannelList obj, String tag, int flag, Class aClass) {
                    // A non-zero code counts as failure and rolls the page back; the response's
                    // has-more flag is still passed to onOperateComplete.
                    if (obj.getCode() == 0) {
                        // Only page 1 clears the list and rewrites the cached copy that initEvents
                        // shows on the next start.
                        if (page == 1) {
                            mFreshList.clear();
                            ObjectDBOperator.getInstance().putChannelList(ChannelType.FRESH, obj.getData());
                        }

                        mFreshList.addAll(obj.getData());
                        mExplodeAdapter.setChannelList(mFreshList);
                    } else if (mPage > 1) {
                        mPage--;
                    }

                    onOperateComplete(obj.isHasMore());
                }
            });
        } else {
            ToastUtils.showToast(mContext, "未连接网络");
            onOperateComplete(false);
            if (mPage > 1) {
                mPage--;
            }
        }
    }

    @Override
    protected void initEvents() {
        // Shows the cached channels right away, so the list is not blank while the first request
        // runs.
        mRefreshLayout.setOnRefreshListener(onRefreshListener);
        mExplodeAdapter = new ChannelExplodeHeadAdapter(mContext);
        List<Channel> channelList = ObjectDBOperator.getInstance().getChannelList(ChannelType.FRESH);
        if (channelList != null) {
            mExplodeAdapter.setChannelList(channelList);
        }

        mListView.setAdapter(mExplodeAdapter);
        mListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override public void onBottomClick(PullListView pullListView) {
                // Advances before loading; updateFresh lowers the page again if the load fails.
                mPage++;
                updateFresh();
            }
        });

        mExplodeAdapter.setHeadClickListener(this);

        // Starts the first load 500 ms after setup and shows the spinner itself, because calling
        // onRefresh directly does not set it.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override public void run() {
                mRefreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        }, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moment_exploade_list_layout, container, false);
        initViews(view);
        initEvents();
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        ButterKnife.reset(this);
    }

    /**
     * Passes the whole channel as JSON under "channel" to ChannelActivity.
     */
    @Override public void onHeadClick(View v, Channel channel) {
        Bundle bundle = new Bundle();
        bundle.putString("channel", Utils.json(channel));
        SysApplication.startActivity(mContext, ChannelActivity.class, bundle);
    }

    @Override public void onItemClick(View v, String momentId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("momentId", momentId);

            SysApplication.startActivity(mContext, ImageInfoActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pull-to-refresh always restarts at page 1, so the next successful response replaces the
     * list.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPage = 1;
            updateFresh();
        }
    };

    /**
     * Reloads from page 1 with the spinner shown, the same as a user pull.
     */
    public void resetRefreshData() {
        mRefreshLayout.setRefreshing(true);
        onRefreshListener.onRefresh();
    }

    public void scrollToTop() {
        mListView.scrollToTop();
    }

    /**
     * Opens the recommended-channel list; for the recommend04 view it adds a true "city" extra,
     * and for any other view no extra.
     */
    private View.OnClickListener onLastItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.recommend04) {
                Intent intent = new Intent(mContext, ChannelRecommendListActivity.class);
                intent.putExtra("city", true);
                SysApplication.startActivity(mContext, intent);
            } else {
                SysApplication.startActivity(mContext, ChannelRecommendListActivity.class);
            }
        }
    };
}
