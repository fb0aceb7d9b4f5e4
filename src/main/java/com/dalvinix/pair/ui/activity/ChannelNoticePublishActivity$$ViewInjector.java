/*
 * Binds the views of ChannelNoticePublishActivity's layout into its fields and wires up their
 * clicks. inject finds each required view by id and casts it into the matching field. For the
 * time, sort, emote and image views it also attaches a debouncing listener that calls the
 * activity's itemClick or plugItemClick. reset nulls every field that inject set, so the fields
 * are only usable between the two calls.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvinix.pair.R;

public class ChannelNoticePublishActivity$$ViewInjector<T extends ChannelNoticePublishActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required, so an id missing from the layout fails at once with a message naming
   * the field, instead of leaving the field null.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionBar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.actionBar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.notice, "field 'mNotice'");
    target.mNotice = finder.castView(view, R.id.notice, "field 'mNotice'");
    // The time view is both stored and clickable, so its message names both the field and the
    // method.
    view = finder.findRequiredView(source, R.id.time, "field 'mTime' and method 'itemClick'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
    // DebouncingOnClickListener drops a click that comes straight after another, then forwards to
    // doClick. Time and sort share itemClick, and the activity tells them apart by view id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.itemClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sort, "field 'mSort' and method 'itemClick'");
    target.mSort = finder.castView(view, R.id.sort, "field 'mSort'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.itemClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.emote_btn, "field 'mEmoteBtn' and method 'plugItemClick'");
    target.mEmoteBtn = finder.castView(view, R.id.emote_btn, "field 'mEmoteBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.plugItemClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.image_btn, "field 'mImageBtn' and method 'plugItemClick'");
    target.mImageBtn = finder.castView(view, R.id.image_btn, "field 'mImageBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.plugItemClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.emote_inputview, "field 'mEmoteInputView'");
    target.mEmoteInputView = finder.castView(view, R.id.emote_inputview, "field 'mEmoteInputView'");
    // The list uses the platform's android.R.id.list id, not an id from the app's R.
    view = finder.findRequiredView(source, android.R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, android.R.id.list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.image_badge, "field 'mImageBadge'");
    target.mImageBadge = finder.castView(view, R.id.image_badge, "field 'mImageBadge'");
    view = finder.findRequiredView(source, R.id.image_choose_layout, "field 'mImageChooseLayout'");
    target.mImageChooseLayout = finder.castView(view, R.id.image_choose_layout, "field 'mImageChooseLayout'");
    view = finder.findRequiredView(source, R.id.select_count, "field 'mSelectCount'");
    target.mSelectCount = finder.castView(view, R.id.select_count, "field 'mSelectCount'");
  }

  @Override public void reset(T target) {
    target.mToolbar = null;
    target.mTitle = null;
    target.mNotice = null;
    target.mTime = null;
    target.mSort = null;
    target.mEmoteBtn = null;
    target.mImageBtn = null;
    target.mEmoteInputView = null;
    target.mRecyclerView = null;
    target.mImageBadge = null;
    target.mImageChooseLayout = null;
    target.mSelectCount = null;
  }
}
