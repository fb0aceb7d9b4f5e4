/*
 * A two-button entry screen that opens the next screen through SysApplication.startActivity with a
 * Bundle of extras and keeps no state of its own. The views must be found in initViews before
 * initEvents attaches this activity as the click listener for both buttons.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;

/**
 * 引导页: 首次启动或未登录时由闪屏页打开, 从这里进入登录页或注册 (RegisterNumberActivity).
 * 登录页带 tag=true 打开, 返回时回到引导页; 登录成功后由登录页关闭其他界面.
 */
public class AppGuideActivity extends BaseActivity implements View.OnClickListener {

    private Button mLoginButton, mRegisterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_guide_layout);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        mLoginButton = (Button) findViewById(R.id.btn_login);
        mRegisterButton = (Button) findViewById(R.id.btn_register);
    }

    @Override
    protected void initEvents() {
        mLoginButton.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id; any other view given this
        // listener does nothing.
        if (v.getId() == R.id.btn_login) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("tag", true);
            SysApplication.startActivity(mContext, LoginActivity.class, bundle);
        } else if (v.getId() == R.id.btn_register) {
            Bundle bundle = new Bundle();
            // The register screen gets its mode as the enum constant's name string, plus a "from"
            // marker naming this screen as the caller.
            bundle.putString("intype", RegisterNumberActivity.InType.REGISTER.name());
            bundle.putString("from", "guide");
            SysApplication.startActivity(mContext, RegisterNumberActivity.class, bundle);
            // 注册完成后随临时界面一起关闭
            SysApplication.getInstance().addTempActivity(this);
        }
    }
}
