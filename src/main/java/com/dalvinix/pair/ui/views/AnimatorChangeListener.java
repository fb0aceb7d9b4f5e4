/*
 * Folds the four Animator callbacks into one abstract onStateChange. It uses the same 0 to 2
 * values as AnimationChangeListener plus CANCEL_STATE (3) for cancellation.
 */
package com.dalvinix.pair.ui.views;

import android.animation.Animator;

public abstract class AnimatorChangeListener implements Animator.AnimatorListener {
	public static final int START_STATE = 0;
	public static final int REPEAT_STATE = 1;
	public static final int END_STATE = 2;
	public static final int CANCEL_STATE = 3;

	@Override
	public void onAnimationCancel(Animator animation) {
		onStateChange(animation, CANCEL_STATE);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		onStateChange(animation, END_STATE);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		onStateChange(animation, REPEAT_STATE);
	}

	@Override
	public void onAnimationStart(Animator animation) {
		onStateChange(animation, START_STATE);
	}


	/**
	 * Called once per callback with the animator and the matching state constant.
	 */
	public abstract void onStateChange(Animator animator, int state);
}
