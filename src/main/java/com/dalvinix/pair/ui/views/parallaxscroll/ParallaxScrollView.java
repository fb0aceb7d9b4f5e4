/*
 * Turns the first children of the scroll view's single ViewGroup child into parallax layers. On
 * each scroll it shifts every layer by the vertical scroll position divided by a ratio that grows
 * from layer to layer. Layers are built once, after XML inflation, so the attributes read in the
 * constructor decide how many exist. Optional fading and a toolbar background tint are updated in
 * the same scroll pass.
 */
package com.dalvinix.pair.ui.views.parallaxscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dalvinix.pair.R;
import com.dalvinix.pair.util.Logger;

import java.util.ArrayList;

public class ParallaxScrollView extends ScrollView {
	private int parallaxChildCount = 1;
    private float layerMultiplier = 1.9f;
    private float startRatio = 1.9f;
    private float fadeRate = -1.0f;

    private ArrayList<ParallaxLayer> layers = new ArrayList<>();

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        loadAttributes(context, attributeSet);
    }

    public ParallaxScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        loadAttributes(context, attributeSet);
    }

    private void createLayers() {
        // Only a ViewGroup first child is inspected; otherwise no layers exist and scrolling moves
        // nothing. The count is capped by the real children, so a parallaxChildCount of 5 with 3
        // children yields 3 layers.
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
        	ViewGroup parent = (ViewGroup) getChildAt(0);
            int count = Math.min(parallaxChildCount, parent.getChildCount());
            for (int i = 0; i < count; i++) {
                ParallaxLayer parallaxLayer = new ChildParallax(this, parent.getChildAt(i));
                layers.add(parallaxLayer);
            }
        }
    }

    protected void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ParallaxScroll);

        // Indices follow the ParallaxScroll styleable order, and the defaults match the field
        // initializers.
        startRatio = ta.getFloat(0, 1.9f);
        fadeRate = ta.getFloat(1, -1f);
        layerMultiplier = ta.getFloat(2, 1.9f);
        parallaxChildCount = ta.getInt(3, 1);

        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after the XML children are attached, so views created in code with the
        // one-argument constructor do not get layers this way.
        createLayers();
    }

    private Toolbar toolbar;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        Logger.verbose("parallax  "+t+"  "+oldl+"  "+oldt+"  "+"offset  "+(t / startRatio));

        float parallaxRate = startRatio;
        float currentFade = fadeRate;
        for (ParallaxLayer layer : layers) {
            // With startRatio and layerMultiplier both 1.9 and t = 190, the first layer is offset
            // 100 and the second 190 / 3.61, about 52.6, so deeper layers move less.
            layer.setOffset(t / parallaxRate);
            // This runs once per layer, so the toolbar keeps the color blended from the last
            // layer's offset.
            if(toolbar!=null)
                toolbar.setBackgroundColor(ColorBlender.blend(t / parallaxRate,getResources().getColor(R.color.primary)));
            parallaxRate *= layerMultiplier;

            // -1 disables fading
            if (currentFade != -1.0f) {
                // With fadeRate 2 and t 50, the first layer gets 100 / (50 * 2) = 1.0. currentFade
                // then becomes 2 / 2 = 1, so the second layer gets 100 / 50 = 2. At the top, t <=
                // 0 keeps full alpha and avoids dividing by zero.
                float fadeValue = (t <= 0) ? 1.0f : 100 / (t * currentFade);
                layer.setAlpha(fadeValue);
                currentFade /= fadeRate;
            }
            layer.apply();
        }
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }
}
