/*
 * Shows a paged list of moments, either for one channel or for followed users, with the mode
 * chosen by the "type" argument. onCreateView reads the mode and binds the views, then
 * onViewCreated runs getChannel, initViews and initEvents in that order. initEvents fills the list
 * from the local cache, then a delayed refresh requests page 1, and footer clicks request later
 * pages. Each response replaces or extends the shared mMoments list that the adapter draws.
 * EventBus events and activity results trigger a fresh reload. Like and favorite taps change the
 * moment at once and undo the change if the request fails.
 */
package com.dalvinix.pair.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.MomentList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.MomentOptionClickListener;
import com.dalvinix.pair.model.MomentType;
import com.dalvinix.pair.model.ObjectType;
import com.dalvinix.pair.model.bus.ChannelEvent;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.model.bus.MomentEvent;
import com.dalvinix.pair.model.enums.MomentFilter;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.FollowRecommendActivity;
import com.dalvinix.pair.ui.activity.ImageInfoActivity;
import com.dalvinix.pair.ui.activity.UserBlockSettingActivity;
import com.dalvinix.pair.ui.activity.UserInfoActivity;
import com.dalvinix.pair.ui.adapter.MomentBaseAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives row clicks from the list view and per-row option clicks (like, favorite, comment, menu,
 * avatar) from MomentBaseAdapter.
 */
public class MomentListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, MomentOptionClickListener<Moment> {

    @InjectView(R.id.id_stickynavlayout_listview)
    PullListView listView;
    @InjectView(R.id.refresh_layout)
    VerticalSwipeRefreshLayout refreshLayout;

    /**
     * Created in initEvents, so any method that touches it must run after onViewCreated.
     */
    private MomentBaseAdapter mAdapter;
    private Channel mChannel;
    private View mEmptyView;
    private ViewStub mEmptyViewStub;
    /**
     * Set by the host through setSelected; together with mShowRecommend it decides when the
     * recommendation dialog may appear.
     */
    private boolean mSelected;
    /**
     * Set when a follow-mode response with code 21004 arrives while the fragment is not both
     * resumed and selected; checkRecommend shows the dialog later and clears the flag.
     */
    private boolean mShowRecommend;
    private boolean mUserFollowType;
    /**
     * The one list the adapter draws; loading, refresh and delete all change this same instance
     * and then notify the adapter.
     */
    private List<Moment> mMoments = new ArrayList<>();
    private String mChannelId;
    /**
     * Starts at 1; the refresh listener resets it to 1 and each footer click adds 1.
     */
    private int mPage = 1;

