/*
 * Binds the notice setting screen's toolbar, switches, layouts and time labels to its fields by
 * resource id. It also routes clicks on both time rows to timeClick. inject runs when the activity
 * calls ButterKnife.inject, and reset clears every field again.
 */
package com.dalvinix.pair.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.widget.switchbutton.SwitchButton;

public class ChannelNoticeSettingActivity$$ViewInjector<T extends com.dalvinix.pair.ui.activity.ChannelNoticeSettingActivity>
    implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is missing from the
    // layout. castView then converts the view to the field's type.
    view = finder.findRequiredView(source, R.id.actionBar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.actionBar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.rankings_switch, "field 'mRankingsSwitch'");
    target.mRankingsSwitch = finder.castView(view, R.id.rankings_switch, "field 'mRankingsSwitch'");
    view = finder.findRequiredView(source, R.id.rankings_layout, "field 'mRankingsLayout'");
    target.mRankingsLayout = finder.castView(view, R.id.rankings_layout, "field 'mRankingsLayout'");
    view = finder.findRequiredView(source, R.id.push_layout, "field 'mPushLayout'");
    target.mPushLayout = finder.castView(view, R.id.push_layout, "field 'mPushLayout'");
    view = finder.findRequiredView(source, R.id.push_switch, "field 'mPushSwitch'");
    target.mPushSwitch = finder.castView(view, R.id.push_switch, "field 'mPushSwitch'");
    view = finder.findRequiredView(source, R.id.time_layout, "field 'mTimeLayout'");
    target.mTimeLayout = finder.castView(view, R.id.time_layout, "field 'mTimeLayout'");
    view = finder.findRequiredView(source, R.id.start_time, "field 'mStartTimeView'");
    target.mStartTimeView = finder.castView(view, R.id.start_time, "field 'mStartTimeView'");
    // The start row is both stored in a field and given a click handler, so its description names
    // both.
    view = finder.findRequiredView(source, R.id.start_time_layout, "field 'mStartTimeLayout' and method 'timeClick'");
    target.mStartTimeLayout = finder.castView(view, R.id.start_time_layout, "field 'mStartTimeLayout'");
    // The debouncing listener drops rapid repeat clicks, so a double tap opens the hour picker
    // once. The clicked view is passed on so timeClick can tell the start row from the end row.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          target.timeClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.end_time, "field 'mEndTimeView'");
    target.mEndTimeView = finder.castView(view, R.id.end_time, "field 'mEndTimeView'");
    // The end row gets the same handler as the start row. timeClick compares the view id to decide
    // which time to update.
    view = finder.findRequiredView(source, R.id.end_time_layout, "field 'mEndTimeLayout' and method 'timeClick'");
    target.mEndTimeLayout = finder.castView(view, R.id.end_time_layout, "field 'mEndTimeLayout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          target.timeClick(clicked);
        }
      });
  }

  /**
   * All bound fields are set back to null. Any later use of them before another inject would fail.
   */
  @Override public void reset(T target) {
    target.mToolbar = null;
    target.mRankingsSwitch = null;
    target.mRankingsLayout = null;
    target.mPushLayout = null;
    target.mPushSwitch = null;
    target.mTimeLayout = null;
    target.mStartTimeView = null;
    target.mStartTimeLayout = null;
    target.mEndTimeView = null;
    target.mEndTimeLayout = null;
  }
}
