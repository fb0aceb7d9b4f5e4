/*
 * Shows a list of recommended channel categories, where each row has a category name, an optional
 * "more" link and up to three channel tiles. When the view is created, the list saved in the
 * object database under "recommend" is shown at once. After a short delay, fresh data for the
 * current city is fetched if the network is connected, and a swipe refresh or resetRefreshData
 * repeats that fetch. A successful non-empty response replaces the shared list in place, writes it
 * back to the same cache entry and notifies the adapter; an error or empty response keeps the rows
 * already shown. Clicks go through one listener per inflated row, which is re-bound to that row's
 * category every time the row is drawn.
 */
package com.dalvinix.pair.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.ObjectType;
import com.dalvinix.pair.model.RequestResult.CategoryChannel;
import com.dalvinix.pair.model.RequestResult.CategoryChannelList;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.ui.activity.CategoryChannelActivity;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.CityChannelActivity;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendFragment extends BaseFragment {
    private PullListView mListView;
    private VerticalSwipeRefreshLayout mRefreshLayout;

    private RecommendAdapter mRecommendAdapter;

    private View mEmptyView;

    /**
     * Backing list of the adapter, shared by initViews, the network callback and RecommendAdapter.
     * It is never null after initViews, because a missing cache entry becomes an empty list. It is
     * only changed in place (clear, then addAll), so the adapter keeps reading the same object.
     */
    private List<CategoryChannel> mRecommendCategorys;
    private int mPage;

    @Override
    protected void initEvents() {
        // initViews must run first, because it assigns mRefreshLayout; onCreateView keeps that
        // order. The swipe gesture shows its own spinner, so this path calls the fetch directly
        // and does not go through updateListView.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPage = 1;
                updateRecommendChannel();
            }
        });
    }

    private void initViews(View view) {
        // The TypeToken carries the generic element type, so the cached JSON comes back as
        // CategoryChannel entries rather than untyped maps. The key and ObjectType match the ones
        // written in onSuccess.
        mRecommendCategorys = (List<CategoryChannel>) ObjectDBOperator.getInstance().getObject("recommend", ObjectType.RECOMMEND_CHANNELS, new TypeToken<ArrayList<CategoryChannel>>(){}.getType());
        if(mRecommendCategorys == null){
            mRecommendCategorys = new ArrayList<>();
        }
        mRecommendAdapter = new RecommendAdapter();
        mListView = (PullListView) view.findViewById(R.id.listView);
        mRefreshLayout = (VerticalSwipeRefreshLayout)view.findViewById(R.id.refreshLayout);
        mListView.setAdapter(mRecommendAdapter);
        mEmptyView = view.findViewById(android.R.id.empty);
        mEmptyView.setVisibility(View.INVISIBLE);

        mPage = 1;
        // The first fetch is posted to the refresh layout's queue with a 300 ms delay instead of
        // being called inline, so it runs on the UI thread after onCreateView has returned the
        // view.
        updateListView(300);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout params from the root of the layout file are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_home_recommend_layout, null);
        initViews(view);
        initEvents();
        return view;
    }

    /**
     * Public entry that scrolls back to the top and fetches again with no delay; the same network
     * check as on first load applies.
     */
    public void resetRefreshData(){
        mPage = 1;
        scrollToTop();
        updateListView(0);
    }

    /**
     * When there is no network, the runnable does nothing: no spinner, no request, and the cached
     * rows stay. When connected, it shows the spinner itself before fetching, because the fetch
     * does not.
     */
    private void updateListView(long delay) {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    mRefreshLayout.setRefreshing(true);
                    updateRecommendChannel();
                }
            }
        }, delay);
    }

    /**
     * The request needs a current city; without one the method only stops the spinner. It sends
     * the city code and the cached GPS value, and every outcome below ends with the spinner turned
     * off.
     */
    private void updateRecommendChannel() {
        CityInfo cityInfo = AppCache.instance().getCurCityInfo();
        if(cityInfo != null) {
            RequestMap recommendReqParams = new RequestMap();
            recommendReqParams.put("cityCode", cityInfo.getCityCode());
            recommendReqParams.put("gps", AppCache.instance().getGps());
            ChannelRequest.getInstance().getChannelNewIndex(recommendReqParams, new RequestManager.RequestListener<CategoryChannelList>() {
                @Override
                public void onError(String requestUrl, String errorCode, int errorType) {
                    // The toast text is the request URL passed to onError; the list is left
                    // unchanged.
                    ToastUtils.showToast(requestUrl);
                    mRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onRequest() {

                }

                @Override
                public void onSuccess(CategoryChannelList result, String requestUrl, int resultType, Class<CategoryChannelList> clasType) {
                    // 推荐列表
                    if (result.getCode() == 0 && result.getData().size() > 0) {
                        // The list is replaced only when the code is 0 and at least one category
                        // came back. For example, code 0 with an empty data list keeps the
                        // previous rows, and so does any non-zero code. The new data is cached
                        // with Long.MAX_VALUE as the last argument.
                        mRecommendCategorys.clear();
                        ObjectDBOperator.getInstance().putObject("recommend", result.getData(), ObjectType.RECOMMEND_CHANNELS, Long.MAX_VALUE);
                        mRecommendCategorys.addAll(result.getData());
                        mRecommendAdapter.notifyDataSetChanged();
                    }
                    mRefreshLayout.setRefreshing(false);
                    // The server's hasMore flag is handed to the list so it can finish its
                    // load-complete state, even when the rows were not replaced.
                    mListView.onOperateComplete(result.isHasMore());
                }
            });
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    public void scrollToTop(){
        mListView.scrollToTop();
    }

    /**
     * Rows follow the order of mRecommendCategorys, and the item id is simply the position.
     */
    class RecommendAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mRecommendCategorys.size();
        }

        @Override
        public CategoryChannel getItem(int position) {
            return mRecommendCategorys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row views are recycled through the ViewHolder tag. The listener is created once per
         * inflated view and re-bound below on every call, so a recycled row opens the category it
         * now shows, not the one it showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                // Inflated with a null parent, so the item's root layout params are not resolved
                // against the list.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_channel_layout, null);
                holder.categoryView = (TextView)convertView.findViewById(R.id.categoryView);
                holder.moreView = convertView.findViewById(R.id.moreView);

                holder.itemView1 = convertView.findViewById(R.id.itemView1);
                holder.imageView1 = (SimpleDraweeView)convertView.findViewById(R.id.imageView1);
                holder.nameView1 = (TextView)convertView.findViewById(R.id.nameView1);

                holder.itemView2 = convertView.findViewById(R.id.itemView2);
                holder.imageView2 = (SimpleDraweeView)convertView.findViewById(R.id.imageView2);
                holder.nameView2 = (TextView)convertView.findViewById(R.id.nameView2);

                holder.itemView3 = convertView.findViewById(R.id.itemView3);
                holder.imageView3 = (SimpleDraweeView)convertView.findViewById(R.id.imageView3);
                holder.nameView3 = (TextView)convertView.findViewById(R.id.nameView3);

                holder.clickListener = new ItemClickListener();
                holder.moreView.setOnClickListener(holder.clickListener);
                holder.itemView1.setOnClickListener(holder.clickListener);
                holder.itemView2.setOnClickListener(holder.clickListener);
                holder.itemView3.setOnClickListener(holder.clickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CategoryChannel categoryChannel = getItem(position);
            holder.clickListener.bind(categoryChannel);

            holder.categoryView.setText(categoryChannel.getCate_category_name());
            holder.moreView.setVisibility(categoryChannel.isHasmore() ? View.VISIBLE : View.GONE);

            // All three tiles are hidden first, so a recycled row never keeps tiles from its
            // previous category. Each later tile is checked only inside the previous tile's
            // branch. For example, channels [A, null, C] show only A: the second check fails, and
            // the third is never reached.
            holder.itemView1.setVisibility(View.GONE);
            holder.itemView2.setVisibility(View.GONE);
            holder.itemView3.setVisibility(View.GONE);

            // This guards against a null channel list, an empty list and a null first element
            // before anything is read.
            boolean hasItem1 = categoryChannel.getChannels() != null && categoryChannel.getChannels().size() > 0 && categoryChannel.getChannels().get(0) != null;
            if(hasItem1){
                Channel channel = categoryChannel.getChannels().get(0);
                holder.itemView1.setVisibility(View.VISIBLE);

                holder.nameView1.setText(channel.getSubject());
                // With a null background the image is cleared, so a recycled view does not keep
                // the previous row's picture.
                if (channel.getBackground() != null) {
                    holder.imageView1.setImageURI(Uri.parse(channel.getBackground()));
                } else {
                    holder.imageView1.setImageURI((Uri) null);
                }

                // Reached only when tile 1 is shown; the size check keeps get(1) in range.
                boolean hasItem2 = categoryChannel.getChannels().size() > 1 && categoryChannel.getChannels().get(1) != null;
                if(hasItem2){
                    Channel channel2 = categoryChannel.getChannels().get(1);
                    holder.itemView2.setVisibility(View.VISIBLE);

                    holder.nameView2.setText(channel2.getSubject());
                    if (channel2.getBackground() != null) {
                        holder.imageView2.setImageURI(Uri.parse(channel2.getBackground()));
                    } else {
                        holder.imageView2.setImageURI((Uri) null);
                    }

                    // Reached only when tiles 1 and 2 are shown; the size check keeps get(2) in
                    // range.
                    boolean hasItem3 = categoryChannel.getChannels().size() > 2 && categoryChannel.getChannels().get(2) != null;
                    if(hasItem3){
                        Channel channel3 = categoryChannel.getChannels().get(2);
                        holder.itemView3.setVisibility(View.VISIBLE);

                        holder.nameView3.setText(channel3.getSubject());
                        if (channel3.getBackground() != null) {
                            holder.imageView3.setImageURI(Uri.parse(channel3.getBackground()));
                        } else {
                            holder.imageView3.setImageURI((Uri) null);
                        }
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Holds the view references for one inflated row, so getView does not repeat findViewById on
     * recycled rows.
     */
    class ViewHolder{
        TextView categoryView;
        View moreView;
        View itemView1;
        SimpleDraweeView imageView1;
        TextView nameView1;
        View itemView2;
        SimpleDraweeView imageView2;
        TextView nameView2;
        View itemView3;
        SimpleDraweeView imageView3;
        TextView nameView3;

        ItemClickListener clickListener;
    }

    /**
     * One instance serves the "more" link and all three tiles of a row, telling them apart by view
     * id.
     */
    class ItemClickListener implements View.OnClickListener{

        CategoryChannel mCategoryChannel;

        void bind(CategoryChannel categoryChannel){
            mCategoryChannel = categoryChannel;
        }

        @Override
        public void onClick(View view) {
            // Until bind has been called, clicks do nothing.
            if(mCategoryChannel != null){
                if(view.getId() == R.id.moreView){
                    // The "locCity" category opens the city channel screen with no extras. Any
                    // other category passes its code and display name as "category" and "title".
                    if ("locCity".equals(mCategoryChannel.getCate_category())) {// 同城活动
                        SysApplication.startActivity(mContext, CityChannelActivity.class);
                    } else {
                        Bundle extras = new Bundle();
                        extras.putString("category", mCategoryChannel.getCate_category());
                        extras.putString("title", mCategoryChannel.getCate_category_name());
                        SysApplication.startActivity(mContext, CategoryChannelActivity.class, extras);
                    }
                } else if(view.getId() == R.id.itemView1){
                    Bundle extras = new Bundle();
                    // The tapped channel is sent as JSON under "channel". The index matches the
                    // tile, and a tile is only visible when that list element exists and is
                    // non-null.
                    extras.putString("channel", Utils.json(mCategoryChannel.getChannels().get(0)));
                    SysApplication.startActivity(mContext, ChannelActivity.class, extras);
                } else if(view.getId() == R.id.itemView2){
                    Bundle extras = new Bundle();
                    extras.putString("channel", Utils.json(mCategoryChannel.getChannels().get(1)));
                    SysApplication.startActivity(mContext, ChannelActivity.class, extras);
                } else if(view.getId() == R.id.itemView3){
                    Bundle extras = new Bundle();
                    extras.putString("channel", Utils.json(mCategoryChannel.getChannels().get(2)));
                    SysApplication.startActivity(mContext, ChannelActivity.class, extras);
                }
            }
        }
    }
}
