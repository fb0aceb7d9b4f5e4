/*
 * Shows the current user's list of likes ("我的赞"), first filled from the local ObjectDBOperator
 * cache and then refreshed from MomentRequest.getMyLikes one page at a time. onCreate sets the
 * layout and then runs initViews, initActionBar and initEvents in that order, because the last two
 * use views that initViews looks up. initViews also binds the adapter and sends the first request.
 * mPage and mLikes are shared by the request callbacks and the listeners: swipe-refresh resets
 * mPage to 1, a footer click moves it forward, and a failed load moves it back. LikeAdapter builds
 * each row through a reused ViewHolder whose listeners are rebound to that row's user and moment.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Like;
import com.dalvinix.core.model.pair.LikeList;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.LikeType;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import java.util.List;

public class PraiseListActivity extends BaseActivity {

    private Toolbar mToolbar;
    private PullListView mPullListView;

    /** 列表刷新视图* */
    private VerticalSwipeRefreshLayout mListRefreshLayout;
    private View mEmptyView;
    /**
     * Backing list that LikeAdapter reads directly; it is first filled from the cache in
     * initViews, and after that only updateLikes' success callback changes it.
     */
    private List<Like> mLikes;
    /**
     * Server page number, starting at 1; page 1 replaces the list and the cache, and later pages
     * are appended.
     */
    private int mPage = 1;
    private LikeAdapter mLikeAdapter;

    /**
     * Requests page mPage and merges the result into mLikes; callers set mPage before calling, and
     * the callbacks settle the footer and the swipe spinner.
     */
    private void updateLikes() {
        final int page = mPage;
        MomentRequest.getInstance().getMyLikes(mPage,
                new RequestManager.RequestListener<LikeList>() {

                    @Override
                    public void onRequest() {

                    }

                    @Override
                    public void onError(String errorMsg, String errorDetail,
                            int errorStatus) {
                        // Both the footer loader and the swipe spinner are stopped on failure, so
                        // the user can try again.
                        mPullListView.onOperateComplete();
                        mListRefreshLayout.setRefreshing(false);
                        // Moving the page back means the next footer click asks for the same page
                        // instead of skipping it; e.g. if loading page 3 fails, mPage returns to 2
                        // and the next click asks for 3 again, while page 1 never drops to 0.
                        if (mPage > 1) {
                            mPage--;
                        }
                    }

                    @Override
                    public void onSuccess(LikeList response, String response1,
                            int statusCode,
                            @SuppressWarnings("rawtypes") Class responseClass) {
                        if (response.getCode() == 0) {
                            // Only the first page clears the list and is written to the database,
                            // so the cache holds the newest first page and initViews shows it on
                            // the next launch.
                            if (page == 1) {
                                mLikes.clear();
                                // 保存数据
                                ObjectDBOperator.getInstance().putLikeList(
                                        LikeType.MYSELF, response.getData());
                            }
                            mLikes.addAll(response.getData());
                        } else {
                            // A non-zero server code is handled like a network failure for paging
                            // purposes.
                            if (mPage > 1) {
                                mPage--;
                            }
                        }
                        // These calls also run after a non-zero code, so the list, the footer and
                        // the spinner always settle.
                        mLikeAdapter.notifyDataSetChanged();
                        // isHasMore tells the footer whether to keep offering another page.
                        mPullListView.onOperateComplete(response.isHasMore());
                        mListRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void initActionBar() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("我的赞");
    }

    @Override
    protected void initEvents() {
        // A footer click moves to the next page before loading; updateLikes' callbacks move it
        // back if the load fails.
        mPullListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {

            @Override
            public void onBottomClick(PullListView listView) {
                mPage++;
                updateLikes();
            }
        });
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Rows with no moment ignore the click; otherwise the moment is passed to
                // ImageInfoActivity as JSON in the "moment" extra.
                Moment moment = mLikes.get(position).getMoment();
                if (moment != null) {
                    Intent intent = new Intent(mContext, ImageInfoActivity.class);
                    intent.putExtra("moment", Utils.json(moment));
                    SysApplication.startActivity(mContext, intent);
                }
            }
        });

        // Pull-to-refresh starts over at page 1, so a successful response clears the list and
        // replaces the cache.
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
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mPullListView = (PullListView) findViewById(R.id.listView);
        mListRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // The list uses only its load-more footer; pull-to-refresh comes from mListRefreshLayout
        // instead.
        mPullListView.setMode(PullListView.Mode.ONLY_FOOTER);
        mEmptyView = findViewById(android.R.id.empty);
        mPullListView.setEmptyView(mEmptyView);

        // 从数据库获取数据填充列表
        mLikes = ObjectDBOperator.getInstance().getLikeList(LikeType.MYSELF);
        mLikeAdapter = new LikeAdapter();
        mPullListView.setAdapter(mLikeAdapter);
        // First load, with mPage still at its initial value of 1.
        updateLikes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_list);
        initViews();
        initActionBar();
        initEvents();
    }

    /**
     * Clickable span over the user's name in a row title; each holder owns one instance and
     * rebinds it to the row's user whenever the view is reused.
     */
    class UserClickableSpan extends ClickableSpan {

        Context context;
        User user;

        public UserClickableSpan(Context context) {
            super();
            this.context = context;
        }

        public void bindUser(User user) {
            this.user = user;
        }

        /**
         * Opens the profile with the user as JSON in the "user" extra, and does nothing until
         * bindUser has supplied a user.
         */
        @Override
        public void onClick(View widget) {
            if (user != null) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("user", Utils.json(user));
                SysApplication.startActivity(context, intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Because super is not called, the default link styling is not applied; only this
            // fixed colour is set.
            ds.setColor(Color.parseColor("#586c95"));
        }
    }

    /**
     * Per-row cache stored in the view's tag; it also holds the row's listeners, so they are
     * created once for each inflated view and not on every bind.
     */
    class ViewHolder {
        UserHeadView userHeadView;
        TextView titleView;
        TextView timeView;
        SimpleDraweeView momentView;
        UserClickableSpan clickableSpan;
        UserListener userListener;
        MomentListener momentListener;
    }

    /**
     * Click handler for the avatar; it opens the bound user's profile and starts the activity from
     * the outer activity's mContext.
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

    /**
     * Click handler for the whole row; it opens the bound moment in ImageInfoActivity and does
     * nothing when the moment is null.
     */
    class MomentListener implements View.OnClickListener {

        Context context;
        Moment moment;

        public MomentListener(Context context) {
            this.context = context;
        }

        public void bindMoment(Moment moment) {
            this.moment = moment;
        }

        @Override
        public void onClick(View v) {
            if (moment != null) {
                Intent intent = new Intent(mContext, ImageInfoActivity.class);
                intent.putExtra("moment", Utils.json(moment));
                SysApplication.startActivity(mContext, intent);
            }
        }
    }

    class LikeAdapter extends BaseAdapter {

        /**
         * Month-day hour:minute pattern passed to DateUtils2.formatDate for each row's time.
         */
        private static final String TIME_FORMAT = "MM-dd HH:mm";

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
            // The position doubles as the id, so ids are not stable when a refresh changes the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and wired once; a reused row takes its holder back from the
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_like_layout, null);
                holder.userHeadView = (UserHeadView) convertView
                        .findViewById(R.id.headView);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.titleView);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.timeView);
                holder.momentView = (SimpleDraweeView) convertView
                        .findViewById(R.id.momentView);
                holder.clickableSpan = new UserClickableSpan(mContext);
                holder.userListener = new UserListener(mContext);
                holder.momentListener = new MomentListener(mContext);
                holder.userHeadView.setOnClickListener(holder.userListener);
                // A tap anywhere on the row goes to momentListener, while the avatar has its own
                // listener for the profile.
                convertView.setOnClickListener(holder.momentListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Like like = mLikes.get(position);
            User user = like.getUser();
            // Rebinding is needed on every call because a reused holder may still point at the
            // like it showed before.
            holder.userListener.bindUser(user);
            holder.momentListener.bindMoment(like.getMoment());
            if (user != null) {
                holder.userHeadView.setVisibility(View.VISIBLE);
                holder.userHeadView.show(user, PhotoType.Type.SMALL);
                // For example, the name "Ann" gives "Ann 赞了" with the span over characters 0 to 3,
                // so only the name is clickable.
                SpannableString spandableUser = new SpannableString(
                        user.getName() + " 赞了");
                spandableUser.setSpan(holder.clickableSpan, 0, user.getName()
                        .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.clickableSpan.bindUser(user);
                holder.titleView.setText(spandableUser);
                // LinkMovementMethod is what passes taps in the TextView on to the ClickableSpan.
                holder.titleView.setMovementMethod(LinkMovementMethod
                        .getInstance());
            } else {
                holder.userHeadView.setVisibility(View.INVISIBLE);
                holder.titleView.setText("");
            }
            // The like time is multiplied by 1000L to get milliseconds, and the long operand makes
            // the product long, so large second counts do not overflow an int.
            holder.timeView.setText(DateUtils2.formatDate(
                    like.getTime() * 1000L, TIME_FORMAT));
            // A null anywhere in the moment, image list or image chain lands in the catch below,
            // and the image is then cleared for this row.
            try {
                holder.momentView.setImageURI(Uri.parse(like.getMoment()
                        .getImages().get(0).getSmall()));
            } catch (NullPointerException e) {
                // 动态或图片缺失时不显示图片
                holder.momentView.setImageURI(null);
            }
            return convertView;
        }
    }
}
