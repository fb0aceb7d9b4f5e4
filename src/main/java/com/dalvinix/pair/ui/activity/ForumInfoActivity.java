/*
 * Shows one forum's details: its owner's avatar or title, its member grid, and, for the owner, the
 * apply and push-range rows. It lets the owner disband the forum or remove members, and lets a
 * member quit. onCreate loads the forum from ForumDao, then runs initViews, initActionBar and
 * initData in that order, because initData reads both the forum and the views. The forum and
 * memberItems are shared by every callback. Each server reply that succeeds is written back
 * through ForumDao.save, so other screens read the new state.
 */
package com.dalvinix.pair.ui.activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.RequestManager.RequestListener;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.Forum;
import com.dalvinix.core.model.common.ForumSetting;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.db.ForumDao;
import com.dalvinix.pair.net.api.ForumApi;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.util.NetworkUtil;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.im.core.ServerClock;
import com.dalvinix.pair.model.MemberItem;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.event.ActionEvent;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.adapter.MemberAdapter;
import com.dalvinix.pair.ui.dialog.InviteDialog;
import com.dalvinix.pair.ui.views.BadgeColor;
import com.dalvinix.pair.ui.views.CustomGridView;
import com.dalvinix.pair.ui.views.MenuBadges;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.soundview.RoundProgressLayout;
import com.dalvinix.pair.ui.views.widget.Switch;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The forum, the owner flag and memberItems are fields because the grid, the switches and the
 * network callbacks all read and change them after onCreate.
 */
public class ForumInfoActivity extends BaseActivity implements OnClickListener {

	MemberAdapter					memberAdapter;
	boolean							isOwner;
	Forum							forum;
	/**
	 * This holds what the grid shows: one type 0 item per forum member, and for the owner two
	 * placeholder items after them. It is rebuilt by reloadMembers and shrunk by removeMember.
	 */
	ArrayList<MemberItem>			memberItems	= new ArrayList<MemberItem>();
	private CustomGridView			memberGrid;
	private TextView				applyCountText;
	private TextView				pushRangeText;
	private Button					actionButton;
	private TextView				manageText;
	private RoundProgressLayout		roundProgress;
	private RelativeLayout			applyRow;
	private RelativeLayout			pushRangeRow;
	private Switch					applySwitch;
	private Switch					messageSwitch;
	private View					relatedBanner;
	private View					relatedTitleView;
	private View					userHeadContainer;
	private View					roundProgressContainer;
	private UserHeadView			ownerHead;
	private TextView				titleText;
	private boolean					hasTitle;

	/**
	 * pos is the grid position, which equals the index in memberItems because the adapter is given
	 * this same list.
	 */
	private void handleMemberClick(int pos) {
		// Outside edit mode, only the type 1 placeholder does anything. It rebuilds the list and
		// passes true to the adapter. The type 2 branch is empty.
		if (!memberAdapter.isEditMode()) {
			if (memberItems.get(pos).getType() == 1) {
				refreshActionViews();
				memberAdapter.setData(memberItems, isOwner, true);
			} else if (memberItems.get(pos).getType() == 2) {

			}
		} else {
			// In edit mode, tapping any entry except the current user's own starts a remove
			// request for it.
			if (!memberItems.get(pos).getUser().getUid().equals(AppCache.instance().getCurUser().getUid())) {
				removeMember(pos);
			}
		}
	}

	/**
	 * Shared by the disband and quit replies. The progress dialog is dismissed first so it closes
	 * on both success and error codes.
	 */
	private void handleDisbandResult(JSONData jsonData) {
		DialogHelper.closeProgress();
		if (jsonData.getCode() == 0) {
			// The owner marks the forum deleted and clears its apply count. A member who quits
			// only gets join status 6.
			if (isOwner) {
				forum.setDel(true);
				forum.setApplyCount(0);// 清空申请个数
			} else
				forum.setJoinStatus(6);

			// The session's forum status and role are reset to "0" only when the session's current
			// forum is the one being left.
			if (AppCache.instance().getPublishForumId().equals(forum.getId())) {
				AppCache.instance().setForumStatus("0");
				AppCache.instance().setForumRole("0");
			}
			// The forum is saved before the group chat is closed and the list-update event is
			// posted, so anything reloading from the database sees the new state.
			ForumDao.getInstance().save(forum);

			SysApplication.getInstance().exit(GroupChatActivity.class.getName(), 0);
			EventBus.getDefault().post(new ActionEvent("android.intent.action.FORUM_LIST_DATA_UPDATE_ACTION"));
			ForumInfoActivity.this.finish();
		} else {
			ToastUtils.show(context, jsonData.getMessage());
		}
	}

