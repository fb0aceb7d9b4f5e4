/*
 * Shows a paged list of channels for the current city. The type "fresh" selects the FRESH cache
 * and request, and any other type, null included, selects RECRUIT. Cached channels are shown
 * first, then page 1 is fetched after a delay. Pulling down reloads page 1, and the footer click
 * loads the next page. A page-1 reply replaces the list and rewrites the cache, later pages are
 * appended, and a failed load rolls the page counter back. initViews must run before initEvents
 * and updateListView, since both use the views it finds.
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

public class HomeRecruitFragment extends BaseFragment {

    private PullListView mListView;
    private VerticalSwipeRefreshLayout mRefreshLayout;

    private RecruitAdapter mRecruitAdapter;

    private View mEmptyView;
    private List<Channel> mRecruitChannels;

    private int mPage;
    private String type;

    private void initViews(View contentView) {
        // The adapter and every empty-view check read this same list, and later loads clear it and
        // add to it in place.
        mRecruitChannels = ObjectDBOperator.getInstance().getChannelList("fresh".equals(type) ? ChannelType.FRESH : ChannelType.RECRUIT);

        mRecruitAdapter = new RecruitAdapter();
        mListView = (PullListView) contentView.findViewById(R.id.listView);
        // The list only handles loading more through its footer; pull-down refresh belongs to the
        // surrounding refresh layout.
        mListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mRefreshLayout = (VerticalSwipeRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        mListView.setAdapter(mRecruitAdapter);

        mEmptyView = contentView.findViewById(android.R.id.empty);
        // Stays hidden until a load attempt finishes, even when the cache is empty, so the empty
        // state does not flash before the first request.
        mEmptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * The type goes straight into the field rather than into fragment arguments.
     */
    public static HomeRecruitFragment instance(String type) {
        HomeRecruitFragment fragment = new HomeRecruitFragment();
        fragment.type = type;
        return fragment;
    }

    /**
     * Runs on the refresh layout's handler after the delay, so the views exist; nothing is loaded
     * unless NetworkUtil.isNetworkAvailable(mContext) passes.
     */
    private void updateListView(long delayMillis) {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(mContext)) {

                    // Page 1 makes the reply replace the list and refresh the cache.
                    mPage = 1;
                    mRefreshLayout.setRefreshing(true);
                    updateRecruit();
                }
            }
        }, delayMillis);
    }

    /**
     * Requests page mPage for the current city. With no city it just ends the loading indicators
     * and undoes a footer increment: for example mPage 3 becomes 2, while page 1 stays 1.
     */
    private void updateRecruit() {
        CityInfo cityInfo = AppCache.instance().getCurCityInfo();
        if (cityInfo == null) {
            mListView.onOperateComplete();
            mRefreshLayout.setRefreshing(false);
            if (mPage > 1) {
                mPage--;
            }
            mEmptyView.setVisibility(mRecruitChannels.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            // Captured when the request is sent, so the reply is judged by the page it asked for
            // even if mPage changes before it arrives, for example a pull refresh during a
            // load-more.
            final int page = mPage;
            RequestManager.RequestListener requestListener = new RequestManager.RequestListener<ChannelList>() {
                @Override
                public void onError(String requestType, String errorMsg, int errorCode) {
                    mListView.onOperateComplete();
                    mRefreshLayout.setRefreshing(false);
                    mEmptyView.setVisibility(mRecruitChannels.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                    // Undoes the footer increment so the next footer click asks for the same page
                    // again.
                    if (mPage > 1) {
                        mPage--;
                    }
                }

                @Override
                public void onRequest() {
                }

                @Override
                public void onSuccess(ChannelList response, String requestType, int requestCode, Class clazz) {
                    // A code of 0 means success. Any other code keeps the list unchanged but still
                    // ends the loading state below.
                    if (response.getCode() == 0) {
                        // Only page 1 is cached; later pages are appended to the list without
                        // being stored.
                        if (page == 1) {
                            mRecruitChannels.clear();
                            ObjectDBOperator.getInstance().putChannelList("fresh".equals(type) ? ChannelType.FRESH : ChannelType.RECRUIT, response.getData());
                        }
                        mRecruitChannels.addAll(response.getData());
                    } else {
                        if (mPage > 1) {
                            mPage--;
                        }
                    }
                    mRecruitAdapter.notifyDataSetChanged();
                    // Passes whether the server reports more pages, so the footer knows whether to
                    // offer another load.
                    mListView.onOperateComplete(response.isHasMore());
                    mRefreshLayout.setRefreshing(false);
                    mEmptyView.setVisibility(mRecruitChannels.size() == 0 ? View.VISIBLE : View.INVISIBLE);

                }
            };

            // Fresh channels use the generic channel request with query keys get, cityCode and p.
            // The other type uses the dedicated recruit request with the city code and page.
            if ("fresh".equals(type)) {
                RequestMap requestMap = new RequestMap();
                requestMap.put("get", "fresh");
                requestMap.put("cityCode", cityInfo.getCityCode());
                requestMap.put("p", String.valueOf(mPage));
                ChannelRequest.getInstance().getChannels(requestMap, requestListener);
            } else {
                ChannelRequest.getInstance().getRecruitChannels(cityInfo.getCityCode(), mPage, requestListener);
            }
        }
    }

    @Override
    protected void initEvents() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The layout already shows its spinner here. Unlike updateListView, there is no
                // network check before the request.
                mPage = 1;
                updateRecruit();
            }

        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped channel is serialized to JSON and handed to ChannelActivity under the
                // "channel" key.
                String json = Utils.json(mRecruitAdapter.getItem(position));
                bundle.putString("channel", json);
                SysApplication.startActivity(mContext, ChannelActivity.class, bundle);
            }
        });

        mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView listView) {
                // Incremented before the request; every failure path in updateRecruit decrements
                // it again.
                mPage++;
                updateRecruit();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first network load waits 800 ms, posted on the refresh layout, so the cached list
        // shows first.
        View contentView = inflater.inflate(R.layout.fragment_home_recruit_layout, null);

        initViews(contentView);
        initEvents();

        updateListView(800);

        return contentView;
    }

    /**
     * Scrolls to the top and reloads page 1 at once, still subject to the network check in
     * updateListView.
     */
    public void resetRefreshData() {
        mPage = 1;
        scrollToTop();
        updateListView(0);
    }

    public void scrollToTop() {
        mListView.scrollToTop();
    }

    /**
     * Caches a row's three child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        SimpleDraweeView imageView;
        TextView nameView;
        TextView infoView;
    }


    /**
     * Reads mRecruitChannels live, so notifyDataSetChanged is enough after any change. The item id
     * is simply the position.
     */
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
            ViewHolder holder;
            // A row is inflated only when there is nothing to recycle, and its holder is stored as
            // the view tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recruit_channel_layout, null);
                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.imageView);
                holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
                holder.infoView = (TextView) convertView.findViewById(R.id.infoView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Channel channel = getItem(position);

            // The subject is shown between '#' marks, for example "#Jobs#".
            holder.nameView.setText("#" + channel.getSubject() + "#");
            holder.infoView.setText(channel.getDes());
            holder.imageView.setImageURI(Uri.parse(channel.getIcon()));
            return convertView;
        }
    }

}
