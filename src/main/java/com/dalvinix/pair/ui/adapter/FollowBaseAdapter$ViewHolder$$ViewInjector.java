/*
 * Binds and unbinds the child views of a FollowBaseAdapter row holder through ButterKnife's
 * Injector contract. inject looks up each required view by its resource id inside source, casts it
 * to the field's declared type and stores it on the holder. The quoted field description is what
 * the finder reports if a view is missing or has the wrong type. reset clears every field that
 * inject sets, in the same order, so the holder no longer references the row's views.
 */
package com.dalvinix.pair.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.LabelControllView;

public class FollowBaseAdapter$ViewHolder$$ViewInjector<T extends FollowBaseAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * All fifteen lookups are required, so the row layout must contain every one of these ids. If an
   * id is missing, the finder throws at that point and the fields after it stay unset.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.moment_image, "field 'momentImage'");
    // momentImage is a custom LabelControllView, so the cast checks that the element at
    // moment_image really is that view type.
    target.momentImage = (LabelControllView) finder.castView(view, R.id.moment_image, "field 'momentImage'");
    view = (View) finder.findRequiredView(source, R.id.subject, "field 'subject'");
    target.subject = (TextView) finder.castView(view, R.id.subject, "field 'subject'");
    view = (View) finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatar'");
    target.userAvatar = (SimpleDraweeView) finder.castView(view, R.id.user_avatar, "field 'userAvatar'");
    view = (View) finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = (TextView) finder.castView(view, R.id.user_name, "field 'userName'");
    view = (View) finder.findRequiredView(source, R.id.comment_count, "field 'commentCount'");
    target.commentCount = (TextView) finder.castView(view, R.id.comment_count, "field 'commentCount'");
    view = (View) finder.findRequiredView(source, R.id.comment_layout, "field 'commentLayout'");
    target.commentLayout = (FrameLayout) finder.castView(view, R.id.comment_layout, "field 'commentLayout'");
    view = (View) finder.findRequiredView(source, R.id.praise, "field 'praise'");
    target.praise = (ImageView) finder.castView(view, R.id.praise, "field 'praise'");
    view = (View) finder.findRequiredView(source, R.id.praise_layout, "field 'praiseLayout'");
    target.praiseLayout = (LinearLayout) finder.castView(view, R.id.praise_layout, "field 'praiseLayout'");
    view = (View) finder.findRequiredView(source, R.id.delete, "field 'delete'");
    target.delete = (FrameLayout) finder.castView(view, R.id.delete, "field 'delete'");
    view = (View) finder.findRequiredView(source, R.id.distanceLayout, "field 'distanceLayout'");
    target.distanceLayout = (LinearLayout) finder.castView(view, R.id.distanceLayout, "field 'distanceLayout'");
    view = (View) finder.findRequiredView(source, R.id.distance_text, "field 'distanceText'");
    target.distanceText = (TextView) finder.castView(view, R.id.distance_text, "field 'distanceText'");
    view = (View) finder.findRequiredView(source, R.id.user_info_layout, "field 'userLayout'");
    // userLayout is declared as a plain View, so it is assigned without a cast.
    target.userLayout = view;
    view = (View) finder.findRequiredView(source, R.id.favorite_layout, "field 'favoriteView'");
    // favorite_layout is cast to ImageView, so that id must name an image view in the row layout.
    target.favoriteView = (ImageView) finder.castView(view, R.id.favorite_layout, "field 'favoriteView'");
    view = (View) finder.findRequiredView(source, R.id.follow_load_more_layout, "field 'loadMoreLayout'");
    target.loadMoreLayout = (FrameLayout) finder.castView(view, R.id.follow_load_more_layout, "field 'loadMoreLayout'");
    view = (View) finder.findRequiredView(source, R.id.unreaded, "field 'unreaded'");
    target.unreaded = (TextView) finder.castView(view, R.id.unreaded, "field 'unreaded'");
  }

  /**
   * Clears the same fifteen fields that inject sets. The holder must be injected again before it
   * can be bound.
   */
  @Override public void reset(T target) {
    target.momentImage = null;
    target.subject = null;
    target.userAvatar = null;
    target.userName = null;
    target.commentCount = null;
    target.commentLayout = null;
    target.praise = null;
    target.praiseLayout = null;
    target.delete = null;
    target.distanceLayout = null;
    target.distanceText = null;
    target.userLayout = null;
    target.favoriteView = null;
    target.loadMoreLayout = null;
    target.unreaded = null;
  }
}
