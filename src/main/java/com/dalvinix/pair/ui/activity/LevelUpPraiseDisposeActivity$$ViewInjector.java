/*
 * Binds the activity's toolbar, level description, list and refresh layout fields to their views
 * by id when ButterKnife.inject(this) runs in onCreate, and clears them again on reset.
 */
package com.dalvinix.pair.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.pullrefresh.VerticalSwipeRefreshLayout;

public class LevelUpPraiseDisposeActivity$$ViewInjector<T extends LevelUpPraiseDisposeActivity> implements ButterKnife.Injector<T> {
  /**
   * Each field is looked up as a required view by its id and cast to the field's type; the quoted
   * field name appears in the error if the view is missing or has the wrong type.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.actionBar, "field 'toolbar'"), R.id.actionBar, "field 'toolbar'");
    target.levelDes = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.level_des, "field 'levelDes'"), R.id.level_des, "field 'levelDes'");
    target.listView = (PullListView) finder.castView((View) finder.findRequiredView(source, R.id.list_view, "field 'listView'"), R.id.list_view, "field 'listView'");
    target.refreshLayout = (VerticalSwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'"), R.id.refresh_layout, "field 'refreshLayout'");
  }

  /**
   * Nulls every bound field so the activity no longer holds references to those views.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.levelDes = null;
    target.listView = null;
    target.refreshLayout = null;
  }
}
