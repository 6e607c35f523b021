package com.billy.android.swipe;

import com.billy.android.swipe.listener.SimpleSwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the swipe library (see SmartSwipe): a consumer of swipes, which takes
 * swipes in the directions enabled on it and tells its listeners of each finished one.
 * Directions: 1 for a swipe from the left edge (the finger moves right), 2 from the right edge.
 */
public class SwipeConsumer {

    /** The enabled directions, as bits. */
    public int directions;
    public final List<SimpleSwipeListener> listeners = new ArrayList<>();

    /**
     * Enables a direction.
     */
    public void enableDirection(int direction) {
        directions |= direction;
    }

    /**
     * Adds a listener.
     */
    public void addListener(SimpleSwipeListener listener) {
        listeners.add(listener);
    }

    public boolean isEnabled(int direction) {
        return (directions & direction) != 0;
    }

    /**
     * Tells the listeners of a finished swipe.
     */
    public void onSwipeFinished(SmartSwipeWrapper wrapper, int direction) {
        for (SimpleSwipeListener listener : new ArrayList<>(listeners)) {
            listener.onSwipeOpened(wrapper, this, direction);
        }
    }
}
