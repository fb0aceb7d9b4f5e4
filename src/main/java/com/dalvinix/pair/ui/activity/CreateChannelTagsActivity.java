/*
 * Collects the tags and category for a new channel, adds them to the RequestMap handed over from
 * the previous step, and submits it through ChannelRequest. Tags come back from the label editor
 * as one comma-separated string, kept in mTags and redrawn as chips. The category comes back as a
 * JSON Classifies and is kept in mClassifies. The save menu submits only when both are set. On
 * success, the first returned channel is either returned to the caller or opened, and the first
 * creation step is removed from the screen stack.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.model.pair.Classifies;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.InfoItemView.FlowLayout;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.util.ToastUtils;

/**
 * 创建社区第二步: 为社区选标签和分类, 再发出创建请求. 收到的 "requestMap" 已带 subject (和 des),
 * 这里加上 tags 和 category. 标签和分类用 ChannelLabelEditActivity / ChannelClassifiesEditActivity
 * 编辑, 同 ChannelInfoActivity. from="associate" 时把新社区作为结果 ("channel") 交回调用者,
 * 否则打开新社区 (ChannelActivity 再关掉本界面).
 */
public class CreateChannelTagsActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView channelTitle;
    private FlowLayout labelFlow;
    private TextView categoryView;

    /**
     * Arrives as a parcel from the caller and must be present, because initViews reads "subject"
     * from it right away.
     */
    private RequestMap mRequestMap;
    /**
     * Holds the comma-separated tag text returned by the editor; null or empty means no tags have
     * been chosen yet.
     */
    private String mTags;
    private Classifies mClassifies;

    @Override
    protected void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("社区标签");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.save_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Tags are checked first, so when neither is set only the tag prompt shows.
                if (ToolUtils.isEmpty(mTags)) {
                    ToastUtils.showToast("请添加标签");
                } else if (mClassifies == null) {
                    ToastUtils.showToast("请选择分类");
                } else {
                    createChannel();
                }
                return false;
            }
        });
    }

    @Override
    protected void initViews() {
        mRequestMap = getIntent().getParcelableExtra("requestMap");
        channelTitle = (TextView) findViewById(R.id.channel_title);
        labelFlow = (FlowLayout) findViewById(R.id.label_flow);
        categoryView = (TextView) findViewById(R.id.category_view);
        findViewById(R.id.label_layout).setOnClickListener(this);
        findViewById(R.id.category_layout).setOnClickListener(this);
        channelTitle.setText("#" + mRequestMap.get("subject") + "#");
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, here the category row, opens the category editor.
        if (v.getId() == R.id.label_layout) {
            Intent intent = new Intent(mContext, ChannelLabelEditActivity.class);
            // Current values go to the editors so they open on the existing choice; for the
            // category only its name is passed, or null when none is chosen.
            intent.putExtra("content", mTags);
            startActivityForResult(intent, 102);
        } else {
            Intent intent = new Intent(mContext, ChannelClassifiesEditActivity.class);
            intent.putExtra("content", mClassifies == null ? null : mClassifies.getCategory_name());
            startActivityForResult(intent, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, such as a cancelled editor, keeps the previous tags and
        // category.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                // The editor returns the category as JSON, which is parsed back into a Classifies.
                mClassifies = Utils.parse(data.getStringExtra("content"), Classifies.class);
                categoryView.setText(mClassifies.getCategory_name());
            } else if (requestCode == 102) {
                mTags = data.getStringExtra("content");
                loadLabel(mTags);
            }
        }
    }

    /**
     * 标签以逗号分隔, 每个画成一个标签块 (样式同 ChannelInfoActivity).
     */
    private void loadLabel(String label) {
        // Old chips are removed first, so each call draws exactly the tags in the given string.
        labelFlow.removeAllViews();
        int padding = ToolUtils.dpToPx(mContext, 8);
        // One params object is shared by every chip, so all chips get the same margins.
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = ToolUtils.dpToPx(mContext, 6);
        params.rightMargin = ToolUtils.dpToPx(mContext, 5);
        // The split is taken as given: "a,b" gives two chips, an empty middle piece as in "a,,b"
        // gives an empty chip, and trailing empty pieces are dropped by split.
        for (String tag : label.split(",")) {
            TextView labelTextView = new TextView(mContext);
            labelTextView.setBackgroundResource(R.drawable.btn_channel_label);
            labelTextView.setTextColor(Color.parseColor("#FFFFFF"));
            labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            labelTextView.setText(tag);
            labelTextView.setSingleLine();
            labelTextView.setPadding(padding, padding, padding, padding);
            labelTextView.setLayoutParams(params);
            labelFlow.addView(labelTextView);
        }
    }

    private void createChannel() {
        // The map from the first step is extended in place, so whatever it already carries is sent
        // together with the tags and category.
        mRequestMap.put("tags", mTags);
        mRequestMap.put("category", mClassifies.getCategory());
        ChannelRequest.getInstance().createChannel(mRequestMap, new RequestManager.RequestListener<ChannelList>() {
            @Override
            public void onError(String msg, String url, int code) {
                DialogHelper.closeProgress();
                ToastUtils.showToast("社区创建失败");
            }

            @Override
            public void onRequest() {
                // Shows the progress dialog that both onError and onSuccess close.
                DialogHelper.showProgress(mContext, "创建社区...");
            }

            @Override
            public void onSuccess(ChannelList response, String url, int code, Class claz) {
                DialogHelper.closeProgress();
                // A zero code with an empty data list still counts as failure, because the new
                // channel is read from the first element.
                if (response.getCode() != 0 || response.getData().isEmpty()) {
                    ToastUtils.showToast(ToolUtils.isEmpty(response.getMessage()) ? "社区创建失败" : response.getMessage());
                    return;
                }
                Channel channel = response.getData().get(0);
                // 第一步的界面已无用
                SysApplication.getInstance().removeActivity(CreateChannelActivity.class.getName());
                // from="associate" means the caller wants the channel handed back as a result
                // instead of opened.
                if ("associate".equals(getIntent().getStringExtra("from"))) {
                    Intent intent = new Intent();
                    intent.putExtra("channel", Utils.json(channel));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("channel", Utils.json(channel));
                    SysApplication.startActivity(mContext, ChannelActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_channel_tags);
        initActionBar();
        initViews();
    }
}
