/*
 * Folds the three Animation callbacks into one abstract onStateChange, tagging each with
 * START_STATE, REPEAT_STATE or END_STATE so a subclass handles every phase in one method.
 */
package com.dalvinix.pair.ui.views;

import android.view.animation.Animation;

public abstract class AnimationChangeListener implements Animation.AnimationListener {
	public static final int START_STATE = 0;
	public static final int REPEAT_STATE = 1;
	public static final int END_STATE = 2;

	@Override
	public void onAnimationEnd(Animation animation) {
		onStateChange(animation, END_STATE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		onStateChange(animation, REPEAT_STATE);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		onStateChange(animation, START_STATE);
	}

	/**
	 * Called once per callback with the animation and the matching state constant.
	 */
	public abstract void onStateChange(Animation animation, int state);
}
