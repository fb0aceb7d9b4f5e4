/*
 * Hosts an event's match screen. It chooses between a matching fragment, a matched fragment and an
 * end view, based on whether the event holds the user's pair and whether its end time has passed
 * by the server clock. updateView makes that choice at creation, on every resume and after pair
 * changes reported over EventBus. Fragments can also switch the view through the MatchController
 * methods. mLastFragment tracks the fragment on screen so showFragment can remove or hide it, and
 * mPair remembers the last pair state so that bus events act only on a real change.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.tool.blur.BlurBitmapLoader;
import com.dalvinix.pair.ui.fragment.ChildFragment;
import com.dalvinix.pair.ui.fragment.DoMatchFragment;
import com.dalvinix.pair.ui.fragment.MatchedFragment;
import com.dalvinix.pair.util.DateUtils2;

import de.greenrobot.event.EventBus;

/**
 * 活动配对页面的容器，容器内使用Fragment显示配对界面，在配对中、已配对和配对结束几个状态之间切换
 * 
 */
public class EventMatchActivity extends BaseActivity implements
        ChildFragment.MatchController {
    /**
     * 当前页面显示的活动对象
     */
    private Event mEvent;

    /**
     * 是否已经配对
     */
    private boolean mPair;

    /**
     * 配对结束时，显示的视图
     */
    private View mEndView;

    /**
     * 配对主要显示的Fragment
     */
    private DoMatchFragment mDoMatchFragment;

    /**
     * 配对成功显示的Fragment
     */
    private MatchedFragment mMatchedFragment;

    /**
     * 最新显示的Fragment
     */
    private ChildFragment mLastFragment;

    private Toolbar mToolbar;

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    protected void initViews() {
        // The event parsed from the intent JSON is passed through AppCache, and the result is what
        // this screen uses. onEventMainThread rereads through the same call to pick up pair
        // changes.
        mEvent = Utils.parse(getIntent().getStringExtra("event"), Event.class);
        mEvent = AppCache.instance().getEventByCache(mEvent);
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setTitle(mEvent.getTitle());
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEndView = findViewById(R.id.endView);
        // mEndView must be found before this first updateView, since showFragment and showEnd
        // toggle its visibility.
        updateView();
    }

    @Override
    protected void initEvents() {
        // Loads a blurred image for the current user into the background view; onDestroy recycles
        // it.
        BlurBitmapLoader.with(new BlurBitmapLoader.BlurCallback() {

            @Override
            public void complete(Bitmap bitmap) {
                ImageView blurView = (ImageView) findViewById(R.id.blur_view);
                blurView.setImageBitmap(bitmap);
            }
        }).load(mContext, new ChatUser(AppCache.instance().getCurUser()));
        // Registration lets onEventMainThread receive pair updates; onDestroy unregisters so a
        // finished activity gets no more events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_match_layout);
        initViews();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        BlurBitmapLoader.recycle((ImageView) findViewById(R.id.blur_view));
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void showDoMatch(Bundle buddle, boolean isAddBackStack) {
        // An existing fragment is reused only while it is still added. Otherwise a new one takes
        // the bundle, which means a bundle passed alongside a reused fragment is ignored.
        if (mDoMatchFragment == null || !mDoMatchFragment.isAdded()) {
            mDoMatchFragment = new DoMatchFragment();
            mDoMatchFragment.setArguments(buddle);
            mDoMatchFragment.setMatchController(this);
        }
        showFragment(mDoMatchFragment, isAddBackStack);
    }

    @Override
    public void showEnd(Bundle buddle, boolean isAddBackStack) {
        // Takes the current fragment off screen the same way showFragment does: it removes the
        // fragment when isAddBackStack is true, and otherwise calls onPause by hand and hides it.
        // Then it shows the end view.
        if (mLastFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out);
            if (isAddBackStack) {
                ft.remove(mLastFragment);
            } else {
                mLastFragment.onPause();
                ft.hide(mLastFragment);
            }
            ft.commitAllowingStateLoss();
        }
        mEndView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMatched(Bundle buddle, boolean isAddBackStack) {
        if (mMatchedFragment == null || !mMatchedFragment.isAdded()) {
            mMatchedFragment = new MatchedFragment();
            mMatchedFragment.setArguments(buddle);
            mMatchedFragment.setMatchController(this);
        }
        showFragment(mMatchedFragment, isAddBackStack);
    }

    @Override
    public void showNoMatch(Bundle buddle, boolean isAddBackStack) {
    }

    /**
     * Nothing is added to the back stack here. True removes the previous fragment; false hides it
     * and calls its onPause directly, since hiding a fragment does not pause it.
     */
    private void showFragment(ChildFragment fragment, boolean isAddBackStack) {
        mEndView.setVisibility(View.GONE);
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            if (mLastFragment != null) {
                ft.setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out);
                if (isAddBackStack) {
                    ft.remove(mLastFragment);
                } else {
                    mLastFragment.onPause();
                    ft.hide(mLastFragment);
                }
            }
            // An already added fragment gets a manual onResume, matching the manual onPause, and
            // is shown again; a new one is added into R.id.content.
            if (fragment.isAdded()) {
                fragment.onResume();
            } else {
                ft.add(R.id.content, fragment);
            }
            ft.show(fragment);
            // commitAllowingStateLoss lets the switch go through even after the activity has saved
            // its state, such as when a bus event arrives late. The cost is that this change may
            // not be restored.
            ft.commitAllowingStateLoss();
            mLastFragment = fragment;
        }
    }

    /**
     * EventBus calls this on the main thread. Only the two pair-change actions are handled.
     */
    public void onEventMainThread(MessageEvent event) {
        if ("android.intent.action.UPDATE_EVENT_PAIRED_ACTION".equals(event.getEventType())
                || "android.intent.action.QUIT_EVENT_PAIRED_BY_MYSELF_ACTION".equals(event
                        .getEventType())) {
            // 配对状态更新时，需要重新读取当前活动
            Event tempEvent = AppCache.instance().getEventByCache(mEvent);
            // Acts only when pair presence differs from mPair. For example, mPair false with a
            // pair on the reread event means a new match, while mPair true with no pair means the
            // pair was cancelled.
            if ((tempEvent.getMyPair() == null && mPair)
                    || (tempEvent.getMyPair() != null && !mPair)) {
                mEvent = tempEvent;
                // When not visible, mEvent is still updated but mPair is not, so the updateView in
                // the next onResume redraws the state.
                if (isVisible()) {
                    updateView();
                    // Only a newly gained pair opens MatchSuccessActivity, with that pair as JSON;
                    // a cancelled pair only redraws.
                    if (mEvent.getMyPair() != null) {
                        Intent intent = new Intent(mContext,
                                MatchSuccessActivity.class);
                        intent.putExtra("pair", Utils.json(mEvent.getMyPair()));
                        startActivity(intent);
                    }
                }
            }
        }
    }

    private void updateView() {
        // 判断是否有配对
        mPair = mEvent.getMyPair() != null;
        if (!mPair) {
            // The end time is parsed with the "yyyy-MM-dd HH:mm" pattern and compared with server
            // time. An unpaired event past its end shows the end view instead of the matching
            // fragment.
            if (DateUtils2.toMillis(mEvent.getEnd_time(), "yyyy-MM-dd HH:mm") < ServerTimeManager
                    .getInstance().getServerTime()) {
                showEnd(null, true);
            } else {
                // 显示配对开始界面
                if (mLastFragment == null
                        || !(mLastFragment instanceof DoMatchFragment)) {
                    // The fragment receives the original intent JSON and flags, not the cached
                    // mEvent. The instanceof check above keeps a resume from rebuilding a matching
                    // fragment that is already on screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("event", getIntent()
                            .getStringExtra("event"));
                    bundle.putBoolean("showEvent", getIntent()
                            .getBooleanExtra("showEvent", false));
                    bundle.putBoolean("shareWeiXin", getIntent()
                            .getBooleanExtra("shareWeiXin", false));
                    showDoMatch(bundle, true);
                }
            }
        } else {
            // 显示已经配对界面
            if (mLastFragment == null
                    || !(mLastFragment instanceof MatchedFragment)) {
                // Same pattern for the matched fragment, without the shareWeiXin flag.
                Bundle bundle = new Bundle();
                bundle.putString("event", getIntent().getStringExtra("event"));
                bundle.putBoolean("showEvent", getIntent().getBooleanExtra(
                        "showEvent", false));
                showMatched(bundle, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume marks this event's pair-state messages as read, then reruns updateView so
        // that an event which ended while the screen was away switches to the end view.
        MessageDBOperator.getInstance().readPairStateMessage(mEvent.getId());
        onResumeFragments();
        updateView();
    }
}
