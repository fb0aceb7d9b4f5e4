/*
 * Lets the user write a short activity post, with a 48-character counter and buttons that fill in
 * a "time + 有谁陪我 + wish?" sentence, and publishes it from the action bar. onCreate reads the
 * publish property from the intent, then builds the views, title bar and listeners, in that order,
 * because initEvents reads fields set by the earlier steps. The time and wish buttons overwrite
 * the text through shared time and wish fields. Each text change updates the counter and locks or
 * frees those buttons. A successful publish stores the new forum and a prompt message locally,
 * then closes the screen.
 */
package com.dalvinix.pair.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.ForumList;
import com.dalvinix.core.model.im.ChatGroup;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageSendStatus;
import com.dalvinix.core.model.im.MessageStatus;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.db.ForumDBOperator;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.model.PublishProperty;
import com.dalvinix.pair.model.UserSettings;
import com.dalvinix.pair.request.manager.ForumRequestManager;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.ActionItemBadge;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.util.ToastUtils;

import java.util.Calendar;

public class ForumTextInputActivity extends BaseActivity
		implements TextWatcher {

	/**
	 * Six consecutive periods, from this morning to tomorrow evening; the three time buttons show
	 * a window of three starting at timeSlot.
	 */
	private static final String[] dayPeriods = { "今天上午", "今天下午", "今天晚上",
			"明天上午", "明天下午", "明天晚上" };
	private static final String[] wishes = { "去K歌", "看电影", "一起吃饭" };
	private EditText inputField;
	private TextView countHint;
	private ViewGroup timeButtons;
	private ViewGroup wishButtons;
	private TextView userTag;
	private PublishProperty publishProperty;
	private TableLayout timeTable;

	/**
	 * Index into dayPeriods of the first period shown, from 0 to 3, so timeSlot + 2 never passes
	 * the last index, 5.
	 */
	private int timeSlot;
	/**
	 * The period and wish chosen last; each button rebuilds the sentence from both, so picking a
	 * time keeps the earlier wish.
	 */
	private String time;
	private String wish;

	/**
	 * Builds the remaining-count HTML against a limit of 48, for example 10 characters gives a
	 * blue 38, 0 gives a grey 48, and 48 or more gives a red 0.
	 */
	private String countText(int countNow) {
		return countNow >= 48 ? "<font color=red> 0</font>" : countNow == 0 ?
				"<font color=#acacac> 48</font>"
				: "<font color=#3499DA> " + (48 - countNow) + "</font>";
	}

	/**
	 * Passing true shows the buttons pressed and makes them unclickable, and false frees them; it
	 * walks the time layout's children and uses the same index in the wish layout, so both layouts
	 * are expected to line up.
	 */
	private void setButtonsEnabled(boolean b) {
		for (int i = 0; i < timeButtons.getChildCount(); i++) {
			if (timeButtons.getChildAt(i) instanceof Button) {
				timeButtons.getChildAt(i).setPressed(b);
				timeButtons.getChildAt(i).setClickable(!b);
				wishButtons.getChildAt(i).setPressed(b);
				wishButtons.getChildAt(i).setClickable(!b);
			}
		}
	}

	// True when the text is one of the generated time/wish suggestions
	private boolean hasPresetText(String inputText) {
		// Tests all 18 period and wish combinations, including periods not on the buttons, so an
		// earlier suggestion still counts as preset; any exception, such as a null input, gives
		// false.
		try {
			for (int timeIndex = 0; timeIndex < dayPeriods.length; timeIndex++) {
				for (int wishIndex = 0; wishIndex < wishes.length; wishIndex++) {
					if (inputText.equals(dayPeriods[timeIndex] + "有谁陪我" + wishes[wishIndex] + "?")) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private void publishForum() {
		// The source and id come from the intent's publish property, and the push target and range
		// come from the session's push settings.
		RequestMap params = new RequestMap();
		if (publishProperty != null) {
			params.put("source", publishProperty.getSource());
			params.put("sourceId", publishProperty.getSourceId());
		}
		params.put("title", inputField.getText().toString());
		UserSettings settings = AppCache.instance().getPushSettings();
		params.put("pushTo", settings.getPushTo());
		params.put("pushRange", settings.getPushRange());
		ForumRequestManager.getInstance().createForum(params, new RequestListener() {

			@Override
			public void onSuccess(Object data, String msg, int code,
									  Class responseClass) {
				DialogHelper.closeProgress();
				ForumList forumList = (ForumList) data;
				// Non-zero codes and empty results show the server message and close the screen
				// without saving anything.
				if (forumList.getCode() == 0
						&& forumList != null && forumList.first() != null) {
					Forum innerItem = forumList.first();
					// The publish time is recorded as server time in milliseconds, with this forum
					// as the last one created.
					AppCache.instance().putPulbishForumTime(String.valueOf(ServerTimeManager.getInstance().getServerTimeMillis()));
					AppCache.instance().putPublishForumId(innerItem.getId());
					innerItem.setUser(AppCache.instance().getCurUser());
					// The creator is stored as joined, because the forum is saved with the current
					// user attached.
					innerItem.setJoinStatus(1);
					ForumDBOperator.getInstance().insertOrReplaceForumToDB(innerItem, true);
					// Adds a local "活动创建" prompt to the forum's group chat, already read and
					// marked as sent, so it appears without a server round trip.
					ChatMessage chatMessage = ChatMessage.instance(
							MessageType.GROUP_CHAT,
							MessageContentType.PROMPT);
					chatMessage.setContent("活动创建");
					chatMessage.setToUser(new ChatUser());
					chatMessage.setFromUser(new ChatUser(AppCache.instance().getCurUser()));
					chatMessage.setGroup(new ChatGroup(innerItem));
					chatMessage.setMessageStatus(MessageStatus.READ);
					chatMessage.setSendTime(ServerTimeManager.getInstance().getServerTime());
					chatMessage.setSendStatus(MessageSendStatus.SEND_SUCCESSFUL);
					MessageDBOperator.getInstance().saveMessage(chatMessage);
					ForumDBOperator.getInstance().updateForumToDB(innerItem);
					Bundle extra = new Bundle();
					extra.putString("forumId", innerItem.getId());
					finish();
				} else {
					ToastUtils.show(context, forumList.getMessage());
					finish();
				}
			}

			@Override
			public void onRequest() {
				// Shown before the request goes out; the success path dismisses it before reading
				// the result, and the error path before finishing.
				DialogHelper.showProgress(context, "活动发布中...");
			}

			@Override
			public void onError(String msg, String errorCode, int responseCode) {
				DialogHelper.closeProgress();
				ToastUtils.show(msg);
				finish();
			}
		});
	}

	private void readPublishProperty() {
		Intent intent = getIntent();
		String property = intent.getStringExtra("publishProperty");
		// initEvents allows for a null result here and then shows the normal editor.
		publishProperty = Utils.parse(property, PublishProperty.class);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_input_forum);
		inputField = (EditText) findViewById(R.id.et_input);
		countHint = (TextView) findViewById(R.id.tv_hint_count);
		timeButtons = (ViewGroup) findViewById(R.id.layout_chooseTime);
		wishButtons = (ViewGroup) findViewById(R.id.layout_chooseWishs);
		timeTable = (TableLayout) findViewById(R.id.tbl_time) ;
		userTag = (TextView) findViewById(R.id.tv_user_tag);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ServerTimeManager.getInstance().getServerTimeMillis());

		// Maps the server-clock hour to the first period offered, for example 14:00 gives slot 2,
		// so the buttons read 今天晚上, 明天上午, 明天下午.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour < 8) {
			timeSlot = 0;
		} else if (hour < 12) {
			timeSlot = 1;
		} else if (hour < 18) {
			timeSlot = 2;
		} else {
			timeSlot = 3;
		}
		// Labels time buttons in child order with dayPeriods[timeSlot + index]; the onClick
		// handlers use the same offsets 0, 1 and 2.
		for (int timeIndex = 0; timeIndex < timeButtons.getChildCount(); timeIndex++) {
			if (timeButtons.getChildAt(timeIndex) instanceof Button) {
				((Button) timeButtons.getChildAt(timeIndex)).setText(dayPeriods[timeSlot
						+ timeIndex]);
			}
		}

		// Defaults so a wish button works before any time button has been pressed, and the other
		// way round.
		time = dayPeriods[timeSlot];
		wish = wishes[0];
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		// Only the flags in the mask change, turning on the custom view and turning off the
		// standard home and title.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, 0X1A);
		View view = LayoutInflater.from(context).inflate(
				R.layout.action_bar_only_title, null);
		actionBar.setCustomView(view);
		((TextView) view.findViewById(android.R.id.title)).setText("发布活动");
		view.findViewById(android.R.id.home).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	protected void initEvents() {
		inputField.addTextChangedListener(this);
		// With a mention name, the time table is hidden and an @name tag is shown in its place.
		if (publishProperty != null && !ToolUtils.isEmpty((CharSequence) publishProperty.getMentionName())) {
			timeTable.setVisibility(View.GONE);
			userTag.setVisibility(View.VISIBLE);
			userTag.setText("@"+publishProperty.getMentionName());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	public void onClickFirstTime(View v) {
		// Clicking a time or wish button replaces the whole text and triggers onTextChanged, which
		// keeps the buttons free because the result is preset text.
		time = dayPeriods[timeSlot + 0];
		inputField.setText(time + "有谁陪我" + wish + "?");
	}

	public void onClickFirstWish(View v) {
		wish = wishes[0];
		inputField.setText(time + "有谁陪我" + wish + "?");
	}

	public void onClickSecondTime(View v) {
		time = dayPeriods[timeSlot + 1];
		inputField.setText(time + "有谁陪我" + wish + "?");
	}

	public void onClickSecondWish(View v) {
		wish = wishes[1];
		inputField.setText(time + "有谁陪我" + wish + "?");
	}

	public void onClickThirdTime(View v) {
		time = dayPeriods[timeSlot + 2];
		inputField.setText(time + "有谁陪我" + wish + "?");
	}

	public void onClickThreeWish(View v) {
		wish = wishes[2];
		inputField.setText(time + "有谁陪我" + wish + "?");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readPublishProperty();
		initViews();
		initActionBar();
		initEvents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new ActionItemBadge.Add().act(this).menu(menu).title("发布")
				.itemDetails(0, 1, 1).showAsAction(2)
				.build(ActionItemBadge.BadgeStyle.LARGE, "发布");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item id 1 publishes, but only when the field has text; otherwise a toast asks for
		// content.
		switch (item.getItemId()) {
		case 1:
			if (!TextUtils.isEmpty(inputField.getText())) {
				publishForum();
			} else {
				ToastUtils.show("请填写活动内容!");
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		countHint.setText(Html.fromHtml("还可以输入"
				+ countText(s.length()) + " 个字"));
		// Empty or generated text keeps the suggestion buttons usable; any custom text locks them
		// so a click cannot overwrite it.
		if (s.length() == 0) {
			setButtonsEnabled(false);
		} else {
			setButtonsEnabled(!hasPresetText(s.toString()));
		}
	}
}
