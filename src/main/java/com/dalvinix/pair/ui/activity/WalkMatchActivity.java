/*
 * Hosts the match fragment for the stroll feature. The background shows a blurred image built from
 * the current user. The activity listens on the EventBus and goes to the match-success screen once
 * a weekend pairing arrives. It registers on the bus in initEvents and unregisters in onDestroy. A
 * one-time guide dialog is shown on the first resume.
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
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.model.GuideProperty;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.tool.blur.BlurBitmapLoader;
import com.dalvinix.pair.ui.fragment.DoMatchFragment;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import de.greenrobot.event.EventBus;

public class WalkMatchActivity extends BaseActivity {

    private Toolbar mToolbar;
    private DoMatchFragment mDoMatchFragment;
    private String mWishId;

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    protected void initEvents() {
        // The blurred bitmap arrives through the callback and is set on blur_view when loading
        // completes.
        BlurBitmapLoader.load(new BlurBitmapLoader.BlurCallback() {
            @Override
            public void complete(Bitmap bitmap) {
                ((ImageView) findViewById(R.id.blur_view)).setImageBitmap(bitmap);
            }
        }).load(mContext, new ChatUser(AppCache.instance().getCurUser()));

        // Registration must be paired with the unregister in onDestroy, or the bus keeps a
        // reference to the finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setTitle("逛逛");
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWishId = getIntent().getStringExtra("walk_wishId");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager already holds the fragment, so it is reused;
        // adding a new one would stack a second fragment in the container.
        if (fragmentManager.findFragmentById(R.id.content) instanceof DoMatchFragment) {
            mDoMatchFragment = (DoMatchFragment) fragmentManager.findFragmentById(R.id.content);
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        mDoMatchFragment = new DoMatchFragment();
        
        // The wish id from the launching intent is passed to the fragment under the same key.
        Bundle bundle = new Bundle();
        bundle.putString("walk_wishId", mWishId);
        mDoMatchFragment.setArguments(bundle);
        
        fragmentTransaction.add(R.id.content, mDoMatchFragment);
        fragmentTransaction.show(mDoMatchFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walk_match_layout);
        initViews();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each MessageEvent. The activity switches screens
     * only for the weekend-paired action, and only when the cached match info already has a pair.
     */
    public void onEventMainThread(final MessageEvent event) {
        if ("android.intent.action.UPDATE_WEEKEND_PAIRED_ACTION".equals(event.getEventType())
                && AppCache.instance().getMatchInfo().getPair() != null) {
            startActivity(new Intent(mContext, MatchSuccessActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the dialog is shown, so the guide appears only once, even if the
        // dialog is never acknowledged.
        if (!GuideProperty.isWalkGuide()) {
            GuideProperty.setWalkGuide(true);
            new DialogWrapper(mContext).title(R.string.prompt).message("如果在逛逛时，你选择的Ta也选择了你，周末的活动主题以对方选择的主题为准。").positiveText("知道了").show();
        }
    }
}
