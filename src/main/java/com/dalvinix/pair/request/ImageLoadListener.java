/*
 * Adapts the image loader's listener to a two-method callback. A completed load passes the bitmap
 * to onSuccess, a failed load passes the image URI to onFailure, and start and cancel events are
 * ignored.
 */
package com.dalvinix.pair.request;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadListener implements ImageLoadingListener {
	
	/**
	 * Optional; while it is unset, load results are dropped without error.
	 */
	private ImageCallback callback;
	
	public ImageLoadListener() {
		
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		if (null != callback) {
			callback.onSuccess(bitmap);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (null != callback) {
			callback.onFailure(imageUri);
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}
	
	public void setCallback(ImageCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * The listener stores this as a raw type; it passes onSuccess a Bitmap, and passes onFailure
	 * the image URI rather than error text.
	 */
	public interface ImageCallback<T> {
		public void onSuccess(T result);
		public void onFailure(String errorMsg);
	}

}
