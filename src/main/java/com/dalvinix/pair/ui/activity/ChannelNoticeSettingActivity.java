/*
 * Shows one of three notice settings for a channel: a rankings switch, a push switch, or a
 * start/end time range. The caller picks which one with the "setting_type" extra and passes the
 * current value. The start and end times are changed through an hour picker. Each pick is checked
 * against the other time, and the Done action's view is enabled or disabled to match. Pressing
 * Done returns either a "checked" flag or the two times in seconds as the activity result.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.ActionItemBadge;
import com.dalvinix.pair.ui.views.dialog.HourPicker;
import com.dalvinix.pair.ui.views.dialog.HourPickerDialogPro;
import com.dalvinix.pair.ui.views.widget.switchbutton.SwitchButton;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;

import java.util.Calendar;
import java.util.Date;

public class ChannelNoticeSettingActivity extends BaseActivity {

	@InjectView(R.id.actionBar)
	Toolbar mToolbar;
	@InjectView(R.id.rankings_switch)
	SwitchButton mRankingsSwitch;
	@InjectView(R.id.rankings_layout)
	LinearLayout mRankingsLayout;
	@InjectView(R.id.push_layout)
	LinearLayout mPushLayout;
	@InjectView(R.id.push_switch)
	SwitchButton mPushSwitch;
	@InjectView(R.id.time_layout)
	LinearLayout mTimeLayout;
	@InjectView(R.id.start_time)
	TextView mStartTimeView;
	@InjectView(R.id.start_time_layout)
	LinearLayout mStartTimeLayout;
	@InjectView(R.id.end_time)
	TextView mEndTimeView;
	@InjectView(R.id.end_time_layout)
	LinearLayout mEndTimeLayout;

	/**
	 * Values of the "setting_type" extra. initViews makes only the matching layout visible, and a
	 * missing extra falls back to SETTING_TIME.
	 */
	public static final int SETTING_RANKING = 1;
	public static final int SETTING_PUSH = 2;
	public static final int SETTING_TIME = 3;

	private int mMode;
	private String mChannelId;
	/**
	 * The value "1" means the shown switch starts checked. Any other value, including null, leaves
	 * it unchecked.
	 */
	private String mValue;
	/**
	 * Both times are in epoch milliseconds. They are compared with each other in timeClick and
	 * divided by 1000 when returned.
	 */
	private long mStartTime;
	private long mEndTime;

	/**
	 * These keep the defaults that initViews set, so onOptionsItemSelected can tell whether either
	 * time was changed.
	 */
	private long mDefSTime;
	private long mDefETime;

	/**
	 * timeClick refills these from the current clock on every tap, so the picker always opens at
	 * the present hour rather than at the previous choice.
	 */
	private int mYear, mMonth, mDay, mHour;

	private MenuItem mDoneMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_setting);
		// Binding must run after setContentView and before initViews, because initViews and the
		// menu handlers use the bound views.
		ButterKnife.inject(this);

		mMode = getIntent().getIntExtra("setting_type", SETTING_TIME);
		mValue = getIntent().getStringExtra("value");
		mChannelId = getIntent().getStringExtra("channelId");
		initActionBar();
		initViews();
		initEvents();
	}

	@Override
	protected void initActionBar() {
		mToolbar.setTitle("发布社区公告");
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

	}

	@Override
	protected void initViews() {
		switch (mMode) {
			case SETTING_RANKING:
				mRankingsLayout.setVisibility(View.VISIBLE);
				//set open rankings
				if ("1".equals(mValue)) {
					mRankingsSwitch.setChecked(true);
				}
				break;
			case SETTING_PUSH:
				mPushLayout.setVisibility(View.VISIBLE);
				//set open push
				if ("1".equals(mValue)) {
					mPushSwitch.setChecked(true);
				}

				break;
			case SETTING_TIME:
				Calendar calendar = Calendar.getInstance();
				mDefSTime = calendar.getTimeInMillis();
				mStartTime = mDefSTime;
				// The default range starts now and ends exactly three days later, for example
				// today 10:00 to 10:00 three days from now.
				mDefETime = calendar.getTimeInMillis() + 3 * DateUtils.DAY_IN_MILLIS;
				mEndTime = mDefETime;

				mTimeLayout.setVisibility(View.VISIBLE);

				break;
		}
	}

	@Override
	protected void initEvents() {

	}

	// check end time length
	private String checkedEndTime(long endTime) {
		// Stays null when the date setup fails or when the end is more than 31 days ahead, and
		// timeClick treats that as a reason to disable Done.
		String desc = null;
		Calendar sc = Calendar.getInstance();
		Calendar ec = Calendar.getInstance();
		try {
			sc.setTime(new Date());
			// Both calendars are moved to the start of their day so that only whole calendar days
			// are counted. Milliseconds are cleared as well.
			sc.set(Calendar.HOUR_OF_DAY, 0);
			sc.set(Calendar.MINUTE, 0);
			sc.set(Calendar.SECOND, 0);
			sc.set(Calendar.MILLISECOND, 0);
			ec.setTime(new Date(endTime));
			ec.set(Calendar.HOUR_OF_DAY, 0);
			ec.set(Calendar.MINUTE, 0);
			ec.set(Calendar.SECOND, 0);
			ec.set(Calendar.MILLISECOND, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return desc;
		}

		// Integer division rounds down. Today at 00:00 and an end three days later at 00:00 give
		// 3, which becomes "3天后". Tomorrow gives 1, which becomes "明天".
		int length = (int) ((ec.getTimeInMillis() - sc.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS);

		if (length > 31) {
			ToastUtils.showToast(mContext, "结束时间不能超过31天");
		} else {
			switch (length) {
				case 0:
					desc = "今天";
					break;
				case 1:
					desc = "明天";
					break;
				case 2:
					desc = "后天";
					break;
				default:
					desc = String.format("%d天后", length);
					break;
			}
		}

		return desc;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The item id 1 given here is the id that onOptionsItemSelected checks for the Done
		// action.
		new ActionItemBadge.Add().act(this).menu(menu).title("")
				.itemDetails(0, 1, 1)
				.showAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
				.build(ActionItemBadge.BadgeStyle.TEXT, "完成");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			// In the rankings or push mode with a switch on, the result carries only "checked".
			// Otherwise the time range is returned.
			if (mPushSwitch.isChecked() || mRankingsSwitch.isChecked()) {
				Intent intent = new Intent();
				intent.putExtra("checked", mPushSwitch.isChecked() || mRankingsSwitch.isChecked());

				setResult(Activity.RESULT_OK, intent);
				onBackPressed();
			} else {
				//TimeLength
				Intent intent = new Intent();
				// Times are sent in seconds. A value of zero is left out of the result.
				if (mStartTime != 0)
					intent.putExtra("stime", mStartTime / 1000);
				if (mEndTime != 0)
					intent.putExtra("etime", mEndTime / 1000);
				// The "持续三天(默认)" label is added only when neither time differs from the defaults
				// set in initViews.
				if (mStartTime == mDefSTime && mEndTime == mDefETime) {
					intent.putExtra("text", "持续三天(默认)");
				}
				setResult(Activity.RESULT_OK, intent);
				onBackPressed();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The Done item is taken here, so setMenuEnabled can only be used after the menu has been
		// prepared, or mDoneMenuItem is still null.
		mDoneMenuItem = menu.getItem(0);
		setMenuEnabled(true);
		return super.onPrepareOptionsMenu(menu);
	}

	private void setMenuEnabled(boolean enable) {
		mDoneMenuItem.getActionView().setSelected(enable);
		mDoneMenuItem.getActionView().setEnabled(enable);
	}

	@OnClick({R.id.start_time_layout, R.id.end_time_layout})
	public void timeClick(final View view) {
		final Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		HourPickerDialogPro.OnDateSetListener onDateSetListener = new HourPickerDialogPro.OnDateSetListener() {
			@Override
			public void onDateSet(HourPicker picker, int year, int monthOfYear, int dayOfMonth, int hourOfDay) {
				Calendar selected = Calendar.getInstance();
				// Minutes are forced to 0, so every choice falls on a whole hour. The label is
				// built from the value in seconds.
				selected.set(year, monthOfYear, dayOfMonth, hourOfDay, 0);
				selected.set(Calendar.SECOND, 0);
				selected.set(Calendar.MILLISECOND, 0);
				String timeText = DateUtils2.formatTime(selected.getTimeInMillis() / 1000, "MM-dd HH点");
				if (view.getId() == R.id.start_time_layout) {
					mStartTime = selected.getTimeInMillis();
					mStartTimeView.setText(timeText);
					//确保开始时间必须小于结束时间
					if (mStartTime >= mEndTime) {
						ToastUtils.showToast(mContext, "请修改结束时间");
						setMenuEnabled(false);
					} else {
						setMenuEnabled((mEndTime - mStartTime) >= DateUtils.HOUR_IN_MILLIS
								&& !ToolUtils.isEmpty(checkedEndTime(mEndTime)));
					}
				} else {
					mEndTime = selected.getTimeInMillis();
					mEndTimeView.setText(timeText);

					// The end must be at least one hour after the start. For example, a start of
					// 10:00 with an end of 10:00 fails, while 11:00 passes and then still has to
					// fall within 31 days.
					if (mStartTime < mEndTime && (mEndTime - mStartTime) >= DateUtils.HOUR_IN_MILLIS) {//结束时间比开始时间至少要大一个小时

						String desc = checkedEndTime(mEndTime);
						Logger.logError(desc);
						if (ToolUtils.isEmpty(desc)) {
							setMenuEnabled(false);
						} else {
							setMenuEnabled(true);
						}
					} else {
						//确保结束时间比开始时间大
						ToastUtils.showToast(mContext, "结束时间必须大于开始时间");
						setMenuEnabled(false);
					}
				}
			}
		};

		HourPickerDialogPro newFragment = new HourPickerDialogPro(this,
				onDateSetListener, mYear, mMonth, mDay, mHour);

		newFragment.show();
	}
}
