/*
 * Shows a paged list of channels for one category in the current city, loaded from the server and
 * cached on the device. initViews first fills mChannels from the cache entry keyed by the
 * category, so the list can show something at once, and onCreate then schedules updateListView to
 * load page 1. Pull-to-refresh goes through updateListView, and a footer tap increments mPage and
 * calls updateChannel. A page-1 response replaces the list and rewrites the cache entry, while
 * later pages are appended. If a request fails, mPage is rolled back so the next footer tap asks
 * for the same page again.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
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

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.ObjectType;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CategoryChannelActivity extends BaseActivity {

    /**
     * Reads mChannels directly, so changes to that list appear after notifyDataSetChanged.
     */
    private ChannelAdapter mChannelAdapter;

    private PullListView mListView;
    private VerticalSwipeRefreshLayout mRefreshLayout;
    private View mEmptyView;
    /**
     * Replaced only in initViews and changed in place after that, so the adapter always reads the
     * current list.
     */
    private List<Channel> mChannels;
    /**
     * 1-based page number sent as "p". It is raised before a footer load and lowered on failure,
     * but never below 1.
     */
    private int mPage;
    private CityInfo mCityInfo;
    private String mCategory;

    private Toolbar mToolbar;


    /**
     * Loads page mPage for mCategory. With no current city it opens the city chooser and finishes
     * this activity instead of sending a request.
     */
    private void updateChannel() {
        if (mCityInfo == null) {
            SysApplication.startActivity(mContext, ChooseCityActivity.class);
            ToastUtils.showToast(mContext, "未选择城市");
            finish();
            return;
        }
        RequestMap requestMap = new RequestMap();
        requestMap.put("cityCode", mCityInfo.getCityCode());
        requestMap.put("cate_category", mCategory);
        requestMap.put("p", String.valueOf(mPage));
        requestMap.put("gps", AppCache.instance().getGps());
        ChannelRequest.getInstance().getChannelCategoryRecommend(requestMap, new RequestManager.RequestListener<ChannelList>() {

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(ChannelList data, String rawData, int percent, Class cls) {
                // Code 0 means success. For page 1 the list is cleared and the new page is stored
                // under the same category key that initViews reads on the next launch.
                if (data.getCode() == 0) {
                    if (mPage == 1) {
                        mChannels.clear();
                        mRefreshLayout.setRefreshing(false);
                        ObjectDBOperator.getInstance().putObject(mCategory, data.getData(), ObjectType.CHANNELS, Long.MAX_VALUE);
                    }
                    mChannels.addAll(data.getData());
                } else {
                    mRefreshLayout.setRefreshing(false);
                    // Undoes the footer's increment. For example, a tap on page 2 sets mPage to 3,
                    // and a failed reply sets it back to 2.
                    if (mPage > 1) {
                        mPage--;
                    }
                }
                mChannelAdapter.notifyDataSetChanged();
                // Passes the server's hasMore flag to the list, which sets up the footer for the
                // next load.
                mListView.onOperateComplete(data.isHasMore());
                // The empty view is shown only when the list holds nothing at all, cached rows
                // included.
                mEmptyView.setVisibility(mChannels.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String msg, String rawData, int errorCode) {
                ToastUtils.showToast(mContext, msg);
                if (mPage > 1) {
                    mPage--;
                }
                // Unlike onSuccess, this calls the overload with no hasMore argument.
                mListView.onOperateComplete();
                mRefreshLayout.setRefreshing(false);
                mEmptyView.setVisibility(mChannels.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Used both at startup and on pull-to-refresh. After 300 ms it resets to page 1, scrolls up,
     * shows the spinner and fetches.
     */
    private void updateListView() {
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPage = 1;
                mListView.scrollToTop();
                mRefreshLayout.setRefreshing(true);
                updateChannel();
            }
        }, 300L);
    }

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // The caller supplies the title as the "title" extra.
        mToolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {
        mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView listView) {
                // Raised before the request. The failure paths in updateChannel lower it again.
                mPage++;
                updateChannel();
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateListView();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent channelIntent = new Intent(mContext, ChannelActivity.class);
                // The chosen channel is passed to ChannelActivity as a JSON string under
                // "channel".
                channelIntent.putExtra("channel", Utils.json(mChannelAdapter.getItem(position)));
                SysApplication.startActivity(mContext, channelIntent);
            }
        });
    }

    @Override
    protected void initViews() {
        // The category is used both as the request parameter and as the cache key.
        mCategory = getIntent().getStringExtra("category");
        mCityInfo = AppCache.instance().getCurCityInfo();

        mListView = (PullListView) findViewById(R.id.listView);
        mListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.refreshLayout);

        // Show cached channels for this category until the first request completes
        mChannels = (List<Channel>) ObjectDBOperator.getInstance().getObject(mCategory, ObjectType.CHANNELS, new TypeToken<ArrayList<Channel>>(){}.getType());
        // The cache lookup can return null when no entry exists, so the list starts empty.
        if (mChannels == null) {
            mChannels = new ArrayList<Channel>();
        }

        mChannelAdapter = new ChannelAdapter();
        mListView.setAdapter(mChannelAdapter);
        // This view is not attached to the list. Its visibility is set by hand in the request
        // callbacks.
        mEmptyView = findViewById(android.R.id.empty);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_channel_layout);
        // initActionBar, initViews and initEvents must run in this order. The listeners in
        // initEvents attach to views found in initViews, and updateListView needs them all.
        ButterKnife.inject(this);
        initActionBar();
        initViews();
        initEvents();
        updateListView();
    }

    class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mChannels.size();
        }

        @Override
        public Channel getItem(int position) {
            return mChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the row position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the row's child views only on first use. Recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city_channel_layout,null);
                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.imageView);
                holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Channel channel = getItem(position);
            holder.nameView.setText(channel.getSubject());
            // With no background the recycled row's image is cleared.
            if (channel.getBackground() != null) {
                holder.imageView.setImageURI(Uri.parse(channel.getBackground()));
            } else {
                holder.imageView.setImageURI((Uri) null);
            }

            return convertView;
        }
    }

    /**
     * Holds the row's image and name views, so findViewById runs once for each inflated row.
     */
    class ViewHolder {
        SimpleDraweeView imageView;
        TextView nameView;
    }
}
