package com.dalvinix.library.parallaxscroll;

/**
 * Receives the scroll position and touch phases of an {@link ObservableParallaxScrollView}.
 */
public interface ObservableScrollViewCallbacks {

    /**
     * @param firstScroll true for the first change after the finger went down
     * @param dragging    true while the finger is on the view
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
