/*
 * Binds the six view fields of UserBlockSettingActivity to their layout views when
 * ButterKnife.inject is called on that activity, and clears them again in reset.
 */
package com.dalvinix.pair.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.widget.switchbutton.SwitchButton;

public class UserBlockSettingActivity$$ViewInjector<T extends com.dalvinix.pair.ui.activity.UserBlockSettingActivity> implements ButterKnife.Injector<T> {
  /**
   * Each field is looked up by id in source and cast to its declared type. A missing view or a
   * view of the wrong type fails with the quoted field description, so activity_block_setting must
   * contain every one of these ids before the activity touches its fields.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.momentSwitch = (SwitchButton) finder.castView((View) finder.findRequiredView(source, R.id.momentSwitch, "field 'momentSwitch'"), R.id.momentSwitch, "field 'momentSwitch'");
    target.commentSwitch = (SwitchButton) finder.castView((View) finder.findRequiredView(source, R.id.commentSwitch, "field 'commentSwitch'"), R.id.commentSwitch, "field 'commentSwitch'");
    target.deleteComment = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.delete_comment, "field 'deleteComment'"), R.id.delete_comment, "field 'deleteComment'");
    target.blockTime = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.block_time, "field 'blockTime'"), R.id.block_time, "field 'blockTime'");
    target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.actionBar, "field 'toolbar'"), R.id.actionBar, "field 'toolbar'");
    target.timeView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.time, "field 'timeView'"), R.id.time, "field 'timeView'");
  }

  /**
   * Drops every view reference, so the target holds none of these views after reset.
   */
  @Override public void reset(T target) {
    target.momentSwitch = null;
    target.commentSwitch = null;
    target.deleteComment = null;
    target.blockTime = null;
    target.toolbar = null;
    target.timeView = null;
  }
}