	/**
	 * pos is captured for the callback, so the list must not change between the request and its
	 * reply, or a different item would be removed.
	 */
	private void removeMember(final int pos) {
		RequestMap params = new RequestMap();
		params.put("id", forum.getId());
		params.put("uids", memberItems.get(pos).getUser().getUid());
		ForumApi.getInstance().removeMember(params, new RequestListener() {
			@Override
			public void onSuccess(Object successObj, String tag, int catalog, Class clazz) {
				Logger.d("removeItem  " + memberItems.get(pos).getUser().getUid() + "  " + pos);
				DialogHelper.closeProgress();
				JSONData jsonData = (JSONData) successObj;
				if (jsonData.getCode() == 0) {
					// After the item is dropped, the member list stored on the forum is rebuilt
					// from the remaining items. Only items with a non-empty uid are kept, so
					// placeholder users whose uid is empty are left out.
					memberItems.remove(pos);
					List<User> removeMembers = new ArrayList<User>();
					for (int i = 0; i < memberItems.size(); i++) {
						if (!ToolUtils.isEmpty(memberItems.get(i).getUser().getUid()))
							removeMembers.add(memberItems.get(i).getUser());
					}
					forum.setMembers(removeMembers);
					ForumDao.getInstance().save(forum);

					forum.setMtime(String.valueOf(ServerClock.getInstance().getTime()));// 手动更新
					// The third adapter argument is false when the member count is at most 1 and
					// true otherwise. For example, an owner left alone with a count of 1 gets
					// false.
					if (forum.getMemberCount() <= 1)
						memberAdapter.setData(memberItems, isOwner, false);
					else
						memberAdapter.setData(memberItems, isOwner, true);
				} else {
					ToastUtils.show(context, jsonData.getMessage());
				}
			}

			@Override
			public void onRequest() {
				DialogHelper.showProgress(context, getString(R.string.progress_dialog_submit));
			}

			@Override
			public void onError(String message, String tag, int catalog) {
				ToastUtils.show(message);
				DialogHelper.closeProgress();
			}

		});
	}

