/*
 * Binds a list row's title TextView into ViewHolder.title by id, and reset sets it back to null.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;

public class ChannelLabelEditActivity$ViewHolder$$ViewInjector<T extends com.dalvinix.pair.ui.activity.ChannelLabelEditActivity.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
  }

  @Override public void reset(T target) {
    target.title = null;
  }
}
