/*
 * Lets the current user block another user for a chosen number of days and, through switches,
 * delete that user's moments and comments. Super admins send the target from the "targetId" extra
 * to superBlockChannel with both delete flags. Other users send the uid and channel id of the
 * moment from the "moment" extra to blockChannelUser, with only a moment-delete flag. The day
 * picker writes mBlockTime, the save menu item runs blockSetting, which reads it, and on success
 * the server message is shown and the screen closes.
 */
package com.dalvinix.pair.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.widget.switchbutton.SwitchButton;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;

/**
 * 用户屏蔽设置
 */
public class UserBlockSettingActivity extends BaseActivity {


    @InjectView(R.id.momentSwitch)
    SwitchButton momentSwitch;
    @InjectView(R.id.commentSwitch)
    SwitchButton commentSwitch;
    @InjectView(R.id.delete_comment)
    FrameLayout deleteComment;
    @InjectView(R.id.block_time)
    LinearLayout blockTime;
    @InjectView(R.id.actionBar)
    Toolbar toolbar;
    @InjectView(R.id.time)
    TextView timeView;
    private String mTargetId;
    private Moment mMoment;

    /**
     * Number of days to block; it starts at 1 and afterwards only takes a value from the picker's
     * list of 1, 3, 7 or 30.
     */
    private int mBlockTime = 1;


    /**
     * Builds the request from the switch states and mBlockTime at the moment save is tapped; the
     * endpoint chosen depends only on whether the cached current user is a super admin.
     */
    public void blockSetting() {
        RequestMap params = new RequestMap();
        if (AppCache.instance().getCurUser().isSuperAdmin()) {
            params.put("uid", mTargetId);
            if (mBlockTime > 0)
                params.put("day", String.valueOf(mBlockTime));
            // The flags are sent as the strings "1" or "0"; with the moment switch on and the
            // comment switch off, delMoments is "1" and delComments is "0".
            params.put("delMoments", momentSwitch.isChecked() ? "1" : "0");
            params.put("delComments", commentSwitch.isChecked() ? "1" : "0");
            ChannelRequest.getInstance().superBlockChannel(params, new RequestManager.RequestListener<JSONData>() {
                @Override
                public void onError(String errorCode, String errorMessage, int status) {
                    // A failed request only closes the progress dialog; no message is shown and
                    // the screen stays open.
                    DialogHelper.closeProgress();
                }

                @Override
                public void onRequest() {
                    DialogHelper.showProgress(mContext, "操作处理中...");
                }

                @Override
                public void onSuccess(JSONData data, String message, int code, Class<JSONData> clazz) {
                    DialogHelper.closeProgress();
                    ToastUtils.showToast(mContext, data.getMessage());
                    onBackPressed();
                }
            });
        } else {
            // Unlike the admin branch, day is sent without a check here, and isDel is added only
            // when the moment switch is on; the comment switch is not read in this branch.
            params.put("day", String.valueOf(mBlockTime));
            if (momentSwitch.isChecked()) {
                params.put("isDel", "1");
            }
            if (params.getUrlConcurrentHashMap().isEmpty())
                ToastUtils.showToast(mContext, "请至少选择一项");
            else {
                // The target here comes from the parsed moment, not from mTargetId.
                params.put("uid", mMoment.getUid());
                params.put("channelId", mMoment.getChannelId());
                ChannelRequest.getInstance().blockChannelUser(params, new RequestManager.RequestListener<JSONData>() {
                    @Override
                    public void onError(String errorCode, String errorMessage, int status) {
                        DialogHelper.closeProgress();
                    }

                    @Override
                    public void onRequest() {
                        DialogHelper.showProgress(mContext, "操作处理中...");
                    }

                    @Override
                    public void onSuccess(JSONData data, String message, int code, Class clazz) {
                        DialogHelper.closeProgress();
                        ToastUtils.showToast(mContext, data.getMessage());
                        onBackPressed();

                    }
                });
            }
        }
    }

    @Override
    protected void initActionBar() {
        toolbar.inflateMenu(R.menu.save_menu);
        toolbar.setTitle("屏蔽");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_save:
                        blockSetting();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void initEvents() {

        blockTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // items and data are parallel arrays: picking the third label sets mBlockTime to
                // data[2], which is 7.
                String[] items = new String[]{"1天", "3天", "7天", "30天"};
                DialogWrapper dialogWrapper = new DialogWrapper(mContext).title("屏蔽时间");
                final int[] data = new int[]{1, 3, 7, 30};
                dialogWrapper.singleChoiceItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The choice takes effect as soon as an item is tapped, before the
                        // positive button is pressed, and the label is redrawn with the new day
                        // count.
                        mBlockTime = data[i];
                        timeView.setText(String.format("屏蔽%s天", mBlockTime));
                        Logger.log(mBlockTime + "");
                    }
                }).positiveText(getString(R.string.ok)).negativeText(getString(R.string.cancel)).callback(new DialogWrapper.ButtonCallback() {
                    @Override
                    public void onNegative() {
                        // Cancel resets the value to the 1-day default rather than restoring the
                        // value held before the dialog opened.
                        mBlockTime = 1;
                        timeView.setText(String.format("屏蔽%s天", mBlockTime));
                    }
                }).show();
            }
        });
    }

    @Override
    protected void initViews() {
        // The delete-comments row is shown only to super admins, matching the branch in
        // blockSetting that sends delComments.
        deleteComment.setVisibility(AppCache.instance().getCurUser().isSuperAdmin()?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_setting);
        // Injection must come before initViews, initActionBar and initEvents, because all three
        // use the bound views.
        ButterKnife.inject(this);
        mMoment = Utils.parse(getIntent().getStringExtra("moment"), Moment.class);
        mTargetId = getIntent().getStringExtra("targetId");
        initViews();
        initActionBar();
        initEvents();
    }
}
