/*
 * Binds the ten views of a ChannelExplodeHeadAdapter row holder. inject looks up each ID in the
 * source view through the ButterKnife finder and casts it to the field's type, and reset sets all
 * ten fields back to null. The holder's constructor calls ButterKnife.inject, which uses this
 * injector for that holder type.
 */
package com.dalvinix.pair.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;

public class ChannelExplodeHeadAdapter$ViewHolder$$ViewInjector<T extends ChannelExplodeHeadAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is a required one, so a layout lacking any of these IDs stops injection instead
    // of leaving a field null; the quoted field name labels that failure.
    view = finder.findRequiredView(source, R.id.scroll_image01, "field 'scrollImage01'");
    // castView checks the found view against the declared field type and reports the same ID and
    // field name on a mismatch.
    target.scrollImage01 = (SimpleDraweeView) finder.castView(view, R.id.scroll_image01, "field 'scrollImage01'");
    view = finder.findRequiredView(source, R.id.scroll_image02, "field 'scrollImage02'");
    target.scrollImage02 = (SimpleDraweeView) finder.castView(view, R.id.scroll_image02, "field 'scrollImage02'");
    view = finder.findRequiredView(source, R.id.scroll_image03, "field 'scrollImage03'");
    target.scrollImage03 = (SimpleDraweeView) finder.castView(view, R.id.scroll_image03, "field 'scrollImage03'");
    view = finder.findRequiredView(source, R.id.scroll_image04, "field 'scrollImage04'");
    target.scrollImage04 = (SimpleDraweeView) finder.castView(view, R.id.scroll_image04, "field 'scrollImage04'");
    view = finder.findRequiredView(source, R.id.scroll_image05, "field 'scrollImage05'");
    target.scrollImage05 = (SimpleDraweeView) finder.castView(view, R.id.scroll_image05, "field 'scrollImage05'");
    view = finder.findRequiredView(source, R.id.scroll_image06, "field 'scrollImage06'");
    target.scrollImage06 = (SimpleDraweeView) finder.castView(view, R.id.scroll_image06, "field 'scrollImage06'");
    view = finder.findRequiredView(source, R.id.enter, "field 'enter'");
    target.enter = (LinearLayout) finder.castView(view, R.id.enter, "field 'enter'");
    view = finder.findRequiredView(source, R.id.category_icon, "field 'categoryIcon'");
    target.categoryIcon = (SimpleDraweeView) finder.castView(view, R.id.category_icon, "field 'categoryIcon'");
    view = finder.findRequiredView(source, R.id.category_title, "field 'categoryTitle'");
    target.categoryTitle = (TextView) finder.castView(view, R.id.category_title, "field 'categoryTitle'");
    view = finder.findRequiredView(source, R.id.head_layout, "field 'headLayout'");
    target.headLayout = (LinearLayout) finder.castView(view, R.id.head_layout, "field 'headLayout'");
  }

  /**
   * Drops every view reference so the holder no longer keeps the row's views.
   */
  @Override public void reset(T target) {
    target.scrollImage01 = null;
    target.scrollImage02 = null;
    target.scrollImage03 = null;
    target.scrollImage04 = null;
    target.scrollImage05 = null;
    target.scrollImage06 = null;
    target.enter = null;
    target.categoryIcon = null;
    target.categoryTitle = null;
    target.headLayout = null;
  }
}
