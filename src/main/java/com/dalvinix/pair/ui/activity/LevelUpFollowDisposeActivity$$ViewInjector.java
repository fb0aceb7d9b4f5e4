/*
 * Binds the activity's toolbar, description text, list and refresh layout fields by id, and reset
 * sets them back to null. inject finds each required view and casts it to its field's type. It
 * runs from ButterKnife.inject(this) in onCreate, which comes after setContentView so that the ids
 * are present.
 */
package com.dalvinix.pair.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

public class LevelUpFollowDisposeActivity$$ViewInjector<T extends LevelUpFollowDisposeActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id must exist in the layout. The quoted field description is what the lookup or cast
    // reports when a view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.actionBar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.actionBar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.level_des, "field 'levelDes'");
    target.levelDes = (TextView) finder.castView(view, R.id.level_des, "field 'levelDes'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = (PullListView) finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = (VerticalSwipeRefreshLayout) finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.levelDes = null;
    target.listView = null;
    target.refreshLayout = null;
  }
}
