/*
 * Shows the screen that follows a successful pairing: the current user's and the paired user's
 * avatars, the wish name or event title, and a chat button. onCreate first calls initViews. It
 * takes the Pair from the intent's JSON or, failing that, from the cached match info, and closes
 * the screen if neither has one. Only with a Pair does initEvents wire the clicks and register on
 * EventBus. Chat or the right avatar opens ChatActivity for the paired user. EventBus pairing
 * broadcasts close the screen with a toast once the shown pairing is gone.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvinix.core.model.common.Pair;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.tool.blur.BlurBitmapLoader;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;

import de.greenrobot.event.EventBus;

public class MatchSuccessActivity extends BaseActivity implements View.OnClickListener {

	private Pair mPair;
	private User mUser;

	private Button mChatButton;
	private TextView mWishInfo;
	private TextView mWishInfo2;
	private UserHeadView mLeftUserView;
	private UserHeadView mRightUserView;

	@Override
	public void finish() {
		super.finish();
		// Fades this screen out while the next one stays put, mirroring the alpha_in fade in
		// onCreate.
		overridePendingTransition(R.anim.stay, R.anim.alpha_out);
	}

	@Override
	protected void initEvents() {
		mChatButton.setOnClickListener(this);
		mRightUserView.setOnClickListener(this);
		// Registration here is undone in onDestroy; until then onEventMainThread receives
		// MessageEvents.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initViews() {
		// The "pair" extra holds the Pair as JSON; when that yields null the cached match pair is
		// tried next.
		mPair = Utils.parse(getIntent()
				.getStringExtra("pair"), Pair.class);
		if (mPair == null) {
			mPair = AppCache.instance().getMatchInfo().getPair();
		}
		if (mPair == null) {
			finish();
			return;
		}
		mWishInfo = (TextView) findViewById(R.id.wish);
		mWishInfo2 = (TextView) findViewById(R.id.wish2);
		mLeftUserView = (UserHeadView) findViewById(R.id.leftUser);
		mRightUserView = (UserHeadView) findViewById(R.id.rightUser);
		mChatButton = (Button) findViewById(R.id.chat);

		// Without an event the cached Wish with the same id supplies the name, falling back to the
		// pair's own wish name; with an event the label stays bare and the second line shows the
		// event title.
		if (mPair.getEvent() == null) {
			Wish wish = AppCache.instance().getWish(mPair.getWish().getId());
			mWishInfo.setText("主题：" + (wish == null ? mPair.getWish().getName() : wish.getName()));
			mWishInfo2.setVisibility(View.GONE);
		} else {
			mWishInfo.setText("主题：");
			mWishInfo2.setVisibility(View.VISIBLE);
			mWishInfo2.setText(mPair.getEvent().getTitle());
		}
		mUser = mPair.getPairedUser();
		// A cached copy of the paired user, when present, replaces the one embedded in the pair,
		// so the avatar and the chat hand-off both use it.
		User user = AppCache.instance().getUserById(mUser.getUid());
		if (user != null) {
			mUser = user;
		}
		mLeftUserView.show(AppCache.instance().getCurUser(), PhotoType.Type.MIDDLE);
		mRightUserView.show(mUser, PhotoType.Type.MIDDLE);
		mLeftUserView.setOnClickListener(this);
		mRightUserView.setOnClickListener(this);
		BlurBitmapLoader.getInstance(null).blur(mContext, new ChatUser(mUser));
	}

	// Back is disabled on this screen
	@Override
	public void onBackPressed() {}

	@Override
	public void onClick(View v) {
		// The left avatar's clicks also arrive here but match neither view, so they do nothing.
		if (v == mChatButton || v == mRightUserView) {
			Bundle bundle = new Bundle();
			// ChatActivity receives the paired user under "from" as ChatUser JSON.
			bundle.putString("from",
					Utils.json(new ChatUser(mUser)));
			SysApplication.startActivity(mContext, ChatActivity.class, bundle);
			// Closing after the start keeps this screen off the back stack once the chat is open.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.alpha_in, R.anim.stay);
		setContentView(R.layout.match_success_layout);
		initViews();
		// initViews closes the screen when there is no pair; then no views were looked up.
		if (mPair != null)
			initEvents();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers this on the main thread, so finish and the toast are safe here. A weekend
	 * broadcast closes the screen only for a wish pairing whose cached match pair is now null. An
	 * event broadcast closes it only when the database holds no paired message for this event's id
	 * and source.
	 */
	public void onEventMainThread(MessageEvent event) {
		if ("android.intent.action.UPDATE_WEEKEND_PAIRED_ACTION".equals(event.getEventType())) {
			if (AppCache.instance().getMatchInfo().getPair() == null
					&& mPair.getEvent() == null) {
				ToastUtils.showToast(mContext, "对方已经取消了你们的约定");
				finish();
			}
		} else if ("android.intent.action.UPDATE_EVENT_PAIRED_ACTION"
				.equals(event.getEventType())) {
			if (mPair.getEvent() != null
					&& MessageDBOperator.getInstance().getEventPairedMessage(
							mPair.getEvent().getId(),
							mPair.getEvent().getSource()) == null) {
				ToastUtils.showToast(mContext, "对方已经取消了你们的约定");
				finish();
			}
		}
	}
}
