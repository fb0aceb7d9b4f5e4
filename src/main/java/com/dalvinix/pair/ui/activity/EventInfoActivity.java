/*
 * Shows the details of one event and lets the user join it, see or cancel their pairing, share it,
 * or open its QR code. onCreate runs initViews and then initEvents. initViews resolves the event
 * from the intent, replaces it with the local database copy when one exists, renders it through
 * loadEvent, and always starts an EventUpdateTask that reports to mUpdateHandler. The shared
 * mEvent drives every view. loadEvent fills the static content, and updateMatchInfo redraws the
 * join and pair area and rebuilds the options menu. EventBus messages re-read the database copy
 * and redraw that area, and scrolling moves the header at half speed while fading in the toolbar.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.view.ViewHelper;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.library.parallaxscroll.ObservableParallaxScrollView;
import com.dalvinix.library.parallaxscroll.ObservableScrollViewCallbacks;
import com.dalvinix.library.parallaxscroll.ScrollState;
import com.dalvinix.library.parallaxscroll.ScrollUtils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.request.async.EventUpdateTask;
import com.dalvinix.pair.tool.blur.BlurBitmapLoader;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.MaterialImageView;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

import de.greenrobot.event.EventBus;

/**
 * mEvent, mEventId, mEventSource, mContext and mUpdateHandler are inherited from
 * EventInfoBaseActvity. They are used here as shared state across all the callbacks below.
 */
