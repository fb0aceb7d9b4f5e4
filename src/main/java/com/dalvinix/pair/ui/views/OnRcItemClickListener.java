/*
 * Callback that reports a click on an item view together with its position.
 */
package com.dalvinix.pair.ui.views;

import android.view.View;

public interface OnRcItemClickListener {
    void onItemClick(View view, int position);
}
