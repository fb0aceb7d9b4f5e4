/*
 * Binds the recommend list screen's toolbar to its field through the actionBar id, and reset
 * clears it again.
 */
package com.dalvinix.pair.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;

public class ChannelRecommendListActivity$$ViewInjector<T extends com.dalvinix.pair.ui.activity.ChannelRecommendListActivity>
    implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionBar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.actionBar, "field 'toolbar'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
  }
}