public class EventInfoActivity extends EventInfoBaseActvity implements
		ObservableScrollViewCallbacks {

	private ObservableParallaxScrollView mParallaxScrollView;
	private LinearLayout mMatchUserLayout;
	private LinearLayout mEventMomentLayout;
	private LinearLayout mWebInfoLayout;
	private MaterialImageView mImageView;
	private ImageView mEventBlurView;
	private RelativeLayout mParallaxLayout;
	private ImageView mWebInfoImage;
	private TextView mWebTitle;
	private TextView mTitleView, mTimeView, mInfoView, mJoinHint;
	private Button mMatchButton;
	private RelativeLayout mAddressLayout;
	private LinearLayout mMatchLayout;
	private Toolbar mToolbar;
	private MessageEvent mBusEvent = new MessageEvent(
			"android.intent.action.WISH_CHANGE_CATION");

	/**
	 * Kept so that updateOptionsMenu can rebuild the menu whenever the join state changes. It is
	 * null until onCreateOptionsMenu runs, and until then updateOptionsMenu leaves the menu alone.
	 */
	private Menu mMenu;

	private MenuItem mQuitItem;

	/**
	 * Set in loadEvent before refreshBlurImage reads it as the source of the blurred backdrop.
	 */
	private String mPhotoUrl;
	/**
	 * Caches the first blurred bitmap, so later calls to refreshBlurImage reuse it instead of
	 * blurring the image again.
	 */
	private Bitmap mBlurBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_info_layout);
		// initViews must run first because initEvents attaches listeners to the views it looks up.
		initViews();
		initEvents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		// The menu can be created after loadEvent has already run, so the quit item's visibility
		// is applied here as well.
		updateOptionsMenu();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call at the end of initEvents, so no bus message reaches a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onDownMotionEvent() {
	}

	/**
	 * EventBus delivers this on the main thread. Only the three pairing and join actions are
	 * handled. If the database has no copy, the current mEvent is kept and the match area is still
	 * redrawn.
	 */
	public void onEventMainThread(MessageEvent event) {
		if ("android.intent.action.UPDATE_EVENT_PAIRED_ACTION".equals(event
				.getEventType())
				|| "android.intent.action.QUIT_EVENT_PAIRED_BY_MYSELF_ACTION"
						.equals(event.getEventType())
				|| "android.intent.action.UPDATE_EVENT_JOIN_STATE_ACTION"
						.equals(event.getEventType())) {
			Event event1 = ObjectDBOperator.getInstance().getEvent(mEventId,
					mEventSource);
			if (event1 != null)
				this.mEvent = event1;
			updateMatchInfo();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.cancel_apply) {
			// The confirmation text depends on whether a pairing exists, because quitting also
			// cancels that pairing.
			String msg = "";
			if (this.mEvent.getMyPair() == null)
				msg = "退出参与之后将不能在这个活动中邂逅，你确定要退出吗？";
			else
				msg = "你已经和“" + mEvent.getMyPair().getPairedUser().getName()
						+ "”在这个活动中成功邂逅，退出参与之后，你们的邂逅也会取消。你确定要退出吗？";

			new DialogWrapper(this.mContext)
					.title(R.string.prompt)
					.message(msg)
					.positiveText(R.string.ok)
					.negativeText(R.string.cancel)
					.callback(new DialogWrapper.ButtonCallback() {
						@Override
						public void onNegative() {

						}

						@Override
						public void onPositive() {
							// The pairing is checked again when the user confirms, not reused from
							// when the dialog opened. Without a pairing the user quits the event;
							// with one, the pairing is cancelled.
							if (EventInfoActivity.this.mEvent.getMyPair() == null) {
								EventInfoActivity.this.quitEvent(true);
							} else {
								EventInfoActivity.this.cancelPair(
										EventInfoActivity.this.mEvent
												.getMyPair(), true);
							}
						}
					}).show();
		} else if (item.getItemId() == R.id.share_event) {
			Bundle bundle = new Bundle();
			// ShareActivity receives the whole event as JSON, with the share type passed by enum
			// name.
			bundle.putString("content", Utils.json(mEvent));
			bundle.putString("type", ShareActivity.ShareType.EVENT.name());

			Intent intent = new Intent(mContext, ShareActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (item.getItemId() == R.id.qr_code) {
			Intent intent = new Intent(mContext, QRCodeActivity.class);
			// The QR screen gets only the source and id, not the serialized event.
			intent.putExtra("source", mEventSource);
			intent.putExtra("sourceId", mEventId);
			startActivity(intent);
		}
		// Always delegates to super, including for the items handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
		// Moving the header by half the scroll distance makes it scroll at half speed, which gives
		// the parallax effect.
		ViewHelper.setTranslationY(mParallaxLayout, scrollY / 2);
		int baseColor = getResources().getColor(R.color.default_color);
		int baseHeight = ToolUtils.dpToPx(mContext, 280);
		// Example: if 280dp is 840px, scrollY 0 gives offset 840 and alpha 0, so the toolbar is
		// transparent. scrollY 420 gives alpha 0.5. Any scrollY of 840 or more gives offset 0 and
		// alpha 1, so the toolbar is opaque. The max keeps alpha from going past 1.
		float assumeOffset = Math.max(0, baseHeight - scrollY);
		float alpha = 1 - (assumeOffset / baseHeight);
		mToolbar.setBackgroundColor(ScrollUtils
				.getColorWithAlpha(alpha, baseColor));
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState arg0) {
	}

	/**
	 * Uses the cached blur when there is one. Otherwise it blurs mPhotoUrl asynchronously and
	 * shows the result when the callback fires.
	 */
	private void refreshBlurImage() {
		if (mEventBlurView != null) {
			if (mBlurBitmap != null) {
				mEventBlurView.setImageBitmap(mBlurBitmap);

			} else {
				BlurBitmapLoader.BlurCallback callback = new BlurBitmapLoader.BlurCallback() {
					@Override
					public void complete(Bitmap bitmap) {
						// An already cached bitmap wins over a later result, so the view always
						// shows the same blur.
						if (mBlurBitmap == null)
							mBlurBitmap = bitmap;
						mEventBlurView.setImageBitmap(mBlurBitmap);
					}

				};
				BlurBitmapLoader.create(callback).blurFromUrl(mContext,
						mPhotoUrl);
			}
		}
	}

	/**
	 * willMatch true shows the action button and hides the pair avatars; false does the reverse.
	 * Errors while filling the avatars are only logged, which leaves the avatar row visible but
	 * possibly incomplete.
	 */
	private void setMatchLayout(boolean willMatch) {
		mMatchButton.setVisibility(willMatch ? View.VISIBLE : View.GONE);
		mMatchUserLayout.setVisibility(willMatch ? View.GONE : View.VISIBLE);
		if (!willMatch) {
			try {
				showMatchUser();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requires mEvent.getMyPair() to be non-null. updateMatchInfo reaches this through
	 * setMatchLayout(false) only in the branch where a pairing exists.
	 */
	private void showMatchUser() {
		UserHeadView leftHeadView = (UserHeadView) mMatchUserLayout
				.findViewById(R.id.leftUser);
		UserHeadView rightHeadView = (UserHeadView) mMatchUserLayout
				.findViewById(R.id.rightUser);
		// The current user goes on the left and the paired user on the right.
		leftHeadView.show(AppCache.instance().getCurUser(), PhotoType.Type.SMALL);
		rightHeadView.show(mEvent.getMyPair().getPairedUser(), PhotoType.Type.SMALL);

		mMatchUserLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EventMatchActivity.class);
				intent.putExtra("event", Utils.json(mEvent));
				intent.putExtra("showEvent", false);
				startActivity(intent);
			}
		});
	}

	/**
	 * Handles three states. A joinStatus of 0 means not joined, and the button offers to join. A
	 * joined event with no pairing shows either an ended, disabled button or a continue button,
	 * depending on eventExpire. A joined event with a pairing shows the pair avatars.
	 */
	private void updateMatchInfo() {
		updateOptionsMenu();
		if (mEvent.getJoinStatus() == 0) {
			mMatchButton.setText(" 想去(邂逅)");
			mMatchButton.setBackgroundResource(R.drawable.btn_event_not_join);
			mMatchButton.setTextColor(getResources().getColor(R.color.white));
			setMatchLayout(true);

		} else if (mEvent.getMyPair() == null) {
			if (eventExpire()) {
				mMatchButton.setText(" 活动已结束");
				setMatchLayout(true);
				mMatchButton.setBackgroundResource(R.drawable.ic_event_disabled);
				mMatchButton.setTextColor(getResources().getColor(R.color.color_ac));
			} else {
				mMatchButton.setText(" 继续邂逅");
				setMatchLayout(true);
				mMatchButton.setTextColor(getResources().getColor(R.color.white));
				mMatchButton.setBackgroundResource(R.drawable.btn_event_join);
			}

		} else {
			setMatchLayout(false);
		}
		// Example: pairingCount 12 and pairedCount 4 give "12参与/ 4人成功邂逅".
		String hint = mEvent.getPairingCount() + "参与/ " + mEvent.getPairedCount() + "人成功邂逅";
		mJoinHint.setText(hint);
	}

	/**
	 * Clears the menu before inflating it so repeated calls don't stack duplicate items. The quit
	 * item is shown only when joinStatus is not 0.
	 */
	private void updateOptionsMenu() {
		if (mEvent != null) {
			boolean willQuitVisible = mEvent != null
					&& mEvent.getJoinStatus() != 0;
			if (mMenu != null) {
				mMenu.clear();
				getMenuInflater().inflate(R.menu.event_multi_menu, mMenu);
				mQuitItem = mMenu.findItem(R.id.cancel_apply);
				if (mQuitItem != null) {
					mQuitItem.setVisible(willQuitVisible);
				}
			}
		}
	}

	@Override
	protected void initEvents() {
		// Routes scroll events to onScrollChanged for the parallax and toolbar fade.
		mParallaxScrollView.setScrollViewCallbacks(this);

		mAddressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mEvent != null) {
					Intent intent = new Intent(mContext,
							LocationDisplayActivity.class);
					intent.putExtra("event", Utils.json(mEvent));
					SysApplication.startActivity(mContext, intent);
				}
			}
		});

		// When not joined, tapping joins, or shows a toast if the event has ended. When joined,
		// tapping opens the match screen, unless the user has no pairing and the event has ended.
		mMatchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mEvent.getJoinStatus() == 0) {
					if (EventInfoActivity.this.eventExpire()) {
						ToastUtils.showToast("  活动已结束");
					} else {
						EventInfoActivity.this.joinEvent();
					}

				} else {
					if (mEvent.getMyPair() == null
							&& EventInfoActivity.this.eventExpire()) {
						if (EventInfoActivity.this.eventExpire()) {
							ToastUtils.showToast("  活动已结束");
						}

					} else {
						Intent intent = new Intent(mContext,
								EventMatchActivity.class);
						intent.putExtra("event", Utils.json(mEvent));
						intent.putExtra("showEvent", false);
						startActivity(intent);
					}
				}

			}
		});

		mMatchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						EventSimpleInfoActivity.class);
				intent.putExtra("event", Utils.json(mEvent));
				SysApplication.startActivity(mContext, intent);
			}
		});
		// Registered last, after every listener is in place, so a bus message never finds views
		// without handlers.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initViews() {
		mToolbar = (Toolbar) this.findViewById(R.id.actionBar);
		this.mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		this.mToolbar.setTitle("活动详情");
		// The toolbar starts transparent. onScrollChanged then sets its alpha from the scroll
		// position.
		mToolbar.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		this.setSupportActionBar(this.mToolbar);
		this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventInfoActivity.this.finish();
			}
		});

		mParallaxScrollView = (ObservableParallaxScrollView) this
				.findViewById(R.id.event_info);
		mImageView = (MaterialImageView) this.findViewById(R.id.image);
		mTitleView = (TextView) this.findViewById(R.id.title);
		mTimeView = (TextView) this.findViewById(R.id.time);
		mInfoView = (TextView) this.findViewById(R.id.info_view);
		mJoinHint = (TextView) this.findViewById(R.id.join_hint);
		mMatchButton = (Button) this.findViewById(R.id.match_button);
		mAddressLayout = (RelativeLayout) this.findViewById(R.id.address_layout);
		mMatchLayout = (LinearLayout) this.findViewById(R.id.matchLayout);
		mMatchUserLayout = (LinearLayout) this.findViewById(R.id.match_user_Layout);
		mEventMomentLayout = (LinearLayout) this.findViewById(R.id.moment_info_layout);
		mEventBlurView = (ImageView) this.findViewById(R.id.blur_view);
		mParallaxLayout = (RelativeLayout) this.findViewById(R.id.parallax);
		mWebInfoLayout = (LinearLayout) this.findViewById(R.id.web_info_layout);

		// The intent may carry either an id plus a source, or the full event as JSON.
		mEventId = getIntent().getStringExtra("event_id");
		mEventSource = getIntent().getStringExtra("event_source");
		String event = getIntent().getStringExtra("event");

		// With neither complete form present, the screen can't identify the event, so it closes.
		if ((mEventId == null || mEventSource == null) && event == null) {
			ToastUtils.showToast(this.mContext, "获取活动信息失败");
			EventInfoActivity.this.finish();
			return;
		}

		// When JSON is given, its id and source override the separate extras.
		if (event != null) {
			mEvent = Utils.parse(event, Event.class);
			mEventId = mEvent.getId();
			mEventSource = mEvent.getSource();
		}

		Event dbEvent = ObjectDBOperator.getInstance().getEvent(mEventId,
				mEventSource);
		// A database copy replaces the intent's copy when one exists.
		if (dbEvent != null) {
			mEvent = dbEvent;
		}

		// With no event at all, only a progress dialog is shown, and loading is left to the update
		// task started below.
		if (mEvent == null) {
			DialogHelper.showProgress(mContext, "正在获取活动信息");
		} else {
			loadEvent();
		}

		// Runs whether or not a cached event was shown, so the server copy is always requested.
		// Results arrive through mUpdateHandler.
		EventUpdateTask.newInstance(mUpdateHandler, 0, 1, 2).update(mEventId,
				mEventSource);
	}

	@Override
	protected void joinEvent() {
		// onRequest shows a progress dialog, and every response path closes it.
		EventRequest.getInstance().joinEvent(mEvent.getSource(), mEvent.getId(),
				new RequestManager.RequestListener<JSONData>() {

					@Override
					public void onError(String message, String url,
							int actionId) {
						ToastUtils.showToast(EventInfoActivity.this.mContext,
								message);
						DialogHelper.closeProgress();
					}

					@Override
					public void onRequest() {
						DialogHelper.showProgress(
								EventInfoActivity.this.mContext, "正在报名");
					}

					@Override
					public void onSuccess(JSONData jsonData,
							String url, int actionId,
							Class responseClass) {
						DialogHelper.closeProgress();
						// The branch the code treats as success. It sets joinStatus to 2, adds one
						// to pairingCount, saves to the database, broadcasts a message update,
						// redraws, and opens the match screen.
						if (jsonData.getCode() == 31003) {
							EventInfoActivity.this.mEvent.setJoinStatus(2);
							EventInfoActivity.this.mEvent
									.setPairingCount(EventInfoActivity.this.mEvent
											.getPairingCount() + 1);
							ObjectDBOperator.getInstance().putEvent(
									EventInfoActivity.this.mEvent);
							EventBus.getDefault()
									.post(new MessageEvent(
											"android.intent.action.MESSAGE_UPDATE_ACTION"));
							updateMatchInfo();
							Intent intent = new Intent(mContext,
									EventMatchActivity.class);
							intent.putExtra("event", Utils.json(mEvent));
							intent.putExtra("showEvent", false);
							startActivity(intent);

						} else if (jsonData.getCode() == 32000) {
							new DialogWrapper(EventInfoActivity.this.mContext)
									.title(R.string.prompt)
									.message(jsonData.getMessage())
									.positiveText(R.string.ok)
									.negativeText(R.string.cancel)
									.callback(new DialogWrapper.ButtonCallback() {

										@Override
										public void onPositive() {
											super.onPositive();
											Intent intent = new Intent(
													EventInfoActivity.this.mContext,
													UniversityCheckActivity.class);
											intent.putExtra("event",
													Utils.json(mEvent));
											startActivityForResult(intent, 101);
										}

									}).show();
						} else if (jsonData.getCode() == 32001) {
							View view = LayoutInflater
									.from(EventInfoActivity.this.mContext)
									.inflate(
											R.layout.view_avatar_false_layout,
											null);
							UserHeadView headView = (UserHeadView) view
									.findViewById(R.id.headView);// 头像
							TextView messageView = (TextView) view
									.findViewById(R.id.message);// 内容
							TextView bottomHintView = (TextView) view
									.findViewById(R.id.hint);// 底部提示
							headView.show(AppCache.instance().getCurUser(),
									PhotoType.Type.MIDDLE);
							// The content is split on '$'. "A$B" puts A in the message and B in
							// the bottom hint. Without a '$', only the message is set.
							String[] content = jsonData.getContent().split("\\$");
							messageView.setText(content[0]);
							if (content.length > 1)
								bottomHintView.setText(content[1]);

							new DialogWrapper(EventInfoActivity.this.mContext)
									.setView(view)
									.negativeText("申请人工审核")
									.positiveText("更换头像")
									.callback(new DialogWrapper.ButtonCallback() {

										@Override
										public void onNegative() {
											// Requests a manual avatar review. A code of 0 shows
											// the returned content in a dialog, and any other code
											// shows a failure toast.
											UserRequest
													.getInstance()
													.checkAvatarApply(
															new RequestManager.RequestListener<JSONData>() {
																@Override
																public void onError(
																		String message,
																		String url,
																		int actionId) {
																	ToastUtils
																			.showToast(
																					mContext,
																					message);
																}

																@Override
																public void onRequest() {
																}

																@Override
																public void onSuccess(
																		JSONData jsonData,
																		String url,
																		int actionId,
																		Class responseClass) {
																	if (jsonData
																			.getCode() == 0) {
																		View view = LayoutInflater
																				.from(mContext)
																				.inflate(
																						R.layout.view_avatar_test_layout,
																						null);
																		((TextView) view
																				.findViewById(R.id.message))
																				.setText(jsonData
																						.getContent());
																		new DialogWrapper(
																				mContext)
																				.setView(
																						view)
																				.positiveText(
																						"我知道了")
																				.show();
																	} else {
																		ToastUtils
																				.showToast(
																						mContext,
																						"申请人工审核失败");
																	}
																}
															});
										}

										@Override
										public void onPositive() {
											// The other choice sends the user to edit their
											// profile.
											SysApplication
													.startActivity(
															mContext,
															SelfInfoEditActivity.class);
										}

									}).show();

						} else {
							// Any other code gets a generic failure toast. The progress dialog was
							// already closed at the top of onSuccess.
							ToastUtils.showToast(
									EventInfoActivity.this.mContext, "报名失败");
						}

					}
				});
	}

	@Override
	protected void loadEvent() {
		if (mEvent != null) {
			// The address row is only ever made visible here, when geo is non-empty. It is never
			// hidden again.
			if (!ToolUtils.isEmpty((CharSequence) mEvent.getGeo()))
				mAddressLayout.setVisibility(View.VISIBLE);
			mTitleView.setText(mEvent.getTitle());
			// mPhotoUrl must be set before refreshBlurImage, which blurs that URL.
			mPhotoUrl = mEvent.getImage_middle();
			ImageLoaderUtils
					.displayImage(mImageView, mEvent.getImage_middle(), 14);
			refreshBlurImage();
			// When either time is null, the time view is left untouched.
			if ((this.mEvent.getBegin_time() != null)
					&& (this.mEvent.getEnd_time() != null)) {
				// A 19-character time in the form yyyy-MM-dd HH:mm:ss is cut by substring(5, 16)
				// to MM-dd HH:mm. Any other length shows the raw begin time instead.
				if ((this.mEvent.getBegin_time().length() == 19)
						&& (this.mEvent.getEnd_time().length() == 19)) {
					String str = this.mEvent.getBegin_time().substring(5, 16)
							+ " 到 "
							+ this.mEvent.getEnd_time().substring(5, 16);
					this.mTimeView.setText(str + "/ " + this.mEvent.getAddress());
				} else {
					this.mTimeView.setText(this.mEvent.getBegin_time() + "/ "
							+ this.mEvent.getAddress());
				}
			}
			// When linkOpen is positive, a web link card replaces the text content. Its views are
			// looked up once, on first use.
			if (mEvent.getLinkOpen() > 0) {
				mInfoView.setVisibility(View.GONE);
				mWebInfoLayout.setVisibility(View.VISIBLE);
				if (mWebInfoImage == null) {
					mWebInfoImage = (ImageView) findViewById(R.id.web_image);
					mWebTitle = (TextView) findViewById(R.id.web_title);
				}

				if (mEvent.getLinkinfo() != null) {
					ImageLoaderUtils.displayImage(mWebInfoImage, mEvent.getLinkinfo()
							.getImage());
					mWebTitle.setText(mEvent.getLinkinfo().getTitle());
				}

				mWebInfoLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// The link is read when the card is tapped, so it uses the current mEvent.
						bundle.putString("link", mEvent.getLink());
						if (mEvent.getLinkinfo() != null)
							bundle.putString("title", mEvent.getLinkinfo()
									.getTitle());
						SysApplication.startActivity(mContext,
								WebReadActivity.class, bundle);
					}
				});
			} else {
				mInfoView.setText(mEvent.getContent());
			}

			// Exceptions while filling the channel views are only logged, so the click handler
			// below is still attached.
			if (mEvent.getChannel() != null) {
				mEventMomentLayout.setVisibility(View.VISIBLE);

				try {
					((SimpleDraweeView) mEventMomentLayout.findViewById(R.id.moment_image))
							.setImageURI(Uri.parse(mEvent.getChannel().getIcon()));

					((TextView) mEventMomentLayout.findViewById(R.id.moment_title))
							.setText(mEvent.getChannel().getSubject());
					((TextView) mEventMomentLayout.findViewById(R.id.moment_detail))
							.setText(mEvent.getChannel().getDes());
				} catch (Exception e) {
					e.printStackTrace();
				}

				mEventMomentLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ChannelActivity.class);
						// ChannelActivity receives the channel as JSON rather than the whole
						// event.
						intent.putExtra("channel",
								Utils.json(mEvent.getChannel()));
						SysApplication.startActivity(mContext, intent);
					}
				});

			} else
				mEventMomentLayout.setVisibility(View.GONE);
		}
		// Runs after every load, so the match area and the menu always reflect the latest mEvent.
		updateMatchInfo();
	}
}
