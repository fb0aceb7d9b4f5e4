/*
 * Fills a grid row's ViewHolder, three image fields and three overlay fields, from the inflated
 * row view when the ViewHolder constructor calls ButterKnife.inject, and can clear them again.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;

public class LevelUpPraiseDisposeActivity$ViewHolder$$ViewInjector<T extends LevelUpPraiseDisposeActivity.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * All six views are required: a row layout that lacks any of these ids, or holds a view of
   * another type, fails here and names the field, so getView never sees a null slot field.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    target.imageView1 = (SimpleDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.imageView1, "field 'imageView1'"), R.id.imageView1, "field 'imageView1'");
    target.praise1 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.praise1, "field 'praise1'"), R.id.praise1, "field 'praise1'");
    target.imageView2 = (SimpleDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.imageView2, "field 'imageView2'"), R.id.imageView2, "field 'imageView2'");
    target.praise2 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.praise2, "field 'praise2'"), R.id.praise2, "field 'praise2'");
    target.imageView3 = (SimpleDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.imageView3, "field 'imageView3'"), R.id.imageView3, "field 'imageView3'");
    target.praise3 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.praise3, "field 'praise3'"), R.id.praise3, "field 'praise3'");
  }

  /**
   * Nulls all six slot fields so the holder drops its references to the row's views.
   */
  @Override public void reset(T target) {
    target.imageView1 = null;
    target.praise1 = null;
    target.imageView2 = null;
    target.praise2 = null;
    target.imageView3 = null;
    target.praise3 = null;
  }
}
