/*
 * Binds the fourteen views of a potluck list row to the matching fields of a
 * ChannelPotluckAdapter.ViewHolder, and clears them again. inject looks up each view by its
 * resource id in the source through the finder and casts it to the field's type. reset sets the
 * same fields back to null. ButterKnife.inject, called from the holder's constructor, runs inject
 * for that holder.
 */
package com.dalvinix.pair.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.MaterialImageView;

/**
 * T is bounded by the holder type so the field assignments can reach its package-private fields
 * directly.
 */
public class ChannelPotluckAdapter$ViewHolder$$ViewInjector<T extends ChannelPotluckAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // Every lookup is required: findRequiredView fails when an id is absent from the source, and
    // the quoted string names the field in the failure message. The one view local is reused for
    // each lookup before castView assigns it.
    View view;
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatar'");
    target.userAvatar = finder.castView(view, R.id.user_avatar, "field 'userAvatar'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.user_info_layout, "field 'userInfoLayout'");
    target.userInfoLayout = finder.castView(view, R.id.user_info_layout, "field 'userInfoLayout'");
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = finder.castView(view, R.id.background, "field 'background'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    // The category field is bound to R.id.category_name. This is the only pair here whose field
    // name and id differ.
    view = finder.findRequiredView(source, R.id.category_name, "field 'category'");
    target.category = finder.castView(view, R.id.category_name, "field 'category'");
    view = finder.findRequiredView(source, R.id.share_content, "field 'shareContent'");
    target.shareContent = finder.castView(view, R.id.share_content, "field 'shareContent'");
    view = finder.findRequiredView(source, R.id.top_share, "field 'topShare'");
    target.topShare = finder.castView(view, R.id.top_share, "field 'topShare'");
    view = finder.findRequiredView(source, R.id.praise_layout, "field 'praiseLayout'");
    target.praiseLayout = finder.castView(view, R.id.praise_layout, "field 'praiseLayout'");
    view = finder.findRequiredView(source, R.id.share_bottom_layout, "field 'shareBottomLayout'");
    target.shareBottomLayout = finder.castView(view, R.id.share_bottom_layout, "field 'shareBottomLayout'");
    view = finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.root_layout, "field 'rootLayout'");
  }

  @Override
  public void reset(T target) {
    target.userAvatar = null;
    target.userName = null;
    target.userInfoLayout = null;
    target.background = null;
    target.image = null;
    target.title = null;
    target.time = null;
    target.address = null;
    target.category = null;
    target.shareContent = null;
    target.topShare = null;
    target.praiseLayout = null;
    target.shareBottomLayout = null;
    target.rootLayout = null;
  }
}
