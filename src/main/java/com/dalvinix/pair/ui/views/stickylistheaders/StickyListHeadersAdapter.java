package com.dalvinix.pair.ui.views.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter for {@link StickyListHeadersListView}: consecutive items with the same header id share
 * one header, shown above the first of them.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
