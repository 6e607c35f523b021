/*
 * Debounces an action on the main thread: each trigger call postpones it, so it runs once the
 * triggers stop.
 */
package app.deck.animation;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action once, a delay after the last trigger: triggering again before it ran starts
 * the delay over.
 */
public class DelayedTrigger {

    public final int delay;
    public final Runnable action;
    /**
     * Bound to the main looper, so the action always runs on the main thread whatever thread calls
     * trigger.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public DelayedTrigger(int delay, Runnable action) {
        this.delay = delay;
        this.action = action;
    }

    public void trigger() {
        // Dropping the pending post first keeps only one run queued. With delay 300, triggers at 0
        // ms and 200 ms run the action once, at 500 ms.
        handler.removeCallbacks(action);
        handler.postDelayed(action, delay);
    }
}
