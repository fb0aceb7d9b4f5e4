/*
 * Shows one switch for the user's bisevent notification flag and saves each toggle to the server.
 * It takes the starting state from the current user's setting in the session. Once the server
 * confirms a change, it updates the cached setting and the session user.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.UserSetting;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.ui.views.widget.switchbutton.SwitchButton;
import com.dalvinix.pair.util.ToastUtils;

public class NotificationSettingActivity extends BaseActivity {
	SwitchButton biseventSwitch;
	UserSetting setting;
	private boolean revertingSwitch;

	/**
	 * Puts the switch back to the last value the server confirmed, without sending it again.
	 */
	private void resetSwitch() {
		revertingSwitch = true;
		biseventSwitch.setChecked(setting.isBiseventOn());
		revertingSwitch = false;
	}

	/**
	 * Sends the flag as "1" or "0"; the switch has already moved, and a network error or a
	 * rejection moves it back.
	 */
	private void saveBiseventOn(final int isOn) {
		RequestMap params = new RequestMap();
		params.put("biseventOn", String.valueOf(isOn));
		UserRequest.getInstance().updateUserSetting(params, new RequestListener() {
			@Override
			public void onSuccess(Object data, String msg, int code,
									  Class responseClass) {
				JSONData resp = (JSONData) data;
				if (resp.getCode() == 0) {
					// Refetched from the session if still unset, so the success path always has a
					// setting to update.
					if (setting == null) {
						setting = AppCache.instance().getCurUser().getSetting();
					}
					setting.setBiseventOn(isOn != 0);
					AppCache.instance().getCurUser().setSetting(setting);
				} else {
					resetSwitch();
					ToastUtils.show(context, resp.getMessage());
				}
			}

			@Override
			public void onRequest() {

			}

			@Override
			public void onError(String msg, String errorCode, int responseCode) {
				resetSwitch();
				ToastUtils.show(msg);
			}
		});
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_notification_setting);

		biseventSwitch = (SwitchButton) findViewById(R.id.switch_forum);
	}

	@Override
	protected void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		toolbar.setNavigationIcon(R.drawable.nav_bar_back);
		toolbar.setTitle("通知设置");
	}

	@Override
	protected void initEvents() {
		setting = AppCache.instance().getCurUser().getSetting();

		// Set before the listener is attached, so showing the stored value sends no request.
		biseventSwitch.setChecked(setting.isBiseventOn());
		biseventSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (!revertingSwitch) {
							saveBiseventOn(isChecked ? 1 : 0);
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initActionBar();
		initEvents();
	}
}
