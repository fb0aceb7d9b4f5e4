/*
 * Binds the activity's annotated fields to views by id and connects the input area's clicks to the
 * activity's onClick. findRequiredView fails when an id is missing from the layout, and castView
 * converts each view to its field type. reset sets all the fields back to null.
 */
package com.dalvinix.pair.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.InfoItemView.FlowLayout;
import com.dalvinix.pair.ui.views.PullListView;
import com.dalvinix.pair.ui.views.widget.UnspecifiedLayout;

public class ChannelLabelEditActivity$$ViewInjector<T extends com.dalvinix.pair.ui.activity.ChannelLabelEditActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionBar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.actionBar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.input_flow, "field 'inputFlow'");
    target.inputFlow = finder.castView(view, R.id.input_flow, "field 'inputFlow'");
    // The input area fills a field and also has a click handler, so its view is used twice.
    view = finder.findRequiredView(source, R.id.input_layout, "field 'inputLayout' and method 'onClick'");
    target.inputLayout = finder.castView(view, R.id.input_layout, "field 'inputLayout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.inputFlow = null;
    target.inputLayout = null;
    target.listView = null;
    target.progress = null;
  }
}
