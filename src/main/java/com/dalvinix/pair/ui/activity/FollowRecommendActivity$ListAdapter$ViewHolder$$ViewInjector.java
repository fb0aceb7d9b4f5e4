/*
 * Looks up the avatar, name label, follow icon and follow area inside one recommendation row by
 * resource id and stores each one in the row holder's fields. reset nulls all four.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.avatar.UserHeadView;

public class FollowRecommendActivity$ListAdapter$ViewHolder$$ViewInjector<T extends FollowRecommendActivity.ListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * The source is the row view handed to the holder's constructor. Each id is required, so a row
   * layout without one of them fails at inject time.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userHead, "field 'headView'");
    target.headView = finder.castView(view, R.id.userHead, "field 'headView'");
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.nameView, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.followView, "field 'followView'");
    // followView is declared as a plain View, so the found view is stored without a cast.
    target.followView = view;
    view = finder.findRequiredView(source, R.id.followLayout, "field 'followLayout'");
    target.followLayout = finder.castView(view, R.id.followLayout, "field 'followLayout'");
  }

  @Override public void reset(T target) {
    target.headView = null;
    target.nameView = null;
    target.followView = null;
    target.followLayout = null;
  }
}
