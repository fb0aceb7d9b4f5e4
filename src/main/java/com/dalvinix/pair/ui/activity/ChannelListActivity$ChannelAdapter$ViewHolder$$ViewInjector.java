/*
 * Fills a row ViewHolder's title, unread-count and icon fields by looking each up by id in the row
 * view and casting it to the field's type. reset sets all three fields back to null.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;

public class ChannelListActivity$ChannelAdapter$ViewHolder$$ViewInjector<T extends com.dalvinix.pair.ui.activity.ChannelListActivity.ChannelAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Every lookup here is required, so the row layout must contain all three ids or injection
    // fails for that row.
    view = finder.findRequiredView(source, R.id.channel_title, "field 'channelTitle'");
    target.channelTitle = finder.castView(view, R.id.channel_title, "field 'channelTitle'");
    view = finder.findRequiredView(source, R.id.channel_unread, "field 'channelUnRead'");
    target.channelUnRead = finder.castView(view, R.id.channel_unread, "field 'channelUnRead'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
  }

  @Override public void reset(T target) {
    target.channelTitle = null;
    target.channelUnRead = null;
    target.icon = null;
  }
}
