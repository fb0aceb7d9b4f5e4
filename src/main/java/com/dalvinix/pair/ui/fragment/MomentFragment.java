/*
 * Shows a paged list of moments grouped under sticky headers, fetched by moment type and, for the
 * user type, by user id. Pull-to-refresh reloads page 1, and a footer click loads the next page.
 * onCreateView first calls initViews, which reads the arguments and, for the signed-in user's own
 * list, seeds mMoments from the local database. It then calls initEvents, which builds the adapter
 * over that list and starts the first refresh half a second later. Like toggles change the moment
 * at once and are reverted if the request fails, while taps on items, headers, comments and
 * avatars open other activities with the chosen object serialized to JSON.
 */
package com.dalvinix.pair.ui.fragment;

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

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.MomentList;
import com.dalvinix.core.utils.Api;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.MomentOptionClickListener;
import com.dalvinix.pair.model.MomentType;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.ImageInfoActivity;
import com.dalvinix.pair.ui.activity.UserInfoActivity;
import com.dalvinix.pair.ui.adapter.MomentHeadAdapter;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;
import com.dalvinix.pair.ui.views.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class MomentFragment extends BaseFragment implements AdapterView.OnItemClickListener, MomentOptionClickListener<Moment>, StickyListHeadersListView.OnHeaderClickListener {

    private StickyListHeadersListView mListView;
    private VerticalSwipeRefreshLayout mRefreshLayout;
    private MomentHeadAdapter mMomentAdapter;
    /**
     * Backing list handed to the adapter through setMoments after each change; page 1 results
     * replace it and later pages append to it.
     */
    private List<Moment> mMoments = new ArrayList<Moment>();
    private ViewStub mEmptyViewStub;
    private View mEmptyView;
    private MomentType mMomentType;
    /**
     * Raw argument value; for the USER type it is sent as uid and checked with isMe to decide mMe.
     */
    private String mMomentValue;
    /**
     * True only for the signed-in user's own moments; it gates both the cached seed in initViews
     * and the cache write on page 1.
     */
    private boolean mMe;
    /**
     * Page counter, 1-based once the first refresh has run; footer loads advance it and failed
     * loads step it back, but not below 1.
     */
    private int mPage;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh always restarts at page 1 so onSuccess clears the list instead of
            // appending to it.
            mPage = 1;
            updateMoments(mPage);
        }
    };

    /**
     * Sends the like or dislike action for the moment id; success leaves the already-updated
     * moment as it is, and only onError touches it.
     */
    private void doLike(final Moment moment, boolean like) {
        MomentRequest.getInstance().runMomentAction(
                like ? Api.likeMoment : Api.dislikeMoment,
                moment.getMomentId(), //请求参数
                new RequestManager.RequestListener() {

                    @Override
                    public void onRequest() {

                    }

                    @Override
                    public void onSuccess(Object result, String rawData, int requestId, Class clas) {
                    }

                    @Override
                    public void onError(String msg, String errorCode, int requestId) {
                        // The like state and count were already flipped optimistically in
                        // onLikeClick, so a failed request reverts both the status flag and the
                        // count here.
                        moment.setLikeStatus(!moment.getLikeStatus());
                        // Example: a like moved the count from 4 to 5 with status true; on failure
                        // the status becomes false and the count goes to 4, with Math.max keeping
                        // it from going negative.
                        int likes = moment.getLikeStatus() ? moment.getLikes_count() + 1 : moment.getLikes_count() - 1;
                        moment.setLikes_count(Math.max(likes, 0));
                        mMomentAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void initViews(View view) {
        mListView = (StickyListHeadersListView) view.findViewById(R.id.list_view);
        mEmptyViewStub = (ViewStub) view.findViewById(R.id.empty);
        mEmptyView = null;
        mRefreshLayout = (VerticalSwipeRefreshLayout)view.findViewById(R.id.refresh_layout);

        // Requires the bundle written by newInstance; the stored type string is mapped back
        // through MomentType.valuesOf.
        mMomentType = MomentType.valuesOf(getArguments().getString("type"));
        mMomentValue = getArguments().getString("value");
        mMe = (mMomentType == MomentType.USER) && AppCache.instance().isMe(mMomentValue);

        // Clearing first keeps moments from an earlier view out of the list; for the user's own
        // list the cached copy stays visible until the network reply arrives.
        mMoments.clear();
        if(mMe){
            mMoments.addAll(ObjectDBOperator.getInstance().getMomentList(mMomentType));
        }
    }

    /**
     * Stores the type's string value and the raw value under the keys that initViews reads back.
     */
    public static MomentFragment newInstance(MomentType type, String value) {
        MomentFragment fragment = new MomentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type.getValue());
        bundle.putString("value", value);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shared tail of every load path: it tells the list whether a further page exists, stops the
     * refresh spinner and updates the empty view.
     */
    private void onOperateComplete(boolean hasMore) {
        mListView.onOperateComplete(hasMore);
        mRefreshLayout.setRefreshing(false);
        showEmpty();
    }

    /**
     * The stub is inflated lazily on the first empty result and is then only toggled between
     * visible and gone; until then a non-empty list has nothing to hide.
     */
    private void showEmpty(){
        if(mMomentAdapter.isEmpty()){
            if(mEmptyView == null){
                mEmptyView = mEmptyViewStub.inflate();
            }
            mEmptyView.setVisibility(View.VISIBLE);
        }else{
            if(mEmptyView != null){
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the query from the type, city code and page number, and adds uid only for user lists.
     */
    private void updateMoments(final int page) {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
                        RequestMap reqMap = new RequestMap();
                        reqMap.put("get", mMomentType.getType());
                        reqMap.put("cityCode", AppCache.instance().getCityCode());
                        reqMap.put("p", String.valueOf(page));

                        if (mMomentType == MomentType.USER) {
                            reqMap.put("uid", mMomentValue);
                        }

                        MomentRequest.getInstance().getMoments(reqMap, new RequestManager.RequestListener<MomentList>() {
                            @Override
                            public void onRequest() {

                            }

                            @Override
                            public void onSuccess(MomentList res, String rawData, int requestId, Class clas) {
                                // A non-zero code leaves the list untouched but still completes
                                // the operation with the server's hasMore flag.
                                if (res.getCode() == 0) {
                                    // Example: if 30 items are shown, a refresh that returns 10
                                    // leaves 10, while a page 2 that returns 10 more makes 20.
                                    if (page == 1) {
                                        mMoments.clear();

                                        //缓存到指定位置
                                        if(mMe){
                                            // Only page 1 is written to the cache, so the cached
                                            // list matches what a fresh open shows first.
                                            ObjectDBOperator.getInstance().putMomentList(mMomentType, res.getData());
                                        }
                                    }
                                    mMoments.addAll(res.getData());
                                    mMomentAdapter.setMoments(mMoments);
                                }

                                onOperateComplete(res.isHasMore());
                            }

                            @Override
                            public void onError(String msg, String errorCode, int requestId) {
                                ToastUtils.showToast(msg);
                                onOperateComplete(false);
                                // The footer click already advanced the page, so a failure steps
                                // it back and the next click retries the same page.
                                if (mPage > 1) {
                                    mPage--;
                                }
                            }
                        });

        } else {
            // Without a network no request is sent, and the same completion and page rollback run
            // as on a request error.
            ToastUtils.showToast(mContext, "未连接网络");
            onOperateComplete(false);

            if (mPage > 1) {
                mPage--;
            }
        }
    }


    @Override
    protected void initEvents() {
        mRefreshLayout.setOnRefreshListener(onRefreshListener);

        mMomentAdapter = new MomentHeadAdapter(mContext);
        mMomentAdapter.setMoments(mMoments);
        mListView.setAdapter(mMomentAdapter);

        // Only the footer loads more pages; the pull-down gesture belongs to the surrounding swipe
        // layout.
        mListView.setMode(PullListView.Mode.ONLY_FOOTER);

        mListView.addFootDivideView(ToolUtils.dpToPx(mContext, 40));
        mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
            @Override
            public void onBottomClick(PullListView pullListView) {
                // The page is advanced before the request, and updateMoments undoes this if the
                // load fails.
                mPage++;
                updateMoments(mPage);
            }
        });

        mListView.setOnItemClickListener(this);
        mMomentAdapter.setOnItemOptionClick(this);
        mListView.setOnHeaderClickListener(this);
        // The first load is posted 500 ms later; it shows the spinner and calls the same listener
        // that a user pull triggers.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        }, 500);
    }

    @Override
    public void onCommentClick(View v, int position) {
        Bundle bundle = new Bundle();
        // Opens the detail screen with the moment as JSON and the comment flag set, whereas
        // onItemClick opens the same screen without the flag.
        bundle.putString("moment", Utils.json(mMomentAdapter.getItem(position)));
        bundle.putBoolean("comment", true);
        SysApplication.startActivity(mContext, ImageInfoActivity.class, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_refresh_list_layout, container, false);
        initViews(view);
        initEvents();
        // Injection runs after initViews and initEvents, which find their views directly;
        // ButterKnife.reset in onDestroyView pairs with it.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onFavorite(View v, Moment moment) {

    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
        // If reading the item's channel or starting the activity throws, the exception is printed
        // and the click has no effect.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("channel", Utils.json(mMomentAdapter.getItem(itemPosition).getChannel()));
            SysApplication.startActivity(mContext, ChannelActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("moment", Utils.json(mMomentAdapter.getItem(position)));
            SysApplication.startActivity(mContext, ImageInfoActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLikeClick(Moment moment, View v, int position) {
        // The status and the view's selected state flip before the request so the button responds
        // at once; doLike reverts them if the server call fails.
        moment.setLikeStatus(!moment.getLikeStatus());
        v.setSelected(moment.getLikeStatus());
        Animation animationView = AnimationUtils.loadAnimation(mContext, R.anim.praise_anim);
        v.findViewById(R.id.praise).startAnimation(animationView);

        // Example: liking at 4 gives 5, and unliking at 0 gives -1, which is clamped to 0.
        int likes = moment.getLikeStatus() ? moment.getLikes_count() + 1 : moment.getLikes_count() - 1;
        moment.setLikes_count(Math.max(likes, 0));

        doLike(moment, moment.getLikeStatus());
    }

    @Override
    public void onMenuClick(View v, Moment moment) {
    }

    @Override
    public void onUserAvatarClick(View v, User user) {
        try {
            Bundle bundle = new Bundle();
            // The user object is passed as JSON under the key user; any failure while serializing
            // or starting the activity is printed and the tap has no effect.
            bundle.putString("user", Utils.json(user));
            SysApplication.startActivity(mContext, UserInfoActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