    /**
     * Confirming the dialog sends deleteMoment with the moment id for both choices of the delete
     * flag; the flag only changes the wording of the message.
     */
    private void deleteAndBlockMoment(final Moment moment, final boolean delete
    ) {
        new DialogWrapper(mContext).title("操作").message(String.format("是否%s此动态", delete ? "删除" : "屏蔽"))
                .positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancel))
                .callback(new DialogWrapper.ButtonCallback() {
                    @Override
                    public void onPositive() {
                        MomentRequest.getInstance().deleteMoment(moment.getMomentId(), new RequestManager.RequestListener<JSONData>() {
                            @Override
                            public void onError(String s, String s2, int i) {
                                DialogHelper.closeProgress();
                            }

                            @Override
                            public void onRequest() {
                                DialogHelper.showProgress(mContext, getString(R.string.operate_pending_describe));
                            }

                            @Override
                            public void onSuccess(JSONData jsonData, String s, int i, Class aClass) {
                                DialogHelper.closeProgress();
                                // Only a zero code removes the moment locally; otherwise the list
                                // is left as it is and the server message is toasted.
                                if (jsonData.getCode() == 0) {
                                    mMoments.remove(moment);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.showToast(mContext, jsonData.getMessage());
                                }
                            }
                        });
                    }
                }).show();
    }

    /**
     * onFavorite has already flipped item.getFavorite() before this runs, so onError flips it
     * back. onSuccess toasts only when the new state is favorited.
     */
    private void doFavorite(final Moment moment, boolean favorite) {
        MomentRequest.getInstance().runMomentOperation(favorite ? Api.momentfavorite : Api.momentDelFavorite, moment.getMomentId(), new RequestManager.RequestListener() {
            @Override
            public void onError(String s, String s2, int i) {
                moment.setFavorite(!moment.getFavorite());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(Object o, String s, int i, Class aClass) {
                if (moment.getFavorite()) {
                    ToastUtils.showToast(mContext, "收藏成功");
                }
            }
        });
    }

    /**
     * Same optimistic pattern as doFavorite: the like state and count changed by onLikeClick are
     * rolled back on error.
     */
    private void doLike(final Moment moment, boolean action) {
        MomentRequest.getInstance().runMomentAction(action ? Api.likeMoment : Api.dislikeMoment, moment.getMomentId(), new RequestManager.RequestListener() {
            @Override
            public void onError(String s, String s2, int i) {
                moment.setLikeStatus(!moment.getLikeStatus());
                // Undoes onLikeClick: with 5 likes, a like tap makes it true and 6; on error it
                // flips to false and the count returns to 5. The max keeps the count from going
                // below 0.
                moment.setLikes_count(Math.max(moment.getLikeStatus() ? moment.getLikes_count() + 1 : moment.getLikes_count() - 1, 0));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(Object o, String s, int i, Class aClass) {

            }
        });
    }

    /**
     * Only a ChannelActivity host supplies the channel; under any other host mChannel and
     * mChannelId stay null, so channel filters are skipped and no cache is read or written.
     */
    private void getChannel() {
        if (getActivity() instanceof ChannelActivity) {
            mChannel = ((ChannelActivity) getActivity()).getChannel();
            mChannelId = ((ChannelActivity) getActivity()).getChannelId();
        }
    }

    private void getMoments() {
        // Captures the page number when the request is sent, so the response is judged as a first
        // page or a later one by that value even if mPage changes meanwhile.
        final int page = mPage;
        RequestMap map = new RequestMap();
        map.put("get", mUserFollowType ? MomentType.USERFOLLOW.getType() : MomentType.CHANNEL.getType());
        map.put("channelId", mChannelId);
        map.put("isTable", "0");
        map.put("p", String.valueOf(mPage));
        // Filters apply only in channel mode when a filter was chosen. Order is sent only for one
        // of the three known values, and gps is sent only with distance order and when it is
        // non-empty.
        if (!mUserFollowType && mChannel != null && mChannel.getChooseFilter() != null) {
            if (!ToolUtils.isEmpty(mChannel.getChooseFilter().getOrder())) {
                if (mChannel.getChooseFilter().getOrder().equals(MomentFilter.DISTANCE.getType())) {
                    if (!ToolUtils.isEmpty(mChannel.getChooseFilter().getGps())) {
                        map.put("gps", mChannel.getChooseFilter().getGps());
                    }
                    map.put("order", MomentFilter.DISTANCE.getType());
                } else if (mChannel.getChooseFilter().getOrder().equals(MomentFilter.HEAT.getType())) {
                    map.put("order", MomentFilter.HEAT.getType());
                } else if (mChannel.getChooseFilter().getOrder().equals(MomentFilter.NEW.getType())) {
                    map.put("order", MomentFilter.NEW.getType());
                }
            }
            if (!ToolUtils.isEmpty(mChannel.getChooseFilter().getCityCode())) {
                map.put("cityCode", mChannel.getChooseFilter().getCityCode());
            }
        }
        MomentRequest.getInstance().getMoments(map, new RequestManager.RequestListener<MomentList>() {
            @Override
            public boolean isValid() {
                // Responses are dropped unless a user is logged in, the fragment is attached and
                // its activity is not finishing.
                return AppCache.instance().isLogged() && isAdded() && !getActivity().isFinishing();
            }

            @Override
            public void onError(String s, String s2, int i) {
                // Passing false tells the list there are no more pages and stops the refresh
                // spinner.
                onOperateComplete(false);
            }

            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(MomentList momentList, String s, int i, Class<MomentList> momentListClass) {
                if (momentList.getCode() == 0) {
                    // Page 1 clears the list, caches the new data in channel mode only and jumps
                    // to the top; later pages are appended after the existing items.
                    if (page == 1) {
                        mMoments.clear();
                        if (!mUserFollowType) {
                            ObjectDBOperator.getInstance().putChannelMomentList(ObjectType.CHANNEL_MOMENTS, mChannelId, momentList.getData());
                        }
                        smoothScrollToTop();
                    }
                    mMoments.addAll(momentList.getData());
                    mAdapter.setMoments(mMoments);
                } else if (mUserFollowType && momentList.getCode() == 21004) {
                    mMoments.clear();
                    if (isResumed() && mSelected) {
                        showRecommend();
                    } else {
                        mShowRecommend = true;
                    }
                }
                // Runs for every success response, including non-zero codes other than 0 and
                // 21004, so the spinner always stops.
                onOperateComplete(momentList.isHasMore());
            }
        });
    }

    /**
     * The type string is compared in onCreateView with MomentType.USERFOLLOW; any other value
     * gives channel mode.
     */
    public static MomentListFragment newInstance(String type) {
        MomentListFragment fragment = new MomentListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stops footer loading and the spinner, then updates the empty view. Exceptions are caught, so
     * a response that arrives after the views were reset only prints a stack trace.
     */
    private void onOperateComplete(boolean hasMore) {
        try {
            listView.onOperateComplete(hasMore);
            refreshLayout.setRefreshing(false);

            showEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the spinner and calls the same listener a pull-down gesture calls, so mPage goes back
     * to 1 and page 1 is fetched.
     */
    private void onSwipe() {
        try {
            refreshLayout.setRefreshing(true);
            onRefreshListener.onRefresh();
            smoothScrollToTop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the stub on first need and keeps the inflated view; after that it only toggles
     * visibility.
     */
    private void showEmpty() {
        if (mAdapter.isEmpty()) {
            if (mEmptyView == null) {
                mEmptyView = mEmptyViewStub.inflate();
            }
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the recommendation screen with request code 200; onActivityResult reloads when
     * resultCode is 200.
     */
    private void showRecommend() {
        new DialogWrapper(mContext).title(R.string.prompt).message("你暂时还没有关注的人，我们将为你推荐一些有趣的“吃货”").positiveText(getString(R.string.ok)).callback(new DialogWrapper.ButtonCallback() {
            @Override
            public void onPositive() {
                SysApplication.startActivityForResult(mContext, new Intent(mContext, FollowRecommendActivity.class), 200);
            }
        }).show();
    }

    private void smoothScrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /**
     * Called from setSelected and onResume. The dialog is posted after 500 ms, and the flag is
     * cleared at once so repeated calls queue at most one dialog.
     */
    public void checkRecommend() {
        if (mSelected && mShowRecommend) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRecommend();
                }
            }, 500);
            mShowRecommend = false;
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPage = 1;
            getMoments();
        }
    };

    /**
     * Order matters: cached moments go into mMoments before the adapter is built, and
     * updateChannel needs mAdapter. The first network load starts after a 300 ms delay.
     */
    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshListener(onRefreshListener);
        mMoments.clear();
        if (!ToolUtils.isEmpty(mChannelId)) {
            mMoments.addAll(ObjectDBOperator.getInstance().getChannelMomentList(ObjectType.CHANNEL_MOMENTS, mChannelId));
        }
        mAdapter = new MomentBaseAdapter(mContext);
        mAdapter.setMoments(mMoments);
        updateChannel();
        listView.setAdapter(mAdapter);
        // Footer-only mode: new pages come from the footer click, while pull-down refresh is
        // handled by refreshLayout.
        listView.setMode(PullListView.Mode.ONLY_FOOTER);
        listView.addFootDivideView(ToolUtils.dpToPx(mContext, 40));
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                onSwipe();
            }
        }, 300);
        listView.setOnItemClickListener(this);
        mAdapter.setOnItemOptionClick(this);
        listView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView v) {
                // Raises the page before fetching; the response is appended because its page is
                // not 1.
                mPage++;
                getMoments();
            }
        });
        // Paired with the unregister in onDestroyView, so events are received only while the view
        // exists.
        EventBus.getDefault().register(this);
    }

    protected void initViews(View view) {
        mEmptyViewStub = (ViewStub) view.findViewById(R.id.empty);
        // A new view hierarchy brings a new stub, so any empty view kept from an earlier view is
        // dropped.
        mEmptyView = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 200 triggers a full reload from page 1, whatever the request code was.
        if (resultCode == 200) {
            onSwipe();
        }
    }

    @Override
    public void onCommentClick(View view, int position) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("moment", Utils.json(mAdapter.getItem(position)));
            bundle.putBoolean("comment", true);
            SysApplication.startActivity(mContext, ImageInfoActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_refresh_pulllist_layout,
                container, false);
        try {
            // If the arguments are missing the exception is printed and mUserFollowType stays
            // false, so the fragment runs in channel mode.
            mUserFollowType = MomentType.USERFOLLOW.getType().equals(getArguments().get("type"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears both bound views, so later callbacks must check them for null or catch the
        // failure.
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ChannelEvent event) {
        Logger.log(event.getEventType());
        // Reads the channel from the host again first, so updateChannel and the filters in
        // getMoments use the current one.
        getChannel();
        if ("android.intent.action.CHANNEL_UPDATE_ACTION".equals(event.getEventType())) {
            updateChannel();
        } else if ("android.intent.action.CHANNEL_FILTER_CHANGE_ACTION".equals(event.getEventType())) {
            onSwipe();
        } else if (mUserFollowType && "android.intent.action.USER_FOLLOW_UPDATE_ACTION".equals(event.getEventType())) {
            onSwipe();
        }
    }

    public void onEventMainThread(MessageEvent event) {
        Logger.log(event.getEventType());
        if (mUserFollowType && "android.intent.action.USER_FOLLOW_UPDATE_ACTION".equals(event.getEventType())) {
            onSwipe();
        }
    }

    public void onEventMainThread(MomentEvent event) {
        Logger.log(event.getEventType());
        if ("android.intent.action.MOMENT_PUBLISH_SUCCESS_ACTION".equals(event.getEventType())) {
            onSwipe();
        }
    }

    @Override
    public void onFavorite(View view, Moment item) {
        // Flips the state and the button at once; doFavorite reverts the flag on error.
        item.setFavorite(!item.getFavorite());
        view.setSelected(item.getFavorite());
        doFavorite(item, item.getFavorite());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Row positions include header views, so the header count is removed to get an adapter
        // index; for example, one header and a click at position 3 gives item 2.
        if (listView.getHeaderViewsCount() > 0) {
            position -= listView.getHeaderViewsCount();
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("moment", Utils.json(mAdapter.getItem(position)));
            SysApplication.startActivity(mContext, ImageInfoActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLikeClick(final Moment moment, View view, int position) {
        moment.setLikeStatus(!moment.getLikeStatus());
        view.setSelected(moment.getLikeStatus());
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.praise_anim);
        view.findViewById(R.id.praise).startAnimation(animation);
        // Changes the count together with the status; for example, unliking at 0 likes gives
        // max(-1, 0) = 0.
        moment.setLikes_count(Math.max(moment.getLikeStatus() ? moment.getLikes_count() + 1 : moment.getLikes_count() - 1, 0));
        doLike(moment, moment.getLikeStatus());
    }

    @Override
    public void onMenuClick(View view, final Moment moment) {
        try {
            User user = AppCache.instance().getCurUser();
            // The user's own moments get the delete dialog; other moments get a two-item menu.
            if (mChannel != null && mChannel.getUid().equals(user.getUid()) && moment.getUid().equals(user.getUid())) {
                deleteAndBlockMoment(moment, true);
            } else if (moment.getUid().equals(user.getUid())) {
                deleteAndBlockMoment(moment, true);
            } else {
                String[] options = new String[]{"屏蔽此动态", "屏蔽用户"};
                new DialogWrapper(mContext).title("提示").items(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens the hide dialog for this moment; item 1 opens the block
                        // settings screen with the moment and its author's uid.
                        switch (which) {
                            case 0:
                                deleteAndBlockMoment(moment, false);
                                break;
                            case 1:
                                Bundle bundle = new Bundle();
                                bundle.putString("moment", Utils.json(moment));
                                bundle.putString("targetId", moment.getUid());
                                SysApplication.startActivity(mContext, UserBlockSettingActivity.class, bundle);
                                break;

                        }
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkRecommend();
    }

    @Override
    public void onUserAvatarClick(View view, User user) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("user", Utils.json(user));
            SysApplication.startActivity(mContext, UserInfoActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getChannel();
        initViews(view);
        initEvents();
    }

    public void scrollToTop() {
        if (listView != null) {
            listView.scrollToTop();
        }
    }

    public void setSelected(boolean selected) {
        // Selecting the fragment may show a recommendation dialog that was deferred earlier.
        mSelected = selected;
        checkRecommend();
    }

    /**
     * Does nothing until a channel is known; otherwise it passes the channel's admin ids to the
     * adapter and redraws the list.
     */
    public void updateChannel() {
        if (mChannel != null) {
            mAdapter.setChannelAdminId(mChannel.getAdminUids());
            mAdapter.notifyDataSetChanged();
        }
    }

}