	/**
	 * Sends 1 or 0 for the apply switch. Only when the server returns code 0 is the flag stored
	 * locally.
	 */
	final void requestApplyOn(final int applyOn) {
		RequestMap params = new RequestMap();
		params.put("applyOn", String.valueOf(applyOn));
		params.put("id", forum.getId());
		ForumApi.getInstance().updateSetting(params, new RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(Object successObj, String tag, int catalog, Class clazz) {
				JSONData jsonData = (JSONData) successObj;
				if (jsonData.getCode() == 0) {
					// A forum may have no setting object yet. One is created so the flag has
					// somewhere to live before saving.
					if (forum.getSetting() == null) {
						ForumSetting setting = new ForumSetting();
						setting.setApplyOn(applyOn == 0 ? false : true);
						forum.setSetting(setting);
					} else {
						forum.getSetting().setApplyOn(applyOn == 0 ? false : true);
					}
					ForumDao.getInstance().save(forum);
				} else {
					ToastUtils.show(context, jsonData.getMessage());
				}
			}

			@Override
			public void onError(String message, String tag, int catalog) {
				ToastUtils.show(message);
			}
		});
	}

	/**
	 * The member list is rebuilt first. Then the owner-only rows and the button text are set from
	 * isOwner.
	 */
	private void refreshActionViews() {
		reloadMembers();
		if (isOwner) {
			actionButton.setText(getString(R.string.string_disract));
			applyRow.setVisibility(View.VISIBLE);
			pushRangeRow.setVisibility(View.VISIBLE);
			manageText.setVisibility(View.VISIBLE);
			// Push range 4 selects the first label. Any other value selects the second.
			pushRangeText.setText(forum.getPushRange() == 4 ? "邀约对象" : "等待区");
			updateApplyCount();
		} else {
			applyRow.setVisibility(View.GONE);
			manageText.setVisibility(View.GONE);
			pushRangeRow.setVisibility(View.GONE);
			actionButton.setText(getString(R.string.string_disqz));
		}
	}

	/**
	 * Does the same as requestApplyOn, but for the message switch and the messageOn flag.
	 */
	final void requestMessageOn(final int messageOn) {
		RequestMap params = new RequestMap();
		params.put("messageOn", String.valueOf(messageOn));
		params.put("id", forum.getId());
		ForumApi.getInstance().updateSetting(params, new RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(Object successObj, String tag, int catalog, Class clazz) {
				JSONData jsonData = (JSONData) successObj;
				if (jsonData.getCode() == 0) {
					if (forum.getSetting() == null) {
						ForumSetting setting = new ForumSetting();
						setting.setMessageOn(messageOn == 0 ? false : true);
						forum.setSetting(setting);
					} else {
						forum.getSetting().setMessageOn(messageOn == 0 ? false : true);
					}
					ForumDao.getInstance().save(forum);
				} else {
					ToastUtils.show(context, jsonData.getMessage());
				}
			}

			@Override
			public void onError(String message, String tag, int catalog) {
				ToastUtils.show(message);
			}
		});
	}

	/**
	 * A count of 0 hides the badge. Any other count is shown as text; for example, 3 becomes "3".
	 */
	private void updateApplyCount() {

		if (forum.getApplyCount() == 0) {
			applyCountText.setVisibility(View.GONE);
		} else {
			applyCountText.setVisibility(View.VISIBLE);
			applyCountText.setText(forum.getApplyCount() + "");
		}
	}

	/**
	 * Clears the list and adds one type 0 item per forum member. For the owner it then appends a
	 * type 2 and a type 1 placeholder with empty users. For example, 3 members become 5 items,
	 * with the placeholders at positions 3 and 4.
	 */
	private void reloadMembers() {
		memberItems.clear();
		for (int i = 0; i < forum.getMembers().size(); i++) {
			MemberItem item = new MemberItem(0, forum.getMembers().get(i));
			memberItems.add(item);
		}
		if (isOwner) {
			memberItems.add(new MemberItem(2, new User()));
			memberItems.add(new MemberItem(1, new User()));
		}
		memberAdapter.setData(memberItems, isOwner, false);
	}

	/**
	 * isOwner picks the disband call or the quit call. Both send the reply to handleDisbandResult.
	 * On error they only toast and dismiss the progress dialog.
	 */
	final void disbandOrQuit() {
		if (isOwner) {
			// 解散
			ForumApi.getInstance().disbandForum(forum.getId(), new RequestListener() {
				@Override
				public void onRequest() {
					DialogHelper.showProgress(context, getString(R.string.progress_dialog_submit));
				}

				@Override
				public void onSuccess(Object successObj, String tag, int catalog, Class clazz) {
					handleDisbandResult((JSONData) successObj);
				}

				@Override
				public void onError(String message, String tag, int catalog) {
					ToastUtils.show(message);
					DialogHelper.closeProgress();
				}
			});
		} else {
			ForumApi.getInstance().quitForum(forum.getId(), new RequestListener() {
				@Override
				public void onRequest() {
					DialogHelper.showProgress(context, getString(R.string.progress_dialog_submit));
				}

				@Override
				public void onSuccess(Object successObj, String tag, int catalog, Class clazz) {
					handleDisbandResult((JSONData) successObj);
				}

				@Override
				public void onError(String message, String tag, int catalog) {
					DialogHelper.closeProgress();
					ToastUtils.show(message);
				}

			});
		}
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.forum_info_activity);
		memberGrid = (CustomGridView) findViewById(R.id.activity_grid);
		applyCountText = (TextView) findViewById(R.id.activity_apply_count);
		pushRangeText = (TextView) findViewById(R.id.push_range);
		actionButton = (Button) findViewById(R.id.dis_btn);
		manageText = (TextView) findViewById(R.id.manager_member_btn);
		roundProgress = (RoundProgressLayout) findViewById(R.id.audio_roundprogress);
		applyRow = (RelativeLayout) findViewById(R.id.activity_apply_row);
		pushRangeRow = (RelativeLayout) findViewById(R.id.push_range_row);
		applySwitch = (Switch) findViewById(R.id.apply_auto_pass);
		messageSwitch = (Switch) findViewById(R.id.message_on);
		relatedBanner = findViewById(R.id.frilates_board);
		relatedTitleView = findViewById(R.id.frilates_board1);
		relatedBanner.setOnClickListener(this);
		relatedTitleView.setOnClickListener(this);
		roundProgressContainer = findViewById(R.id.roundprogress_bg);
		userHeadContainer = findViewById(R.id.activity_item_b);
		ownerHead = (UserHeadView) findViewById(R.id.activity_audio_photo1);
		// Float.MAX_VALUE is passed as the first style argument of the owner avatar.
		ownerHead.setStyle(Float.MAX_VALUE, 0, Color.WHITE, false);
		titleText = (TextView) findViewById(R.id.activity_title);
	}

	@Override
	protected void initActionBar() {
		// The custom layout replaces the standard title and home views. Its own home view is wired
		// to onBackPressed.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		View inflate = LayoutInflater.from(context).inflate(R.layout.custom_action_bar_layout, null);
		actionBar.setCustomView(inflate);
		TextView titleText = (TextView) inflate.findViewById(android.R.id.title);
		titleText.setText("活动详情");
		View backBtn = inflate.findViewById(android.R.id.home);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initData() {
		// Registering here pairs with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		// hasTitle is true when the forum title is empty. In that case the round audio avatar and
		// the first related view are shown. Otherwise the plain avatar, the title text and the
		// second related view are shown.
		hasTitle = ToolUtils.isEmpty(forum.getTitle()) ? true : false;

		if (hasTitle) {
			roundProgressContainer.setVisibility(View.VISIBLE);
			userHeadContainer.setVisibility(View.GONE);
			String avatar = ToolUtils.getAvatarUrl(forum.getUser().getUid(), forum.getUser().getAvatar(), PhotoType.Type.MIDDLE);
			roundProgress.setAvatar(avatar, ToolUtils.isEmpty(forum.getSpeech()) ? false : true);
			roundProgress.setAudio(forum.getId(), forum.getSpeech(), false);
			relatedBanner.setVisibility(forum.getIsRelated() == 1 ? View.VISIBLE : View.GONE);
		} else {
			roundProgressContainer.setVisibility(View.GONE);
			userHeadContainer.setVisibility(View.VISIBLE);
			ownerHead.setUser(forum.getUser().getUid(), forum.getUser().getAvatar());
			titleText.setText(forum.getTitle());
			relatedTitleView.setVisibility(forum.getIsRelated() == 1 ? View.VISIBLE : View.GONE);
		}

		// The adapter must exist before refreshActionViews, because reloadMembers hands it the
		// list.
		memberAdapter = new MemberAdapter(context);
		refreshActionViews();

		actionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network, both actions stop at a toast before any confirm dialog appears.
				if (!NetworkUtil.isNetworkAvailable(context)) {
					ToastUtils.show(context, getString(R.string.network_not_connected));
					return;
				}

				if (isOwner) {
					new DialogWrapper(context).message("确认要解散活动?").positiveText(android.R.string.ok).negativeText(android.R.string.cancel).callback(new DialogWrapper.ButtonCallback() {
						@Override
						public void onPositive() {
							disbandOrQuit();
						}

						@Override
						public void onNegative() {

						}
					}).show();
				} else {
					new DialogWrapper(context).message("你确认要退出活动吗?").positiveText(android.R.string.ok).negativeText(android.R.string.cancel).callback(new DialogWrapper.ButtonCallback() {
						@Override
						public void onPositive() {
							disbandOrQuit();
						}

						@Override
						public void onNegative() {

						}
					}).show();
				}
			}
		});

		memberAdapter.setData(memberItems, isOwner, false);

		memberGrid.setAdapter(memberAdapter);
		memberGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if (!NetworkUtil.isNetworkAvailable(context)) {
					ToastUtils.show(context, getString(R.string.network_not_connected));
					return;
				}
				handleMemberClick(pos);
			}
		});

		applyRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The switches are set from the stored settings before their listeners are attached. This
		// way the initial state does not send update requests. A missing setting counts as off.
		messageSwitch.setChecked((forum.getSetting() == null || !forum.getSetting().isMessageOn()) ? false : true);
		applySwitch.setChecked((forum.getSetting() == null || !forum.getSetting().isApplyOn()) ? false : true);
		applySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean checked) {
				requestApplyOn(checked ? 1 : 0);
			}
		});
		messageSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean checked) {
				requestMessageOn(checked ? 1 : 0);
			}
		});

	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The forum is loaded only when the intent has extras. isOwner compares the forum owner's
		// uid with the session user's uid.
		if (getIntent() != null && getIntent().getExtras() != null) {
			String forumId = getIntent().getStringExtra("forumId");
			forum = ForumDao.getInstance().getForum(forumId);
			isOwner = forum.getUser().getUid().equals(AppCache.instance().getCurUser().getUid());
		}
		initViews();
		initActionBar();
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.forum_info_activity, menu);
		// Puts a red badge on the invite menu item.
		MenuBadges.setBadge(
				this,
				menu.findItem(R.id.menu_item_invite),
				getResources().getDrawable(R.drawable.ic_invitation),
				BadgeColor.RED,
				null);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Any audio still active in the round progress view is released, and the EventBus
		// registration from initData is removed.
		super.onDestroy();
		roundProgress.releaseIfActive();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread. For the apply-update action, the forum is read again
	 * from ForumDao because the stored copy has changed. Then the member list and the apply count
	 * are refreshed.
	 */
	public void onEventMainThread(ActionEvent messageEvent) {
		Logger.d("ForumInfoActivity messageEvent  " + messageEvent.getAction());
		if (messageEvent.getAction().equals("android.intent.action.APPLY_MESSAGE_UPDATE_ACTION")) {
			forum = ForumDao.getInstance().getForum(forum.getId());// 需要重新获取
			reloadMembers();
			updateApplyCount();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode, back rebuilds the member list instead of leaving. The method always
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (memberAdapter.isEditMode()) {
				reloadMembers();
			} else {
				onBackPressed();
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_invite) {
			// Share type 1 is set on the invite dialog before it is shown.
			new InviteDialog(context, forum, "邀请好友加入，扩大召集令的影响力").setShareType(1).show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Active audio is paused whenever the screen leaves the foreground.
		roundProgress.pauseIfActive();
	}

}
