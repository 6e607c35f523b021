package c.b.a.a.j;

import c.b.a.a.g_2;

import com.billy.android.swipe.SmartSwipeWrapper;

/**
 * Part of the stand-in for the swipe library (see c.b.a.a.e_2): hears of finished swipes.
 */
public interface a_2 {

    /**
     * A swipe in the given direction (1 from the left edge, 2 from the right) has finished.
     */
    void h(SmartSwipeWrapper wrapper, g_2 consumer, int direction);
}
