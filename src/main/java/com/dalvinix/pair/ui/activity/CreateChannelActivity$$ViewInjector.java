/*
 * Binds CreateChannelActivity's view fields for ButterKnife. inject looks up each required view by
 * id in the source and casts it into the matching field; ButterKnife's findRequiredView throws if
 * an id is absent. reset sets the same seven fields back to null.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dalvinix.pair.R;

public class CreateChannelActivity$$ViewInjector<T extends com.dalvinix.pair.ui.activity.CreateChannelActivity> implements ButterKnife.Injector<T> {
  /**
   * The string passed with each lookup names the field, so a failed lookup or cast reports which
   * field it was.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionBar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.actionBar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.channel_title, "field 'channelTitle'");
    target.channelTitle = finder.castView(view, R.id.channel_title, "field 'channelTitle'");
    view = finder.findRequiredView(source, R.id.channel_title_hint, "field 'channelTitleHint'");
    target.channelTitleHint = finder.castView(view, R.id.channel_title_hint, "field 'channelTitleHint'");
    view = finder.findRequiredView(source, R.id.repeat_hint, "field 'repeatHint'");
    target.repeatHint = finder.castView(view, R.id.repeat_hint, "field 'repeatHint'");
    view = finder.findRequiredView(source, R.id.repeat_layout, "field 'repeatLayout'");
    target.repeatLayout = finder.castView(view, R.id.repeat_layout, "field 'repeatLayout'");
    view = finder.findRequiredView(source, R.id.channel_des, "field 'channelDes'");
    target.channelDes = finder.castView(view, R.id.channel_des, "field 'channelDes'");
    view = finder.findRequiredView(source, R.id.length, "field 'length'");
    target.length = finder.castView(view, R.id.length, "field 'length'");
  }

  /**
   * Clears exactly the fields that inject set.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.channelTitle = null;
    target.channelTitleHint = null;
    target.repeatHint = null;
    target.repeatLayout = null;
    target.channelDes = null;
    target.length = null;
  }
}
