/*
 * Binds the fragment's list view and refresh layout from a source view by id, casting each to its
 * field type, and nulls both fields again on reset.
 */
package com.dalvinix.pair.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

/** View injector for com.dalvinix.pair.ui.fragment.PotluckListFragment */
public class PotluckListFragment$$ViewInjector<T extends PotluckListFragment> implements ButterKnife.Injector<T> {
  /**
   * Both lookups are required ones, so the finder fails, naming the quoted field, when an id is
   * absent. After a successful call, both fields hold views.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_stickynavlayout_listview, "field 'listView'");
    target.listView = (PullListView) finder.castView(view, R.id.id_stickynavlayout_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = (VerticalSwipeRefreshLayout) finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
  }

  /**
   * ButterKnife.reset in the fragment's onDestroyView reaches this method. It drops both view
   * references, so the fragment keeps no views from a destroyed layout.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.refreshLayout = null;
  }
}
