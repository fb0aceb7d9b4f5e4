/*
 * Shows one user's moments in a MomentFragment, with a follow toggle in the toolbar when the user
 * is someone else and is found in the cache. onCreate binds the toolbar before initViews reads the
 * uid and looks up the cached user. initActionBar then builds the title and the toggle from that
 * state. A tap on the toggle calls follow, which on success updates and stores the user, redraws
 * the toggle and broadcasts the change over EventBus.
 */
package com.dalvinix.pair.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.MomentType;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.MomentRequest;
import com.dalvinix.pair.ui.fragment.MomentFragment;

import de.greenrobot.event.EventBus;

public class MomentListActivity extends BaseActivity {

	@InjectView(R.id.actionBar)
	Toolbar mToolbar;

	private User mUser;
	/**
	 * True when the uid is the current user's own; the follow toggle is then never built.
	 */
	private boolean mMe;

	/**
	 * Both toggle views exist only when initActionBar builds the follow menu; updateFollowView
	 * checks the same condition before touching them.
	 */
	private View mAddView;
	private TextView mFollowView;
	private String mUid;

	/**
	 * The argument is the wanted state, not a toggle. A request error or a nonzero response code
	 * only shows a failure toast and leaves the cached flag unchanged.
	 */
	private void follow(final boolean follow) {
		RequestManager.RequestListener<JSONData> listener = new RequestManager.RequestListener<JSONData>() {

			@Override
			public void onError(String code, String error, int eCode) {
				ToastUtils.showToast(
						mContext, follow ? "添加关注失败" : "取消关注失败");
			}

			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(JSONData object, String pathInfo,
					int requestCode, Class cls) {
				// Order matters: the flag is set first, so the stored user, the redrawn toggle and
				// any listener of the broadcast all see the new state.
				if (object.getCode() == 0) {
					mUser.setMomentFollow(follow);
					ObjectDBOperator.getInstance().putUser(mUser);
					updateFollowView();
					EventBus.getDefault().post(
							new MessageEvent(
									"android.intent.action.USER_FOLLOW_UPDATE_ACTION"));
					ToastUtils.showToast(
							mContext, follow ? "添加关注成功" : "取消关注成功");
				} else {
					ToastUtils.showToast(
						mContext, follow ? "添加关注失败" : "取消关注失败");
				}
			}
		};
		MomentRequest.getInstance().setUserMomentFollow(
				mUid, follow, listener);
	}
	
	private void updateFollowView() {
		if (!mMe && mUser != null) {
			// For example, once followed the add icon is hidden and the label reads "已关注" in 50%
			// white; when not followed the icon shows and "关注" is plain white.
			mAddView.setVisibility(mUser.isMomentFollow() ? View.GONE
					: View.VISIBLE);
			mFollowView.setText(mUser.isMomentFollow() ? "已关注" : "关注");
			mFollowView.setTextColor(getResources().getColor(
					mUser.isMomentFollow() ? R.color.alpha_50_white
							: R.color.white));
		}
	}

	@Override
	protected void initActionBar() {
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		// Yields "我的吃货说" for the current user, the cached user's name otherwise, and "Ta" when the
		// uid is not in the cache.
		mToolbar.setTitle(String.format("%s的吃货说",
				mMe ? "我" : (mUser == null ? "Ta" : mUser.getName())));
		if (!mMe && mUser != null) {
			mToolbar.inflateMenu(R.menu.follow_menu);
			View actionView = LayoutInflater.from(
					mContext).inflate(R.layout.view_follow_toolbar_layout, null);
			mToolbar.getMenu().findItem(R.id.action_follow)
					.setActionView(actionView);
			mAddView = actionView.findViewById(R.id.addView);
			mFollowView = (TextView) actionView.findViewById(R.id.followView);
			// Lollipop and later use a ripple drawable. Older versions hide the corner view and
			// use a pressed-state colour drawn at alpha 180 of 255. That drawable is set with
			// setBackground from Jelly Bean on, and with setBackgroundDrawable before it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				actionView.setBackgroundResource(R.drawable.mth_tab_widget_background_ripple);
			} else {
				actionView.findViewById(R.id.toolbar_corner).setVisibility(View.GONE);
				StateListDrawable background = new StateListDrawable();
				background.addState(new int[] {
					android.R.attr.state_pressed
				}, new ColorDrawable(getResources().getColor(R.color.ripple_material_dark)));
				background.setAlpha(180);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					actionView.setBackground(background);
				} else {
					actionView.setBackgroundDrawable(background);
				}
			}
			// Paints the initial follow state now that both toggle views are found.
			updateFollowView();
			actionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the current follow state; the menu is built only for a cached user.
					follow(!mUser.isMomentFollow());
				}
			});
		}
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void initViews() {
		mUid = getIntent().getStringExtra("uid");
		mMe = AppCache.instance().isMe(mUid);
		mUser = AppCache.instance().getUserById(mUid);
		// After recreation the fragment manager restores the earlier MomentFragment, so a second
		// one is added only when the container is empty.
		if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.content,
					MomentFragment.newInstance(MomentType.USER, mUid));
			ft.commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refresh_common);
		// Injection must come before initActionBar, which uses mToolbar; initEvents is empty and
		// is not called.
		ButterKnife.inject(this);
		initViews();
		initActionBar();
	}
}
