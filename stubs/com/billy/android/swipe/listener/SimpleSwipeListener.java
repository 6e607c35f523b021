package com.billy.android.swipe.listener;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;

/**
 * Part of the stand-in for the swipe library (see com.billy.android.swipe.SmartSwipe): hears of
 * finished swipes.
 */
public class SimpleSwipeListener {

    /**
     * A swipe in the given direction (1 from the left edge, 2 from the right) has finished.
     */
    public void onSwipeOpened(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
    }
}
