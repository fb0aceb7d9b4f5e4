/*
 * Fills a ViewHolder's icon, title, follow image and follow container fields from one inflated
 * row, and reset sets them back to null. The holder's constructor calls it through
 * ButterKnife.inject(this, view) once for each newly inflated row, so a reused row keeps its first
 * binding.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;

public class LevelUpFollowDisposeActivity$ListAdapter$ViewHolder$$ViewInjector<T extends LevelUpFollowDisposeActivity.ListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The source is the row view, so each lookup searches only inside that row. Every id must
    // exist in the row layout, or the lookup fails with the quoted field name.
    view = finder.findRequiredView(source, R.id.channel_icon, "field 'channelIcon'");
    target.channelIcon = (SimpleDraweeView) finder.castView(view, R.id.channel_icon, "field 'channelIcon'");
    view = finder.findRequiredView(source, R.id.channel_title, "field 'channelTitle'");
    target.channelTitle = (TextView) finder.castView(view, R.id.channel_title, "field 'channelTitle'");
    view = finder.findRequiredView(source, R.id.channel_follow, "field 'channelFollow'");
    target.channelFollow = (ImageView) finder.castView(view, R.id.channel_follow, "field 'channelFollow'");
    view = finder.findRequiredView(source, R.id.channel_follow_layout, "field 'followLayout'");
    target.followLayout = (FrameLayout) finder.castView(view, R.id.channel_follow_layout, "field 'followLayout'");
  }

  @Override public void reset(T target) {
    target.channelIcon = null;
    target.channelTitle = null;
    target.channelFollow = null;
    target.followLayout = null;
  }
}
