/*
 * Shows a three-column grid of recommended dishes and lets the user pick one as the food choice
 * among the weekend wishes. On create, the grid is filled at once from the dishes cached in
 * AppCache. A network request for the current city then replaces them and writes the new result
 * back to the cache. Tapping a dish writes its name and image into every weekend wish whose alias
 * contains "food" and saves the list. The screen then either opens WeekendMatchActivity or posts a
 * bus event, depending on the "launch" extra, and closes.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.model.bean.wish.Cooking;
import com.dalvinix.pair.model.bean.wish.CookingList;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.NearbyRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.displayer.CornerBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CookingsExhibitionActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private CookAdapter mAdapter;
    /**
     * Backing list read by the adapter. initEvents replaces it with the cached list, and a
     * successful load clears and refills whatever list it then points to.
     */
    private List<Cooking> mData = new ArrayList<Cooking>();
    /**
     * A single event object is reused. Its info is overwritten with the chosen wish's JSON before
     * each post.
     */
    private MessageEvent mBusEvent = new MessageEvent("android.intent.action.WISH_CHANGE_CATION");
    private Toolbar mToolbar;

    private static DisplayImageOptions mOptions;
    /**
     * Builds the image options once and keeps them in a static field shared by every instance. The
     * corner radius is 5 dp in pixels, so a density of 2 gives 10 px. One placeholder drawable
     * covers the loading, empty and failed states, and RGB_565 stores 2 bytes per pixel instead of
     * 4.
     */
    private synchronized void initOptions(Context context) {
        if (mOptions == null) {
            float corner = 5 * context.getResources().getDisplayMetrics().density;
            mOptions = new DisplayImageOptions.Builder()
                    .displayer(new CornerBitmapDisplayer(corner, corner, 0, 0))
                    .showImageOnLoading(R.drawable.douban_event_image)
                    .showImageForEmptyUri(R.drawable.douban_event_image)
                    .showImageOnFail(R.drawable.douban_event_image)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

        }
    }

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setTitle("本周推荐菜系");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {
        initOptions(mContext);
        // Three columns. The adapter's divider rule depends on this same count.
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new CookAdapter();
        mRecyclerView.setAdapter(mAdapter);

        //外部数据源
        mData = AppCache.instance().getWishCooking().getData();
        // notifyChanged, not plain notifyDataSetChanged, so that dividerSize is recomputed for the
        // new item count.
        mAdapter.notifyChanged();

        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int p) {
                try {
                    // Removes WishChooseActivity from the application's tracked activities before
                    // this screen navigates away.
                    SysApplication.getInstance().removeActivity(WishChooseActivity.class.getName());
                    List<Wish> wishes = AppCache.instance().getWeekendWishes();
                    Wish wish = null;
                    if(wishes != null) {
                        // Every wish whose alias contains "food" is updated. After the loop, wish
                        // and the event info hold the last such match.
                        for(int i=0; i<wishes.size(); i++) {
                            if(wishes.get(i).getAlias().contains("food")) {
                                wish = wishes.get(i);
                                wish.setFavorite(mData.get(p).getName());
                                wish.setChecked_image(mData.get(p).getImage());
                                mBusEvent.setInfo(Utils.json(wish));
                            }
                        }

                        // The list is saved back even when nothing matched.
                        AppCache.instance().setWeekendWishes(wishes);
                        // Only a matched wish leads to navigation and finish(). Without a match
                        // the screen stays open.
                        if(wish != null) {
                            // With "launch" true, a match screen starts from the chosen wish;
                            // otherwise earlier screens learn of the change through the bus event.
                            if(getIntent().getBooleanExtra("launch", false)) {
                                MatchInfo matchInfo = new MatchInfo(wish);
                                AppCache.instance().setMatchInfo(matchInfo);
                                SysApplication.startActivity(mContext, WeekendMatchActivity.class);
                            }
                            else {
                                EventBus.getDefault().post(mBusEvent);
                            }
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Refreshes from the network after the cached data is already on screen.
        loadMovies();
    }

    @Override
    protected void initViews() {
        // Must run before initActionBar and initEvents, which look up and use views in this
        // layout.
        setContentView(R.layout.activity_cookings_exhibition);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActionBar();
        initEvents();
    }

    private class CookAdapter extends RecyclerView.Adapter<CookAdapter.Holder> {

        private OnItemClickListener listener;
        /**
         * Number of items in the last grid row, which are the ones that show a bottom divider.
         */
        private int dividerSize;

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        public Cooking getItem(int position) {
            return mData.get(position);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public void notifyChanged() {
            // With 7 items, 7 % 3 = 1, so only position 6 gets the divider. With 9 items the
            // remainder is 0, so the last 3 positions (6 to 8) get it. An empty list gives 3, but
            // nothing is bound.
            if(getItemCount() % 3 > 0)
                dividerSize = getItemCount()%3;
            else
                dividerSize = 3;

            super.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Cooking cooking = mData.get(position);
            holder.title.setText(cooking.getName());
            ImageLoaderUtils.displayImage2(holder.image, cooking.getImage(), mOptions);
            // Positions from itemCount - dividerSize to the end form the last row.
            holder.bottomDivider.setVisibility(position >= getItemCount()-dividerSize ? View.VISIBLE : View.GONE);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // Each holder captures the listener as it is at creation, so a later setListener does
            // not reach holders that already exist.
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_food_layout, viewGroup, false), listener);
        }

        class Holder extends RecyclerView.ViewHolder {

            private TextView title;
            private ImageView image;
            private View bottomDivider;

            public Holder(View view, final OnItemClickListener listener) {
                super(view);

                image = (ImageView) view.findViewById(R.id.image);
                title = (TextView) view.findViewById(R.id.title);
                bottomDivider = view.findViewById(R.id.bottom_divider);
                view.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at click time, so it follows the item's
                                // current place in the adapter.
                                listener.onItemClick(v, getPosition());
                            }
                        }
                );
            }
        }
    }

    private void loadMovies() {
        CityInfo cityInfo = AppCache.instance().getCityInfo();
        // The guard covers only the single request statement that follows, so no request is made
        // without a non-empty city name.
        if(cityInfo != null && !ToolUtils.isEmpty((CharSequence) cityInfo.getName()))
        NearbyRequest.getInstance().getCookings(cityInfo.getName(), new RequestManager.RequestListener<CookingList>() {
            @Override
            public void onError(String code, String msg, int status) {
                DialogHelper.closeProgress();
            }

            @Override
            public void onRequest() {
                // The progress dialog opens when the request starts and is closed in both onError
                // and onSuccess.
                DialogHelper.showProgress(mContext, "获取推荐菜系中...");
            }

            @Override
            public void onSuccess(CookingList response, String msg, int code, Class claz) {
                DialogHelper.closeProgress();
                // Only code 0 replaces the grid and the cache. Any other code leaves the current
                // data as it is.
                if(response.getCode() == 0) {
                    mData.clear();
                    mData.addAll(response.getData());
                    mAdapter.notifyChanged();
                    AppCache.instance().setWishCooking(response);
                }

            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int p);
    }

}
