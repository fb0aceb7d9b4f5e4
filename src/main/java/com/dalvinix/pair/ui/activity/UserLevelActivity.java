/*
 * Shows the current user's avatar, level number and progress toward the next level, and offers a
 * shortcut to a task that helps the user level up. The cached user from AppCache fills the avatar
 * and level labels at once. updateLevel then fetches the score, the level-up score and the task
 * from the server, and redraws the labels afterwards. A UserLevelEvent carrying the update action
 * string starts a new fetch, so the screen follows level changes while it is open.
 */
package com.dalvinix.pair.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.UserLevel;
import com.dalvinix.core.model.pair.UserLevelList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.bus.UserLevelEvent;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.LevelView;

import de.greenrobot.event.EventBus;

public class UserLevelActivity extends BaseActivity {
    @InjectView(R.id.actionBar)
    Toolbar toolbar;
    @InjectView(R.id.user_avatar)
    SimpleDraweeView userAvatar;
    @InjectView(R.id.level_text)
    TextView levelText;
    @InjectView(R.id.level_view)
    LevelView levelView;
    @InjectView(R.id.fast_level)
    Button fastLevel;
    @InjectView(R.id.fast_up_layout)
    FrameLayout fastLayout;
    /**
     * The cached current user; updateLevelView reads its level, so onCreate stops when either the
     * user or the level is null.
     */
    User mUser;
    /**
     * Latest entry from the server, kept so the fast-level button can serialize it into the next
     * screen's "level" argument.
     */
    private UserLevel mUserLevel;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(AppCache.instance().getCurUser().getName());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initViews() {
        userAvatar.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(mUser.getUid(), mUser.getAvatar())));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_level);
        ButterKnife.inject(this);
        // Registered before the null check, so the unregister in onDestroy has a matching
        // registration even when the screen backs out at once.
        EventBus.getDefault().register(this);
        mUser = AppCache.instance().getCurUser();
        // Without a user or a level there is nothing to draw, so the screen is closed instead of
        // setting up its views.
        if (mUser == null || mUser.getLevel() == null) {
            onBackPressed();
        } else {
            // The fetch runs asynchronously, so updateLevelView fills the labels from the cached
            // data first and the response redraws them later.
            updateLevel();
            updateLevelView();
            initViews();
            initActionBar();
            initEvents();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * By EventBus naming convention this is delivered on the main thread, so the fetch starts from
     * the UI thread; events with any other type are ignored.
     */
    public void onEventMainThread(UserLevelEvent event) {
        if ("android.intent.action.USER_LEVEL_UPDATE_ACTION".equals(event.getEventType()))
            updateLevel();
    }

    private void updateLevel() {
        UserRequest.getInstance().getUserLevel(new RequestManager.RequestListener<UserLevelList>() {
            @Override
            public void onError(String errorCode, String errorMessage, int status) {
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(UserLevelList data, String message, int status, Class<UserLevelList> clazz) {
                // Reads the first entry before checking the code; an empty list leaves the view as it is.
                try {
                    mUserLevel = data.get(0);
                } catch (IndexOutOfBoundsException e) {
                    return;
                }
                // Progress and level-up score are applied only when the code is 0, while the task
                // section below and the cache update run whatever the code is.
                if (data.getCode() == 0) {
                    levelView.setProgress(mUserLevel.getLevel().getScore());
                    levelView.setLevelUpScore(mUserLevel.getLevelUpScore());
                    levelView.animDelayed(300);
                }
                // An empty task hides the shortcut; otherwise the click target depends on the
                // task: followChannel, like and userSave each open their own screen, and any other
                // value does nothing on click.
                if (ToolUtils.isEmpty((CharSequence) mUserLevel.getTodo())) {
                    fastLayout.setVisibility(View.GONE);
                } else {
                    fastLayout.setVisibility(View.VISIBLE);
                    fastLevel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("level", Utils.json(mUserLevel));
                            if (mUserLevel.getTodo().equals("followChannel")) {
                                SysApplication.startActivity(mContext, LevelUpFollowDisposeActivity.class, bundle);
                            } else if (mUserLevel.getTodo().equals("like")) {
                                SysApplication.startActivity(mContext, LevelUpPraiseDisposeActivity.class, bundle);
                            } else if (mUserLevel.getTodo().equals("userSave")) {
                                SysApplication.startActivity(mContext, SelfInfoEditActivity.class, bundle);
                            }
                        }
                    });

                }
                // The fetched level is stored in AppCache before updateLevelView reads the user's
                // level to redraw the labels.
                AppCache.instance().setUserLevel(mUserLevel.getLevel());
                updateLevelView();
            }
        });
    }

    private void updateLevelView() {
        // For level 3, the view gets 3 as the previous level and 4 as the next, and the text reads
        // "LV3".
        levelView.setPreviousLevel(mUser.getLevel().getLevel());
        levelView.setNextLevel(mUser.getLevel().getLevel() + 1);
        levelText.setText("LV" + mUser.getLevel().getLevel());
    }
}
