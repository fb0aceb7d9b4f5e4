/*
 * Shows one group's details: title, start time, location, fee, member count and a four-column grid
 * of member avatars and names. The group arrives as a JSON string extra and is swapped for the app
 * cache's copy. When the "update" extra is false, `GroupUpdateTask` fetches fresh data and
 * `mHandler` re-renders it through `updateView`; otherwise the views are filled at once. Tapping a
 * member opens that user's page, and tapping the title opens the source event page for potluck
 * groups. The operate button asks for confirmation, then sends a quit or cancel request through
 * `PotluckRequest` while a waiting dialog is shown.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.Group;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.request.api.PotluckRequest;
import com.dalvinix.pair.request.async.GroupUpdateTask;
import com.dalvinix.pair.request.async.TaskHandler;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.dialog.WaitingDialog;
import com.dalvinix.pair.ui.views.GridView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GroupInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pattern for the start time: month and day with literal Chinese text, then a 24-hour clock,
     * for example "3月5日09:30开始".
     */
    private static final String TIME_FORMAT = "M月d日HH:mm开始";
    private Group mGroup;
    private SimpleDateFormat mFormat = new SimpleDateFormat(TIME_FORMAT);
    private MemberAdapter mMemberAdapter;
    private GridView mMembersView;
    private TextView mTitleView;
    private TextView mTimeView;
    private TextView mLocationView;
    private TextView mPriceView;
    private TextView mMemberCountView;
    private TextView mOperateView;
    private View mTitleLayout;
    /**
     * Copied from the "update" extra, false by default. True renders the passed group without a
     * fetch; false triggers a `GroupUpdateTask` request in `initViews`.
     */
    private boolean mUpdate;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the "group" extra parses to null, the activity finishes before any layout is set,
        // so none of the init methods run.
        mGroup = Utils.parse(getIntent().getStringExtra("group"),
                Group.class);
        mUpdate = getIntent().getBooleanExtra("update", false);
        if (mGroup == null) {
            finish();
        } else {
            // The parsed group is replaced by whatever the app cache returns for it, so later
            // reads use the cached instance.
            mGroup = AppCache.instance().getGroupByCache(mGroup);
            setContentView(R.layout.activity_group_info_layout);
            initActionBar();
            initViews();
            initEvents();
        }
    }

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle("群信息");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        mOperateView = (TextView) findViewById(R.id.operateView);
        mTitleView = (TextView) findViewById(R.id.titleView);
        mTitleLayout = findViewById(R.id.titleLayout);
        mTimeView = (TextView) findViewById(R.id.timeView);
        mLocationView = (TextView) findViewById(R.id.locationView);
        mPriceView = (TextView) findViewById(R.id.priceView);
        mMemberCountView = (TextView) findViewById(R.id.memberCountView);
        mMembersView = (GridView) findViewById(R.id.membersView);
        // Only one path renders at start: either the async fetch, whose result reaches `mHandler`,
        // or an immediate `updateView` with the cached group.
        if (!mUpdate) {
            GroupUpdateTask.newInstance(mHandler).update(mGroup.getGroupId());
        } else {
            updateView();
        }
    }

    /**
     * A request failure and a non-zero result code both show a toast and leave the views as they
     * are. Only code 0 with a group renders.
     */
    TaskHandler<Group> mHandler = new TaskHandler<Group>() {

        @Override
        public void handFail(String msg) {
            ToastUtils.showToast(mContext, "获取群信息失败:" + msg);
        }

        @Override
        public void handResult(int code, Group result) {
            if (code == 0 && result != null) {
                mGroup = result;
                updateView();
            } else {
                ToastUtils.showToast(mContext, "获取群信息失败");
            }
        }

    };

    @Override
    protected void initEvents() {
        mOperateView.setOnClickListener(this);
        mTitleLayout.setOnClickListener(this);
        mMembersView.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(GridView parent, View itemView, int position) {
                // The position indexes the member list held by the adapter that `updateView` last
                // built.
                User user = mMemberAdapter.getItem(position);
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("user", Utils.json(user));
                SysApplication.startActivity(mContext, intent);
            }
        });
    }

    /**
     * Called from `initViews` and from `mHandler`. It rebuilds the adapter from `mGroup` on each
     * call, so a fetched group fully replaces the grid.
     */
    private void updateView() {
        mMemberAdapter = new MemberAdapter(mGroup.getMembers());
        mMembersView.setAdapter(mMemberAdapter);
        mTitleView.setText(mGroup.getTitle());
        // `getStime` is taken as seconds and scaled to milliseconds; a value of 3600 becomes
        // `Date(3600000)`.
        mTimeView.setText(mFormat.format(new Date(mGroup.getStime() * 1000L)));
        mLocationView.setText(mGroup.getLocation());
        // A fee of 30 shows as "每人30元". A fee of zero or less shows "免费".
        mPriceView.setText(mGroup.getFee() > 0 ? "每人" + mGroup.getFee() + "元"
                : "免费");
        mMemberCountView.setText("群成员" + mGroup.getMemberCount() + "人");
        // An admin role hides the button and a member role shows it with quit text. Any other
        // role, or null, leaves its visibility as the layout set it.
        if ("admin".equals(mGroup.getRole())) {
            mOperateView.setVisibility(View.GONE);
        } else if ("member".equals(mGroup.getRole())) {
            mOperateView.setVisibility(View.VISIBLE);
            mOperateView.setText("退出该群");
        }
    }

    class MemberHolder {
        UserHeadView headView;
        TextView nameView;
    }

    /**
     * Feeds the custom `GridView` with four columns and 20 dp of spacing both ways, converted to
     * pixels once per adapter.
     */
    class MemberAdapter extends GridView.GridAdapter {
        private List<User> mUsers;
        private int mSpacing;

        public MemberAdapter(List<User> users) {
            mUsers = users;
            // The dp value is converted against the activity context, so spacing scales with
            // screen density.
            mSpacing = ToolUtils.dpToPx(GroupInfoActivity.this.mContext, 20);
        }

        @Override
        public boolean outVerticalSpacing() {
            return false;
        }

        @Override
        public boolean outHorizontalSpacing() {
            return false;
        }

        @Override
        public int getVerticalSpacing() {
            return mSpacing;
        }

        @Override
        public int getHorizontalSpacing() {
            return mSpacing;
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public User getItem(int position) {
            return mUsers.get(position);
        }

        /**
         * Reuses `convertView` when given and reads its cached `MemberHolder` from the tag. A new
         * item is inflated and tagged only when none is passed.
         */
        @Override
        public View getView(int position, View convertView) {
            MemberHolder holder;
            if (convertView == null) {
                holder = new MemberHolder();
                convertView = LayoutInflater.from(GroupInfoActivity.this.mContext).inflate(
                        R.layout.item_group_member_layout, null);
                holder.headView = (UserHeadView) convertView
                        .findViewById(R.id.headView);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.nameView);
                convertView.setTag(holder);
            } else {
                holder = (MemberHolder) convertView.getTag();
            }
            User user = getItem(position);
            // Each call rebinds the avatar and name, since a reused view still holds the previous
            // user's data.
            holder.headView.show(user, PhotoType.Type.MIDDLE);
            holder.nameView.setText(user.getName());
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by comparing the view against the stored fields. Each role-specific
        // branch only shows a confirmation dialog; the request starts from its positive callback.
        if (v == mOperateView) {
            if ("admin".equals(mGroup.getRole())) {
                new DialogWrapper(mContext)
                        .title(getString(R.string.prompt))
                        .message("您确定要解散该群吗？")
                        .positiveText(getString(R.string.ok))
                        .negativeText(getString(R.string.cancel))
                        .callback(new DialogWrapper.ButtonCallback() {

                            @Override
                            public void onPositive() {
                                cancelGroup();
                            }
                        }).show();
            } else if ("member".equals(mGroup.getRole())) {
                new DialogWrapper(mContext)
                        .title(getString(R.string.prompt))
                        .message("您确定要退出该群吗？")
                        .positiveText(getString(R.string.ok))
                        .negativeText(getString(R.string.cancel))
                        .callback(new DialogWrapper.ButtonCallback() {

                            @Override
                            public void onPositive() {
                                quitJoin();
                            }
                        }).show();
            }
        } else if (v == mTitleLayout) {
            // Only potluck groups link to a detail page, passed `getSourceId` as "potluckId"; taps
            // on other sources do nothing.
            if ("potluck".equals(mGroup.getSource())) {
                Intent intent = new Intent(mContext, PotluckInfoActivity.class);
                intent.putExtra("potluckId", mGroup.getSourceId());
                SysApplication.startActivity(mContext, intent);
            }
        }
    }

    /**
     * Builds one listener: `onRequest` shows the waiting dialog, and both `onSuccess` and
     * `onError` dismiss it.
     */
    private void quitJoin() {
        RequestManager.RequestListener listener = new RequestManager.RequestListener<JSONData>() {

            @Override
            public void onSuccess(JSONData result, String msg,
                    int requestCode, Class responseClass) {
                // Code 0 finishes without setting a result. Code 70054 shows the server's message
                // in a dialog and stays on the page. Any other code shows a toast.
                if (result.getCode().intValue() == 0) {
                    finish();
                } else if (result.getCode().intValue() == 70054) {
                    new DialogWrapper(mContext)
                            .title(R.string.prompt)
                            .message(result.getMessage())
                            .positiveText(android.R.string.ok)
                            .show();

                } else {
                    ToastUtils.showToast(mContext, "退出失败");
                }
                WaitingDialog.dismissWaitingDialog();
            }

            @Override
            public void onRequest() {
                WaitingDialog.showWaitingDialog(mContext);
            }

            @Override
            public void onError(String msg, String errorExtra,
                    int requestCode) {
                WaitingDialog.dismissWaitingDialog();
                ToastUtils.showToast(mContext, msg);
            }
        };
        // For non-potluck groups no request is sent, so no waiting dialog appears and only the
        // toast shows.
        if ("potluck".equals(mGroup.getSource())) {
            PotluckRequest.getInstance().quitJoinPotluck(mGroup.getSourceId(),
                    listener);
        } else {
            ToastUtils.showToast(mContext, "未知群类型，退出失败");
        }

    }

    /**
     * Same flow as `quitJoin`, except that the waiting dialog is dismissed before the result code
     * is checked.
     */
    private void cancelGroup() {
        RequestManager.RequestListener listener = new RequestManager.RequestListener<JSONData>() {

            @Override
            public void onSuccess(JSONData result, String msg,
                    int requestCode, Class responseClass) {
                WaitingDialog.dismissWaitingDialog();
                if (result.getCode().intValue() == 0) {
                    // `RESULT_OK` is set before `finish` so a caller that started this page for a
                    // result can tell the group was cancelled.
                    setResult(RESULT_OK);
                    finish();
                } else if (result.getCode().intValue() == 70054) {
                    new DialogWrapper(mContext)
                            .title(R.string.prompt)
                            .message(result.getMessage())
                            .positiveText(android.R.string.ok)
                            .show();
                } else {
                    ToastUtils.showToast(mContext, "取消失败");
                }
            }

            @Override
            public void onRequest() {
                WaitingDialog.showWaitingDialog(mContext);
            }

            @Override
            public void onError(String msg, String errorExtra,
                    int requestCode) {
                WaitingDialog.dismissWaitingDialog();
                ToastUtils.showToast(mContext, msg);
            }
        };
        // A non-potluck source sends no request and only shows a toast.
        if ("potluck".equals(mGroup.getSource())) {
            PotluckRequest.getInstance().cancelPotluck(mGroup.getSourceId(),
                    listener);
        } else {
            ToastUtils.showToast(mContext, "未知群类型，取消失败");
        }

    }

}
