/*
 * Binds the twelve ImageInfoActivity.ViewHolder view fields from a comment row view and clears
 * them again. inject looks up each id as a required view, casts it to the field's type and stores
 * it on the holder; ViewHolder's constructor reaches it through ButterKnife.inject.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.emoticons.EmoticonsTextView;

public class ImageInfoActivity$ViewHolder$$ViewInjector<T extends ImageInfoActivity.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required, so a row layout missing any of these ids fails here. The description
   * string names the field in that failure message.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.leftHeadView = (SimpleDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.left_headView, "field 'leftHeadView'"), R.id.left_headView, "field 'leftHeadView'");
    target.leftTimeView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.left_timeView, "field 'leftTimeView'"), R.id.left_timeView, "field 'leftTimeView'");
    target.leftNameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.left_nameView, "field 'leftNameView'"), R.id.left_nameView, "field 'leftNameView'");
    target.leftContent = (EmoticonsTextView) finder.castView((View) finder.findRequiredView(source, R.id.left_content, "field 'leftContent'"), R.id.left_content, "field 'leftContent'");
    target.rightNameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.right_nameView, "field 'rightNameView'"), R.id.right_nameView, "field 'rightNameView'");
    target.rightContent = (EmoticonsTextView) finder.castView((View) finder.findRequiredView(source, R.id.right_content, "field 'rightContent'"), R.id.right_content, "field 'rightContent'");
    target.rightHeadView = (SimpleDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.right_headView, "field 'rightHeadView'"), R.id.right_headView, "field 'rightHeadView'");
    target.rightTimeView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.right_timeView, "field 'rightTimeView'"), R.id.right_timeView, "field 'rightTimeView'");
    target.rightMessage = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.right_message, "field 'rightMessage'"), R.id.right_message, "field 'rightMessage'");
    target.leftMessage = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.left_message, "field 'leftMessage'"), R.id.left_message, "field 'leftMessage'");
    target.loadLayout = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.load_layout, "field 'loadLayout'"), R.id.load_layout, "field 'loadLayout'");
    target.messageLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.message_layout, "field 'messageLayout'"), R.id.message_layout, "field 'messageLayout'");
  }

  /**
   * Nulls every bound field, so the holder no longer points at the row's views.
   */
  @Override public void reset(T target) {
    target.leftHeadView = null;
    target.leftTimeView = null;
    target.leftNameView = null;
    target.leftContent = null;
    target.rightNameView = null;
    target.rightContent = null;
    target.rightHeadView = null;
    target.rightTimeView = null;
    target.rightMessage = null;
    target.leftMessage = null;
    target.loadLayout = null;
    target.messageLayout = null;
  }
}
