/*
 * Wraps an image, a text and a badge, inflated from R.layout.layout_image_text into this
 * FrameLayout, and exposes setters that act on those children. The children are looked up only in
 * onFinishInflate, which runs when the view is inflated from XML, so before that the getters
 * return null and the setters throw.
 */
package com.dalvinix.pair.ui.views.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;

public class ImageTextLayout extends FrameLayout {
	/**
	 * Kept from the constructor so onFinishInflate can reach the LayoutInflater service.
	 */
	private Context context;

	private SimpleDraweeView mImageView;
	private TextView mTextView;
	private ImageView mBadge;

	public ImageTextLayout(Context context) {
		super(context);
		initialize(context);
	}

	public ImageTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public ImageTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		this.context = context;
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public TextView getTextView() {
		return mTextView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the inflated views become children of this layout, which is why
		// the lookups below search this view.
		inflater.inflate(R.layout.layout_image_text, this, true);
		mImageView = (SimpleDraweeView) findViewById(R.id.image);
		mTextView = (TextView) findViewById(R.id.text);
		mBadge = (ImageView)findViewById(R.id.badge);
	}

	public void showBadgeView(int visibility) {
		mBadge.setVisibility(visibility);
	}

	public void setImage(int resId) {

	}

	public void setImage(String imageUri) {
		// An empty string, as ToolUtils.isEmpty judges it, leaves the current image in place.
		if (!ToolUtils.isEmpty((CharSequence) imageUri)) {
            mImageView.setImageURI(Uri.parse(imageUri));
		}
	}

	public void setRoundedCornerRadius(int roundedCornerRadius) {

	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
		// Each call also sets the text view VISIBLE, whatever visibility the layout gave it.
		mTextView.setVisibility(View.VISIBLE);
	}

	public void setTextSize(int textSize) {
		mTextView.setTextSize(textSize);
	}

	public void setPaddingBottom(int padding) {
		// Sets the text view's bottom margin, not its padding; the cast requires its params to be
		// FrameLayout.LayoutParams, and setLayoutParams re-applies them so the change is laid out.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTextView.getLayoutParams();
		params.bottomMargin = padding;
		mTextView.setLayoutParams(params);
	}
}
