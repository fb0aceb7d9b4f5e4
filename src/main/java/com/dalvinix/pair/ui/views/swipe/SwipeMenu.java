package com.dalvinix.pair.ui.views.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed behind one row of a {@link SwipeMenuListView}, from left to right.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
