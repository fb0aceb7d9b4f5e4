/*
 * Edits the user's status text on one wish and saves it to the server. The wish comes from the
 * "wish" JSON extra and the old text from the "status" extra. The shared status layout is reused
 * with its WeChat option and popup text hidden, and a counter below shows how many of 40
 * characters are left. Pressing save compares the trimmed new text with the old one and then
 * either closes, asks for confirmation, or calls setStatus. The page slides in from the bottom and
 * slides out again on every finish.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.request.api.WishRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.util.ToastUtils;

/**
 * 周末相约的心愿状态: 编辑用户在一个心愿上的状态 (extra "wish" 为心愿 JSON, "status" 为原状态),
 * 与 EventMatchStatusActivity 相同, 只是保存到心愿上且没有微信同步.
 */
public class WishMatchStatusActivity extends BaseActivity {

    /**
     * Parsed from the "wish" extra; only its id is sent when saving.
     */
    private Wish mWish;

    /**
     * The untrimmed original status, possibly null; it decides which branch the save button takes.
     */
    private String mStatus;

    private EditText mEditText;

    private TextView mLengthView;

    /**
     * 保存去掉首尾空格的状态; 成功 (code 0) 后关闭页面.
     */
    private void setStatus() {
        // Trimming means a status of only spaces is saved as an empty string.
        final String myStatus = mEditText.getText().toString().trim();
        WishRequest.getInstance().saveWishStatus(mWish.getId(), myStatus, new RequestManager.RequestListener<JSONData>() {
            @Override
            public void onRequest() {
                // The progress dialog opened here is closed by both onSuccess and onError.
                DialogHelper.showProgress(mContext, "正在设置");
            }

            @Override
            public void onSuccess(JSONData jsonData, String rowData, int statusCode, Class clazz) {
                DialogHelper.closeProgress();
                // The page stays open when the code is non-zero, so the user can retry.
                if (jsonData.getCode() == 0) {
                    ToastUtils.showToast(mContext, "我的心愿状态已更新");
                    finish();
                } else {
                    ToastUtils.showToast(mContext, "我的心愿状态更新失败");
                }
            }

            @Override
            public void onError(String rowData, String code, int statusCode) {
                DialogHelper.closeProgress();
                // The raw error text from the request layer is shown as it is.
                ToastUtils.showToast(mContext, rowData);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the in_from_bottom animation in onCreate; since every close goes through
        // finish, the back arrow and a successful save both slide down.
        overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
    }

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("心愿状态");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw length, spaces included, e.g. 12 characters show "还可输入28字".
                mLengthView.setText("还可输入" + (40 - s.length()) + "字");
            }
        });
    }

    @Override
    protected void initViews() {
        // The layout is shared with the event status page; the views it has for events are hidden
        // below.
        setContentView(R.layout.event_match_status_layout);
        mEditText = (EditText) findViewById(R.id.editText);
        mLengthView = (TextView) findViewById(R.id.length);
        // 心愿状态不同步到微信
        findViewById(R.id.weixin).setVisibility(View.GONE);
        // The popup hint is hidden as well, since only the wish status is edited here.
        findViewById(R.id.popupText).setVisibility(View.GONE);

        mWish = Utils.parse(getIntent().getStringExtra("wish"), Wish.class);
        // finish() only schedules the close, so onCreate still runs initActionBar and initEvents;
        // the layout is already set, so their lookups still find their views.
        if (mWish == null) finish();
        else {
            mStatus = getIntent().getStringExtra("status");
            mEditText.setText(mStatus);
            mEditText.setSelection(mEditText.getText().length());
            // The counter is set by hand here because setText ran before initEvents added the
            // TextWatcher.
            mLengthView.setText("还可输入" + (40 - mEditText.getText().length()) + "字");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter animation must be set right after the activity starts to take effect for this
        // transition.
        overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id is Menu.NONE (0), which onOptionsItemSelected matches.
        menu.add(Menu.NONE, Menu.NONE, 1, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.NONE) {
            final String newStatus = mEditText.getText().toString().trim();
            // A null or empty original status counts as empty; in that case the save button never
            // closes at once without a prompt or a save.
            final boolean isEmptyStatus = ToolUtils.isEmpty((CharSequence) mStatus);
            // 未改动则直接关闭; 原来没有状态又不填, 确认后关闭; 清空原有状态, 确认后保存空状态
            if (isEmptyStatus || !newStatus.equals(mStatus)) {
                // Example: old "hi", new "" leads to the clear prompt and, on confirm, to saving
                // an empty status; old "", new "" leads to the "write something" prompt and, on
                // confirm, just closes.
                if (newStatus.length() == 0) {
                    new DialogWrapper(mContext).title(R.string.prompt).message(isEmptyStatus ? "你真的不要写点什么？" : "是否要清空你的心愿状态").positiveText("是").negativeText(android.R.string.cancel).callback(new DialogWrapper.ButtonCallback() {
                        @Override
                        public void onPositive() {
                            // With no original status there is nothing to clear, so confirming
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
                // An unchanged status causes no request at all.
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
