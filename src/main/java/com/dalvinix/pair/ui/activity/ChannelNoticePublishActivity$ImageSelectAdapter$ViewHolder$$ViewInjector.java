/*
 * Binds a selected-image row's image and delete views into the ViewHolder's fields by required
 * lookup and cast, and reset nulls both. The ViewHolder constructor runs inject before it attaches
 * its delete listener, so that order must hold.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;

public class ChannelNoticePublishActivity$ImageSelectAdapter$ViewHolder$$ViewInjector<T extends ChannelNoticePublishActivity.ImageSelectAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.delete, "field 'delete'");
    target.delete = finder.castView(view, R.id.delete, "field 'delete'");
  }

  @Override public void reset(T target) {
    target.image = null;
    target.delete = null;
  }
}
