/*
 * Shows a paged grid of moments, three per row, which the user likes one by one to finish a
 * level-up task, and then unlocks the next step. onCreate injects the views and reads the level
 * passed in the "level" extra. initEvents then starts a first refresh, and updateMoment loads page
 * 1 into mMomentsList, which MomentAdapter slices into rows. Tapping an image toggles its like on
 * screen at once and sends the request in doLike; each confirmed like adds to mLikeCount, and
 * reaching ten calls updateLevel. updateLevel marks the menu's action view as selected, and
 * onOptionsItemSelected reads that flag to decide whether to open SelfInfoEditActivity.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.MomentList;
import com.dalvinix.core.model.pair.UserLevel;
import com.dalvinix.core.model.pair.UserLevelList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.ui.views.ActionItemBadge;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LevelUpPraiseDisposeActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    @InjectView(R.id.actionBar)
    Toolbar toolbar;
    @InjectView(R.id.level_des)
    TextView levelDes;
    @InjectView(R.id.list_view)
    PullListView listView;
    @InjectView(R.id.refresh_layout)
    VerticalSwipeRefreshLayout refreshLayout;
    /**
     * Flat list of loaded moments; the adapter groups it into rows of three, so its order decides
     * each moment's grid position.
     */
    protected List<Moment> mMomentsList = new ArrayList<>();
    private MomentAdapter mMomentAdapter;
    /**
     * Parsed from the "level" extra in initViews; onCreateOptionsMenu, updateLevel and
     * onOptionsItemSelected read it, so they rely on initViews having set it.
     */
    private UserLevel mLevel;
    /**
     * Item 0 of the options menu, captured in onPrepareOptionsMenu; the selected state of its
     * action view records whether the like target was reached.
     */
    private MenuItem mNextLevelMenu;
    /**
     * Page number sent as "p"; onRefresh resets it to 1, which also tells updateMoment to replace
     * the list instead of appending to it.
     */
    private int mPage;
    private ItemClickListener mItemClickListener;
    /**
     * Likes confirmed by the server while this screen is open; it starts at 0 and is never
     * decremented below 0.
     */
    private int mLikeCount;
    /**
     * Result of updateLevel; it stays null until that call succeeds, and onOptionsItemSelected
     * checks for that.
     */
    private UserLevel mUserLevel;

    @Override
    public void onRefresh() {
        // Page 1 makes the success handler clear the list before adding, so a pull-to-refresh
        // replaces the grid.
        mPage = 1;
        updateMoment();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("点赞");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {
        mMomentAdapter = new MomentAdapter();
        listView.setAdapter(mMomentAdapter);
        refreshLayout.setOnRefreshListener(this);
        // Starts the first load 500 ms after setup and turns the spinner on by hand, because
        // registering the listener does not itself call onRefresh.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }, 500);
        // v is the praise overlay of the tapped slot, not the image, so the animation and
        // visibility changes apply to the overlay.
        mItemClickListener = new ItemClickListener() {
            @Override
            public void itemClick(View v, Moment item, int position) {
                // The status is toggled first so every following line reads the new state.
                item.setLikeStatus(!item.getLikeStatus());
                v.setSelected(item.getLikeStatus());
                v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.praise_anim));
                // The count moves one step toward the new state and is clamped at 0; for example,
                // unliking at 0 gives max(-1, 0) = 0.
                item.setLikes_count(Math.max(item.getLikeStatus() ? item.getLikes_count() + 1 : item.getLikes_count() - 1, 0));
                doLike(item, item.getLikeStatus());
                // A liked moment shows the overlay; an unliked one hides it but keeps its space
                // (INVISIBLE), while getView uses GONE.
                v.setVisibility(item.getLikeStatus() ? View.VISIBLE : View.INVISIBLE);
            }
        };
    }

    /**
     * status is the new state captured at tap time, so later taps do not change what this callback
     * counts.
     */
    private void doLike(final Moment moment, final boolean status) {
        MomentRequest.getInstance().runMomentActionWithTask(status ? Api.likeMoment : Api.dislikeMoment, moment.getMomentId(), "1", new RequestManager.RequestListener<JSONData>() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(JSONData response, String message, int what, Class clazz) {
                // Only a response code of 0 counts; any other code leaves mLikeCount and the shown
                // state unchanged.
                if (response.getCode() == 0) {
                    if (status) {
                        mLikeCount += 1;
                        // Equality, not >=, so updateLevel fires only when the count lands on
                        // exactly 10; going from 10 to 11 does not fire again, but dropping to 9
                        // and liking again does.
                        if (mLikeCount == 10) {
                            updateLevel();
                        }
                    } else {
                        // The guard keeps the count from going below 0.
                        if (mLikeCount > 0)
                            mLikeCount -= 1;
                    }
                }
            }

            @Override
            public void onError(String errorMessage, String errorCode, int what) {
                // Roll back the optimistic like state and count
                moment.setLikeStatus(!moment.getLikeStatus());
                moment.setLikes_count(Math.max(moment.getLikeStatus() ? moment.getLikes_count() + 1 : moment.getLikes_count() - 1, 0));
                // Redraws so that getView reapplies each overlay from the restored status.
                mMomentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * canLoadMore comes from the response's isHasMore, or is false on failure; any exception is
     * printed and swallowed.
     */
    private void onOperateComplete(boolean canLoadMore) {
        try {
            listView.onOperateComplete(canLoadMore);
            refreshLayout.setRefreshing(false);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Fetches the user's level list and uses the first entry. All steps share one try, so an
     * exception in any of them (for example get(0) on an empty list) skips every later step,
     * including the launch of ObtainScoreActivity and the AppCache update.
     */
    private void updateLevel() {
        UserRequest.getInstance().getUserLevel(new RequestManager.RequestListener<UserLevelList>() {

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(UserLevelList userLevel, String message, int what, Class clazz) {
                try {
                    mUserLevel = userLevel.get(0);
                    // When isDoTask is false the badge text becomes "升级完成", and
                    // onOptionsItemSelected then treats a tap as finishing.
                    if (!mUserLevel.getLevel().isDoTask()) {
                        TextView textView = (TextView) mNextLevelMenu.getActionView().findViewById(R.id.menu_badge_text);
                        textView.setText("升级完成");
                    }
                    // The selected action view is the flag that onOptionsItemSelected checks
                    // before opening SelfInfoEditActivity.
                    if (mNextLevelMenu.getActionView() != null)
                        mNextLevelMenu.getActionView().setSelected(true);
                    Bundle bundle = new Bundle();
                    // "got" is read from the mLevel passed into this screen, not from the freshly
                    // fetched mUserLevel.
                    bundle.putInt("got", mLevel.getTask().getUserSave().getGot());
                    SysApplication.startActivity(mContext, ObtainScoreActivity.class, bundle);
                    AppCache.instance().setUserLevel(mUserLevel.getLevel());
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage, String errorCode, int what) {

            }
        });
    }

    /**
     * Requests page mPage of the "newerTask" moments. When offline or on error it shows a toast,
     * stops the spinner with no more pages, and steps mPage back by one unless it is already 1.
     */
    private void updateMoment() {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            RequestMap requestMap = new RequestMap();
            requestMap.put("get", "newerTask");
            requestMap.put("p", String.valueOf(mPage));
            MomentRequest.getInstance().getMoments(requestMap, new RequestManager.RequestListener<MomentList>() {
                @Override
                public void onRequest() {

                }

                @Override
                public void onSuccess(MomentList response, String message, int what, Class clazz) {
                    if (response.getCode() == 0) {
                        // Page 1 replaces the list and later pages append, so the grid grows in
                        // server order.
                        if (mPage == 1) {
                            mMomentsList.clear();
                        }
                        mMomentsList.addAll(response.getData());
                        mMomentAdapter.notifyDataSetChanged();
                    }
                    // Runs even when the code is nonzero, so the spinner always stops once a
                    // response arrives.
                    onOperateComplete(response.isHasMore());
                }

                @Override
                public void onError(String errorMessage, String errorCode, int what) {
                    ToastUtils.showToast(errorMessage);
                    onOperateComplete(false);
                    if (mPage > 1)
                        mPage--;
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
     * Holds the three image and overlay pairs of one row; pair 1 to 3 matches index 0 to 2 of that
     * row's sublist.
     */
    static class ViewHolder {
        @InjectView(R.id.imageView1)
        SimpleDraweeView imageView1;
        @InjectView(R.id.praise1)
        ImageView praise1;
        @InjectView(R.id.imageView2)
        SimpleDraweeView imageView2;
        @InjectView(R.id.praise2)
        ImageView praise2;
        @InjectView(R.id.imageView3)
        SimpleDraweeView imageView3;
        @InjectView(R.id.praise3)
        ImageView praise3;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    @Override
    protected void initViews() {
        // mLevel is parsed, and its level is then overwritten with the current user's level from
        // AppCache. Any failure is printed, and if mLevel is still null the screen leaves through
        // onBackPressed.
        if (getIntent() != null) {
            try {
                mLevel = Utils.parse(getIntent().getStringExtra("level"), UserLevel.class);
                mLevel.setLevel(AppCache.instance().getCurUser().getLevel());
                levelDes.setText(mLevel.getTask().getLike().getDes());
                new DialogWrapper(mContext).title("提醒").message(mLevel.getTask().getLike().getDes()).positiveText("知道了").show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mLevel == null) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be injected before initViews, initActionBar and initEvents touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levelup_praise_dispose);
        ButterKnife.inject(this);
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds one always-visible text badge reading "升级到LV" plus the next level number; for
        // example, current level 3 gives "升级到LV4".
        new ActionItemBadge.Add()
                .act(this)
                .menu(menu)
                .title("")
                .itemDetails(0, 1, 1)
                .showAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .build(ActionItemBadge.BadgeStyle.TEXT, String.format("升级到LV%d", mLevel.getLevel().getLevel() + 1));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // The first branch means updateLevel reported the task done, so the screen closes. The
        // second means ten likes were reached, and it opens SelfInfoEditActivity with mLevel as
        // JSON. Otherwise a toast asks for the ten likes.
        if (mUserLevel != null && !mUserLevel.getLevel().isDoTask()) {
            ToastUtils.showToast("完成升级");
            onBackPressed();
        } else if (mNextLevelMenu.getActionView().isSelected()) {
            Intent intent = new Intent(mContext, SelfInfoEditActivity.class);
            intent.putExtra("level", Utils.json(mLevel));
            SysApplication.startActivity(mContext, intent, true);
        } else {
            ToastUtils.showToast(mContext, "还没有完成十个图片的点赞");
        }
        return super.onOptionsItemSelected(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs every time the menu is prepared; the selected flag stays set once updateLevel has
        // fetched the level.
        mNextLevelMenu = menu.getItem(0);
        mNextLevelMenu.getActionView().setSelected(mUserLevel != null);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Carries a tap from a grid slot to the activity: the overlay view, the tapped moment and the
     * row position.
     */
    public interface ItemClickListener {
        void itemClick(View v, Moment item, int position);
    }

    public class MomentAdapter extends BaseAdapter {

        // Each row shows up to three moments
        @Override
        public List<Moment> getItem(int position) {
            // Row n covers indexes n*3 up to the list end; for example, with 7 moments row 2 gives
            // subList(6, 7), holding one moment. The result is a view backed by mMomentsList, not
            // a copy.
            return mMomentsList.subList(position * 3, Math.min(mMomentsList.size(), (position + 1) * 3));
        }

        @Override
        public int getCount() {
            // Ceiling of size/3: 7 moments gives 2 + 1 = 3 rows, 6 gives 2, and an empty list
            // gives 0.
            return mMomentsList.size() / 3 + (mMomentsList.size() % 3 > 0 ? 1 : 0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag; a new row inflates the
            // three-slot layout and stores a fresh holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_levelup_moment_grid_layout, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // mData is final so the click listeners can capture it; they look up the moment at
            // click time.
            final List<Moment> mData = getItem(position);
            if (mData.size() > 0) {
                holder.imageView1.setTag(mData.get(0));
                // Any exception while reading the first image silently skips the rest of this
                // slot's setup.
                try {
                    holder.praise1.setVisibility(mData.get(0).getLikeStatus() ? View.VISIBLE : View.GONE);
                    holder.imageView1.setImageURI(Uri.parse(mData.get(0).getImages().get(0).getOne_third()));
                    holder.imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mItemClickListener.itemClick(holder.praise1, mData.get(0), position);
                        }
                    });
                } catch (Exception ignored) {

                }
            } else {
                // Empty slots are made INVISIBLE so they keep their width and the filled slots
                // stay in their columns; clearing the tag and listener stops a recycled view from
                // pointing at an old moment.
                holder.imageView1.setTag(null);
                holder.imageView1.setVisibility(View.INVISIBLE);
                holder.praise1.setVisibility(View.INVISIBLE);
                holder.imageView1.setOnClickListener(null);
            }

            if (mData.size() > 1) {
                holder.imageView2.setTag(mData.get(1));
                holder.imageView2.setVisibility(View.VISIBLE);
                try {
                    holder.praise2.setVisibility(mData.get(1).getLikeStatus() ? View.VISIBLE : View.GONE);
                    holder.imageView2.setImageURI(Uri.parse(mData.get(1).getImages().get(0).getOne_third()));
                    holder.imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mItemClickListener.itemClick(holder.praise2, mData.get(1), position);
                        }
                    });
                } catch (Exception ignored) {

                }
            } else {
                holder.imageView2.setTag(null);
                holder.imageView2.setOnClickListener(null);
                holder.imageView2.setVisibility(View.INVISIBLE);
                holder.praise2.setVisibility(View.INVISIBLE);
            }

            if (mData.size() > 2) {
                holder.imageView3.setTag(mData.get(2));
                holder.imageView3.setVisibility(View.VISIBLE);
                try {
                    holder.praise3.setVisibility(mData.get(2).getLikeStatus() ? View.VISIBLE : View.GONE);
                    holder.imageView3.setImageURI(Uri.parse(mData.get(2).getImages().get(0).getOne_third()));
                    holder.imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mItemClickListener.itemClick(holder.praise3, mData.get(2), position);
                        }
                    });
                } catch (Exception ignored) {

                }
            } else {
                holder.imageView3.setTag(null);
                holder.imageView3.setOnClickListener(null);
                holder.imageView3.setVisibility(View.INVISIBLE);
                holder.praise3.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

    }
}
