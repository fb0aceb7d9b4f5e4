/*
 * Binds a FollowHeadAdapter header holder's three views through ButterKnife's Injector contract.
 * inject finds each required id in source, casts the view to the field's type and assigns it, and
 * the quoted field name is reported if the lookup or cast fails. reset sets the same three fields
 * back to null.
 */
package com.dalvinix.pair.ui.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;

public class FollowHeadAdapter$HeaderViewHolder$$ViewInjector<T extends FollowHeadAdapter.HeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.category_icon, "field 'categoryIcon'");
    target.categoryIcon = (SimpleDraweeView) finder.castView(view, R.id.category_icon, "field 'categoryIcon'");
    view = (View) finder.findRequiredView(source, R.id.category_title, "field 'categoryTitle'");
    target.categoryTitle = (TextView) finder.castView(view, R.id.category_title, "field 'categoryTitle'");
    view = (View) finder.findRequiredView(source, R.id.category_layout, "field 'categoryLayout'");
    target.categoryLayout = (RelativeLayout) finder.castView(view, R.id.category_layout, "field 'categoryLayout'");
  }

  @Override public void reset(T target) {
    target.categoryIcon = null;
    target.categoryTitle = null;
    target.categoryLayout = null;
  }
}
