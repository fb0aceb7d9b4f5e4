/*
 * Binds the icon, name and time views of a ChannelFreshAdapter row holder: inject finds each
 * required ID in the source and casts it to the field type, and reset nulls the three fields.
 */
package com.dalvinix.pair.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;

public class ChannelFreshAdapter$ViewHolder$$ViewInjector<T extends ChannelFreshAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A layout missing any of these IDs makes injection fail instead of leaving a field null.
    view = finder.findRequiredView(source, R.id.category_icon, "field 'categoryIcon'");
    target.categoryIcon = (SimpleDraweeView) finder.castView(view, R.id.category_icon, "field 'categoryIcon'");
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) finder.castView(view, R.id.nameView, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.timeView, "field 'timeView'");
    target.timeView = (TextView) finder.castView(view, R.id.timeView, "field 'timeView'");
  }

  @Override public void reset(T target) {
    target.categoryIcon = null;
    target.nameView = null;
    target.timeView = null;
  }
}
