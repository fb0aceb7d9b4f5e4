/*
 * Binds the category icon, title, follow button and category layout of a ChannelRecommendAdapter
 * header to its HeaderViewHolder, then nulls them in reset. inject looks up each required id in
 * the source and casts it to the field's type. A missing view makes it fail with the quoted field
 * name.
 */
package com.dalvinix.pair.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;

public class ChannelRecommendAdapter$HeaderViewHolder$$ViewInjector<T extends ChannelRecommendAdapter.HeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_icon, "field 'categoryIcon'");
    target.categoryIcon = finder.castView(view, R.id.category_icon, "field 'categoryIcon'");
    view = finder.findRequiredView(source, R.id.category_title, "field 'categoryTitle'");
    target.categoryTitle = finder.castView(view, R.id.category_title, "field 'categoryTitle'");
    view = finder.findRequiredView(source, R.id.channel_follow, "field 'channelFollow'");
    target.channelFollow = finder.castView(view, R.id.channel_follow, "field 'channelFollow'");
    view = finder.findRequiredView(source, R.id.category_layout, "field 'categoryLayout'");
    target.categoryLayout = finder.castView(view, R.id.category_layout, "field 'categoryLayout'");
  }

  @Override
  public void reset(T target) {
    target.categoryIcon = null;
    target.categoryTitle = null;
    target.channelFollow = null;
    target.categoryLayout = null;
  }
}
