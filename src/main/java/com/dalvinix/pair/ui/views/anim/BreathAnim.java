/*
 * Runs one inflated animator resource on two targets at once; each target gets its own copy, so
 * the two run independently and start/cancel drive both together.
 */
package com.dalvinix.pair.ui.views.anim;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;

public class BreathAnim {
    private AnimatorSet large;
    private AnimatorSet small;

    /**
     * The resource is inflated twice because one AnimatorSet can only animate one target.
     */
    public BreathAnim(Context context, int id) {
        large = (AnimatorSet) AnimatorInflater.loadAnimator(context, id);
        small = (AnimatorSet) AnimatorInflater.loadAnimator(context, id);
    }

    public void cancel() {
        small.cancel();
        large.cancel();
    }

    public void start(Object largeTarget, Object smallTarget) {
        large.setTarget(largeTarget);
        small.setTarget(smallTarget);
        large.start();
        small.start();
    }
}
