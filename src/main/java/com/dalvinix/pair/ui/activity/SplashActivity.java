/*
 * Splash screen that decides where the app starts. A login conflict leads to the login screen, a
 * new or logged-out user to the guide, and a logged-in returning user to the profile-completion or
 * main screen. init picks the path. WhatHandler carries out the delayed moves and turns message 3
 * into mUpdateUser = true, and autoLogin polls that field before leaving.
 */
package com.dalvinix.pair.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.AnalyticsConfig;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.request.async.PairUpdateTask;
import com.dalvinix.pair.request.async.UserUpdateTask;
import com.dalvinix.pair.tool.LocationHelper;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.NetworkUtil;

public class SplashActivity extends BaseActivity {

	private boolean mAutoLogin;

	private Runnable mRunnable;

	WhatHandler handler = new WhatHandler();

	/**
	 * Has three states: null while the user refresh is pending, true once message 3 arrives, and
	 * false when there is no network.
	 */
	private Boolean mUpdateUser;

	/**
	 * Start time taken in onCreate, used only to log how long the auto-login wait took.
	 */
	private long time;

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		time = System.currentTimeMillis();
		setContentView(R.layout.splash_layout);
		AnalyticsConfig.setChannel(getString(R.string.appChannel));
		StatService.setAppChannel(this, getString(R.string.appChannel), true);
		StatService.setLogSenderDelayed(10);
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	class WhatHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// init sends messages 1 and 2 with a 2-second delay, so the splash stays visible at
			// least that long.
			if (msg.what == 1) {
				// 重复登录
				SysApplication.startActivity(mContext, LoginActivity.class, true);
			} else if (msg.what == 2) {
				// 引导页
				SysApplication.startActivity(mContext, new Intent(mContext, AppGuideActivity.class), true);
				overridePendingTransition(R.anim.alpha_in, R.anim.stay);
			} else if (msg.what == 3) {
                mUpdateUser = true;
            }
		}
	}

	private void init() {
		if (AppCache.instance().getConflict() == 1)
			handler.sendEmptyMessageDelayed(1, 2000);
		else {
			mAutoLogin = (AppCache.instance().isLogged() && !AppCache.instance().isFirstLaunch()) ? true : false;
			if (mAutoLogin) {
				// Without mounted external storage, a dialog closes the screen and no other
				// start-up work begins.
				if (checkSDCard()) {
					LocationHelper.getInstance().startLocation();
					// These calls only touch each singleton so that it exists before the next
					// screen needs it.
					AppCache.instance();
					ObjectDBOperator.getInstance();
					MessageDBOperator.getInstance();
					if (NetworkUtil.isNetworkAvailable(mContext)) {
						PairUpdateTask.newInstance().update();
						// This task is the only one handed the handler, and WhatHandler's message
						// 3 is the only thing that sets mUpdateUser to true.
						UserUpdateTask.newInstance(handler, 3, 3, -1).update(AppCache.instance().getCurUser().getUid());
					} else {
					    // Marks the refresh as settled, so autoLogin goes ahead on its first check
					    // instead of waiting.
					    mUpdateUser = false;
                    }
					autoLogin();
				}
			} else {
				handler.sendEmptyMessageDelayed(2, 2000);
				LocationHelper.getInstance().startLocation();
			}
		}
	}

	private void autoLogin() {
        mRunnable = new Runnable() {
            int count = 0;

            public void run() {
                // Polls every 100 ms. After 40 re-posts, the run at about 4.1 s goes ahead even if
                // mUpdateUser is still null.
                if (count < 40 && mUpdateUser == null) {
                    count++;
                    handler.postDelayed(mRunnable, 100);
                } else {
                    Logger.debug("", "autoLogin time = " + (System.currentTimeMillis() - time));
                    // A user missing an avatar or a name is sent to complete the profile first.
                    if (ToolUtils.isEmpty(AppCache.instance().getCurUser().getAvatar()) || ToolUtils.isEmpty(AppCache.instance().getCurUser().getName())) {
                        SysApplication.startActivity(mContext, PerfectActivity.class, true);
                        overridePendingTransition(R.anim.alpha_in, R.anim.stay);
                    } else {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        // The reference comparison holds because the handler's autoboxed true is
                        // the cached Boolean.TRUE. Both null and false give false.
                        intent.putExtra("updateUser", mUpdateUser == Boolean.TRUE);
                        intent.putExtra("splash", true);
                        SysApplication.startActivity(mContext, intent, true, false);
                        overridePendingTransition(R.anim.alpha_in, R.anim.stay);
                    }
                }
			}
		};
        handler.postDelayed(mRunnable, 100);
	}

	private boolean checkSDCard() {
		if (!ToolUtils.isExternalStorageMounted()) {
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage("SD卡未挂载，请先挂载SD卡！").setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).show();
			return false;
		} else
			return true;
	}
}
