/*
 * Shows one channel's announcement, passed in as channel JSON on the intent: its title, body, time
 * window and images, plus two ranking tabs of moments when the announcement has ranking turned on.
 * onCreate parses the channel and stops if there is no announcement, then builds the toolbar,
 * views and listeners in that order. Each MomentFragment gets the same Channel object and loads
 * its own list from the announcement's time window, while the activity keeps the fragments in
 * mFragments so that tapping the selected tab can refresh the right one. The options menu ends the
 * announcement after confirmation, saves the cleared channel, broadcasts an update and closes.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.Image;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.MomentList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.dialog.WaitingDialog;
import com.dalvinix.pair.ui.fragment.BaseFragment;
import com.dalvinix.pair.ui.views.GridView;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;
import com.dalvinix.pair.ui.views.tab.TabLayout;
import com.dalvinix.pair.ui.views.tab.TabViewPager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelAnnounceActivity extends BaseActivity {

    /**
     * Pattern of month-day and two-digit hour followed by the character 点, so 3 March at 14:05 is
     * shown as "3-3 14点".
     */
    private static final String TIME_FORMAT = "M-d HH点";

    private Channel mChannel;
    /**
     * Filled by the PagerAdapter constructor, and by instantiateItem with the attached instances, in tab order, so index 0 is the "top" list and
     * index 1 the "update" list; it stays empty when ranking is off.
     */
    private List<MomentFragment> mFragments = new ArrayList<>();
    private Toolbar mToolbar;
    /**
     * Formats in the device's default time zone; used only for the announcement window line.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat(TIME_FORMAT);

    private TextView mTitleView;
    private TextView mContentView;
    private TextView mTimeView;
    private TabLayout mTabLayout;
    private TabViewPager mViewPager;

    private View mRankLayout;
    private TextView mRankDescView;

    private ImageView mImageView;
    private GridView mImageGridView;
    private ImageAdapter mImageAdapter;

    /**
     * 取消公告
     */
    private void cancelAnnounce() {
        // Ends the announcement by channel id and announcement id; the waiting dialog shown in
        // onRequest is dismissed on both the success and the error path.
        ChannelRequest.getInstance().endAnnounce(mChannel.getChannelId(), mChannel.getAnnounce().getAnnounceId(), new RequestManager.RequestListener<JSONData>() {
            @Override
            public void onRequest() {
                WaitingDialog.showWaitingDialog(mContext);
            }

            @Override
            public void onSuccess(JSONData jsonData, String method, int responseCode, Class primitiveDataClass) {
                WaitingDialog.dismissWaitingDialog();
                // Code 0 means the server ended it: the announcement is cleared on the shared
                // Channel and the channel is stored again, so screens that read it back see no
                // announcement. Any other code keeps the screen open and shows a failure toast.
                if (jsonData.getCode() == 0) {
                    mChannel.setAnnounce(null);
                    ObjectDBOperator.getInstance().putChannel(mChannel);
                    // 发布频道更新消息
                    EventBus.getDefault().post(new MessageEvent("android.intent.action.CHANNEL_UPDATE_ACTION"));
                    ToastUtils.showToast(mContext, "公告已取消");
                    finish();
                } else {
                    ToastUtils.showToast(mContext, "公告取消失败");
                }
            }

            @Override
            public void onError(String error, String method, int requestCode) {
                WaitingDialog.dismissWaitingDialog();
                ToastUtils.showToast(mContext, error);
            }
        });
    }

    /**
     * The constructor appends two fragments to the activity's list, so each construction adds two
     * more entries; it is built only once, in initViews.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            mFragments.add(MomentFragment.newInstance(0, mChannel));
            mFragments.add(MomentFragment.newInstance(1, mChannel));
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MomentFragment fragment = (MomentFragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }
    }

    /**
     * 排行榜
     */
    public static class MomentFragment extends BaseFragment {

        /**
         * Shared by reference with the activity, or parsed from the arguments after recreation;
         * only the channel id and the announcement's stime and etime are read here.
         */
        private Channel mChannel;
        /**
         * 0 asks the server for "top", any other value for "update".
         */
        private int mPosition;
        /**
         * Page counter: set to 1 by refreshes, increased by the footer button and rolled back by
         * one when a later page fails.
         */
        private int mPage = 1;
        private PullListView mRankList;
        private View mRankEmptyView;
        private MomentAdapter mAdapter;
        private VerticalSwipeRefreshLayout mRankRefresh;
        private List<Moment> mMoments = new ArrayList<>();
        /**
         * Shows the spinner itself before loading page 1, because refresh() triggers it without a
         * swipe gesture.
         */
        private Runnable mRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                mPage = 1;
                mRankRefresh.setRefreshing(true);
                updateRank();
            }
        };

        /**
         * The adapter shares mMoments by reference, so the request callbacks only change that list
         * and call notifyDataSetChanged.
         */
        private void initViews(View container) {
            mRankList = (PullListView) container.findViewById(R.id.listView);
            mRankRefresh = (VerticalSwipeRefreshLayout) container.findViewById(R.id.refreshLayout);
            mRankEmptyView = container.findViewById(android.R.id.empty);
            mRankList.setMode(PullListView.Mode.ONLY_FOOTER);
            mAdapter = new MomentAdapter(mMoments);
            mRankList.setAdapter(mAdapter);
            // The first load runs 200 ms after the views are built, with the spinner turned on by
            // hand.
            mRankList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRankRefresh.setRefreshing(true);
                    updateRank();
                }
            }, 200);
        }

        public MomentFragment() {

        }

        /**
         * Sets the fields directly on the new instance and keeps them in the arguments for
         * recreation; position picks the list type.
         */
        public static MomentFragment newInstance(int position, Channel channel) {
            MomentFragment fragment = new MomentFragment();
            fragment.mPosition = position;
            fragment.mChannel = channel;
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putString("channel", Utils.json(channel));
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The announcement's stime and etime go to the server as decimal strings, so the ranking
         * covers only the announcement's window.
         */
        private void updateRank() {
            RequestMap map = new RequestMap();
            map.put("get", mPosition == 0 ? "top" : "update");
            map.put("channelId", mChannel.getChannelId());
            map.put("stime", String.valueOf(mChannel.getAnnounce().getStime()));
            map.put("etime", String.valueOf(mChannel.getAnnounce().getEtime()));
            map.put("p", String.valueOf(mPage));
            MomentRequest.getInstance().getChannelRankList(map, new RequestManager.RequestListener<MomentList>() {
                @Override
                public void onRequest() {

                }

                @Override
                public void onSuccess(MomentList momentList, String method, int responseCode, Class primitiveDataClass) {
                    // Page 1 replaces the list and later pages append. A non-zero code on a later
                    // page rolls the counter back, so a failed page 3 leaves mPage at 2 and the
                    // next footer tap asks for 3 again.
                    if (momentList.getCode() == 0) {
                        if (mPage == 1)
                            mMoments.clear();
                        mMoments.addAll(momentList.getData());
                    } else if (mPage > 1) {
                        --mPage;
                    }
                    // Runs on both codes: finishes the footer with the server's hasMore flag,
                    // shows the empty view only when the list has no items, stops the spinner and
                    // redraws.
                    mRankList.onOperateComplete(momentList.isHasMore());
                    mRankEmptyView.setVisibility(mMoments.size() == 0 ? View.VISIBLE : View.INVISIBLE);
                    mRankRefresh.setRefreshing(false);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String error, String method, int requestCode) {
                    // Leaves the list unchanged and only undoes the page step and the loading
                    // indicators.
                    ToastUtils.showToast(mContext, error);
                    if (mPage > 1)
                        --mPage;
                    mRankList.onOperateComplete();
                    mRankRefresh.setRefreshing(false);
                }
            });
        }

        @Override
        protected void initEvents() {
            mRankRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The swipe gesture has already shown the spinner, so only the page is reset
                    // here.
                    mPage = 1;
                    updateRank();
                }
            });
            mRankList.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
                @Override
                public void onBottomClick(PullListView pullListView) {
                    ++mPage;
                    updateRank();
                }
            });
            mRankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, ImageInfoActivity.class);
                    // The tapped moment goes to the detail screen as JSON.
                    intent.putExtra("moment", Utils.json(mAdapter.getItem(position)));
                    SysApplication.startActivity(mContext, intent);
                }
            });
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // initViews must run before initEvents, which attaches listeners to the list and
            // refresh views it creates.
            if (mChannel == null && getArguments() != null) {
                mPosition = getArguments().getInt("position");
                mChannel = Utils.parse(getArguments().getString("channel"), Channel.class);
            }
            View view = inflater.inflate(R.layout.view_channel_announce_layout, container, false);
            initViews(view);
            initEvents();
            return view;
        }

        @Override
        public void onDestroyView() {
            // Drops a pending refresh so it cannot run after the views are gone.
            mRankList.removeCallbacks(mRefreshRunnable);
            super.onDestroyView();
        }

        /**
         * Ignored while a load is shown. Removing before posting means repeated taps within 200 ms
         * give one load.
         */
        public void refresh() {
            if (!mRankRefresh.isRefreshing()) {
                mRankList.scrollToTop();
                mRankList.removeCallbacks(mRefreshRunnable);
                mRankList.postDelayed(mRefreshRunnable, 200);
            }
        }

        /**
         * One per row; because rows are recycled, getView binds the current row's user each time,
         * and a null user makes a tap do nothing.
         */
        class UserListener implements View.OnClickListener {

            Context context;
            User user;

            public UserListener(Context context) {
                this.context = context;
            }

            public void bindUser(User user) {
                this.user = user;
            }

            @Override
            public void onClick(View v) {
                if (user != null) {
                    Intent intent = new Intent(mContext, UserInfoActivity.class);
                    intent.putExtra("user", Utils.json(user));
                    SysApplication.startActivity(mContext, intent);
                }
            }
        }

        class ViewHolder {
            View contentView;
            UserHeadView headView;

            TextView positionView;
            TextView textView;
            SimpleDraweeView iconView;
            View loveLayout;
            View loveView;
            TextView loveCountView;
            UserListener userListener;
        }

        /**
         * Reads the fragment's mMoments list directly, so it never keeps a copy.
         */
        class MomentAdapter extends BaseAdapter {

            private List<Moment> mMoments;

            public MomentAdapter(List<Moment> moments) {
                mMoments = moments;
            }

            @Override
            public int getCount() {
                return mMoments.size();
            }

            @Override
            public Moment getItem(int position) {
                return mMoments.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Builds a row and its holder only when no recycled view is given; a recycled view
                // brings its holder back through the tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_announce_moment_layout, null);
                    holder.contentView = convertView.findViewById(R.id.contentView);
                    holder.headView = (UserHeadView) convertView.findViewById(R.id.headView);
                    holder.positionView = (TextView) convertView.findViewById(R.id.positionView);
                    holder.textView = (TextView) convertView.findViewById(R.id.textView);
                    holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.iconView);
                    holder.loveLayout = convertView.findViewById(R.id.loveLayout);
                    holder.loveView = convertView.findViewById(R.id.loveView);
                    holder.loveCountView = (TextView) convertView.findViewById(R.id.loveCountView);
                    holder.userListener = new UserListener(mContext);
                    holder.headView.setOnClickListener(holder.userListener);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                Moment moment = getItem(position);
                // Ranks are shown from 1: position 0 reads "1".
                holder.positionView.setText(String.valueOf(position + 1));
                // Uses the first image's small URL, so every moment must carry at least one image
                // or get(0) throws.
                holder.iconView.setImageURI(Uri.parse(moment.getImages().get(0).getSmall()));
                holder.textView.setText(moment.getText());
                holder.headView.show(moment.getFromUser(), PhotoType.Type.SMALL);
                holder.userListener.bindUser(moment.getFromUser());
                holder.loveCountView.setText(String.valueOf(moment.getLikes_count()));
                // 设置颜色
                int color = getResources().getColor(position > 2 ? R.color.color_ac : R.color.white);
                holder.loveCountView.setTextColor(color);
                holder.positionView.setTextColor(color);
                holder.textView.setTextColor(getResources().getColor(position > 2 ? R.color.color_58 : R.color.white));
                holder.loveView.setSelected(position > 2);
                // Every branch sets a background, so a recycled row never keeps the previous row's
                // medal background.
                if (position == 0) {
                    holder.contentView.setBackgroundResource(R.drawable.img_first_moment_bg);
                } else if (position == 1) {
                    holder.contentView.setBackgroundResource(R.drawable.img_second_moment_bg);
                } else if (position == 2) {
                    holder.contentView.setBackgroundResource(R.drawable.img_third_moment_bg);
                } else {
                    holder.contentView.setBackgroundResource(R.drawable.img_other_moment_bg);
                }
                return convertView;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes before setContentView when the extra is missing or has no announcement, since
        // every later step reads getAnnounce().
        mChannel = Utils.parse(getIntent().getStringExtra("channel"), Channel.class);
        if (mChannel == null || mChannel.getAnnounce() == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_channel_announce_layout);
        initActionBar();
        initViews();
        initEvents();
    }

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // The channel subject is the toolbar title, and the back arrow only finishes.
        mToolbar.setTitle(mChannel.getSubject());
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        mTitleView = (TextView) findViewById(R.id.titleView);
        mContentView = (TextView) findViewById(R.id.contentView);
        mTimeView = (TextView) findViewById(R.id.timeView);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (TabViewPager) findViewById(R.id.viewPager);

        mRankLayout = findViewById(R.id.mainLayout);
        mRankDescView = (TextView) findViewById(R.id.rankDesc);

        mImageView = (ImageView) findViewById(R.id.imageView);
        mImageGridView = (GridView) findViewById(R.id.imageGridView);

        // Ranking is on only when the flag is exactly 1. Otherwise the pager never gets an
        // adapter, mFragments stays empty and the ranking areas are hidden.
        boolean isRankOpen = mChannel.getAnnounce().getRankOpen() == 1;
        if (isRankOpen) {
            mTabLayout.addTab(0, "TOP排行榜");
            mTabLayout.addTab(0, "最新变化");
            mViewPager.bindTabLayout(mTabLayout);
            mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        } else {
            mRankLayout.setVisibility(View.GONE);
            mRankDescView.setVisibility(View.GONE);
        }
        // 公告图片
        List<Image> iconList = mChannel.getAnnounce().getImages();
        // One image goes in the single large view; two or more go in the three-column grid; a null
        // or empty list hides both views.
        if (iconList != null && iconList.size() == 1) {
            ImageLoaderUtils.displayImage(mImageView, iconList.get(0).getSmall());
            mImageGridView.setVisibility(View.GONE);
        } else if (iconList != null && iconList.size() > 1) {
            mImageAdapter = new ImageAdapter(iconList);
            mImageGridView.setAdapter(mImageAdapter);
            mImageView.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.GONE);
            mImageGridView.setVisibility(View.GONE);
        }

        mTitleView.setText(mChannel.getAnnounce().getTitle());
        mContentView.setText(mChannel.getAnnounce().getContent());
        // stime and etime are multiplied by 1000L to get milliseconds; the long literal keeps the
        // product in long arithmetic, so 1,000,000 seconds becomes 1,000,000,000 ms.
        mTimeView.setText("公告时间 " + mFormat.format(new Date(mChannel.getAnnounce().getStime() * 1000L)) + " 至 " + mFormat.format(new Date(mChannel.getAnnounce().getEtime() * 1000L)));
    }

    /**
     * Holds the image view so a recycled grid cell is not searched again.
     */
    class ImageHolder {
        SimpleDraweeView iconView;
    }

    /**
     * Three columns with 6 dp between cells in both directions, with both out-spacing flags
     * returning false.
     */
    class ImageAdapter extends GridView.GridAdapter {

        private List<Image> mImages;
        private int mSpacing;

        public ImageAdapter(List<Image> images) {
            mImages = images;
            mSpacing = ToolUtils.dpToPx(mContext, 6);
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public int getHorizontalSpacing() {
            return mSpacing;
        }

        @Override
        public boolean outHorizontalSpacing() {
            return false;
        }

        @Override
        public int getVerticalSpacing() {
            return mSpacing;
        }

        @Override
        public boolean outVerticalSpacing() {
            return false;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        /**
         * Returns the small URL, which getView loads into the cell.
         */
        @Override
        public String getItem(int position) {
            return mImages.get(position).getSmall();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView) {
            ImageHolder holder;
            if (convertView == null) {
                holder = new ImageHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_announce_image_layout, null);
                holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.imageItemView);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            String url = getItem(position);
            holder.iconView.setImageURI(Uri.parse(url));
            return convertView;
        }
    }

    @Override
    protected void initEvents() {
        mTabLayout.setOnSelectedTabClickListener(new TabLayout.OnSelectedTabClickListener() {
            @Override
            public void onSelectedTabClick(TabLayout layout, View view, int position) {
                // Tapping the tab that is already selected refreshes that tab's fragment; the
                // bound check covers the empty list when ranking is off.
                if (position < mFragments.size()) {
                    mFragments.get(position).refresh();
                }
            }
        });
        mImageGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(GridView gridView, View view, int position) {
                // Grid cells open the browser at their own index, and the single image view opens
                // it at 0.
                showImage(position);
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(0);
            }
        });
    }

    private void showImage(int position) {
        // The browser gets the whole announcement as JSON together with the start index and an
        // ANNOUNCE_IMAGE photo type, so it can page through every announcement image.
        Intent intent = new Intent(mContext, ImageBrowserActivity.class);
        intent.putExtra("path", new PhotoType(PhotoType.Type.ANNOUNCE_IMAGE));
        intent.putExtra("announce", Utils.json(mChannel.getAnnounce()));
        intent.putExtra("position", position);
        mContext.startActivity(intent);
        // Zoom-in for the opened screen and no exit animation for this one.
        overridePendingTransition(R.anim.zoom_enter, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the only menu item and is always shown in the toolbar.
        menu.add(0, 0, 1, "取消公告").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the dialog's positive button ends the announcement; the event still goes on to the
        // superclass either way.
        if (item.getItemId() == 0) {
            new DialogWrapper(mContext)
                    .title(getString(R.string.prompt))
                    .message("您确定要取消当前公告吗？")
                    .positiveText(getString(R.string.ok))
                    .negativeText(getString(R.string.cancel))
                    .callback(new DialogWrapper.ButtonCallback() {
                        @Override
                        public void onPositive() {
                            cancelAnnounce();
                        }
                    })
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }
}
