/*
 * Shows a three-column grid of movies and lets the user pick one as the movie entry of the weekend
 * wishes. initEvents first fills the grid from the movie list cached in AppCache. loadMovies then
 * fetches a fresh list for the current city and, on result code 0, replaces both the grid data and
 * the cache. A tap writes the movie's title and large poster into every weekend wish whose alias
 * contains "movie", then stores the list back in AppCache. After that it either starts
 * WeekendMatchActivity, when launched with the "launch" flag, or posts a wish-change event on
 * EventBus. onCreate calls initViews before initActionBar and initEvents, because both use the
 * views it looks up.
 */
package com.dalvinix.pair.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.model.bean.wish.Movie;
import com.dalvinix.pair.model.bean.wish.MovieList;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.NearbyRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.OnRcItemClickListener;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MovieExhibitionActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private Toolbar mToolbar;
    /**
     * Static and built only on the first initOptions call, so every instance of this screen shares
     * one set of display options.
     */
    private static DisplayImageOptions mOptions;

    private List<Movie> mData = new ArrayList<>();

    private MovieAdapter mMovieAdapter;

    /**
     * One event object is reused for every tap. Its info is overwritten with the chosen wish's
     * JSON before posting.
     */
    private MessageEvent mBusEvent = new MessageEvent("android.intent.action.WISH_CHANGE_CATION");

    private void loadMovies() {
        CityInfo cityInfo = AppCache.instance().getCityInfo();
        // Without a city name no request is made, and the grid keeps the cached list.
        if (cityInfo != null && !ToolUtils.isEmpty(cityInfo.getName()))
            NearbyRequest.getInstance().getMovies(cityInfo.getName(), new RequestManager.RequestListener<MovieList>() {
                @Override
                public void onRequest() {
                    DialogHelper.showProgress(mContext, "获取热门电影...");
                }

                @Override
                public void onSuccess(MovieList result, String message, int code, Class resultClass) {
                    DialogHelper.closeProgress();
                    // Only code 0 replaces the data. Any other code just closes the progress
                    // dialog and leaves the cached list on screen.
                    if (result.getCode() == 0) {
                        mData.clear();
                        mData.addAll(result.getData());
                        // Calls notifyChanged rather than notifyDataSetChanged so that dividerSize
                        // is recomputed for the new item count.
                        mMovieAdapter.notifyChanged();
                        AppCache.instance().setWishMovie(result);
                    }
                }

                @Override
                public void onError(String message, String result, int code) {
                    DialogHelper.closeProgress();
                }
            });
    }

    /**
     * Builds the options only while the static field is still null, and later instances reuse
     * them. The loading, empty-URI and failure cases all show the same placeholder drawable, and
     * RGB_565 uses two bytes per pixel.
     */
    private synchronized void initOptions() {
        if (mOptions == null) {
            mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.douban_event_image) // resource
                    // or
                    // drawable
                    .showImageForEmptyUri(R.drawable.douban_event_image) // resource or
                    // drawable
                    .showImageOnFail(R.drawable.douban_event_image) // resource or
                    // drawable
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

        }
    }

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setTitle("热映电影");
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

        // The options must exist before any row binds, because onBindViewHolder passes mOptions to
        // the image loader.
        initOptions();
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mMovieAdapter = new MovieAdapter();
        mRecyclerView.setAdapter(mMovieAdapter);
        // Shows the cached list before the network request. The adapter reads mData on every call,
        // so reassigning the field is enough for it to see the new list.
        mData = AppCache.instance().getWishMovie().getData();
        mMovieAdapter.notifyChanged();
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mMovieAdapter.setListener(new OnRcItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Any exception during the update is caught and printed, and the screen stays
                // open.
                try {
                    SysApplication.getInstance()
                            .removeActivity(WishChooseActivity.class.getName());

                    List<Wish> mWeekendWishes = AppCache.instance().getWeekendWishes();

                    if (mWeekendWishes != null) {
                        Wish chooseWish = null;
                        // Every wish whose alias contains "movie" gets the same title and image.
                        // If several match, chooseWish and the event info end up holding the last
                        // one.
                        for (int i = 0; i < mWeekendWishes.size(); i++) {
                            if (mWeekendWishes.get(i).getAlias().contains("movie")) {

                                chooseWish = mWeekendWishes.get(i);
                                chooseWish.setFavorite(mData.get(position).getTitle());
                                chooseWish.setChecked_image(mData.get(position).getImages().getLarge());

                                mBusEvent.setInfo(Utils.json(chooseWish));
                            }
                        }
                        AppCache.instance().setWeekendWishes(mWeekendWishes);
                        // With no matching wish nothing is started and the screen stays open,
                        // although the wish list has already been written back.
                        if (chooseWish != null) {
                            boolean launch = getIntent().getBooleanExtra("launch", false);
                            // The "launch" flag picks the path: true builds a MatchInfo and opens
                            // WeekendMatchActivity, while false only notifies listeners through
                            // the bus event.
                            if (launch) {
                                MatchInfo info = new MatchInfo(chooseWish);
                                AppCache.instance().setMatchInfo(info);
                                SysApplication.startActivity(mContext, WeekendMatchActivity.class);

                            } else {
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
        loadMovies();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_movie_exhibition);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActionBar();
        initEvents();
    }

    private class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.Holder> {
        private int dividerSize;
        private OnRcItemClickListener listener;

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public void notifyChanged() {
            // dividerSize is the number of items in the last grid row. For example, 7 items give 7
            // % 3 = 1. 9 items give 3, because a full row leaves remainder 0.
            if (getItemCount() % 3 > 0) {
                dividerSize = getItemCount() % 3;
            } else {
                dividerSize = 3;
            }
            super.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Movie db = mData.get(position);
            try {
                holder.title.setText(db.getTitle());
                holder.level.setText(db.getRating().getAverage());
                // Scales the rating to five stars: an average of "8.0" with a max of "10" gives
                // 8.0 * 5 / 10 = 4.0. Both values are strings parsed here. A parse failure
                // clears the stars and the rest of the row is still bound.
                try {
                    holder.levelBar.setRating((Float.parseFloat(db.getRating().getAverage()) * 5) / (Float.parseFloat(db.getRating().getMax())));
                } catch (Exception e) {
                    holder.levelBar.setRating(0);
                }
                // A playing value of 0 shows the release date formatted as year-month-day plus a
                // suffix. Any other value hides the date.
                if (db.getPlaying() == 0) {
                    holder.putOnTime.setVisibility(View.VISIBLE);
                    String mTime = DateUtils2.formatTime(db.getCommingTime(), "yyyy-MM-dd");
                    holder.putOnTime.setText(mTime + "上映");
                } else {
                    holder.putOnTime.setVisibility(View.GONE);
                }
                ImageLoaderUtils.displayImage2(holder.poster, db.getImages().getLarge(), mOptions);

                // Only the last grid row shows the bottom divider. With 7 items and dividerSize 1
                // that is position 6 alone; with 9 items it is positions 6 to 8.
                holder.bottomDivider.setVisibility(
                        position >= (getItemCount() - dividerSize) ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public MovieAdapter.Holder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
            // Each holder receives the listener when it is created, so a listener set after
            // holders exist would not reach them.
            return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_movie_layout, viewGroup, false),
                    listener);
        }

        public void setListener(OnRcItemClickListener listener) {
            this.listener = listener;
        }

        class Holder extends RecyclerView.ViewHolder {
            private ImageView poster;
            private TextView title;
            private TextView level;
            private RatingBar levelBar;
            private TextView putOnTime;
            private View bottomDivider;

            public Holder(View itemView, final OnRcItemClickListener listener) {
                super(itemView);
                poster = (ImageView) itemView.findViewById(R.id.poster);
                title = (TextView) itemView.findViewById(R.id.title);
                level = (TextView) itemView.findViewById(R.id.level);
                levelBar = (RatingBar) itemView.findViewById(R.id.level_bar);
                putOnTime = (TextView) itemView.findViewById(R.id.putontime);
                bottomDivider = itemView.findViewById(R.id.bottom_divider);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition gives the clicked row's position, which the click handler
                        // uses as an index into mData.
                        if (listener != null)
                            listener.onItemClick(v, getPosition());
                    }
                });
            }
        }

    }
}
