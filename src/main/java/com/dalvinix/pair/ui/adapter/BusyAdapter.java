/*
 * Adds to BaseAdapter a busy flag that setBusy stores for subclasses to read.
 */
package com.dalvinix.pair.ui.adapter;

import android.widget.BaseAdapter;

public abstract class BusyAdapter extends BaseAdapter {

    protected boolean mBusy = false;

    public void setBusy(boolean busy) {
        mBusy = busy;
    }
}
