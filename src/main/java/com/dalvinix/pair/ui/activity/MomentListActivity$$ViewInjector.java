/*
 * Binds MomentListActivity's mToolbar to the R.id.actionBar view, reporting the field name if the
 * view is absent, and nulls the field again on reset.
 */
package com.dalvinix.pair.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;

public class MomentListActivity$$ViewInjector<T extends MomentListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionBar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.actionBar, "field 'mToolbar'");
  }

  @Override public void reset(T target) {
    target.mToolbar = null;
  }
}
