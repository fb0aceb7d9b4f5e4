/*
 * Binds the two view fields of MomentListFragment to views looked up by id in the given source,
 * and clears them again on reset.
 */
package com.dalvinix.pair.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

public class MomentListFragment$$ViewInjector<T extends MomentListFragment>
    implements ButterKnife.Injector<T> {

  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted field name in its message when the id is absent, so a
    // layout without either id cannot be bound.
    target.listView = (PullListView) finder.castView(
        (View) finder.findRequiredView(source, R.id.id_stickynavlayout_listview, "field 'listView'"),
        R.id.id_stickynavlayout_listview, "field 'listView'");
    target.refreshLayout = (VerticalSwipeRefreshLayout) finder.castView(
        (View) finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'"),
        R.id.refresh_layout, "field 'refreshLayout'");
  }

  @Override
  public void reset(T target) {
    target.listView = null;
    target.refreshLayout = null;
  }
}
