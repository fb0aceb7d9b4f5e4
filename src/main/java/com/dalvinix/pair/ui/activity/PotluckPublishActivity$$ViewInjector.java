/*
 * Binds the publish screen's view fields to views found by id and wires three of those views to
 * its click methods. In inject, each view is looked up in the given source, cast to the field's
 * type and stored on the target. The emote and image buttons both call plugItemClick, which tells
 * them apart by the clicked view's id; the more-info view calls the no-argument itemClick. reset
 * clears every field again but leaves the listeners on the views.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.dalvinix.pair.R;

public class PotluckPublishActivity$$ViewInjector<T extends PotluckPublishActivity> implements Injector<T> {

	/**
	 * findRequiredView throws when an id is not in the inflated layout, and the description string
	 * names the field in that error, so a layout without one of these ids fails here rather than
	 * later with a null field.
	 */
	@Override public void inject(Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.actionBar, "field 'mToolbar'");
		target.mToolbar = finder.castView(view, R.id.actionBar, "field 'mToolbar'");
		view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
		target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
		view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
		target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
		view = finder.findRequiredView(source, R.id.more_info, "field 'mMoreInfo' and method 'itemClick'");
		target.mMoreInfo = finder.castView(view, R.id.more_info, "field 'mMoreInfo'");
		// The debouncing listener drops rapid repeat clicks, so one tap opens the settings screen
		// at most once.
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
				android.view.View clickedView
			) {
				target.itemClick();
			}
		});
		// This view gets both a field and a listener; the shared handler receives the clicked view
		// so it can branch on its id.
		view = finder.findRequiredView(source, R.id.emote_btn, "field 'mEmoteBtn' and method 'plugItemClick'");
		target.mEmoteBtn = finder.castView(view, R.id.emote_btn, "field 'mEmoteBtn'");
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
				android.view.View clickedView
			) {
				target.plugItemClick(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.image_btn, "field 'mImageBtn' and method 'plugItemClick'");
		target.mImageBtn = finder.castView(view, R.id.image_btn, "field 'mImageBtn'");
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
				android.view.View clickedView
			) {
				target.plugItemClick(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.image_badge, "field 'mImageBadge'");
		target.mImageBadge = finder.castView(view, R.id.image_badge, "field 'mImageBadge'");
		view = finder.findRequiredView(source, R.id.emote_inputview, "field 'mEmoteInputView'");
		target.mEmoteInputView = finder.castView(view, R.id.emote_inputview, "field 'mEmoteInputView'");
		// This id is the framework's list id rather than an app resource, so the layout must
		// declare it with the android prefix.
		view = finder.findRequiredView(source, android.R.id.list, "field 'mRecyclerView'");
		target.mRecyclerView = finder.castView(view, android.R.id.list, "field 'mRecyclerView'");
		view = finder.findRequiredView(source, R.id.select_count, "field 'mSelectCount'");
		target.mSelectCount = finder.castView(view, R.id.select_count, "field 'mSelectCount'");
		view = finder.findRequiredView(source, R.id.image_choose_layout, "field 'mImageChooseLayout'");
		target.mImageChooseLayout = finder.castView(view, R.id.image_choose_layout, "field 'mImageChooseLayout'");
		view = finder.findRequiredView(source, R.id.progress, "field 'mProgressView'");
		target.mProgressView = finder.castView(view, R.id.progress, "field 'mProgressView'");
		view = finder.findRequiredView(source, R.id.upload_layout, "field 'mUploadLayout'");
		target.mUploadLayout = finder.castView(view, R.id.upload_layout, "field 'mUploadLayout'");
	}

	/**
	 * Only the fields are nulled; click listeners already set on the views stay attached.
	 */
	@Override public void reset(T target) {
		target.mToolbar = null;
		target.mTitle = null;
		target.mContent = null;
		target.mMoreInfo = null;
		target.mEmoteBtn = null;
		target.mImageBtn = null;
		target.mImageBadge = null;
		target.mEmoteInputView = null;
		target.mRecyclerView = null;
		target.mSelectCount = null;
		target.mImageChooseLayout = null;
		target.mProgressView = null;
		target.mUploadLayout = null;
	}
}
