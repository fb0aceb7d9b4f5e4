/*
 * Drives the SMS verification step for three flows chosen by the "intype" extra: registering,
 * recovering a password and binding a phone. onCreate reads the extras, binds the views and
 * requests a code at once. Each request starts a 60-tick countdown that hides the resend link. The
 * "next" menu item calls checkInput, which fills mCode and mPassword. registerOrResetPassword then
 * sends the server call that matches mInType. Register and password recovery share
 * processRegisterResult; binding handles its own reply.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Chronometer;
import android.widget.TextView;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.tool.LocationHelper;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.RegisterNumberActivity.InType;
import com.dalvinix.pair.ui.views.ValidatorEditText;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;

public class EnterCaptchaActivity extends BaseActivity {
	private ValidatorEditText mCodeView;
	private ValidatorEditText mPasswordView;
	private String mPassword;
	private String mCode;
	private AppCache mAppCache;
	/**
	 * Starts as "0" but setupIntent overwrites it with the "phoneNum" extra, which is null if that
	 * extra is absent.
	 */
	private String mCellphone = "0";
	private View mDivider;
	private TextView mCodeTipView;
	private TextView mResendText;
	private Chronometer mChronometer;
	/**
	 * Stays REGISTER when no "intype" extra is given; it picks the visible fields, the code type
	 * sent to the server and which request runs.
	 */
	private InType mInType = InType.REGISTER;
	/**
	 * Seconds left before the resend link returns; each chronometer tick lowers it by one.
	 */
	private long timeLeftInS = 0;

	/**
	 * Runs after processRegisterResult has logged the user in, so it registers push under that
	 * user's uid.
	 */
	private void initPush() {
		XGPushConfig.enableDebug(this, false);
		XGPushManager.registerPush(getApplicationContext(), AppCache.instance()
				.getCurUser().getUid());
	}

	/**
	 * Swaps the resend link for the chronometer and shows the counter in place of elapsed time.
	 * With 60, the first tick shows 59 and the sixtieth shows 0. The sixty-first tick stops the
	 * chronometer and brings back the enabled resend link.
	 */
	private void initTimer(long timeLeftInS) {
		this.timeLeftInS = timeLeftInS;
		mResendText.setVisibility(View.INVISIBLE);
		mChronometer.setVisibility(View.VISIBLE);
		mChronometer
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

					@Override
					public void onChronometerTick(Chronometer arg0) {
						if (EnterCaptchaActivity.this.timeLeftInS <= 0) {
							mChronometer.stop();
							mChronometer.setVisibility(View.GONE);
							mResendText.setEnabled(true);
							mResendText.setVisibility(View.VISIBLE);
							mResendText.setText(getString(R.string.hint_send_code));
						} else {
							EnterCaptchaActivity.this.timeLeftInS--;
							mChronometer.setText(EnterCaptchaActivity.this.timeLeftInS
									+ getString(R.string.second));
						}

					}
				});
	}

	/**
	 * Caches the first returned user's uid when the list is non-empty, then toasts the server
	 * message for every result.
	 */
	private void processSendCodeResult(UserList users) {
		if (!users.isEmpty()) {
			mAppCache.setUid(users.first().getUid());
		}
		// For either code 10002 or 10010 the screen closes after 800 ms, so the toast below still
		// appears first.
		if (users.getCode() == 10002) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 800);

		} else if (users.getCode() == 10010) {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 800);
		}
		ToastUtils.showToast(mContext, users.getMessage());
	}

	/**
	 * 注册或者重置密码；
	 * 
	 */
	private void registerOrResetPassword() {
		// Password recovery only checks the code with the server; the password field is hidden for
		// this type. A success leads to ResetPasswordActivity through processRegisterResult.
		if (mInType == InType.FIND_PWD) {
			UserRequest.getInstance().verifyCode(mCellphone, mCode,
					new RequestListener() {
						@Override
						public void onRequest() {
							DialogHelper.showProgress(mContext,
									getString(R.string.hint_load));
						}

						@Override
						public void onSuccess(Object result, String responseStr,
								int startSequence, Class clazz) {
							processRegisterResult((UserList) result);
						}

						@Override
						public void onError(String errorInfo,
								String requestUrlStr, int sequence) {
							ToastUtils.showToast(errorInfo);
							DialogHelper.closeProgress();
						}
					});
		} else if (mInType == InType.REGISTER) {
			// Replaces mPassword with its MD5 hex before sending, so the later login in
			// processRegisterResult gets the hashed value.
			mPassword = ToolUtils.md5Hex(mPassword);
			RequestMap requestMap = new RequestMap();
			requestMap.put("cellphone", mCellphone);
			requestMap.put("password", mPassword);
			requestMap.put("verifycode", mCode);
			UserRequest.getInstance().register(requestMap,
					new RequestListener() {

						@Override
						public void onRequest() {
							DialogHelper.showProgress(mContext,
									getString(R.string.hint_load));
						}

						@Override
						public void onSuccess(Object result, String responseStr,
								int startSequence, Class clazz) {
							processRegisterResult((UserList) result);
						}

						@Override
						public void onError(String errorInfo,
								String requestUrlStr, int sequence) {
							ToastUtils.showToast(errorInfo);
							DialogHelper.closeProgress();
						}
					});
		}else if(mInType == InType.BIND_PHONE){
			// Binding sends the same three fields as registering, but its reply is read as
			// JSONData right here instead of going to processRegisterResult.
			mPassword = ToolUtils.md5Hex(mPassword);
			RequestMap requestMap = new RequestMap();
			requestMap.put("cellphone", mCellphone);
			requestMap.put("password", mPassword);
			requestMap.put("verifycode", mCode);
			UserRequest.getInstance().bindCellphone(requestMap,
					new RequestListener() {
						
						@Override
						public void onRequest() {
							DialogHelper.showProgress(mContext,
									getString(R.string.hint_load));
						}
						
						@Override
						public void onSuccess(Object result, String responseStr,
								int startSequence, Class clazz) {	
							DialogHelper.closeProgress();
							// Code 0 counts as success: the temporary activities are cleared and
							// the screen goes back. Any other code shows the server's message.
							if (mInType ==InType.BIND_PHONE && ((JSONData) result).getCode() == 0) {
								ToastUtils.showToast(mContext, "绑定手机成功");
								SysApplication.getInstance().clearTempActivity();
								onBackPressed();
							}else{
								ToastUtils.showToast(mContext, ((JSONData) result).getMessage());
							}
						}
						
						@Override
						public void onError(String errorInfo,
								String requestUrlStr, int sequence) {
							ToastUtils.showToast(errorInfo);
							DialogHelper.closeProgress();
						}
					});
		}
	}

	private void setupIntent() {
		// A non-empty value must equal an InType constant name, or valueOf throws
		// IllegalArgumentException.
		String intypeStr = getIntent().getStringExtra("intype");
		if (!ToolUtils.isEmpty((CharSequence) intypeStr)) {
			mInType = InType.valueOf(intypeStr);
		}
		mCellphone = getIntent().getStringExtra("phoneNum");
	}

	/**
	 * Called from each send request's onRequest, so every send resets the countdown to 60.
	 */
	private void startTime() {
		initTimer(60);
		mChronometer.start();
	}

	/**
	 * 初始化控件；
	 * 
	 */
	@Override
	protected void initViews() {
		mResendText = (TextView) findViewById(R.id.retry_code);
		mCodeTipView = (TextView) findViewById(R.id.tv_tip);
		mCodeView = (ValidatorEditText) findViewById(R.id.et_code);
		mPasswordView = (ValidatorEditText) findViewById(R.id.et_pwd);
		mChronometer = (Chronometer) findViewById(R.id.chronometer);
		mDivider = findViewById(R.id.divider);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		toolbar.setTitle(R.string.msg_verify);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initEvents() {
		// Hides the password field and its divider for password recovery, which matches checkInput
		// skipping password validation for that type.
		if (mInType == InType.FIND_PWD) {
			mPasswordView.setVisibility(View.GONE);
			mDivider.setVisibility(View.GONE);
		}
		// Underlines the resend link; tapping it sends a new code, and the countdown locks it
		// again.
		mResendText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mResendText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
	}

	/**
	 * 检查用户输入的验证码和密码；
	 */
	public boolean checkInput() {
		// Reads both fields before validating, so mCode and mPassword hold the current input
		// whenever registerOrResetPassword runs.
		mPassword = mPasswordView.getText().toString();
		mCode = mCodeView.getText().toString();

		if (!mCodeView.testValidity()) {
			return false;
		}

		// The password is validated for register and bind only, after the code has passed.
		if (mInType != InType.FIND_PWD) {
			if (!mPasswordView.testValidity()) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_captcha_layout);
		mAppCache = AppCache.instance();
		// setupIntent must come before initEvents and sendCode, which read mInType and mCellphone.
		// initViews must precede sendCode, whose onRequest uses the chronometer and tip views.
		setupIntent();
		initViews();
		initActionBar();
		initEvents();
		sendCode();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the value onOptionsItemSelected checks for.
		menu.add(Menu.NONE, 1, 1, R.string.next).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/**
	 * 发送验证码；
	 * 
	 */
	public void sendCode() {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			ToastUtils.showToast(mContext, R.string.net_none);
		} else {
			// Code type "1" is sent for password recovery and "0" for register and bind.
			String codeTypeStr=mInType==InType.FIND_PWD?"1":"0";
			UserRequest.getInstance().sendVcode(mCellphone,codeTypeStr,
					new RequestListener() {
						@Override
						public void onRequest() {
							// The countdown and tip start when the request is issued, not on
							// success; onError only shows a toast.
							startTime();
							mCodeTipView.setText(getString(R.string.hint_send_code_describe1)
									+ mCellphone
									+ getString(R.string.hint_send_code_describe2));
						}

						@Override
						public void onSuccess(Object result, String responseStr,
								int startSequence, Class clazz) {
							processSendCodeResult((UserList) result);

						}

						@Override
						public void onError(String errorInfo,
								String requestUrlStr, int sequence) {
							ToastUtils.showToast(errorInfo);
						}
					});
		}

	}

	/**
	 * Closes the progress dialog opened in the request's onRequest before checking the code; 0
	 * means success.
	 */
	public void processRegisterResult(UserList userList) {
		DialogHelper.closeProgress();
		if (userList.getCode() == 0) { // 请求成功
			if (mInType == InType.FIND_PWD) {
				// Opens the reset screen and records this activity in the temporary list kept by
				// SysApplication.
				SysApplication.startActivity(mContext,
						ResetPasswordActivity.class, false);
				SysApplication.getInstance().addTempActivity(
						(Activity) mContext);
			} else {
				// For registration, logs in with the cached cellphone, the hashed mPassword and
				// the first user when one is returned.
				if (userList.first() != null) {
					// 登录用户
					mAppCache.login(AppCache.instance().getCellphone(),
							mPassword, userList.first());
				}
				// 判断定位信息是否已经获得
				if (LocationHelper.getInstance().isCityCodeReady()) {
					// Refreshes GPS when a city code is already available, otherwise starts a new
					// location lookup.
					LocationHelper.getInstance().updateGps();
				} else {
					LocationHelper.getInstance().startLocation();
				}
				// After login, registers push, clears the temporary activities and opens
				// PerfectActivity.
				initPush();
				ToastUtils.showToast(mContext, R.string.hint_register_success);
				//清除注册环节的activity
				SysApplication.getInstance().clearTempActivity();
				SysApplication.startActivity(mContext,
						PerfectActivity.class, true);
			}
		}else{
			ToastUtils.showToast(mContext, userList.getMessage());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The request runs only when the input is valid and the network is up; otherwise a
		// validation error or toast is shown.
		case 1:
			if (checkInput()) {
				if (!NetworkUtil.isNetworkAvailable(mContext)) {
					ToastUtils.showToast(mContext, R.string.net_none);
				} else {
					registerOrResetPassword();
				}
			}
			break;
		}
		// The superclass result is returned for every item, including item 1.
		return super.onOptionsItemSelected(item);
	}
}
