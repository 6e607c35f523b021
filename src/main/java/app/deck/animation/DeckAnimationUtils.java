/*
 * Holds static animation helpers for the deck views.
 */
package app.deck.animation;

import android.animation.Animator;

/**
 * Animation helpers of the deck.
 */
public class DeckAnimationUtils {

    /**
     * Cancels an animator that is running or waiting to start; null is ignored.
     */
    public static void cancelAnimation(Animator animator) {
        // cancel() still calls the listeners' onAnimationCancel and onAnimationEnd, so end work
        // hooked on an animator runs even when it is cut short.
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }
}
