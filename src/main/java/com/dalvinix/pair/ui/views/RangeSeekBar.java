/*
 * Lets the user pick an integer range within [minRange, maxRange] by dragging two thumb views over
 * a RangeView track, or one thumb when the start thumb is hidden. Thumb positions are stored as
 * offsets from minRange (startValue, endValue). updateView turns them into pixels with a
 * pixels-per-unit factor taken from the track width, moves the thumbs, repaints the highlighted
 * span and notifies the listener with absolute values. That factor needs a measured width, so
 * setRange redraws only after onLayout has run, and onLayout reapplies the stored values on each
 * non-empty pass.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvinix.pair.R;

public class RangeSeekBar extends RelativeLayout implements View.OnTouchListener {

    public static interface OnRangeChangeListener {
        public void onRangeChanged(RangeSeekBar seekBar, int min, int max);
    }

    private OnRangeChangeListener mOnRangeChangeListener;
    private RangeView rangeView;
    private View startView;
    private View endView;
    /**
     * X of the down event on a grabbed thumb, or -1 when no thumb was hit; move and up events are
     * handled only while it is positive.
     */
    private float downX;
    private float downStartX;
    private float downEndX;
    /**
     * True when the drag began on the start thumb, false when it began on the end thumb.
     */
    private boolean touchStart;
    private int minRange = 0;
    private int maxRange = 100;
    /**
     * Thumb positions in units above minRange; the two may cross, so startValue is not always the
     * smaller one.
     */
    private int startValue;
    private int endValue;
    /**
     * Ordered copies of startValue and endValue, still offsets from minRange; the getters and the
     * listener add minRange back.
     */
    private int curMinValue;
    private int curMaxValue;
    /**
     * Set once onLayout has seen a non-empty frame; until then setRange only stores values.
     */
    private boolean layout;

    public RangeSeekBar(Context context) {
        super(context);
        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Rounds to the nearest integer with halves away from zero: the cast truncates f*10±5 and
     * integer division by 10 drops the last digit, e.g. 2.46 gives 29/10 = 2, 2.5 gives 30/10 = 3,
     * -2.5 gives -30/10 = -3.
     */
    private int floatToInt(float f) {
        int r;
        if (f > 0) {
            r = (int) (f * 10 + 5) / 10;
        }
        else if (f < 0) {
            r = (int) (f * 10 - 5) / 10;
        } else {
            r = 0;
        }
        return r;
    }

    /**
     * getX includes the current translation, so this hit rectangle follows the end thumb after it
     * has been dragged.
     */
    private RectF getEndRect() {
        return new RectF(endView.getX(), endView.getTop(), endView.getX() + endView.getWidth(),
                endView.getBottom());
    }

    /**
     * Same as getEndRect, for the start thumb.
     */
    private RectF getStartRect() {
        return new RectF(startView.getX(), startView.getTop(), startView.getX() + startView.getWidth(),
                startView.getBottom());
    }

    /**
     * Inflates the child layout into this view and registers this view as its own touch listener;
     * the ids looked up here must exist in that layout.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.range_choose_layout, this);
        startView = findViewById(R.id.start);
        endView = findViewById(R.id.end);
        rangeView = (RangeView) findViewById(R.id.rangeView);
        setOnTouchListener(this);
    }

    /**
     * Translates each thumb by value*pxOfUnit pixels, orders the two values into curMinValue and
     * curMaxValue, and passes their pixel positions to the track. The listener fires on every
     * call, layout passes included.
     */
    private void updateView(float pxOfUnit) {
        startView.setTranslationX(startValue * pxOfUnit);
        endView.setTranslationX(endValue * pxOfUnit);
        curMinValue = Math.min(startValue, endValue);
        curMaxValue = Math.max(startValue, endValue);
        rangeView.update(curMinValue * pxOfUnit, curMaxValue * pxOfUnit);
        if (mOnRangeChangeListener != null)
            mOnRangeChangeListener.onRangeChanged(this, curMinValue + minRange, curMaxValue + minRange);
    }

    public int getMaxValue() {
        return curMaxValue + minRange;
    }

    public int getMinValue() {
        return curMinValue + minRange;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A zero-width frame gives no usable scale. Example: a 300 px wide track over the range
        // 0..100 gives 3 px per unit.
        if (l < r) {
            layout = true;
            float pxOfUnit = rangeView.getWidth() * 1.0f / (maxRange - minRange);
            updateView(pxOfUnit);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset first so that a down outside both thumbs leaves drag handling off.
                downX = -1;
                downStartX = startView.getX();
                downEndX = endView.getX();
                RectF r = getStartRect();
                // The start thumb is tested first, so it wins where the thumbs overlap; while it
                // is hidden in single-thumb mode, only the end thumb can be grabbed.
                if (startView.getVisibility() == View.VISIBLE
                        && r.contains(event.getX(), event.getY())) {
                    downX = event.getX();
                    touchStart = true;
                    result = true;
                } else if (getEndRect().contains(event.getX(), event.getY())) {
                    downX = event.getX();
                    touchStart = false;
                    result = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downX > 0) {
                    downX = -1;
                    result = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX > 0) {
                    float maxValue = rangeView.getWidth();
                    float x = event.getX() - downX;
                    // New thumb X is its X at the down event plus the finger's travel, clamped to
                    // the track width.
                    float value = Math.min(maxValue, Math.max(0, (touchStart ? downStartX : downEndX) + x));
                    float pxOfUnit = rangeView.getWidth() * 1.0f / (maxRange - minRange);
                    // Converts pixels back to units; at 3 px per unit, a thumb at 150 px maps to
                    // 50. The view updates only when the rounded unit changes, so the listener
                    // fires only on real value changes.
                    int range = floatToInt(value / pxOfUnit);
                    if (touchStart) {
                        if (range != startValue) {
                            startValue = range;
                            updateView(pxOfUnit);
                        }
                    } else {
                        if (range != endValue) {
                            endValue = range;
                            updateView(pxOfUnit);
                        }
                    }
                    result = true;
                }
                break;
        }
        return result;
    }

    public void setOnRangeChangeListener(OnRangeChangeListener onRangeChangeListener) {
        this.mOnRangeChangeListener = onRangeChangeListener;
    }

    /**
     * Single-thumb mode hides the start thumb, pins the lower bound at startRange and puts the end
     * thumb at curMax. Arguments that fail the check are ignored and nothing changes.
     */
    public void setRange(int startRange, int endRange, int curMax) {
        if (startRange < endRange && curMax >= startRange && curMax <= endRange) {
            this.minRange = startRange;
            this.maxRange = endRange;
            curMinValue = 0;
            if (curMax < startRange) {
                curMaxValue = 0;
            } else if (curMax > endRange){
                curMaxValue = endRange - startRange;
            } else {
                curMaxValue = curMax - startRange;
            }
            startValue = curMinValue;
            endValue = curMaxValue;
            startView.setVisibility(INVISIBLE);
            // Before the first layout the track width is unknown; onLayout applies these values
            // later.
            if (layout) {
                updateView(rangeView.getWidth() * 1.0f / (maxRange - minRange));
            }
        }
    }

    /**
     * Two-thumb mode shows the start thumb and sets both ends; invalid or inverted arguments are
     * ignored.
     */
    public void setRange(int startRange, int endRange, int curMin, int curMax) {
        if (startRange < endRange &&
            curMin >= startRange && curMax <= endRange &&  curMin <= curMax) {
            this.minRange = startRange;
            this.maxRange = endRange;
            curMinValue = curMin - startRange;
            curMaxValue = curMax - startRange;
            startValue = curMinValue;
            endValue = curMaxValue;
            startView.setVisibility(VISIBLE);
            if (layout) {
                float pxOfUnit = rangeView.getWidth() * 1.0f / (maxRange - minRange);
                updateView(pxOfUnit);
            }
        }
    }

}
