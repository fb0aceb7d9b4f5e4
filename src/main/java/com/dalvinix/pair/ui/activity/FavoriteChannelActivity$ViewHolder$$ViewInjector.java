/*
 * Binds the nine views of one grid row onto a FavoriteChannelActivity.ViewHolder, and clears them
 * again. inject looks up each id in source through the finder, which names the field when the view
 * is absent, and then casts the view to the field's type. reset sets the same nine fields back to
 * null.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;

public class FavoriteChannelActivity$ViewHolder$$ViewInjector<T extends FavoriteChannelActivity.ViewHolder> extends Object implements ButterKnife.Injector<T>{

    @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.imageView1, "field 'imageView1'");
    target.imageView1 = (SimpleDraweeView) finder.castView(view, R.id.imageView1, "field 'imageView1'");
    view = (View) finder.findRequiredView(source, R.id.distance_text1, "field 'distanceText1'");
    target.distanceText1 = (TextView) finder.castView(view, R.id.distance_text1, "field 'distanceText1'");
    view = (View) finder.findRequiredView(source, R.id.distanceLayout1, "field 'distanceLayout1'");
    target.distanceLayout1 = (LinearLayout) finder.castView(view, R.id.distanceLayout1, "field 'distanceLayout1'");
    view = (View) finder.findRequiredView(source, R.id.imageView2, "field 'imageView2'");
    target.imageView2 = (SimpleDraweeView) finder.castView(view, R.id.imageView2, "field 'imageView2'");
    view = (View) finder.findRequiredView(source, R.id.distance_text2, "field 'distanceText2'");
    target.distanceText2 = (TextView) finder.castView(view, R.id.distance_text2, "field 'distanceText2'");
    view = (View) finder.findRequiredView(source, R.id.distanceLayout2, "field 'distanceLayout2'");
    target.distanceLayout2 = (LinearLayout) finder.castView(view, R.id.distanceLayout2, "field 'distanceLayout2'");
    view = (View) finder.findRequiredView(source, R.id.imageView3, "field 'imageView3'");
    target.imageView3 = (SimpleDraweeView) finder.castView(view, R.id.imageView3, "field 'imageView3'");
    view = (View) finder.findRequiredView(source, R.id.distance_text3, "field 'distanceText3'");
    target.distanceText3 = (TextView) finder.castView(view, R.id.distance_text3, "field 'distanceText3'");
    view = (View) finder.findRequiredView(source, R.id.distanceLayout3, "field 'distanceLayout3'");
    target.distanceLayout3 = (LinearLayout) finder.castView(view, R.id.distanceLayout3, "field 'distanceLayout3'");
  }

    @Override
  public void reset(T target) {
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
