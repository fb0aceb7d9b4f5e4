/*
 * Binds the six view fields of UserLevelActivity, from the toolbar to the fast level-up layout,
 * when ButterKnife.inject runs on that activity, and sets them back to null in reset.
 */
package com.dalvinix.pair.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.LevelView;

public class UserLevelActivity$$ViewInjector<T extends com.dalvinix.pair.ui.activity.UserLevelActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is found by id in source and cast to its field type. A missing id or a wrong type
   * fails with the quoted field description, so activity_user_level must define all six ids.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.actionBar, "field 'toolbar'"), R.id.actionBar, "field 'toolbar'");
    target.userAvatar = (SimpleDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatar'"), R.id.user_avatar, "field 'userAvatar'");
    target.levelText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.level_text, "field 'levelText'"), R.id.level_text, "field 'levelText'");
    target.levelView = (LevelView) finder.castView((View) finder.findRequiredView(source, R.id.level_view, "field 'levelView'"), R.id.level_view, "field 'levelView'");
    target.fastLevel = (Button) finder.castView((View) finder.findRequiredView(source, R.id.fast_level, "field 'fastLevel'"), R.id.fast_level, "field 'fastLevel'");
    target.fastLayout = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.fast_up_layout, "field 'fastLayout'"), R.id.fast_up_layout, "field 'fastLayout'");
  }

  /**
   * Clears each reference, so the target no longer holds these views.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.userAvatar = null;
    target.levelText = null;
    target.levelView = null;
    target.fastLevel = null;
    target.fastLayout = null;
  }
}
