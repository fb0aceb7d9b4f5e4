/*
 * Shows whether the signed-in user has a WeChat account attached and, if not, starts a WeChat
 * authorization request; the screen itself never submits the result. It subscribes to the default
 * EventBus from onCreate to onDestroy and re-reads the cached user whenever the bind event
 * arrives. initViews must run first because it sets the content view that initActionBar and
 * initEvents look up.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.dalvinix.core.model.common.User;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.tool.ShareHelper;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 绑定微信: 发起 state 为 "bind_wechat" 的微信授权, 结果由 WXEntryActivity 提交并广播
 * ALREADY_BIND_WECHAT_ACTION. 从主界面提示进入时(extra "jump")可以跳过.
 */
public class BindWeChatActivity extends BaseActivity {

    private TextView mStateView;
    private Button mBindButton, mJumpButton;

    /**
     * 按当前用户的微信绑定状态显示; 已绑定时不能再绑定.
     */
    private void showBindState() {
        User user = AppCache.instance().getCurUser();
        // Counts as bound only when the user, its third-party info and the WeChat id are all
        // present and non-empty; a missing user counts as unbound.
        boolean bound = user != null && user.getThirdparty() != null
                && !ToolUtils.isEmpty(user.getThirdparty().getWeChat());
        mStateView.setText(bound ? "已绑定微信" : "未绑定微信");
        mBindButton.setEnabled(!bound);
    }

    @Override
    protected void initActionBar() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        actionBar.setTitle("绑定微信");
        setSupportActionBar(actionBar);
    }

    @Override
    protected void initEvents() {
        // With no "jump" extra the default false hides the skip button.
        mJumpButton.setVisibility(getIntent().getBooleanExtra("jump", false) ? View.VISIBLE : View.GONE);
        mJumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the WeChat app installed the request cannot be delivered, so the user is
                // told and nothing is sent.
                if (!ShareHelper.getInstance(mContext).getWxApi().isWXAppInstalled()) {
                    ToastUtils.showToast(mContext, "未安装微信,请安装后再绑定");
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The state value travels with the request and comes back in the response, letting
                // the receiver tell this request apart.
                req.state = "bind_wechat";
                ShareHelper.getInstance(mContext).getWxApi().sendReq(req);
            }
        });
        showBindState();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_bind_wechat);
        mStateView = (TextView) findViewById(R.id.bind_state);
        mBindButton = (Button) findViewById(R.id.btn_bind);
        mJumpButton = (Button) findViewById(R.id.btn_jump);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActionBar();
        initEvents();
        // Registration happens after initEvents, so the views exist before any event can call
        // showBindState.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers every MessageEvent here on the main thread; only the bind action type
     * refreshes the view, and all other types are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        if ("android.intent.action.ALREADY_BIND_WECHAT_ACTION".equals(event.getEventType())) {
            showBindState();
        }
    }
}
