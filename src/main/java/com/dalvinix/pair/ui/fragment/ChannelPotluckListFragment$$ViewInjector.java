/*
 * Binds and unbinds ChannelPotluckListFragment's list and refresh views. inject finds each id in
 * the source, throwing an error that names the field if the view is missing, then casts the view
 * and stores it in the fragment. reset sets both fields back to null.
 */
package com.dalvinix.pair.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

public class ChannelPotluckListFragment$$ViewInjector<T extends ChannelPotluckListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_stickynavlayout_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.id_stickynavlayout_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
  }

  /**
   * Runs through ButterKnife.reset in the fragment's onDestroyView, so the fragment keeps no views
   * once its hierarchy is gone.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.refreshLayout = null;
  }
}
