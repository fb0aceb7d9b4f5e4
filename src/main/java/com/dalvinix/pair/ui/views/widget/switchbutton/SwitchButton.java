/*
 * SwitchCompat subclass that adds no behavior; its two constructors let it be built from code or
 * inflated from layout XML.
 */
package com.dalvinix.pair.ui.views.widget.switchbutton;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off switch of the settings screens.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
