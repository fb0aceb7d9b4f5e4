/*
 * Binds ChannelActivity's view fields to the views found by id in a given source, and clears them
 * again. inject looks up each id with findRequiredView, casts the view to its field's type with
 * castView and stores it on the target. The two publish buttons also get click listeners that
 * forward to onImageSelect. reset sets the same 24 fields back to null. inject must run after the
 * layout holding these ids is in place, because every lookup is required.
 */
package com.dalvinix.pair.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvinix.library.dragtoplayout.DragTopLayout;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.widget.materialswipeprogressbar.CircleProgressBar;

public class ChannelActivity$$ViewInjector<T extends ChannelActivity> implements ButterKnife.Injector<T> {
	/**
	 * Each lookup is required, so one missing id stops injection at that point. The quoted text
	 * names the field, and for the buttons also the method, in the error the finder reports. The
	 * single view variable is reused for each id in turn, and each cast is made on the view just
	 * found.
	 */
	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionBar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.actionBar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.channel_mask1, "field 'channelMask1'");
    target.channelMask1 = finder.castView(view, R.id.channel_mask1, "field 'channelMask1'");
    view = finder.findRequiredView(source, R.id.channel_mask2, "field 'channelMask2'");
    target.channelMask2 = finder.castView(view, R.id.channel_mask2, "field 'channelMask2'");
    view = finder.findRequiredView(source, R.id.channel_blur, "field 'channelBlur'");
    target.channelBlur = finder.castView(view, R.id.channel_blur, "field 'channelBlur'");
    // The id progress fills upImageProgress, the circular bar that ChannelActivity shows while a
    // channel background uploads.
    view = finder.findRequiredView(source, R.id.progress, "field 'upImageProgress'");
    target.upImageProgress = finder.castView(view, R.id.progress, "field 'upImageProgress'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
    view = finder.findRequiredView(source, R.id.id_stickynavlayout_viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.id_stickynavlayout_viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.dragContentView, "field 'dragContentView'");
    target.dragContentView = finder.castView(view, R.id.dragContentView, "field 'dragContentView'");
    // The description names both the field and onImageSelect because this view is used for both.
    // The listener below is attached to the same view that was just cast.
    view = finder.findRequiredView(source, R.id.publish_moment, "field 'publishMoment' and method 'onImageSelect'");
    target.publishMoment = finder.castView(view, R.id.publish_moment, "field 'publishMoment'");
    // The debouncing listener filters out a repeated click that arrives while one is still being
    // handled. It then calls onImageSelect with the clicked view, and that method tells the two
    // buttons apart by id.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onImageSelect(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.publish_notice, "field 'publishNotice' and method 'onImageSelect'");
    target.publishNotice = finder.castView(view, R.id.publish_notice, "field 'publishNotice'");
    // This forwards the same way as the publish-moment button; onImageSelect branches on the view
    // id and takes the notice path.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onImageSelect(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.drag_layout, "field 'dragLayout'");
    target.dragLayout = finder.castView(view, R.id.drag_layout, "field 'dragLayout'");
    view = finder.findRequiredView(source, R.id.upload_image, "field 'uploadImage'");
    target.uploadImage = finder.castView(view, R.id.upload_image, "field 'uploadImage'");
    view = finder.findRequiredView(source, R.id.upload_state, "field 'uploadState'");
    target.uploadState = finder.castView(view, R.id.upload_state, "field 'uploadState'");
    view = finder.findRequiredView(source, R.id.retry, "field 'retry'");
    target.retry = finder.castView(view, R.id.retry, "field 'retry'");
    view = finder.findRequiredView(source, R.id.delete, "field 'delete'");
    target.delete = finder.castView(view, R.id.delete, "field 'delete'");
    view = finder.findRequiredView(source, R.id.fail_layout, "field 'failLayout'");
    target.failLayout = finder.castView(view, R.id.fail_layout, "field 'failLayout'");
    view = finder.findRequiredView(source, R.id.numberbar, "field 'numberbar'");
    target.numberbar = finder.castView(view, R.id.numberbar, "field 'numberbar'");
    view = finder.findRequiredView(source, R.id.upload_layout, "field 'uploadLayout'");
    target.uploadLayout = finder.castView(view, R.id.upload_layout, "field 'uploadLayout'");
    view = finder.findRequiredView(source, R.id.head_view_page, "field 'headViewPage'");
    target.headViewPage = finder.castView(view, R.id.head_view_page, "field 'headViewPage'");
    view = finder.findRequiredView(source, R.id.editorHintLayout, "field 'editorHintLayout'");
    // editorHintLayout is a plain View field, so the found view is stored without castView. The
    // same holds for hideMenuView below.
    target.editorHintLayout = view;
    view = finder.findRequiredView(source, R.id.editorHintView, "field 'editorHintView'");
    target.editorHintView = finder.castView(view, R.id.editorHintView, "field 'editorHintView'");
    view = finder.findRequiredView(source, R.id.hide_menu, "field 'hideMenuView'");
    target.hideMenuView = view;
    view = finder.findRequiredView(source, R.id.filter_layout, "field 'mFilterLayout'");
    target.mFilterLayout = finder.castView(view, R.id.filter_layout, "field 'mFilterLayout'");
	}

	/**
	 * Clears exactly the fields that inject set, so the target keeps no view references. The click
	 * listeners stay on the views themselves.
	 */
	@Override public void reset(T target) {
    target.toolbar = null;
    target.toolbarTitle = null;
    target.channelMask1 = null;
    target.channelMask2 = null;
    target.channelBlur = null;
    target.upImageProgress = null;
    target.tabs = null;
    target.viewPager = null;
    target.dragContentView = null;
    target.publishMoment = null;
    target.publishNotice = null;
    target.dragLayout = null;
    target.uploadImage = null;
    target.uploadState = null;
    target.retry = null;
    target.delete = null;
    target.failLayout = null;
    target.numberbar = null;
    target.uploadLayout = null;
    target.headViewPage = null;
    target.editorHintLayout = null;
    target.editorHintView = null;
    target.hideMenuView = null;
    target.mFilterLayout = null;
	}
}
