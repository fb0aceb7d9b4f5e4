/*
 * Shows user avatars through Fresco and remembers whether the last request succeeded. Repeated
 * requests for an image already shown are skipped, and failed ones are retried when the network
 * returns. Each loading show call installs a controller whose internal listener updates
 * mShowResult and forwards callbacks to an optional caller listener. On failure while attached,
 * that listener registers a connectivity receiver; a final image or detaching removes it. The User
 * and uid overloads build a URL with ToolUtils.getAvatarUrl and end in one of the two String show
 * methods.
 */
package com.dalvinix.pair.ui.views.avatar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.dalvinix.core.model.common.User;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.tool.ToolUtils;

public class UserHeadView extends SimpleDraweeView {

	/**
	 * Caller listener that receives forwarded callbacks; each show call that loads replaces or
	 * clears it.
	 */
	private ControllerListener mControllerListener;
	/**
	 * Passed to every controller this view builds.
	 */
	private ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

		@Override
		public void onFailure(String id, Throwable throwable) {
			// Any failure arms the retry, whatever the throwable.
			mShowResult = false;
			if (mControllerListener != null) {
				mControllerListener.onFailure(id, throwable);
			}
			if (!mDetached) {
				registerReceiver();
			}
		}

		@Override
		public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
			// A null ImageInfo is ignored, which leaves mShowResult and the receiver as they were.
			if (imageInfo == null)
				return;
			unregisterReceiver();
			mShowResult = true;
			if (mControllerListener != null) {
				mControllerListener.onFinalImageSet(id, imageInfo, animatable);
			}
		}

		@Override
		public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
			if (mControllerListener != null) {
				mControllerListener.onIntermediateImageSet(id, imageInfo);
			}
		}
	};

	private BroadcastReceiver mNetworkConnectReceiver;
	private boolean mDetached;
	/**
	 * Null until the first callback. It is never reset when a new load starts, so it reflects the
	 * previous request until this one reports.
	 */
	private Boolean mShowResult;
	private String mShowUri;

	public UserHeadView(Context context) {
		super(context);
	}

	public UserHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void registerReceiver() {
		if (mNetworkConnectReceiver == null) {
			mNetworkConnectReceiver = new BroadcastReceiver() {

				private boolean mNetworkConnect;

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = manager.getActiveNetworkInfo();
						if (info == null || !info.isAvailable()) {
							mNetworkConnect = false;
						} else {
							// mNetworkConnect starts false, so the first broadcast reporting an
							// available network counts as a reconnect.
							if (!mNetworkConnect) {
								mNetworkConnect = true;
								if (mShowResult == Boolean.FALSE && mShowUri != null) {
									// Retries through show(String), which clears any caller
									// listener.
									show(mShowUri);
								}
							}
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Registered and unregistered on getContext(), so both calls use the same context.
			getContext().registerReceiver(mNetworkConnectReceiver, filter);
		}
	}

	private void unregisterReceiver() {
		if (mNetworkConnectReceiver != null) {
			getContext().unregisterReceiver(mNetworkConnectReceiver);
			mNetworkConnectReceiver = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mDetached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Set before unregistering so a later failure does not register a new receiver.
		mDetached = true;
		unregisterReceiver();
	}

	/**
	 * Applies to the current load, but the next show call that loads overwrites it.
	 */
	public void setControllerListener(ControllerListener listener) {
		mControllerListener = listener;
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		// Recording the URI keeps the skip check in show accurate for images set directly.
		mShowUri = uri != null ? uri.toString() : null;
	}

	public void show(User user) {
		if (user != null) {
			show(ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar()));
		}
	}

	public void show(User user, PhotoType.Type type) {
		if (user != null) {
			show(ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar(), type));
		}
	}

	public void show(String url) {
		// Skips only when the last result was TRUE and url equals mShowUri. url must be non-null
		// in that case, since equals is called on it. mShowUri is set right after the controller,
		// before any result arrives.
		if (mShowResult != Boolean.TRUE || !url.equals(mShowUri)) {
			// Clearing drops any listener from an earlier show(url, listener).
			mControllerListener = null;
			setController(Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener)
					.setUri(Uri.parse(url)).build());
			mShowUri = url;
		}
	}

	public void show(String url, ControllerListener listener) {
		if (mShowResult != Boolean.TRUE || !url.equals(mShowUri)) {
			mControllerListener = listener;
			setController(Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener)
					.setUri(Uri.parse(url)).build());
			mShowUri = url;
		}
	}

	public void show(String uid, String userAvatar) {
		show(ToolUtils.getAvatarUrl(uid, userAvatar));
	}

	public void show(String uid, String userAvatar, ControllerListener listener) {
		show(ToolUtils.getAvatarUrl(uid, userAvatar), listener);
	}

	public void show(String uid, String userAvatar, PhotoType.Type type) {
		show(ToolUtils.getAvatarUrl(uid, userAvatar, type));
	}
}
