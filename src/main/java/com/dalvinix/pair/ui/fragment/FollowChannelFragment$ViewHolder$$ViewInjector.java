/*
 * Binds the six view fields of a FollowChannelFragment.ViewHolder to the views found by id in a
 * source, and clears them again. inject looks up every id as a required view, so an absent id
 * fails through the finder. reset nulls every field so that the holder no longer points at those
 * views.
 */
package com.dalvinix.pair.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;

public class FollowChannelFragment$ViewHolder$$ViewInjector<T extends FollowChannelFragment.ViewHolder> implements ButterKnife.Injector<T>
{
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source)
  {
    // The first three views are cast to their widget types, with the id and field name passed so
    // that a failed cast can be reported. The last three stay plain Views.
    target.channelIcon = (SimpleDraweeView) finder.castView(finder.findRequiredView(source, R.id.channel_icon, "field 'channelIcon'"), R.id.channel_icon, "field 'channelIcon'");
    target.channelTitle = (TextView) finder.castView(finder.findRequiredView(source, R.id.channel_title, "field 'channelTitle'"), R.id.channel_title, "field 'channelTitle'");
    target.unreadCount = (TextView) finder.castView(finder.findRequiredView(source, R.id.unread_count, "field 'unreadCount'"), R.id.unread_count, "field 'unreadCount'");
    target.divider1 = finder.findRequiredView(source, R.id.divider1, "field 'divider1'");
    target.divider2 = finder.findRequiredView(source, R.id.divider2, "field 'divider2'");
    target.discoverLayout = finder.findRequiredView(source, R.id.discoverLayout, "field 'discoverLayout'");
  }

  @Override
  public void reset(T target)
  {
    target.channelIcon = null;
    target.channelTitle = null;
    target.unreadCount = null;
    target.divider1 = null;
    target.divider2 = null;
    target.discoverLayout = null;
  }
}
