/*
 * Binds a category row's channelClassifies text view and icon image view from the row view passed
 * as source; this is how ViewHolder's constructor gets its fields. Both ids are required, so a row
 * layout missing either one fails at binding. reset sets both fields back to null.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;

public class ChannelClassifiesEditActivity$ClassifiesAdapter$ViewHolder$$ViewInjector<T extends com.dalvinix.pair.ui.activity.ChannelClassifiesEditActivity.ClassifiesAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.channel_classifies, "field 'channelClassifies'");
    target.channelClassifies = (TextView) finder.castView(view, R.id.channel_classifies, "field 'channelClassifies'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (SimpleDraweeView) finder.castView(view, R.id.icon, "field 'icon'");
  }

  @Override public void reset(T target) {
    target.channelClassifies = null;
    target.icon = null;
  }
}
