/*
 * Looks up the toolbar, list and refresh layout of a FollowRecommendActivity by resource id and
 * stores each one in the matching package-visible field. reset sets the same three fields back to
 * null.
 */
package com.dalvinix.pair.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

public class FollowRecommendActivity$$ViewInjector<T extends FollowRecommendActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so a missing id makes the finder throw rather than leave a field
   * null. castView turns the found View into the field's declared type.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionBar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.actionBar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.listView = null;
    target.refreshLayout = null;
  }
}
