package com.dalvinix.pair.ui.views.parallaxscroll;

import android.view.View;

/**
 * A view that {@link ParallaxScrollView} moves by its own offset and fades: set the values, then
 * apply them.
 */
public abstract class ParallaxLayer {

    protected final View mView;
    protected float mOffset;
    protected float mAlpha = 1f;

    protected ParallaxLayer(View view) {
        mView = view;
    }

    public void setOffset(float offset) {
        mOffset = offset;
    }

    public void setAlpha(float alpha) {
        mAlpha = Math.max(0f, Math.min(1f, alpha));
    }

    public abstract void apply();
}
