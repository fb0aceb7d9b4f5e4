/*
 * Binds the toolbar, editText and lengthText fields of the intro-editing screen to the views with
 * ids actionBar, editText and length, looked up through the finder from source. Each view is
 * required and cast to its field's type, so a missing or wrongly typed view fails at injection.
 * reset sets all three fields to null.
 */
package com.dalvinix.pair.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;

public class ChannelDesEditActivity$$ViewInjector<T extends com.dalvinix.pair.ui.activity.ChannelDesEditActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionBar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.actionBar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.editText, "field 'editText'");
    target.editText = (EditText) finder.castView(view, R.id.editText, "field 'editText'");
    view = finder.findRequiredView(source, R.id.length, "field 'lengthText'");
    target.lengthText = (TextView) finder.castView(view, R.id.length, "field 'lengthText'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.editText = null;
    target.lengthText = null;
  }
}
