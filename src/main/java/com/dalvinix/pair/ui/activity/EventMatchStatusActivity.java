/*
 * Edits the user's status line for one event and saves it through EventRequest. The event arrives
 * as JSON in the "event" extra and the current status in the "status" extra. onCreate builds the
 * views, then the toolbar, then the listeners, and the save menu item decides whether to finish,
 * ask for confirmation or call setStatus. After a successful save the screen may open
 * ShareActivity, depending on the WeiXin toggle, and then closes. The soft keyboard is shown
 * shortly after each resume and hidden on pause.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.util.ToastUtils;

public class EventMatchStatusActivity extends BaseActivity {

    /**
     * Event parsed from the launching intent; its source and id tell setStatus which event's
     * status to update.
     */
    private Event mEvent;

    /**
     * Status as it was when the screen opened; the save handler compares the trimmed edit text
     * against it to decide whether anything changed.
     */
    private String mStatus;

    private EditText mEditText;

    private TextView mLengthView;

    private Toolbar mToolbar;

    private InputMethodManager mInputMethodManager;

    /**
     * Built once in onResume and kept, so onPause can cancel the same instance if the keyboard has
     * not been shown yet.
     */
    private Runnable mInputRunnable;

    private Runnable mGoneRunnable;

    private TextView mPopupText;

    /**
     * Sends the trimmed text, which may be empty when the user confirmed clearing. The progress
     * dialog opened in onRequest is closed in both onSuccess and onError.
     */
    private void setStatus() {
        final String myStatus = mEditText.getText().toString().trim();
        EventRequest.getInstance().setEventStatus(mEvent.getSource(), mEvent.getId(), myStatus, new RequestManager.RequestListener<JSONData>() {
            @Override
            public void onRequest() {
                DialogHelper.showProgress(mContext, "正在设置");
            }

            @Override
            public void onSuccess(JSONData jsonData, String rowData, int statusCode, Class clazz) {
                DialogHelper.closeProgress();
                // Only code 0 counts as saved; any other code keeps the screen open so the user
                // can try again.
                if (jsonData.getCode() == 0) {
                    ToastUtils.showToast(mContext, "我的活动状态已更新");
                    // The toggle starts selected in initViews, so sharing follows a save unless
                    // the user turned it off; the event, not the new status, is passed as the JSON
                    // content.
                    if (mWeiXinView.isSelected()) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("content", Utils.json(mEvent));
                        bundle.putString("type", ShareActivity.ShareType.EVENT.name());
                        final Intent intent = new Intent(mContext, ShareActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    // Runs after startActivity, so the share screen opens on top while this one
                    // closes.
                    finish();
                } else {
                    ToastUtils.showToast(mContext, "我的活动状态更新失败");
                }
            }

            @Override public void onError(String rowData, String code, int statusCode) {
                DialogHelper.closeProgress();
                // The raw response text is shown as the message.
                ToastUtils.showToast(mContext, rowData);
            }
        });
    }

    /**
     * Its selected state is the share-after-save choice; each click flips it.
     */
    private View mWeiXinView;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("活动状态");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        mWeiXinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // State before the tap; the popup wording is chosen from it, so the text describes
                // the change just made.
                final boolean isSelected = mWeiXinView.isSelected();

                mWeiXinView.setSelected(!isSelected);

                // The fade keeps the view at zero alpha through fill-after while its visibility
                // stays VISIBLE, so the animation must be cleared or a second popup would stay
                // invisible.
                mPopupText.clearAnimation();
                mPopupText.setVisibility(View.VISIBLE);
                mPopupText.setText(isSelected ? "取消微信同步" : "同步到微信");

                // One runnable and one animation are built once and reused; an earlier post is
                // removed before posting again, so rapid taps do not fade the popup early.
                if (mGoneRunnable == null) {
                    mGoneRunnable = new Runnable() {
                        AlphaAnimation anim;

                        @Override
                        public void run() {
                            if (anim == null) {
                                anim = new AlphaAnimation(1, 0);
                                // Fades over one second, starting 500 ms after the last tap.
                                anim.setDuration(1000);
                                anim.setFillAfter(true);
                            }
                            mPopupText.startAnimation(anim);
                        }
                    };
                }

                mPopupText.removeCallbacks(mGoneRunnable);
                mPopupText.postDelayed(mGoneRunnable, 500);
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The counter assumes a 40-character limit; for example, 12 characters typed shows
                // 28 remaining.
                mLengthView.setText("还可输入" + (40 - s.length()) + "字");
            }
        });
    }

    @Override
    protected void initViews() {
        // The layout is set here rather than in onCreate, so every findViewById below depends on
        // initViews running first.
        setContentView(R.layout.event_match_status_layout);

        mEditText = (EditText) findViewById(R.id.editText);
        mLengthView = (TextView) findViewById(R.id.length);
        mWeiXinView = findViewById(R.id.weixin);
        mWeiXinView.setSelected(true);
        mPopupText = (TextView) findViewById(R.id.popupText);

        mEvent = Utils.parse(getIntent().getStringExtra("event"), Event.class);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without a parsable event there is nothing to update, so the screen closes.
        if (mEvent == null) finish();
        else {
            mStatus = getIntent().getStringExtra("status");
            mEditText.setText(mStatus);
            final int length = mEditText.getText().length();
            // The cursor goes to the end of the prefilled status so typing continues it.
            mEditText.setSelection(length);

            mLengthView.setText("还可输入" + (40 - length) + "字");
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
        // Order matters: initActionBar and initEvents use views found in initViews.
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The item is added with id Menu.NONE, which is the case onOptionsItemSelected switches
        // on.
        menu.add(Menu.NONE, Menu.NONE, 1, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        mPopupText.removeCallbacks(mGoneRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case Menu.NONE:
                final String newStatus = mEditText.getText().toString().trim();
                // If the old status was empty or the text changed, an empty new text asks for
                // confirmation first and a non-empty one saves at once; an unchanged non-empty
                // status just closes. For example, old "busy" and new "" asks whether to clear,
                // and confirming saves the empty status; old "" and new "" asks, and confirming
                // closes without a request.
                final boolean isEmptyStatus = ToolUtils.isEmpty((CharSequence) mStatus);

                if (isEmptyStatus || !newStatus.equals(mStatus)) {
                    if (newStatus.length() == 0) {
                        new DialogWrapper(mContext).title(R.string.prompt).message(isEmptyStatus ? "你真的不要写点什么？" : "是否要清空你的活动状态").positiveText("是").negativeText(android.R.string.cancel).callback(new DialogWrapper.ButtonCallback() {
                            @Override
                            public void onPositive() {
                                // With no previous status there is nothing to clear, so confirming
                                // just leaves.
                                if (isEmptyStatus) {
                                    finish();
                                } else {
                                    setStatus();
                                }
                            }

                            @Override
                            public void onNegative() {
                            }
                        }).show();
                    } else {
                        setStatus();
                    }
                } else {
                    finish();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a keyboard request posted in onResume that has not run yet, then hides any
        // keyboard already shown.
        mEditText.removeCallbacks(mInputRunnable);
        mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mInputRunnable == null) {
            mInputRunnable = new Runnable() {
                @Override
                public void run() {
                    mInputMethodManager.showSoftInput(mEditText, 0);
                }
            };
        }

        // Posted 500 ms later rather than called directly; onPause cancels it if the screen leaves
        // first.
        mEditText.postDelayed(mInputRunnable, 500);
    }
}
