package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.ValidatorEditText;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;

/**
 * 输入手机号: 注册、找回密码、绑定手机的第一步. 号码校验通过后进入 EnterCaptchaActivity,
 * 由它发送验证码 (System/vcode/) 并完成注册/重置密码/绑定.
 * extras: intype (InType 的名字, 默认注册), from (来源界面, 如 login).
 */
public class RegisterNumberActivity extends BaseActivity {

    public enum InType {
        REGISTER, FIND_PWD, BIND_PHONE
    }

    private ValidatorEditText mNumberView;

    private InType mInType = InType.REGISTER;

    /**
     * 从哪个界面过来; 没有时(如活动详情的绑定手机)从底部弹出, 返回时向下退出
     */
    private String mFrom;

    private InputMethodManager mInputMethodManager;

    private void closeInput() {
        if (mInputMethodManager != null && getCurrentFocus() != null) {
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 检查手机号, 进入输入验证码界面
     */
    private void next() {
        if (mNumberView.testValidity()) {
            closeInput();
            if (NetworkUtil.isNetworkConnected(mContext)) {
                String cellphone = mNumberView.getText().toString();
                if (mInType != InType.BIND_PHONE) {
                    // 注册成功后 EnterCaptchaActivity 以它登录
                    AppCache.instance().setCellphone(cellphone);
                }
                Bundle bundle = new Bundle();
                bundle.putString("intype", mInType.name());
                bundle.putString("phoneNum", cellphone);
                SysApplication.startActivity(mContext, EnterCaptchaActivity.class, bundle);
            } else {
                ToastUtils.showToast(mContext, getString(R.string.net_none));
            }
        }
    }

    @Override
    protected void initActionBar() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        actionBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        if (mInType == InType.FIND_PWD) {
            actionBar.setTitle("找回密码");
        } else if (mInType == InType.BIND_PHONE) {
            actionBar.setTitle("绑定手机");
        } else {
            actionBar.setTitle("注册");
        }
        setSupportActionBar(actionBar);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initViews() {
        mNumberView = (ValidatorEditText) findViewById(R.id.et_phone);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    public void onBackPressed() {
        closeInput();
        super.onBackPressed();
        if (mFrom == null) {
            overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String intype = getIntent().getStringExtra("intype");
        if (!ToolUtils.isEmpty(intype)) {
            mInType = InType.valueOf(intype);
        }
        mFrom = getIntent().getStringExtra("from");
        setContentView(R.layout.register_number_layout);
        // 注册、重置密码或绑定完成后随临时界面一起关闭
        SysApplication.getInstance().addTempActivity(this);
        initViews();
        initActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, 1, R.string.next).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            next();
        }
        return super.onOptionsItemSelected(item);
    }
}
