/*
 * ImageView that loads images through Universal Image Loader with rounded corners and a border.
 * setStyle builds a CornerBitmapDisplayer and the DisplayImageOptions that carry it, and showImage
 * passes those options with the given URI. Once a style is set, bitmaps given to setImageBitmap
 * also go through the displayer, so they get the same shape. Before that the view behaves as a
 * plain ImageView.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.ui.views.displayer.CornerBitmapDisplayer;

public class CornerImageView extends ImageView {
	/**
	 * Null until setStyle runs; a non-null displayer is what reroutes setImageBitmap.
	 */
	private CornerBitmapDisplayer mDisplayer;
	/**
	 * Options built by this instance's last call to setStyle.
	 */
	private DisplayImageOptions mOptions;
	private float mBorderWidth = 1;
	private int mBorderColor = Color.WHITE;
	public CornerImageView(Context context) {
		this(context, null);
	}
	public CornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		if (mDisplayer == null) {
			super.setImageBitmap(bitmap);
		}else{
			mDisplayer.display(bitmap, this);
		}
	}
	/**
	 * Unlike bitmaps, drawables never pass through the displayer.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}
	
	public void setStyle(float radius, int borderWidth, int borderColor, boolean isSetByDensity){
		setStyle(radius, borderWidth, borderColor, isSetByDensity, 0);
	}
	
	public void setStyle(float radius, int borderWidth, int borderColor, boolean isSetByDensity, int defaultDrawable){
		// Without density scaling, borderWidth is used as given, in pixels.
		if (isSetByDensity){
			// For example, radius 8 and border 2 on a density-3 screen become 24 and 6 px.
			float density = getContext().getResources().getDisplayMetrics().density;
			radius *= density;
			mBorderWidth = density * borderWidth;
		}else{
			mBorderWidth = borderWidth;
		}
		mBorderColor = borderColor;
		mDisplayer = new CornerBitmapDisplayer(radius, mBorderWidth, mBorderColor);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Images are cached in memory and on disk, follow EXIF orientation and decode as RGB_565,
		// which has no alpha channel.
		builder.displayer(mDisplayer).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
		// An id of zero or below means no placeholder; otherwise one resource serves loading,
		// empty URI and failure.
		if (defaultDrawable > 0){
			builder.showImageOnLoading(defaultDrawable)
			.showImageForEmptyUri(defaultDrawable)
			.showImageOnFail(defaultDrawable);
		}
		mOptions = builder.build();
	}

	public void setStyle(float radius, int borderWidth, boolean isSetByDensity){
		// Passes -1 as the border color, which as an ARGB int is opaque white.
		setStyle(radius, borderWidth, -1, isSetByDensity);
	}
	
	/**
	 * Uses this instance's options, which are null if setStyle has not been called yet.
	 */
	public void showImage(String toString){
		ImageLoaderUtils.displayImage(this, toString, mOptions);
	}
	
	
	/**
	 * Same as the single-argument showImage, but the listener receives the load callbacks.
	 */
	public void showImage(String toString, ImageLoadingListener imageLoadingListener){
		ImageLoaderUtils.displayImage(this, toString, mOptions, imageLoadingListener);
	}
}
