/*
 * Shows one potluck party's details and lets the viewer sign up, withdraw, leave, chat, edit or
 * share, according to the role string the server returns for them. onCreate takes the potluck as
 * JSON or as an id. initViews draws whatever is already known and starts PotluckUpdateTask, and
 * mUpdateHandler stores each fresh copy in mPotluck. The first successful fetch also builds a
 * pager holding two UserFragment lists: applicants at index 0 and members at index 1. Request
 * callbacks change the role, redraw the buttons through updateOperate and move users between the
 * two lists, while EventBus messages about the matching group trigger a refetch or close the
 * screen.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserList;
import com.dalvinix.core.model.im.ChatGroup;
import com.dalvinix.core.model.im.ChatLaunchMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.model.pair.Image;
import com.dalvinix.core.model.pair.Potluck;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.im.manager.MessageManager;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.PotluckRequest;
import com.dalvinix.pair.request.async.PotluckUpdateTask;
import com.dalvinix.pair.request.async.TaskHandler;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.dialog.WaitingDialog;
import com.dalvinix.pair.ui.fragment.BaseFragment;
import com.dalvinix.pair.ui.views.GridView;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;
import com.dalvinix.pair.ui.views.tab.TabLayout;
import com.dalvinix.pair.ui.views.tab.TabViewPager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PotluckInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Pattern for the start time: month, day and 24-hour time followed by the word for "starts".
	 * Used by mFormat in update.
	 */
	private static final String TIME_FORMAT = "M月d日HH:mm开始";

	private Toolbar mToolbar;
	private MenuItem mEditItem, mShareItem;

	private View mOperateLayout;
	private TextView mOperateView, mChatView;
	private View mDividerView;

	private UserHeadView mHeadView;
	private TextView mNameView;
	private TextView mTitleView, mContentView;
	private ImageView mImageView;
	private GridView mImageGridView;
	private TextView mTimeView;
	private TextView mLocationView;
	private TextView mPriceView;
	private TextView mMemberView;

	private TabLayout mTabLayout;
	private TabViewPager mViewPager;

	/**
	 * Index 0 lists applicants and index 1 lists members. Both are added only by the PagerAdapter
	 * constructor, so an empty list means the pager has not been built yet.
	 */
	private List<UserFragment> mFragments = new ArrayList<UserFragment>();

	private ImageAdapter mImageAdapter;
	/**
	 * May still be null after onCreate when only an id was passed and AppCache has no entry for
	 * it. update and onCreateOptionsMenu check for null, and each fresh copy is pushed to the
	 * fragments with setPosition.
	 */
	private Potluck mPotluck;
	private String mPotluckId;

	/**
	 * Reused for every render. update multiplies getStime by 1000 before formatting, so the stored
	 * start time is treated as seconds.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat(TIME_FORMAT);

	/**
	 * Receives the result of PotluckUpdateTask. A live potluck replaces mPotluck and triggers the
	 * full first render (update(true)) once, and a plain redraw after that. A null or deleted
	 * potluck closes the screen.
	 */
	private TaskHandler<Potluck> mUpdateHandler = new TaskHandler<Potluck>() {
		// A failed fetch only shows a toast; the screen keeps whatever it has already drawn.
		@Override
		public void handFail(String msg) {
			ToastUtils.showToast(mContext, "获取聚会信息失败:" + msg);
		}

		@Override
		public void handResult(int from, Potluck value) {
			// A deleted potluck is handled the same way as a null result, and the activity closes.
			if (value != null && !value.isDel()) {
				mPotluck = value;
				// On the first success the pager and its fragments do not exist yet, so
				// update(true) creates them and draws the buttons and menu. Later successes
				// re-point the existing fragments at the new Potluck object, because each fragment
				// keeps its own reference from setPosition.
				if (mFragments.isEmpty()) {
					update(true);
				} else {
					for (int i = 0; i < mFragments.size(); i++) {
						mFragments.get(i).setPosition(i, mPotluck, mTabLayout);
					}
					update(false);
					updateOperate();
				}
			} else {
				// The from value only picks the toast text; both branches finish the activity.
				if (from == 0) {
					ToastUtils.showToast(mContext, "聚会已取消");
				} else {
					ToastUtils.showToast(mContext, "获取聚会信息失败");
				}
				finish();
			}
		}
	};

	@Override
	protected void initActionBar() {
		mToolbar = (Toolbar) findViewById(R.id.actionBar);
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		mToolbar.setTitle("Potluck信息");
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initEvents() {
		// Tapping the tab that is already selected reloads that list from page one. The bounds
		// check covers taps that arrive before the pager has created the fragments.
		mTabLayout.setOnSelectedTabClickListener(new com.dalvinix.pair.ui.views.tab.TabLayout.OnSelectedTabClickListener() {
			@Override
			public void onSelectedTabClick(com.dalvinix.pair.ui.views.tab.TabLayout tabLayout, View view, int position) {
				if (position < mFragments.size()) {
					mFragments.get(position).refresh();
				}
			}
		});

		mImageGridView
				.setOnItemClickListener(new com.dalvinix.pair.ui.views.GridView.OnItemClickListener() {
					@Override
					public void onItemClick(GridView gridView, View view,
											int position) {
						showImage(position);
					}
				});

		mImageView.setOnClickListener(this);

		mHeadView.setOnClickListener(this);
		mNameView.setOnClickListener(this);
		mOperateView.setOnClickListener(this);
		mChatView.setOnClickListener(this);
		mLocationView.setOnClickListener(this);

		// Enables onEventMainThread; balanced by the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initViews() {
		mOperateLayout = findViewById(R.id.operateLayout);
		mOperateView = (TextView) findViewById(R.id.operateView);
		mChatView = (TextView) findViewById(R.id.chatView);
		mDividerView = findViewById(R.id.dividerView);

		mHeadView = (UserHeadView) findViewById(R.id.headView);
		mNameView = (TextView) findViewById(R.id.nameView);
		mTitleView = (TextView) findViewById(R.id.titleView);
		mContentView = (TextView) findViewById(R.id.contentView);
		mTimeView = (TextView) findViewById(R.id.timeView);

		mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
		mViewPager = (TabViewPager) findViewById(R.id.viewPager);
		mLocationView = (TextView) findViewById(R.id.locationView);
		mMemberView = (TextView) findViewById(R.id.memberView);
		mPriceView = (TextView) findViewById(R.id.priceView);

		mImageView = (ImageView) findViewById(R.id.imageView);
		mImageGridView = (GridView) findViewById(R.id.imageGridView);

		// UserFragment.updateTab later supplies counted labels for these two tabs.
		mTabLayout.addTab(0, "报名");
		mTabLayout.addTab(0, "已加入");

		// Fetches the latest potluck asynchronously, with the result landing in mUpdateHandler.
		// The update(false) that follows draws the intent or cached data in the meantime without
		// creating the pager, so the pager appears only after a fetch succeeds.
		PotluckUpdateTask.newInstance(mUpdateHandler).update(mPotluckId);
		update(false);
	}

	@Override
	protected void onActivityResult(int callbackId, int resultCode, Intent data) {
		super.onActivityResult(callbackId, resultCode, data);
		// Request code 100 is the one used when the edit menu item opens PotluckSettingActivity.
		if (callbackId == 100 && resultCode == RESULT_OK) {
			// A successful result with no data is treated as the editor having cancelled the
			// potluck, so the screen closes.
			if (data == null) {
				ToastUtils.showToast(mContext, "聚会已取消");
				finish();
			} else {
				// Only keys present in the returned RequestMap are copied onto mPotluck; fee,
				// stime and limit arrive as decimal text and are parsed. update(false) then
				// redraws without touching the pager or the user lists.
				RequestMap map = data.getParcelableExtra("map");
				if (map.get("gps") != null) {
					mPotluck.setGps(map.get("gps"));
				}
				if (map.get("location") != null) {
					mPotluck.setLocation(map.get("location"));
				}
				if (map.get("fee") != null) {
					mPotluck.setFee(Integer.valueOf(map.get("fee")));
				}
				if (map.get("stime") != null) {
					mPotluck.setStime(Long.valueOf(map.get("stime")));
				}
				if (map.get("limit") != null) {
					mPotluck.setLimit(Integer.valueOf(map.get("limit")));
				}
				update(false);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// A single image always opens the browser at index 0.
		if (view == mImageView) {
			showImage(0);
		} else if (view == mHeadView || view == mNameView) {
			if (mPotluck != null && mPotluck.getOwner() != null) {
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtra("user", Utils.json(mPotluck.getOwner()));
				SysApplication.startActivity(mContext, intent);
			}
		} else if (view == mOperateView) {
			// Admins get no action here, and updateOperate hides their button anyway. Applicants
			// are asked to confirm withdrawing and members to confirm leaving. Anyone else gets
			// the profile card in sign-up mode (operate -1) to write a note.
			if (!"admin".equals(mPotluck.getRole())) {
				if ("apply".equals(mPotluck.getRole())) {
					new DialogWrapper(mContext).title(getString(R.string.prompt))
							.message("您确定要取消报名吗？")
							.positiveText(getString(R.string.ok))
							.negativeText(getString(R.string.cancel))
							.callback(new DialogWrapper.ButtonCallback() {
								@Override
								public void onPositive() {
									cancelApply();
								}
							}).show();
				} else if ("member".equals(mPotluck.getRole())) {
					new DialogWrapper(mContext).title(getString(R.string.prompt))
							.message("您确定要退出聚会吗？")
							.positiveText(getString(R.string.ok))
							.negativeText(getString(R.string.cancel))
							.callback(new DialogWrapper.ButtonCallback() {
								@Override
								public void onPositive() {
									quitJoin();
								}
							}).show();
				} else {
					showDialog(AppCache.instance().getCurUser(), "申请加入",
							true, -1);
				}
			}
		} else if (view == mChatView) {
			// Opens the group chat for this potluck: a ChatGroup built from the current mPotluck
			// is passed as JSON under "from".
			ChatGroup group = new ChatGroup(mPotluck);

			Bundle bundle = new Bundle();
			bundle.putString("from", Utils.json(group));
			SysApplication.startActivity(mContext, GroupChatActivity.class,
					bundle);
		} else if(view == mLocationView){
			// Opens the map only when the potluck has GPS text. The label appends the word for
			// "nearby" to the location name, as update does.
			if(mPotluck != null && !ToolUtils.isEmpty(mPotluck.getGps())){
				Intent intent = new Intent(mContext, LocationDisplayActivity.class);
				intent.putExtra("gps", mPotluck.getGps());
				intent.putExtra("name", mPotluck.getLocation() + "附近");
				SysApplication.startActivity(mContext, intent);
			}
		}
	}

	/**
	 * Sends a sign-up request carrying the note des. WaitingDialog is shown in onRequest and
	 * dismissed on error and after every onSuccess outcome.
	 */
	private void apply(final String des) {
		PotluckRequest.getInstance().applyPotluck(mPotluck.getPotluckId(), des,
				new RequestManager.RequestListener<JSONData>() {

					@Override
					public void onError(String errorMsg, String responseString,
							int error) {
						WaitingDialog.dismissWaitingDialog();
						ToastUtils.showToast(mContext, errorMsg);
					}

					@Override
					public void onRequest() {
						WaitingDialog.showWaitingDialog(mContext);
					}

					@Override
					public void onSuccess(JSONData result, String responseString,
							int usetime, Class<JSONData> t) {
						// On success the current user, carrying the note, goes to the top of the
						// applicants list. The role becomes "apply" so the button switches to
						// withdrawing, and the user is then offered a chat with the organiser when
						// one is known.
						if (result.getCode() == 0) {
							User user = AppCache.instance().getCurUser();
							user.setPotluckDes(des);
							mFragments.get(0).addUser(user);
							mPotluck.setRole("apply");
							updateOperate();

							if (mPotluck.getOwner() != null) {
								new DialogWrapper(mContext)
										.title(R.string.prompt)
										.message("在potluck party举办之前，你可以与报名的活动举办者直接聊天。你要进入聊天吗？")
										.positiveText("确定")
										.negativeText("取消")
										.callback(new DialogWrapper.ButtonCallback() {
											@Override
											public void onPositive() {
												// Looks for a stored LAUNCH chat message to the
												// owner that refers to this potluck. The
												// introductory message is sent only when none is
												// found, and the chat screen opens either way.
												List<XMessage> messages = MessageDBOperator
														.getInstance()
														.getMsgByContentType(
																mPotluck
																		.getOwner()
																		.getUid(),
																MessageType.CHAT,
																MessageContentType.LAUNCH);
												boolean has = false;
												for (XMessage msg : messages) {
													ChatLaunchMessage msg2 = (ChatLaunchMessage) msg;
													if ("potluck".equals(msg2
															.getActivity())
															&& mPotluckId
																	.equals(msg2
																			.getActivityId())) {
														has = true;
														break;
													}
												}

												if (!has) {
													ChatLaunchMessage msg = new ChatLaunchMessage(
															MessageType.CHAT);
													msg.setToUser(new ChatUser(
															mPotluck.getOwner()));
													msg.setFromUser(new ChatUser(
															AppCache.instance().getCurUser()));
													msg.setActivity("potluck");
													msg.setActivityId(mPotluckId);
													msg.setContent("我报名了你组织的potluck party");
													MessageManager.getInstance().send(
															msg);
												}

												Bundle bundle = new Bundle();
												bundle.putString(
														"from",
														Utils.json(new ChatUser(
																mPotluck.getOwner())));
												SysApplication
														.startActivity(
																mContext,
																ChatActivity.class,
																bundle);
											}
										}).show();
							}
						} else if (result.getCode() == 70056) {
							// Code 70056 shows the server's message with an option to open
							// RegisterNumberActivity in BIND_PHONE mode, sliding it in from the
							// bottom.
							new DialogWrapper(mContext)
									.title(R.string.prompt)
									.message(result.getMessage())
									.positiveText("去绑定")
									.negativeText(R.string.cancel)
									.callback(new DialogWrapper.ButtonCallback() {
										@Override
										public void onPositive() {
											Intent intent = new Intent(
													mContext,
													RegisterNumberActivity.class);
											intent.putExtra(
													"intype",
													com.dalvinix.pair.ui.activity.RegisterNumberActivity.InType.BIND_PHONE
															.name());
											startActivity(intent);
											overridePendingTransition(
													R.anim.in_from_bottom,
													R.anim.in_to_bottom);
										}
									}).show();
						} else {
							ToastUtils.showToast(mContext, "报名失败");
						}
						WaitingDialog.dismissWaitingDialog();
					}
				});
	}

	/**
	 * Withdraws the current user's application. On success the user leaves the applicants list and
	 * the role is cleared to "", so updateOperate offers signing up again. Code 70050 shows the
	 * server's message in a dialog.
	 */
	private void cancelApply() {
		PotluckRequest.getInstance().cancelApplyPotluck(
				mPotluck.getPotluckId(), new RequestManager.RequestListener<JSONData>() {

					@Override
					public void onError(String errorMsg, String responseString,
							int error) {
						WaitingDialog.dismissWaitingDialog();
						ToastUtils.showToast(mContext, errorMsg);
					}

					@Override
					public void onRequest() {
						WaitingDialog.showWaitingDialog(mContext);
					}

					@Override
					public void onSuccess(JSONData result, String responseString,
							int usetime, Class<JSONData> t) {
						if (result.getCode() == 0) {
							mFragments.get(0).removeUser(
									AppCache.instance().getCurUser());
							mPotluck.setRole("");
							updateOperate();
						} else if (result.getCode() == 70050) {
							new DialogWrapper(mContext).title(R.string.prompt)
									.message(result.getMessage())
									.positiveText(android.R.string.ok).show();
						} else {
							ToastUtils.showToast(mContext, "取消报名失败");
						}
						WaitingDialog.dismissWaitingDialog();
					}
				});
	}

	/**
	 * Group chat ids are source and sourceId joined by an underscore; for example, source "g" and
	 * sourceId "42" match chatId "g_42". Returns false while no potluck is loaded.
	 */
	private boolean isGroup(String chatId){
		return mPotluck != null && (mPotluck.getSource() + "_" + mPotluck.getSourceId()).equals(chatId);
	}

	/**
	 * Leaves the potluck as a member. Mirrors cancelApply, but removes the user from the members
	 * list (index 1) and shows code 70054 in a dialog.
	 */
	private void quitJoin(){
		PotluckRequest.getInstance().quitJoinPotluck(
				mPotluck.getPotluckId(), new RequestManager.RequestListener<JSONData>() {

					@Override
					public void onError(String errorMsg, String responseString, int error) {
						WaitingDialog.dismissWaitingDialog();
						ToastUtils.showToast(mContext, errorMsg);
					}

					@Override
					public void onRequest() {
						WaitingDialog.showWaitingDialog(mContext);
					}

					@Override
					public void onSuccess(JSONData result, String responseString, int usetime, Class<JSONData> t) {
						if (result.getCode() == 0) {
							mFragments.get(1).removeUser(AppCache.instance().getCurUser());
							mPotluck.setRole("");
							updateOperate();
						} else if (result.getCode() == 70054) {
							new DialogWrapper(mContext).title(R.string.prompt)
									.message(result.getMessage())
									.positiveText(android.R.string.ok).show();
						} else {
							ToastUtils.showToast(mContext, "退出失败");
						}
						WaitingDialog.dismissWaitingDialog();
					}
				});
	}

	/**
	 * EventBus calls this on the main thread. Join and quit events for this potluck's group
	 * refetch it so role, counts and buttons stay current, and a delete event closes the screen.
	 * Events for other groups are ignored.
	 */
	public void onEventMainThread(MessageEvent event) {
		if (event.getEventType().equals(
				"android.intent.action.JOIN_GROUP_BY_MESSAGE_ACTION")) {
			if(isGroup(event.getInfo())){
				PotluckUpdateTask.newInstance(mUpdateHandler)
						.update(mPotluckId);
				ToastUtils.showToast(mContext, "您已加入当前聚会");
			}
		} else if (event.getEventType().equals(
				"android.intent.action.QUIT_GROUP_BY_MESSAGE_ACTION")) {
			if(isGroup(event.getInfo())){
				PotluckUpdateTask.newInstance(mUpdateHandler)
						.update(mPotluckId);
				ToastUtils.showToast(mContext, "您已退出当前聚会");
			}
		} else if (event.getEventType().equals(
				"android.intent.action.DELETE_GROUP_BY_MESSAGE_ACTION")) {
			if(isGroup(event.getInfo())){
				ToastUtils.showToast(mContext, "当前聚会已被解散");
				finish();
			}
		}
	}

	/**
	 * Opens the image browser at the given image. The whole potluck is sent as JSON so the browser
	 * can read its image list.
	 */
	private void showImage(int position) {
		Intent intent = new Intent(mContext, ImageBrowserActivity.class);
		intent.putExtra("path", new PhotoType(
				PhotoType.Type.POTLUCK_IMAGE));
		intent.putExtra("potluck", Utils.json(mPotluck));
		intent.putExtra("position", position);
		mContext.startActivity(intent);
		overridePendingTransition(R.anim.zoom_enter, 0);
	}

	/**
	 * Builds a profile card for user. Operate -1 is the sign-up form for the current user, with an
	 * editable note. Values 0 and 1 come from a list position: they show the stored note
	 * read-only, and doView accepts or kicks. For viewers who cannot act, doText may be null and
	 * enabled false, leaving a disabled action.
	 */
	private void showDialog(final User user, String doText, boolean enabled,
			final int operate) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_potluck_apply_layout, null);
		final DialogWrapper dialog = new DialogWrapper(mContext,
				R.style.PotluckDialogTheme).setView(view);

		UserHeadView headView = (UserHeadView) view.findViewById(R.id.headView);
		TextView nameAgeView = (TextView) view.findViewById(R.id.nameAgeView);
		View genderView = view.findViewById(R.id.genderView);
		TextView constellationView = (TextView) view
				.findViewById(R.id.constellationView);
		TextView occupationView = (TextView) view
				.findViewById(R.id.occupationView);
		TextView hometownView = (TextView) view
				.findViewById(R.id.hometownView);
		TextView phoneView = (TextView) view.findViewById(R.id.phoneView);
		View phoneLayout = view.findViewById(R.id.phoneLayout);
		phoneView.getPaint().setUnderlineText(true);
		final EditText applyDesView = (EditText) view
				.findViewById(R.id.applyDesView);
		TextView doView = (TextView) view.findViewById(R.id.doView);

		headView.show(user, PhotoType.Type.SMALL);
		nameAgeView.setText(user.getName() + "，"
				+ DateUtils2.getAge(user.getBirthday()));
		// Gender "1" gets the male icon; any other value gets the female one.
		genderView.setBackgroundResource(user.getGender().equals("1") ? R.drawable.ic_potluck_male
				: R.drawable.ic_potluck_female);
		constellationView.setText("星座："
				+ ToolUtils.getConstellation(user.getBirthday()));
		// An empty occupation, hometown or phone hides that row instead of showing a bare label.
		if (ToolUtils.isEmpty(user.getOccupation())) {
			occupationView.setVisibility(View.GONE);
		} else {
			occupationView.setText("职业：" + user.getOccupation());
		}
		if (ToolUtils.isEmpty(user.getHometown())) {
			hometownView.setVisibility(View.GONE);
		} else {
			hometownView.setText("来自：" + user.getHometown());
		}
		if (ToolUtils.isEmpty(user.getCellphone())) {
			phoneLayout.setVisibility(View.GONE);
		} else {
			phoneView.setText(user.getCellphone());
			phoneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly rather than opening the dialler.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + user.getCellphone()));
					startActivity(intent);
				}
			});
		}
		if (operate != -1) {
			applyDesView.setText(user.getPotluckDes());
		}
		// The note is editable only in sign-up mode, where it starts empty.
		applyDesView.setEnabled(operate == -1);

		// operate = -1：报名 = 0：接受加入 = 1：踢人
		doView.setText(doText);
		// Greys the action text when disabled. The same flag blocks clicks through setEnabled
		// further down.
		doView.setTextColor(getResources().getColor(
				enabled ? R.color.default_color : R.color.color_ac));
		doView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operate == -1) {
					// The note needs at least 6 characters: "" and "hello" (5) are rejected with a
					// toast, and the dialog stays open because return skips dismiss. "hello!" (6)
					// is sent.
					if (applyDesView.getText().toString().length() == 0) {
						ToastUtils.showToast(mContext,
								"为了表示诚意，还是说点什么吧……");
						return;
					} else if (applyDesView.getText().toString().length() < 6) {
						ToastUtils.showToast(mContext, "请输入最少6个字符");
						return;
					}

					apply(applyDesView.getText().toString());
				} else if (operate == 0) {
					// Each call marks the user in the acting list and adds them to the fragment
					// passed as the second argument: members when accepting, applicants when
					// kicking.
					mFragments.get(0).acceptJoin(user, mFragments.get(1));
				} else if (operate == 1) {
					mFragments.get(1).kickJoin(user, mFragments.get(0));
				}
				// Dismissed immediately; the request result arrives later through the fragment's
				// listener.
				dialog.dismiss();
			}
		});
		doView.setEnabled(enabled);

		dialog.show();
	}

	/**
	 * Redraws every detail view from mPotluck and does nothing while it is null. With init true it
	 * also draws the buttons, attaches the pager (creating both fragments) and sets menu
	 * visibility. That path must run only once, which mUpdateHandler ensures by checking
	 * mFragments.
	 */
	private void update(boolean init) {
		if (mPotluck != null) {
			List<Image> images = mPotluck.getImages();
			// Exactly one image uses the single ImageView, and two or more use the grid with a
			// fresh adapter. A null or empty list hides both.
			if (images != null && images.size() == 1) {
				ImageLoaderUtils.displayImage(mImageView, images.get(0)
						.getSmall());
				mImageGridView.setVisibility(View.GONE);
				mImageView.setVisibility(View.VISIBLE);
			} else if (images != null && images.size() > 1) {
				mImageAdapter = new ImageAdapter(images);
				mImageGridView.setAdapter(mImageAdapter);
				mImageView.setVisibility(View.GONE);
				mImageGridView.setVisibility(View.VISIBLE);
			} else {
				mImageView.setVisibility(View.GONE);
				mImageGridView.setVisibility(View.GONE);
			}

			mTitleView.setText(mPotluck.getTitle());
			mContentView.setText(mPotluck.getContent());
			mTimeView.setText(mFormat.format(new Date(mPotluck.getStime() * 1000L)));
			mLocationView.setText(mPotluck.getLocation() + "附近");
			// A fee of 0 or less shows the word for "free". Otherwise it reads per person in yuan;
			// for example, fee 30 gives "每人30元".
			mPriceView.setText(mPotluck.getFee() > 0 ? "每人" + mPotluck.getFee()
					+ "元" : "免费");
			mMemberView.setText("人数上限" + mPotluck.getLimit() + "人，已有"
					+ mPotluck.getMemberCount() + "人加入");

			if (mPotluck.getOwner() != null) {
				mHeadView.show(mPotluck.getOwner(),
						PhotoType.Type.SMALL);
				mNameView.setText(mPotluck.getOwner().getName());
			}

			if (init) {
				updateOperate();

				mViewPager.bindTabLayout(mTabLayout);
				mViewPager.setAdapter(new PagerAdapter(
						getSupportFragmentManager()));

				// The menu may have been created before the role was known, so visibility is
				// applied again here; edit is for admins only.
				if (mEditItem != null) {
					mEditItem.setVisible("admin".equals(mPotluck.getRole()));
				}

				if (mShareItem != null) {
					mShareItem.setVisible(true);
				}
			}

			// The members tab label includes the limit, which may have changed, so it is refreshed
			// whenever both fragments exist.
			if (mFragments.size() > 1) {
				mFragments.get(1).updateTab();
			}
		}
	}

	/**
	 * Maps the role to the bottom bar. "admin" shows only chat, and "apply" only the withdraw
	 * button. "member" shows leave and chat with the divider between them. Any other value,
	 * including "", shows only the sign-up button. Needs a non-null mPotluck.
	 */
	private void updateOperate() {
		if ("admin".equals(mPotluck.getRole())) {
			mOperateView.setVisibility(View.GONE);
			mDividerView.setVisibility(View.GONE);
			mChatView.setVisibility(View.VISIBLE);
		} else if ("apply".equals(mPotluck.getRole())) {
			mOperateView.setVisibility(View.VISIBLE);
			mDividerView.setVisibility(View.GONE);
			mChatView.setVisibility(View.GONE);
			mOperateView.setText("取消报名");
		} else if ("member".equals(mPotluck.getRole())) {
			mOperateView.setVisibility(View.VISIBLE);
			mDividerView.setVisibility(View.VISIBLE);
			mChatView.setVisibility(View.VISIBLE);
			mOperateView.setText("退出聚会");
		} else {
			mOperateView.setVisibility(View.VISIBLE);
			mDividerView.setVisibility(View.GONE);
			mChatView.setVisibility(View.GONE);
			mOperateView.setText("报名参加");
		}
	}

	/**
	 * Needs a "potluck" JSON extra or a "potluckId" extra; with neither, the activity closes
	 * before any view is set up. When a potluck is given its id is taken from it; otherwise the
	 * potluck is looked up in AppCache by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPotluckId = getIntent().getStringExtra("potluckId");
		mPotluck = Utils.parse(getIntent().getStringExtra("potluck"),
				Potluck.class);
		if (mPotluckId == null && mPotluck == null) {
			finish();
			return;
		}
		if (mPotluck == null) {
			mPotluck = AppCache.instance().getPotluckById(mPotluckId);
		} else {
			mPotluckId = mPotluck.getPotluckId();
		}

		setContentView(R.layout.activity_potluck_info_layout);

		// Order matters: initViews finds the views and starts the fetch, and initEvents then
		// attaches listeners to those views.
		initActionBar();
		initViews();
		initEvents();
	}

	/**
	 * Edit shows only for admins and share once a potluck exists; update(true) applies this again
	 * after the first fetch.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.potluck_menu, menu);

		mEditItem = menu.findItem(R.id.action_edit);
		mShareItem = menu.findItem(R.id.action_share);

		mEditItem.setVisible(mPotluck != null
				&& "admin".equals(mPotluck.getRole()));
		mShareItem.setVisible(mPotluck != null);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Edit opens the settings screen for a result with code 100, which onActivityResult handles.
	 * Share passes the potluck id with source "potluck". Every item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_edit) {
			Intent intent = new Intent(mContext, PotluckSettingActivity.class);
			intent.putExtra("editPotluck", Utils.json(mPotluck));
			SysApplication.startActivityForResult(mContext, intent, 100);
		} else if (item.getItemId() == R.id.action_share) {
			Bundle bundle = new Bundle();
			bundle.putString("sourceId", mPotluck.getPotluckId());
			bundle.putString("source", "potluck");
			SysApplication.startActivity(mContext,
					ChooseChannelActivity.class, bundle);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * One paged user list of the potluck: applicants when mPosition is 0, members when 1.
	 * setPosition must run before the view is created, because loading and tab labels read
	 * mPotluck and mTabLayout. Only the admin sees accept or kick buttons, and never on their own
	 * row.
	 */
	public static class UserFragment extends BaseFragment {
		private PullListView mListView;
		private VerticalSwipeRefreshLayout mRefreshView;
		private View mEmptyView;
		private UserAdapter mAdapter;

		private TabLayout mTabLayout;
		/**
		 * One-based page of the server list. Refresh sets it to 1, a footer click advances it, and
		 * a failed load steps it back.
		 */
		private int mPage = 1;
		private int mPosition;
		private List<User> mUsers = new ArrayList<User>();
		/**
		 * Uids the admin accepted or kicked in this list since the last load; those rows show a
		 * disabled, greyed label. Cleared after every load, and a user's entry is dropped when
		 * that user is re-added or removed.
		 */
		private List<String> mOperates = new ArrayList<String>();

		private Potluck mPotluck;

		/**
		 * Approves user's application. On success the row is marked accepted in place and the user
		 * is added to otherFragment. Codes 70051, 70052 and 70055 show the server's message in a
		 * dialog; other codes show a toast.
		 */
		private void acceptJoin(final User user, final UserFragment otherFragment) {
			PotluckRequest.getInstance().acceptJoinPotluck(
					mPotluck.getPotluckId(), user.getUid(),
					new RequestManager.RequestListener<JSONData>() {

						@Override
						public void onError(String errorMsg,
								String responseString, int error) {
							WaitingDialog.dismissWaitingDialog();
							ToastUtils.showToast(mContext, errorMsg);
						}

						@Override
						public void onRequest() {
							WaitingDialog.showWaitingDialog(mContext);
						}

						@Override
						public void onSuccess(JSONData result,
								String responseString, int usetime,
								Class<JSONData> t) {
							if (result.getCode() == 0) {
								mOperates.add(user.getUid());
								mAdapter.notifyDataSetChanged();

								otherFragment.addUser(user);
							} else if (result.getCode() == 70051
									|| result.getCode() == 70052
									|| result.getCode() == 70055) {
								new DialogWrapper(mContext)
										.title(R.string.prompt)
										.message(result.getMessage())
										.positiveText(android.R.string.ok)
										.show();
							} else {
								ToastUtils.showToast(mContext, "批准失败");
							}
							WaitingDialog.dismissWaitingDialog();
						}
					});
		}

		@Override
		protected void initEvents() {
			// Pull-to-refresh reloads from page one, replacing the rows.
			mRefreshView
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							mPage = 1;
							updateUsers();
						}
					});
			// A footer click requests the next page, which updateUsers appends.
			mListView.setOnBottomClickListener(new PullListView.OnBottomClickListener() {
				@Override
				public void onBottomClick(PullListView listView) {
					mPage++;
					updateUsers();
				}
			});
			// Tapping a row opens the profile card. Only admins get an action, and not on their
			// own row. The label depends on the list and on whether the user was already handled,
			// and the action is disabled once handled. The list position doubles as the card's
			// operate value: 0 accepts and 1 kicks.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView,
										View view, int position, long id) {
					User user = mAdapter.getItem(position);
					boolean joined = mOperates.contains(user.getUid());
					String operate = null;
					boolean enabled = false;
					if ("admin".equals(mPotluck.getRole()) && !AppCache.instance().isMe(user.getUid())) {
						operate = mPosition == 0 ? (joined ? "已加入" : "同意加入")
								: (joined ? "已踢出" : "踢出聚会");
						enabled = !joined;
					}
					((PotluckInfoActivity) getActivity()).showDialog(user,
							operate, enabled, mPosition);
				}
			});
		}

		private void initViews(View view) {
			mListView = (PullListView) view.findViewById(R.id.listView);
			mRefreshView = (VerticalSwipeRefreshLayout) view
					.findViewById(R.id.refreshLayout);
			mEmptyView = view.findViewById(android.R.id.empty);

			// The adapter shares the fragment's mUsers list, so changes to it appear after
			// notifyDataSetChanged.
			mListView.setMode(PullListView.Mode.ONLY_FOOTER);
			mAdapter = new UserAdapter(mUsers);
			mListView.setAdapter(mAdapter);

			// Starts the first load shortly after the view is created, with the spinner showing.
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshView.setRefreshing(true);
					updateUsers();
				}
			}, 200);
		}

		/**
		 * Removes a member. On success the row is marked kicked in place and the user is added to
		 * otherFragment, which callers pass as the applicants list. Codes 70052 and 70053 show the
		 * server's message.
		 */
		private void kickJoin(final User user, final UserFragment otherFragment) {
			PotluckRequest.getInstance().kickJoinPotluck(
					mPotluck.getPotluckId(), user.getUid(),
					new RequestManager.RequestListener<JSONData>() {
						@Override
						public void onError(String errorMsg,
								String responseString, int error) {
							WaitingDialog.dismissWaitingDialog();
							ToastUtils.showToast(mContext, errorMsg);
						}

						@Override
						public void onRequest() {
							WaitingDialog.showWaitingDialog(mContext);
						}

						@Override
						public void onSuccess(JSONData result,
								String responseString, int usetime,
								Class<JSONData> t) {
							if (result.getCode() == 0) {
								mOperates.add(user.getUid());
								mAdapter.notifyDataSetChanged();

								otherFragment.addUser(user);
							} else if (result.getCode() == 70052
									|| result.getCode() == 70053) {
								new DialogWrapper(mContext)
										.title(R.string.prompt)
										.message(result.getMessage())
										.positiveText(android.R.string.ok)
										.show();
							} else {
								ToastUtils.showToast(mContext, "踢人失败");
							}
							WaitingDialog.dismissWaitingDialog();
						}
					});
		}

		/**
		 * Replaces any row with the same uid, dropping its mark, then inserts the user. Applicants
		 * go to the top; in the members list the user goes to index 1, or 0 when the list is
		 * empty. For example, members [A, B] plus C gives [A, C, B]. The empty view and tab count
		 * follow.
		 */
		public void addUser(User user) {
			for (User u : mUsers) {
				if (u.getUid().equals(user.getUid())) {
					mUsers.remove(u);
					mOperates.remove(u.getUid());
					break;
				}
			}

			mUsers.add((mPosition == 0 ? 0
					: (mUsers.size() > 0 ? 1 : 0)), user);
			mAdapter.notifyDataSetChanged();
			mEmptyView.setVisibility(mUsers.size() > 0 ? View.GONE
					: View.VISIBLE);
			updateTab();
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(
					R.layout.fragment_potluck_user_layout, container, false);

			initViews(view);
			initEvents();

			return view;
		}

		@Override
		public void onDestroyView() {
			// Cancels a reload queued by refresh so it cannot run after the view is gone.
			mListView.removeCallbacks(mRefreshRunnable);
			super.onDestroyView();
		}

		private Runnable mRefreshRunnable = new Runnable() {
			@Override
			public void run() {
				mPage = 1;
				mRefreshView.setRefreshing(true);
				updateUsers();
			}
		};

		/**
		 * Called when the selected tab is tapped again. Ignored while a load is running; otherwise
		 * it scrolls up and queues one reload 200 ms later. Removing any earlier queued reload
		 * first means repeated taps give a single load.
		 */
		public void refresh() {
			if (!mRefreshView.isRefreshing()) {
				mListView.scrollToTop();
				mListView.removeCallbacks(mRefreshRunnable);
				mListView.postDelayed(mRefreshRunnable, 200);
			}
		}

		/**
		 * Drops the row with the same uid, if present, along with its mark. With no match, only
		 * the redraw, empty view and tab count run.
		 */
		public void removeUser(User user) {
			for (User u : mUsers) {
				if (u.getUid().equals(user.getUid())) {
					mUsers.remove(u);
					mOperates.remove(u.getUid());
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
			mEmptyView.setVisibility(mUsers.size() > 0 ? View.GONE
					: View.VISIBLE);
			updateTab();
		}

		/**
		 * mUpdateHandler also calls this after each refetch so the fragment reads the latest
		 * Potluck.
		 */
		public void setPosition(int position, Potluck potluck,
				TabLayout tabLayout) {
			mPosition = position;
			mPotluck = potluck;
			mTabLayout = tabLayout;
		}

		/**
		 * Counts are the rows loaded so far, not a server total; for example, 3 loaded members
		 * with a limit of 10 give "已加入(3/10)".
		 */
		public void updateTab() {
			if (mPosition == 0) {
				mTabLayout.updateTab(0, 0, "报名(" + mUsers.size() + ")");
			} else if (mPosition == 1) {
				mTabLayout.updateTab(1, 0, "已加入(" + mUsers.size() + "/"
						+ mPotluck.getLimit() + ")");
			}
		}

		/**
		 * Loads page mPage of the applicants or members list. On code 0, page 1 replaces the rows
		 * and later pages append. On a non-zero code or a network error the page number steps
		 * back, so the next footer click retries it. Every success callback relabels the tab,
		 * clears the marks, tells the footer whether more pages exist and stops the spinner.
		 */
		protected void updateUsers() {
			RequestManager.RequestListener<UserList> listener = new RequestManager.RequestListener<UserList>() {
				@Override
				public void onError(String errorMsg, String responseString,
						int error) {
					if (mPage > 1) {
						mPage--;
					}

					mListView.onOperateComplete();
					mRefreshView.setRefreshing(false);
					ToastUtils.showToast(mContext, errorMsg);
				}

				@Override
				public void onRequest() {
				}

				@Override
				public void onSuccess(UserList result, String responseString,
						int usetime, Class<UserList> t) {
					if (result.getCode() == 0) {
						if (mPage == 1) {
							mUsers.clear();
						}

						mUsers.addAll(result.getData());
					} else {
						if (mPage > 1) {
							mPage--;
						}
					}

					updateTab();
					// Marks describe actions taken before this load; after a reload the server
					// list is treated as current.
					mAdapter.clearOperate();
					mAdapter.notifyDataSetChanged();

					mListView.onOperateComplete(result.isHasMore());
					mRefreshView.setRefreshing(false);
					mEmptyView.setVisibility(mUsers.size() > 0 ? View.GONE
							: View.VISIBLE);
				}
			};

			if (mPosition == 0) {
				PotluckRequest.getInstance().getPotluckApplys(
						mPotluck.getPotluckId(), mPage, listener);
			} else if (mPosition == 1) {
				PotluckRequest.getInstance().getPotluckMembers(
						mPotluck.getPotluckId(), mPage, listener);
			}
		}

		/**
		 * Binds one user row: avatar, name, distance, age, gender and the admin action button. It
		 * reads the enclosing fragment's mOperates, mPosition and mPotluck.
		 */
		class UserAdapter extends BaseAdapter {
			private List<User> mUsers;

			public UserAdapter(List<User> users) {
				mUsers = users;
			}

			public void clearOperate() {
				mOperates.clear();
			}

			@Override
			public int getCount() {
				return mUsers.size();
			}

			@Override
			public User getItem(int position) {
				return mUsers.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				ViewHolder holder;
				if (view == null) {
					holder = new ViewHolder();
					view = LayoutInflater.from(mContext).inflate(
							R.layout.item_potluck_user_layout, null);
					holder.head = (SimpleDraweeView) view
							.findViewById(R.id.avatar);
					holder.name = (TextView) view.findViewById(R.id.name);
					holder.distance = (TextView) view
							.findViewById(R.id.distance);
					holder.ageGenderView = (LinearLayout) view
							.findViewById(R.id.ageGenderLayout);
					holder.genderView = (ImageView) view
							.findViewById(R.id.userGender);
					holder.age = (TextView) view.findViewById(R.id.userAge);
					holder.operate = (TextView) view
							.findViewById(R.id.operateView);
					// One listener per row view, rebound on every getView so a click acts on the
					// user currently shown in that recycled row.
					holder.operateListener = new OperateListener(mContext);
					holder.operate.setOnClickListener(holder.operateListener);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				User user = getItem(position);
				if (user != null) {
					// Gender "0" gives the selected styling and the female icon; any other value
					// gives the male icon.
					holder.ageGenderView.setSelected(user.getGender().equals(
							"0"));
					holder.genderView
							.setBackgroundResource(user.getGender().equals("0") ? R.drawable.img_female_icon
									: R.drawable.img_male_icon);
					holder.age.setText(DateUtils2.getAge(user.getBirthday()));
					holder.distance.setText(user.getDistance());
					holder.head.setImageURI(Uri.parse(ToolUtils.getAvatarUrl(
							user.getUid(), user.getAvatar())));
					holder.name.setText(user.getName());

					holder.operateListener.bindUser(user);

					if ("admin".equals(mPotluck.getRole())
							&& !AppCache.instance().isMe(user.getUid())) {
						holder.operate.setVisibility(View.VISIBLE);

						// In the applicants list the button reads "通过", then "已加入" once accepted.
						// In the members list it reads "踢人", then "已踢出" once kicked.
						if (mOperates.contains(user.getUid())) {
							holder.operate.setEnabled(false);
							holder.operate
									.setText(mPosition == 0 ? "已加入" : "已踢出");
							holder.operate.setTextColor(getResources().getColor(R.color.color_ac));
						} else {
							holder.operate.setEnabled(true);
							holder.operate
									.setText(mPosition == 0 ? "通过" : "踢人");
							holder.operate.setTextColor(Color.WHITE);
						}
					} else {
						holder.operate.setVisibility(View.GONE);
					}
				}
				return view;
			}

			class ViewHolder {
				private SimpleDraweeView head;
				private TextView name;
				private TextView distance;

				private LinearLayout ageGenderView;
				private ImageView genderView;
				private TextView age;

				private TextView operate;
				private OperateListener operateListener;
			}

			/**
			 * Click handler for a row's admin button; user stays null until bindUser runs.
			 * Accepting needs no confirmation and targets the activity's members fragment. Kicking
			 * asks first and then targets the applicants fragment.
			 */
			class OperateListener implements View.OnClickListener {
				Context context;
				User user;

				public OperateListener(Context context) {
					this.context = context;
				}

				public void bindUser(User user) {
					this.user = user;
				}

				@Override
				public void onClick(View v) {
					if (user != null) {
						if (mPosition == 0) {
							acceptJoin(
									user,
									((PotluckInfoActivity) getActivity()).mFragments
											.get(1));
						} else if (mPosition == 1) {
							new DialogWrapper(mContext)
									.title(getString(R.string.prompt))
									.message("您确定要强此人踢出聚会吗？")
									.positiveText(getString(R.string.ok))
									.negativeText(getString(R.string.cancel))
									.callback(new DialogWrapper.ButtonCallback() {
										@Override
										public void onPositive() {
											kickJoin(
													user,
													((PotluckInfoActivity) getActivity()).mFragments
															.get(0));
										}
									}).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Grid adapter used when a potluck has two or more images; each cell loads the image's small
	 * URL, three cells per row.
	 */
	class ImageAdapter extends GridView.GridAdapter {
		private List<Image> mImages;
		private int mSpacing;

		public ImageAdapter(List<Image> images) {
			mImages = images;
			// Six dp converted to pixels once, and used for both row and column spacing.
			mSpacing = ToolUtils.dpToPx(mContext, 6);
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public int getHorizontalSpacing() {
			return mSpacing;
		}

		@Override
		public String getItem(int position) {
			return mImages.get(position).getSmall();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getVerticalSpacing() {
			return mSpacing;
		}

		@Override
		public View getView(int position, View view) {
			ImageHolder viewHolder;
			if (view == null) {
				viewHolder = new ImageHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_potluck_image_layout, null);
				viewHolder.iconView = (SimpleDraweeView) view
						.findViewById(R.id.imageItemView);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ImageHolder) view.getTag();
			}

			String val = getItem(position);
			viewHolder.iconView.setImageURI(Uri.parse(val));
			return view;
		}

		@Override
		public boolean outHorizontalSpacing() {
			return false;
		}

		@Override
		public boolean outVerticalSpacing() {
			return false;
		}
	}

	/**
	 * Caches the image view of a recycled grid cell.
	 */
	class ImageHolder {
		SimpleDraweeView iconView;
	}

	/**
	 * Serves the two pre-built UserFragment pages. The constructor creates them, applicants first
	 * and members second, and appends them to mFragments, the only place that list is filled. It
	 * is built once, from update(true).
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);

			UserFragment applyFragment = new UserFragment();
			applyFragment.setPosition(0, mPotluck, mTabLayout);
			mFragments.add(applyFragment);

			UserFragment joinFragment = new UserFragment();
			joinFragment.setPosition(1, mPotluck, mTabLayout);
			mFragments.add(joinFragment);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}
}
