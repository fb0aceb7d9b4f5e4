/*
 * Shows images loaded through ImageLoaderUtils with display options that are built once and shared
 * by all instances. Each image fades in when its load finishes, and failed loads are retried when
 * the network returns. The listener tracks the last outcome in mShowResult and mShowUri. An IO or
 * network-denied failure registers a connectivity receiver while the view is attached, and a
 * successful load or detaching removes it. showHead skips a request whose image already loaded
 * successfully.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvinix.pair.R;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.ui.views.displayer.CornerBitmapDisplayer;

public class EventRoundView extends ImageView {

	private static DisplayImageOptions mOptions;
	private Animation mAnimation;
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			unregisterReceiver();
			mShowResult = true;
			mShowUri = imageUri;
			view.startAnimation(mAnimation);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			mShowResult = false;
			mShowUri = imageUri;
			// Only these failure types arm the retry; any other type leaves mShowResult FALSE
			// until showHead is called again.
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
			// Null marks a load in progress, which the skip checks do not match.
			mShowResult = null;
		}
	};

	private Context mContext;
	private boolean mDetached;
	private BroadcastReceiver mNetworkConnectReceiver;
	/**
	 * Holds null, TRUE or FALSE. Identity comparisons with Boolean.TRUE and Boolean.FALSE hold
	 * because the listener assigns autoboxed literals, which resolve to those cached instances.
	 */
	private Boolean mShowResult;
	private String mShowUri;

	public EventRoundView(Context context) {
		super(context);
		mContext = context;
		initOptions(context);
	}

	public EventRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initOptions(context);
	}

	private synchronized void initOptions(Context context) {
		// Built only once per process, so later instances reuse it even when created with a
		// context of different density.
		if (mOptions == null) {
			float density = context.getResources().getDisplayMetrics().density;
			// The radii scale with screen density: at density 2.0 the first and fourth arguments
			// are 10 px and the other two are 0. One default drawable covers loading, empty URI
			// and failure. RGB_565 uses 2 bytes per pixel and has no alpha.
			mOptions = new DisplayImageOptions.Builder()
			.displayer(new CornerBitmapDisplayer(density * 5, 0f, 0f, density * 5))
			.showImageOnLoading(R.drawable.ic_recommend_default)
			.showImageForEmptyUri(R.drawable.ic_recommend_default)
			.showImageOnFail(R.drawable.ic_recommend_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}
		// Created per instance, unlike mOptions. It is played when a tracked load completes and
		// fades from half to full opacity over 100 ms.
		mAnimation = new AlphaAnimation(0.5f, 1f);
		mAnimation.setDuration(100l);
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
							// mNetworkConnect starts false, so the first broadcast with an
							// available network counts as a reconnect; later retries need a
							// no-network broadcast in between.
							if (!mNetworkConnect) {
								mNetworkConnect = true;
								if (mShowResult == Boolean.FALSE && mShowUri != null) {
									// Retries with the shared mOptions, even if the failed load
									// was started with other options.
									showHead(mShowUri);
								}
							}
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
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
		// Set before unregistering so a later failure does not register a new receiver.
		mDetached = true;
		unregisterReceiver();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Clearing mShowUri makes the next showHead for the previous URL load, and prevents a
		// pending retry.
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

	public void showHead(String url) {
		// Skips only after a successful tracked load, when url is null or matches. Example: after
		// "a" succeeded, showHead("a") returns and showHead("b") loads.
		if (mShowResult == Boolean.TRUE && (url == null || url.equals(mShowUri)))
			return;
		ImageLoaderUtils.displayImage(this, url, mOptions, mImageLoadingListener);
	}

	public void showHead(String url, DisplayImageOptions options) {
		// Uses the same skip rule as showHead(String), with options from the caller in place of
		// mOptions.
		if (mShowResult == Boolean.TRUE && (url == null || url.equals(mShowUri)))
			return;
		ImageLoaderUtils.displayImage(this, url, options, mImageLoadingListener);
	}
}
