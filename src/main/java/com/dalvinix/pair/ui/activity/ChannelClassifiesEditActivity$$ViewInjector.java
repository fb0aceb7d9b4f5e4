/*
 * Binds the activity's toolbar and listView fields to the views with ids actionBar and list_view,
 * found through the finder from source. Each view is fetched with findRequiredView and
 * type-checked with castView, so a layout missing either id fails at injection. reset sets both
 * fields back to null.
 */
package com.dalvinix.pair.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.PullListView;

public class ChannelClassifiesEditActivity$$ViewInjector<T extends com.dalvinix.pair.ui.activity.ChannelClassifiesEditActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionBar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.actionBar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = (PullListView) finder.castView(view, R.id.list_view, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.listView = null;
  }
}
