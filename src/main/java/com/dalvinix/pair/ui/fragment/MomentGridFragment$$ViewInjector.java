/*
 * Binds the fragment's paged list view and its swipe-refresh layout to views found by id in the
 * given source; findRequiredView fails, naming the field, when either id is missing.
 */
package com.dalvinix.pair.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;

public class MomentGridFragment$$ViewInjector<T extends com.dalvinix.pair.ui.fragment.MomentGridFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_stickynavlayout_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.id_stickynavlayout_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
  }

  /**
   * Nulls both fields so the fragment stops referencing the views of a destroyed layout.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.refreshLayout = null;
  }
}
