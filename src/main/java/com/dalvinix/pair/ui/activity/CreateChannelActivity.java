/*
 * Collects a title and a description for a new community channel and checks the title with the
 * server before moving on. The save menu item first validates the fields locally and then calls
 * checkTitleRepeat. On code 0, a confirm dialog packs both fields and the "from" extra into a
 * bundle for CreateChannelTagsActivity. Code 70025 shows a link to the returned existing channel,
 * and 70023 offers to open UserLevelActivity. The description watcher keeps a remaining-character
 * counter up to date.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.ChannelList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.request.api.ChannelRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.InterceptEditText;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

public class CreateChannelActivity extends BaseActivity {

    @InjectView(R.id.actionBar)
    Toolbar toolbar;

    @InjectView(R.id.channel_title)
    InterceptEditText channelTitle;

    @InjectView(R.id.channel_title_hint)
    TextView channelTitleHint;

    @InjectView(R.id.repeat_hint)
    TextView repeatHint;

    @InjectView(R.id.repeat_layout)
    LinearLayout repeatLayout;

    @InjectView(R.id.channel_des)
    InterceptEditText channelDes;

    @InjectView(R.id.length)
    TextView length;

    /**
     * Holds request parameters across screens. Only "subject" and "des" are added here before it
     * is passed on as a Parcelable.
     */
    private RequestMap mRequestMap = new RequestMap();

    private void checkTitleRepeat(String subject) {
        // The progress dialog opens when the request starts and closes on both error and success.
        // Errors show a failure toast.
        ChannelRequest.getInstance().checkSubject(subject, new RequestManager.RequestListener<ChannelList>() {
            @Override
            public void onError(String code, String msg, int status) {
                DialogHelper.closeProgress();
                ToastUtils.showToast("社区创建失败");
            }

            @Override
            public void onRequest() {
                DialogHelper.showProgress(mContext, "创建社区...");
            }

            @Override
            public void onSuccess(ChannelList response, String msg, int code, Class claz) {
                DialogHelper.closeProgress();
                // The confirm dialog's text and its positive action read the title field at that
                // moment.
                if(response.getCode() == 0) {
                    new DialogWrapper(mContext).title("提示").message(String.format("社区名称一旦创建不可修改，确定要创建#%s#吗？", channelTitle.getText().toString()))
                            .positiveText(getString(R.string.ok)).negativeText(getString(R.string.cancel))
                            .callback(new DialogWrapper.ButtonCallback() {
                                @Override
                                public void onPositive() {
                                    // Reuses the same map, so confirming again overwrites these
                                    // two keys.
                                    mRequestMap.put("subject", channelTitle.getText().toString());
                                    mRequestMap.put("des", channelDes.getText().toString());
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("requestMap", mRequestMap);
                                    // Passes the caller's "from" extra on unchanged. It is null if
                                    // the caller gave none.
                                    bundle.putString("from", getIntent().getStringExtra("from"));
                                    Intent intent = new Intent(mContext, CreateChannelTagsActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }).show();
                }
                else if(response.getCode() == 70025){
                    ToastUtils.showToast(response.getMessage());
                    // Takes the first returned channel. Its subject is shown underlined in place
                    // of the title hint, and tapping it opens ChannelActivity with the channel as
                    // JSON.
                    final Channel channel = response.getData().get(0);
                    if(channel != null) {
                        channelTitleHint.setVisibility(View.GONE);
                        repeatLayout.setVisibility(View.VISIBLE);
                        repeatHint.setText(Html.fromHtml("<u> #"+channel.getSubject()+"# </u>"));
                        repeatHint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("channel", Utils.json(channel));
                                SysApplication.startActivity(mContext, ChannelActivity.class, bundle);
                            }
                        });
                    }
                }
                else if(response.getCode() == 70023) {
                    // Shows the server's message. Confirming opens UserLevelActivity.
                    new DialogWrapper(mContext).title("提示").message(response.getMessage())
                            .positiveText(getString(R.string.ok)).negativeText(getString(R.string.cancel))
                            .callback(new DialogWrapper.ButtonCallback() {
                                @Override
                                public void onPositive() {
                                    SysApplication.startActivity(mContext, UserLevelActivity.class, true);
                                }
                            }).show();
                }
            }
        });

    }

    @Override
    protected void initActionBar() {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("创建社区");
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
                // Both fields must be non-empty before the length rule is checked.
                if(ToolUtils.isEmpty(channelDes.getText()) || ToolUtils.isEmpty(channelTitle.getText())) {
                    ToastUtils.showToast("信息未填写完整");
                    return false;
                }
                else if(channelDes.getText().length() < 12) {
                    // The description needs at least 12 characters: 11 is rejected and 12 passes
                    // on to the server check.
                    ToastUtils.showToast("社区简介不能少于12个字");
                    return false;
                }

                checkTitleRepeat(channelTitle.getText().toString());

                // Every path returns false, so the click is never reported as consumed.
                return false;
            }
        });
    }

    @Override
    protected void initEvents() {
        channelDes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Remaining count is 200 minus the current length, so a 150-character description
                // shows 50.
                String msg = String.format(
                        getString(R.string.channel_intro_input_hint) + "%d字",
                        200 - editable.length());
                length.setText(msg);
            }
        });
    }

    @Override
    protected void initViews() {
        // Starts the counter at the full 200 to match the watcher's formula for empty text.
        length.setText(getString(R.string.channel_intro_input_hint) + "200字");
        // Prefills the title from the "subject" extra, if the caller passed one.
        channelTitle.setText(getIntent().getStringExtra("subject"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_channel);
        // Injection must follow setContentView so the views exist, and must precede the init
        // calls, which use the injected fields.
        ButterKnife.inject(this);
        initActionBar();
        initViews();
        initEvents();
    }
}
