package c.b.a.a;

import com.billy.android.swipe.SmartSwipeWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the swipe library (see c.b.a.a.e_2): a consumer of swipes, which takes
 * swipes in the directions enabled on it and tells its listeners of each finished one.
 * Directions: 1 for a swipe from the left edge (the finger moves right), 2 from the right edge.
 */
public class g_2 {

    /** The enabled directions, as bits. */
    public int directions;
    public final List<c.b.a.a.j.a_2> listeners = new ArrayList<>();

    /**
     * Enables a direction.
     */
    public void g(int direction) {
        directions |= direction;
    }

    /**
     * Adds a listener.
     */
    public void a(c.b.a.a.j.a_2 listener) {
        listeners.add(listener);
    }

    public boolean isEnabled(int direction) {
        return (directions & direction) != 0;
    }

    /**
     * Tells the listeners of a finished swipe.
     */
    public void onSwipeFinished(SmartSwipeWrapper wrapper, int direction) {
        for (c.b.a.a.j.a_2 listener : new ArrayList<>(listeners)) {
            listener.h(wrapper, this, direction);
        }
    }
}
