/*
 * Binds a channel row's title text view and icon image view onto its ViewHolder by resource id,
 * and clears them again. inject finds each required view in source and casts it to the field's
 * type; reset sets both fields to null so the holder no longer refers to the row's views.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;

public class SelfChannelListActivity$ChannelFragment$ChannelAdapter$ViewHolder$$ViewInjector<T extends SelfChannelListActivity.ChannelFragment.ChannelAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.channel_title, "field 'channelTitle'");
    target.channelTitle = (TextView) finder.castView(view, R.id.channel_title, "field 'channelTitle'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (SimpleDraweeView) finder.castView(view, R.id.icon, "field 'icon'");
  }

  @Override public void reset(T target) {
    target.channelTitle = null;
    target.icon = null;
  }
}
