/*
 * Binds four views of a ChannelListActivity by id from the given source: each is looked up as
 * required, and all but the empty view are cast to their field's type. The empty view is stored as
 * a plain View. reset sets all four fields back to null so the target no longer holds them.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;

public class ChannelListActivity$$ViewInjector<T extends com.dalvinix.pair.ui.activity.ChannelListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted field name goes with each lookup so that a missing view can be reported by the
    // field it was meant for.
    view = finder.findRequiredView(source, R.id.actionBar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.actionBar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = view;
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.listView = null;
    target.refreshLayout = null;
    target.mEmptyView = null;
  }
}
