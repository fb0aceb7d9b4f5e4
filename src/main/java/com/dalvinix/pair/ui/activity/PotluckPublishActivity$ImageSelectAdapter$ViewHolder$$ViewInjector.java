/*
 * Binds each image row's picture and delete button by id when the row holder's constructor calls
 * ButterKnife.inject with its item view.
 */
package com.dalvinix.pair.ui.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.dalvinix.pair.R;

public class PotluckPublishActivity$ImageSelectAdapter$ViewHolder$$ViewInjector<T extends PotluckPublishActivity.ImageSelectAdapter.ViewHolder> implements Injector<T> {

	@Override public void inject(Finder finder, T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.image, "field 'image'");
		target.image = finder.castView(view, R.id.image, "field 'image'");
		view = finder.findRequiredView(source, R.id.delete, "field 'delete'");
		target.delete = finder.castView(view, R.id.delete, "field 'delete'");
	}

	/**
	 * Nulls both fields; the delete listener set in the holder stays on the view.
	 */
	@Override public void reset(T target) {
		target.image = null;
		target.delete = null;
	}
}
