/*
 * Binds the nine views of one three-cell row to a row holder: for each cell, an image view, its
 * distance text and the layout around that text, all looked up by id in the given source view.
 * inject assigns them cell by cell, and findRequiredView fails with the quoted field name when an
 * id is absent from the row layout. reset nulls all nine fields so the holder no longer references
 * the row's views.
 */
package com.dalvinix.pair.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;

public class MomentGridFragment$ViewHolder$$ViewInjector<T extends com.dalvinix.pair.ui.fragment.MomentGridFragment.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * The source is the inflated row passed to the holder's constructor, and castView converts each
   * found view to the field's declared type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair finds the view and then casts it; the description string names the field in any
    // failure message.
    view = finder.findRequiredView(source, R.id.imageView1, "field 'imageView1'");
    target.imageView1 = finder.castView(view, R.id.imageView1, "field 'imageView1'");
    view = finder.findRequiredView(source, R.id.distance_text1, "field 'distanceText1'");
    target.distanceText1 = finder.castView(view, R.id.distance_text1, "field 'distanceText1'");
    view = finder.findRequiredView(source, R.id.distanceLayout1, "field 'distanceLayout1'");
    target.distanceLayout1 = finder.castView(view, R.id.distanceLayout1, "field 'distanceLayout1'");
    view = finder.findRequiredView(source, R.id.imageView2, "field 'imageView2'");
    target.imageView2 = finder.castView(view, R.id.imageView2, "field 'imageView2'");
    view = finder.findRequiredView(source, R.id.distance_text2, "field 'distanceText2'");
    target.distanceText2 = finder.castView(view, R.id.distance_text2, "field 'distanceText2'");
    view = finder.findRequiredView(source, R.id.distanceLayout2, "field 'distanceLayout2'");
    target.distanceLayout2 = finder.castView(view, R.id.distanceLayout2, "field 'distanceLayout2'");
    view = finder.findRequiredView(source, R.id.imageView3, "field 'imageView3'");
    target.imageView3 = finder.castView(view, R.id.imageView3, "field 'imageView3'");
    view = finder.findRequiredView(source, R.id.distance_text3, "field 'distanceText3'");
    target.distanceText3 = finder.castView(view, R.id.distance_text3, "field 'distanceText3'");
    view = finder.findRequiredView(source, R.id.distanceLayout3, "field 'distanceLayout3'");
    target.distanceLayout3 = finder.castView(view, R.id.distanceLayout3, "field 'distanceLayout3'");
  }

  @Override public void reset(T target) {
    target.imageView1 = null;
    target.distanceText1 = null;
    target.distanceLayout1 = null;
    target.imageView2 = null;
    target.distanceText2 = null;
    target.distanceLayout2 = null;
    target.imageView3 = null;
    target.distanceText3 = null;
    target.distanceLayout3 = null;
  }
}
