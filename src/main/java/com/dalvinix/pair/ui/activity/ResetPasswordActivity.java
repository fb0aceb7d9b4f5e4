/*
 * Resets the signed-in user's password from a single text field and then signs the user back in.
 * The "complete" toolbar item runs checkPwd, which copies the typed text into mPassword and checks
 * its length. If there is a network connection, the text is replaced by its MD5 hex and sent with
 * the cached user's uid. A response code of 0 makes the hashed password and first returned user
 * the new login in AppCache, caches the wish list and photos, opens MainActivity and clears
 * temporary activities.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;

public class ResetPasswordActivity extends BaseActivity {
	private UserList mUserList;
	private EditText mInputView;
	/**
	 * Holds the raw typed text after checkPwd and the MD5 hex after hashing; checkPwd reloads it
	 * from the field on each tap, so repeated taps never hash twice.
	 */
	private String mPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_reset_pwd);
		initViews();
		initActionBar();
		initEvents();
	}

	@Override
	protected void initViews() {
		mInputView = (EditText)findViewById(R.id.et_new_pwd);
	}

	@Override
	protected void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
		toolbar.setTitle(R.string.reset_pwd);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the value onOptionsItemSelected matches to start the reset.
		menu.add(0,1, 1, R.string.complete).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == 1) {
			if(checkPwd()){
				if(NetworkUtil.isNetworkConnected(mContext)){
					// Relies on checkPwd having just filled mPassword; the hashed value is both
					// sent and later passed to login.
					mPassword = ToolUtils.md5Hex(mPassword);
					UserRequest.getInstance().resetPassword(mPassword,AppCache.instance().getCurUser().getUid(), new RequestManager.RequestListener() {
						@Override
						public void onRequest() {
							DialogHelper.showProgress(mContext, getString(R.string.hint_load));
						}

						@Override
						public void onSuccess(Object response, String message, int code, Class clazz) {
							DialogHelper.closeProgress();
							mUserList = (UserList)response;
							// Only code 0 counts as success; any other code shows the server's
							// message and leaves the user on this screen.
							if(mUserList.getCode() == 0){
								ToastUtils.showToast(mContext,getString(R.string.hint_reset_pwd_success));
								AppCache.instance().login(mPassword, mUserList.first());
								//登录之后的处理
								if (mUserList.first().getWishIds().length > 0) {
									//如果想法存在，就存
									AppCache.instance().setWishList(mUserList.first().getWishList());
								}
								AppCache.instance().setPhotos(mUserList.first().getPhotos());
								// Main is started before temporary activities are cleared, so the
								// new screen exists before the reset flow closes.
								SysApplication.startActivity(mContext, MainActivity.class, true);
								SysApplication.getInstance().clearTempActivity();
							}else{
								ToastUtils.showToast(mContext,mUserList.getMessage());
							}
						}

						@Override
						public void onError(String message, String extra, int code) {
							// Closes the progress dialog opened in onRequest, so the screen is not
							// left blocked after a failure.
							ToastUtils.showToast(message);
							DialogHelper.closeProgress();
						}
					});
				}else{
					ToastUtils.showToast(mContext, getString(R.string.net_none));
				}
			}
		}
		// Returns the superclass result even when item 1 was handled here.
		return super.onOptionsItemSelected(item);
		}

	@Override
	protected void initEvents() {}

	/**
	 * Accepts 6 to 20 characters inclusive: "abc" (3) gives the too-short hint, 21 characters give
	 * too-long, and the literal text "null" is rejected like an empty field.
	 */
	public  boolean checkPwd(){
		mPassword = mInputView.getText().toString();
		if(mPassword == null || mPassword.equals("") || mPassword.equals("null")){
			ToastUtils.showToast(mContext, getString(R.string.hint_pwd));
			return false;
		}else if(mPassword.length()<6) {
			ToastUtils.showToast(mContext, getString(R.string.hint_pwd_short));
			return false;
		}else if(mPassword.length()>20) {
			ToastUtils.showToast(mContext, getString(R.string.hint_pwd_long));
			return false;
		}
		return true;
	}
}
