/*
 * Binds the views of the user profile layout to the fields of a UserInfoFragment and wires its
 * click handlers. inject looks up each id in source through the Finder, casts the view to the
 * field's type and stores it. Eight of the ids also get a debounced listener that forwards to the
 * fragment's itemClick, which tells them apart by view id. reset clears all 26 fields again, so
 * inject runs once per created view and reset runs when that view is torn down.
 */
package com.dalvinix.pair.ui.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.InfoItemView.InfoItemLayout;
import com.dalvinix.pair.ui.views.pagehead.PagedHead;

/**
 * Generic over T so the same binder serves UserInfoFragment and any subclass of it. The fields it
 * writes are package-private in the fragment, which is why this class sits in the same package.
 */
public class UserInfoFragment$$ViewInjector<T extends com.dalvinix.pair.ui.fragment.UserInfoFragment> implements ButterKnife.Injector<T> {

    /**
     * Every lookup uses findRequiredView, so a layout without one of these ids fails here with an
     * error naming the field, instead of leaving a null to crash later. castView likewise reports
     * a type mismatch using the field's description.
     */
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // Holds the view for ids that need both a field and a click listener, so the listener is
        // attached to the same instance that was stored.
        View view;
        target.mAvatarPage = (PagedHead) finder.castView((View) finder
                .findRequiredView(source, R.id.avatar_page, "field 'mAvatarPage'"),
                R.id.avatar_page, "field 'mAvatarPage'");
        target.levelText =
                (TextView) finder.castView((View) finder.findRequiredView(source, R.id.level_text,
                        "field 'levelText'"), R.id.level_text, "field 'levelText'");
        // The description names both the field and the method because this single lookup serves
        // the field assignment and the click binding below.
        view =
                (View) finder.findRequiredView(source, R.id.level_enter, "field 'levelEnter' and method 'itemClick'");
        target.levelEnter =
                (LinearLayout) finder.castView(view, R.id.level_enter, "field 'levelEnter'");
        // DebouncingOnClickListener drops a click that arrives before the main thread has let the
        // previous one through, so a fast double tap starts one action. doClick is where the
        // forwarded call to the fragment goes.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.itemClick(v);
            }
        });

        target.mUserName =
                (TextView) finder.castView((View) finder.findRequiredView(source, R.id.user_name,
                        "field 'mUserName'"), R.id.user_name, "field 'mUserName'");
        target.mUserAge =
                (TextView) finder.castView((View) finder.findRequiredView(source, R.id.user_age,
                        "field 'mUserAge'"), R.id.user_age, "field 'mUserAge'");
        // Stored as a plain View, so no castView step is needed; the fragment only sets a
        // background on it.
        target.mUserGender = (View) finder.findRequiredView(source, R.id.user_gender, "field 'mUserGender'");
        target.mUserTime =
                (TextView) finder.castView((View) finder.findRequiredView(source, R.id.user_time,
                        "field 'mUserTime'"), R.id.user_time, "field 'mUserTime'");
        view =
                (View) finder.findRequiredView(source, R.id.chatLayout, "field 'mChatLayout' and method 'itemClick'");
        // The field type is View, so this cast changes nothing; the listener below goes on this
        // same instance.
        target.mChatLayout = (View) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.itemClick(v);
            }
        });

        view =
                (View) finder.findRequiredView(source, R.id.followView, "field 'mFollowView' and method 'itemClick'");
        target.mFollowView = (View) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.itemClick(v);
            }
        });

        view =
                (View) finder.findRequiredView(source, R.id.checkFaceView, "field 'mCheckFaceView' and method 'itemClick'");
        target.mCheckFaceView = (View) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.itemClick(v);
            }
        });
        // The four ViewStub fields are bound as stubs. The fragment inflates them later and keeps
        // the inflated layouts in fields of its own, so these references serve only for that first
        // inflate.
        target.mLabelViewStub =
                (ViewStub) finder.castView((View) finder
                        .findRequiredView(source, R.id.label_viewStub, "field 'mLabelViewStub'"),
                        R.id.label_viewStub, "field 'mLabelViewStub'");
        target.mInterestViewStub =
                (ViewStub) finder.castView((View) finder
                        .findRequiredView(source, R.id.interest_viewStub, "field 'mInterestViewStub'"),
                        R.id.interest_viewStub, "field 'mInterestViewStub'");
        // This stub's id in the layout is like_layout. castView fails at bind time if that id
        // resolves to anything other than a ViewStub.
        target.mLikeViewStub =
                (ViewStub) finder.castView((View) finder.findRequiredView(source, R.id.like_layout,
                        "field 'mLikeViewStub'"), R.id.like_layout, "field 'mLikeViewStub'");
        target.mChannelViewStub =
                (ViewStub) finder.castView((View) finder
                        .findRequiredView(source, R.id.channel_viewStub, "field 'mChannelViewStub'"),
                        R.id.channel_viewStub, "field 'mChannelViewStub'");
        target.mEventsText =
                (TextView) finder.castView((View) finder
                        .findRequiredView(source, R.id.events_text, "field 'mEventsText'"),
                        R.id.events_text, "field 'mEventsText'");
        view =
                (View) finder.findRequiredView(source, R.id.events_layout, "field 'mEventsLayout' and method 'itemClick'");
        target.mEventsLayout =
                (FrameLayout) finder.castView(view, R.id.events_layout, "field 'mEventsLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.itemClick(v);
            }
        });

        target.mFansText =
                (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fans_text,
                        "field 'mFansText'"), R.id.fans_text, "field 'mFansText'");
        view =
                (View) finder.findRequiredView(source, R.id.fans_layout, "field 'mFansLayout' and method 'itemClick'");
        target.mFansLayout =
                (FrameLayout) finder.castView(view, R.id.fans_layout, "field 'mFansLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.itemClick(v);
            }
        });

        target.mFollowText =
                (TextView) finder.castView((View) finder.findRequiredView(source, R.id.followers_text,
                        "field 'mFollowText'"), R.id.followers_text, "field 'mFollowText'");
        view =
                (View) finder.findRequiredView(source, R.id.followers_layout, "field 'mFollowLayout' and method 'itemClick'");
        target.mFollowLayout =
                (FrameLayout) finder.castView(view, R.id.followers_layout, "field 'mFollowLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.itemClick(v);
            }
        });

        target.mFriendRelation =
                (TextView) finder.castView((View) finder.findRequiredView(source, R.id.friend_relation,
                        "field 'mFriendRelation'"), R.id.friend_relation, "field 'mFriendRelation'");
        target.mFriendLayout =
                (LinearLayout) finder.castView((View) finder
                        .findRequiredView(source, R.id.friend_relation_layout, "field 'mFriendLayout'"),
                        R.id.friend_relation_layout, "field 'mFriendLayout'");
        target.mInfoTitleView =
                (TextView) finder.castView((View) finder.findRequiredView(source, R.id.info_title,
                        "field 'mInfoTitleView'"), R.id.info_title, "field 'mInfoTitleView'");
        // InfoItemLayout is an app view type; the fragment passes it the loaded user on each
        // redraw.
        target.mInfoItemLayout =
                (InfoItemLayout) finder.castView((View) finder
                        .findRequiredView(source, R.id.info_item_layout, "field 'mInfoItemLayout'"),
                        R.id.info_item_layout, "field 'mInfoItemLayout'");
        target.mPotluckText =
                (TextView) finder.castView((View) finder
                        .findRequiredView(source, R.id.potluck_text, "field 'mPotluckText'"),
                        R.id.potluck_text, "field 'mPotluckText'");
        view =
                (View) finder.findRequiredView(source, R.id.potluck_layout, "field 'mPotluckLayout' and method 'itemClick'");
        target.mPotluckLayout =
                (FrameLayout) finder.castView(view, R.id.potluck_layout, "field 'mPotluckLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.itemClick(v);
            }
        });

    }

    /**
     * Nulls every field that inject set, the same 26, so the fragment drops its references to the
     * destroyed view hierarchy. The click listeners are not removed and stay on the detached
     * views.
     */
    @Override
    public void reset(T target) {
        target.mAvatarPage = null;
        target.levelText = null;
        target.levelEnter = null;
        target.mUserName = null;
        target.mUserAge = null;
        target.mUserGender = null;
        target.mUserTime = null;
        target.mChatLayout = null;
        target.mFollowView = null;
        target.mCheckFaceView = null;
        target.mLabelViewStub = null;
        target.mInterestViewStub = null;
        target.mLikeViewStub = null;
        target.mChannelViewStub = null;
        target.mEventsText = null;
        target.mEventsLayout = null;
        target.mFansText = null;
        target.mFansLayout = null;
        target.mFollowText = null;
        target.mFollowLayout = null;
        target.mFriendRelation = null;
        target.mFriendLayout = null;
        target.mInfoTitleView = null;
        target.mInfoItemLayout = null;
        target.mPotluckText = null;
        target.mPotluckLayout = null;
    }

}
