/*
 * Shows one image from the intent's "uri" full screen and closes on any tap. onCreate calls
 * initViews, which reads the extras and either closes on an empty URI or starts loading; a
 * finished load runs show. show slides the view from the caller's vertical centre into place and,
 * when a width was passed, scales it up from that width to full size. A failed load shows a
 * message and closes.
 */
package com.dalvinix.pair.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.photoview.PhotoView;
import com.dalvinix.pair.ui.views.photoview.PhotoViewAttacher;
import com.dalvinix.pair.util.ImageLoaderUtils;
import com.dalvinix.pair.util.ToastUtils;

public class ImageShowActivity extends BaseActivity {
	private String mImageUri;
	private int mCenterY;
	private int mWidth;
	private int mHeight;
	private View mContentView;
	private PhotoView mPhotoView;
	private AnimatorSet mShowAnimator;

	private void loadPhoto(String uri) {
		ImageLoaderUtils.displayImage2(mPhotoView, uri, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				show();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// The activity closes on failure, so no empty viewer is left on screen.
				ToastUtils.showToast(mContext, "图片加载失败");
				finish();
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
			}
		}, new ImageLoadingProgressListener() {

			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
			}
		});
	}
	
	/**
	 * After 50 ms it reads the view's window position. A top of 100 and height of 800 give a
	 * centre of 500; with centerY 300 the offset is 200, so y runs from y - 200 to y. A width of
	 * 360 against an mScreenWidth of 1080 starts the scale at 1/3.
	 */
	private void show() {
		mPhotoView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mContentView.setVisibility(View.VISIBLE);
				int[] location = new int[2];
				mPhotoView.getLocationInWindow(location);
				int offsetY = location[1] + mPhotoView.getHeight() / 2 - mCenterY;
				mShowAnimator = new AnimatorSet();
				ObjectAnimator animatorY = ObjectAnimator.ofFloat(mPhotoView, "y", new float[]{mPhotoView.getY() - offsetY, mPhotoView.getY()});
				// With no width passed, only the vertical slide runs.
				if (mWidth > 0) {
					ObjectAnimator animatorX = ObjectAnimator.ofFloat(mPhotoView, "scaleX", new float[]{(float)mWidth * 1.0f / (float)mScreenWidth, 1.0f});
					ObjectAnimator animatorY1 = ObjectAnimator.ofFloat(mPhotoView, "scaleY", new float[]{(float)mWidth * 1.0f / (float)mScreenWidth, 1.0f});
					mShowAnimator.playTogether(animatorY, animatorX, animatorY1);
				} else {
					mShowAnimator.playTogether(animatorY);
				}
				mShowAnimator.setDuration(100);
				mShowAnimator.setInterpolator(new AccelerateInterpolator());
				mShowAnimator.start();
			}
		}, 50);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.stay, R.anim.alpha_out_150);
	}

	@Override
	protected void initEvents() {
		mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});
	}

	@Override
	protected void initViews() {
		mContentView = findViewById(R.id.contentView);
		mPhotoView = (PhotoView) findViewById(R.id.photoView);
		mImageUri = getIntent().getStringExtra("uri");
		mCenterY = getIntent().getIntExtra("centerY", 0);
		mWidth = getIntent().getIntExtra("width", 0);
		mHeight = getIntent().getIntExtra("height", 0);

		// A missing or empty URI closes the screen without loading.
		if (ToolUtils.isEmpty((CharSequence) mImageUri)) {
			ToastUtils.showToast(mContext, "图片地址不存在");
			finish();
		} else
			loadPhoto(mImageUri);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		setContentView(R.layout.activity_image_show_layout);
		initViews();
		initEvents();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			finish();
		return super.onTouchEvent(event);
	}
}
