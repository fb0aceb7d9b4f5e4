/*
 * Hosts the weekend match flow and shows one of three child fragments: no match, matching in
 * progress, or matched. The choice depends on the MatchInfo cached in AppCache and whether it
 * belongs to the current server day. updateView makes this choice on create, on resume and on
 * pairing events from EventBus. The fragments can also switch screens themselves through the
 * MatchController methods this activity implements. The background is a blurred bitmap loaded for
 * the current user and reloaded when the avatar changes.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.PairRequest;
import com.dalvinix.pair.tool.blur.BlurBitmapLoader;
import com.dalvinix.pair.ui.fragment.ChildFragment;
import com.dalvinix.pair.ui.fragment.DoMatchFragment;
import com.dalvinix.pair.ui.fragment.MatchedFragment;
import com.dalvinix.pair.ui.fragment.NoMatchFragment;
import com.dalvinix.pair.util.DateUtils2;

import de.greenrobot.event.EventBus;

public class WeekendMatchActivity extends BaseActivity implements ChildFragment.MatchController {

    private Toolbar mCustomBar;
    private ImageView mBlurBackground;

    private DoMatchFragment mDoMatchFragment;
    private MatchedFragment mMatchedFragment;
    private NoMatchFragment mNoMatchFragment;

    /**
     * The fragment currently on screen; it is used to skip showing a fragment of the same type
     * again, and it is removed or hidden on the next switch.
     */
    private ChildFragment mLastFragment;
    /**
     * Reloaded from AppCache on resume and on pairing events, since other screens may change the
     * cached value.
     */
    private MatchInfo mMatchInfo;

    /**
     * Loading is asynchronous, and the callback sets the bitmap whenever it completes.
     */
    private void blur(final ImageView imageView) {
        BlurBitmapLoader.create(new BlurBitmapLoader.BlurCallback() {
            @Override
            public void complete(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }).load(mContext, new ChatUser(AppCache.instance().getCurUser()));
    }

    /**
     * With isNormal true the previous fragment is removed, and with false it is only hidden so it
     * keeps its state. The fade is applied only when a previous fragment exists, so the first one
     * appears without animation. commitAllowingStateLoss lets this run after state is saved, for
     * example when an event arrives in the background, without throwing. A null fragment is
     * ignored.
     */
    private void showFragment(ChildFragment fragment, boolean isNormal) {
        if (fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            if (mLastFragment != null) {
                transaction.setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out);
                if (isNormal) {
                    transaction.remove(mLastFragment);
                } else {
                    transaction.hide(mLastFragment);
                }
            }

            if (!fragment.isAdded()) {
                transaction.add(R.id.content, fragment);
            }

            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
            mLastFragment = fragment;
        }
    }

    /**
     * A missing MatchInfo, a missing wish, or a time on a different server day counts as no match:
     * any stale info triggers a quitPair request, the cache is cleared and NoMatch is shown. A
     * current wish with no pair shows DoMatch with the wish as JSON under "wish". A pair shows
     * Matched. Each branch skips the switch if that fragment type is already current. When DoMatch
     * is already current, isLaunch is true and a pairing message is stored, the scan view is shown
     * instead.
     */
    private void updateView(boolean isLaunch) {
        if (mMatchInfo == null || mMatchInfo.getWish() == null ||
                !DateUtils2.isSameDay(mMatchInfo.getTime(), ServerTimeManager.getInstance().getServerTime())) {
            if (mMatchInfo != null) {
                PairRequest.getInstance().quitPair(null);
            }
            AppCache.instance().setMatchInfo(null);
            if (mLastFragment == null || !(mLastFragment instanceof NoMatchFragment)) {
                showNoMatch(null, true);
            }
        } else if (mMatchInfo.getPair() == null) {
            mMatchInfo.setPair(null);
            AppCache.instance().setMatchInfo(mMatchInfo);
            if (mLastFragment == null || !(mLastFragment instanceof DoMatchFragment)) {
                Bundle args = new Bundle();
                args.putString("wish", Utils.json(mMatchInfo.getWish()));
                showDoMatch(args, true);
            } else if (isLaunch && mDoMatchFragment != null
                    && MessageDBOperator.getInstance().getPairingMessage() != null) {
                mDoMatchFragment.showScan();
            }
        } else if (mLastFragment == null || !(mLastFragment instanceof MatchedFragment)) {
            showMatched(null, true);
        }
    }

    /**
     * Returns the toolbar found in initActionBar, which is null until that has run.
     */
    public Toolbar getToolbar() {
        return mCustomBar;
    }

    @Override
    protected void initActionBar() {
        mCustomBar = (Toolbar) findViewById(R.id.actionBar);
        mCustomBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mCustomBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    protected void initEvents() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        mMatchInfo = AppCache.instance().getMatchInfo();
        mBlurBackground = (ImageView) findViewById(R.id.blur_view);

        updateView(false);
        blur(mBlurBackground);
    }

    /**
     * initActionBar runs before initViews because initViews already shows a fragment, and the
     * EventBus is registered last.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_match_layout);
        initActionBar();
        initViews();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        // Releases the blurred bitmap and stops event delivery before the activity is torn down.
        BlurBitmapLoader.recycle(mBlurBackground);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 处理配对状态和头像变化的事件
     */
    public void onEventMainThread(MessageEvent messageEvent) {
        // Pairing updates and the user's own quit both reload the cache and redraw. If a pair now
        // exists and the inherited isVisible flag is set, the success screen opens on top.
        if ("android.intent.action.UPDATE_WEEKEND_PAIRED_ACTION".equals(messageEvent.getEventType())
                || "android.intent.action.QUIT_WEEKEND_PAIRED_BY_MYSELF_ACTION".equals(messageEvent.getEventType())) {
            mMatchInfo = AppCache.instance().getMatchInfo();
            updateView(false);
            if (mMatchInfo.getPair() != null && isVisible) {
                startActivity(new Intent(mContext, MatchSuccessActivity.class));
            }
        } else if ("android.intent.action.AVATAR_CHANGE_ACTION".equals(messageEvent.getEventType())) {
            blur(mBlurBackground);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMatchInfo = AppCache.instance().getMatchInfo();
        updateView(false);
    }

    @Override
    public void showDoMatch(Bundle bundle, boolean isNormal) {
        if (mDoMatchFragment == null || !mDoMatchFragment.isAdded()) {
            mDoMatchFragment = new DoMatchFragment();
            mDoMatchFragment.setArguments(bundle);
            mDoMatchFragment.setMatchController(this);
        }
        showFragment(mDoMatchFragment, isNormal);
    }

    @Override
    public void showEnd(Bundle bundle, boolean isNormal) {
    }

    @Override
    public void showMatched(Bundle bundle, boolean isNormal) {
        if (mMatchedFragment == null || !mMatchedFragment.isAdded()) {
            mMatchedFragment = new MatchedFragment();
            mMatchedFragment.setArguments(bundle);
            mMatchedFragment.setMatchController(this);
        }
        showFragment(mMatchedFragment, isNormal);
    }

    @Override
    public void showNoMatch(Bundle bundle, boolean isNormal) {
        if (mNoMatchFragment == null || !mNoMatchFragment.isAdded()) {
            mNoMatchFragment = new NoMatchFragment();
            mNoMatchFragment.setArguments(bundle);
            mNoMatchFragment.setMatchController(this);
        }
        showFragment(mNoMatchFragment, isNormal);
    }
}
