/*
 * Shows images loaded through ImageLoaderUtils and remembers how the last load ended. Requests for
 * an image that already loaded are skipped, and failed loads are retried when the network comes
 * back. The shared listener writes mShowResult and mShowUri. An IO or network-denied failure
 * registers a connectivity receiver, and a successful load or detaching removes it.
 */
package com.dalvinix.pair.ui.views.avatar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvinix.pair.util.ImageLoaderUtils;

public class AvatarHeadView extends ImageView {

	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			unregisterReceiver();
			mShowResult = true;
			mShowUri = imageUri;
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			mShowResult = false;
			mShowUri = imageUri;
			// Only these failure types arm the retry; any other type leaves mShowResult FALSE with
			// no receiver until a show method is called again.
			switch (failReason.getType()) {
			case IO_ERROR:
			case NETWORK_DENIED:
				if (!mDetached) {
					registerReceiver();
				}
				break;
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// Null marks a load in progress, so the skip checks, which match only TRUE, let a new
			// request through.
			mShowResult = null;
		}
	};

	private Context mContext;
	private boolean mDetached;
	private BroadcastReceiver mNetworkConnectReceiver;
	/**
	 * Null before the first load and while loading. Identity comparison with Boolean.TRUE and
	 * Boolean.FALSE works because autoboxed literals resolve to those cached instances.
	 */
	private Boolean mShowResult;
	private String mShowUri;

	public AvatarHeadView(Context context) {
		super(context);
		mContext = context;
	}

	public AvatarHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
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
							// available network counts as a reconnect; after that, a retry needs a
							// broadcast reporting no network in between.
							if (!mNetworkConnect) {
								mNetworkConnect = true;
								if (mShowResult == Boolean.FALSE && mShowUri != null) {
									// Reloads through showDubanCornerPhoto; a set* call since the
									// failure clears mShowUri and prevents this.
									showDubanCornerPhoto(mShowUri);
								}
							}
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Uses the same context as unregisterReceiver, which must match the context the
			// receiver was registered on.
			mContext.registerReceiver(mNetworkConnectReceiver, filter);
		}
	}

	private void unregisterReceiver() {
		if (mNetworkConnectReceiver != null) {
			mContext.unregisterReceiver(mNetworkConnectReceiver);
			mNetworkConnectReceiver = null;
		}
	}

	public Boolean getShowResult() {
		return mShowResult;
	}

	public String getmShowUri() {
		return mShowUri;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mDetached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Set before unregistering so a failure reported afterwards does not register a new
		// receiver.
		mDetached = true;
		unregisterReceiver();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Clearing mShowUri makes the next show call for the previous URL load instead of being
		// skipped.
		mShowUri = null;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mShowUri = null;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mShowUri = null;
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		mShowUri = uri == null ? null : uri.toString();
	}

	public void showDubanCornerPhoto(String url) {
		// Skips only after a successful tracked load, when url is null or the same. Example: after
		// "a" succeeded, "a" and null return while "b" loads.
		if (mShowResult == Boolean.TRUE && (url == null || url.equals(mShowUri)))
			return;
		ImageLoaderUtils.displayCornerImage(this, url, mImageLoadingListener);
	}

	public void showEditPhoto(String url) {
		if (mShowResult == Boolean.TRUE && (url == null || url.equals(mShowUri)))
			return;
		ImageLoaderUtils.displayImage(this, url, mImageLoadingListener, null);
	}

	public void showGroupHeadImage(String url, boolean force) {
		if (!force && mShowResult == Boolean.TRUE && (url == null || url.equals(mShowUri)))
			return;
		// Force bypasses the skip check and passes no listener, so this load neither updates
		// mShowResult and mShowUri nor arms a retry.
		ImageLoaderUtils.displayHeadImage(url, this, force ? null : mImageLoadingListener);
	}

	public void showHead(String url) {
		// This is the negation of the skip test used by the other show methods.
		if (mShowResult != Boolean.TRUE || url != null && !url.equals(mShowUri)) {
			ImageLoaderUtils.displayHeadImage(this, url, mImageLoadingListener);
		}
	}

	public void showHeadCornerPhoto(String url) {
		// Loads even when the same image already succeeded.
		ImageLoaderUtils.displayHeadImage(this, url, mImageLoadingListener);
	}

	public void showNormalHeadImage(String url, boolean force) {
		if (!force && mShowResult == Boolean.TRUE && (url == null || url.equals(mShowUri)))
			return;
		ImageLoaderUtils.displayImage(url, this, force ? null : mImageLoadingListener);
	}
}
