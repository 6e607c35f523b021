/*
 * Lets several overlapping jobs share one begin and one end signal: each job calls increment when
 * it starts and decrement (or runs decrementAction) when it ends. The count is plain int state
 * with no locking, so both calls are meant for the main thread.
 */
package app.deck.animation;

import android.content.Context;
import android.os.Handler;

/**
 * Counts running jobs, such as animations. startAction runs when the count leaves 0, stepAction
 * on every decrement, and doneAction, posted to the main thread, when the count is back at 0.
 * Any action may be null.
 */
public class CountedTrigger {

    public final Handler handler;
    public final Runnable startAction;
    public final Runnable doneAction;
    public final Runnable stepAction;
    /**
     * Jobs started and not yet finished.
     */
    public int count = 0;

    /**
     * Lowers the count, for use as an animation's end action.
     */
    public final Runnable decrementAction = new Runnable() {
        @Override
        public void run() {
            decrement();
        }
    };

    public CountedTrigger(Context context, Runnable startAction, Runnable doneAction, Runnable stepAction) {
        // A main-looper handler means doneAction runs on the main thread and after the current
        // work finishes, never inside the decrement call.
        this.handler = new Handler(context.getMainLooper());
        this.startAction = startAction;
        this.doneAction = doneAction;
        this.stepAction = stepAction;
    }

    public void increment() {
        // Post-increment tests the old value, so only the 0 to 1 step runs startAction. Two
        // increments run it once and leave the count at 2.
        if (count++ == 0 && startAction != null) {
            startAction.run();
        }
    }

    public void decrement() {
        count--;
        // stepAction runs before the zero check. From 2, the first decrement runs step and leaves
        // 1; the second runs step, reaches 0 and posts done.
        if (stepAction != null) {
            stepAction.run();
        }
        if (count == 0 && doneAction != null) {
            handler.post(doneAction);
        }
    }
}
