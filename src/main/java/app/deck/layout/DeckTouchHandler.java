/*
 * Turns raw touch events into deck gestures. A gesture becomes either a vertical scroll or a
 * horizontal swipe of one card, decided once after the touch slop is passed. Scrolls move the
 * scroll controller in cards, step pixels each. Swipes move and fade the card, and on release
 * settleSwipe slides it away and calls dismissChild, or slides it back. The per-gesture fields are
 * reset on every down and after every up or cancel.
 */
package app.deck.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.welrito.browserz.view.deckview.views.DeckChildView;
import com.welrito.browserz.view.deckview.views.DeckView;

/**
 * The deck's touches: a vertical drag scrolls the deck and flings it on release, a sideways
 * drag moves the card under the finger and, once it went a third of its width or is flung
 * that way, swipes it away. Taps go on to the cards.
 */
public class DeckTouchHandler {

    public final DeckView<?> deckView;
    public final DeckView.Config config;
    public final DeckScrollController scrollController;
    /**
     * Pixels a finger must move before a drag is recognised.
     */
    public final int touchSlop;
    /**
     * Pixels per second a release must exceed to count as a fling.
     */
    public final int minFlingVelocity;
    /**
     * Replaced and recycled on each down; every event of the gesture is added to it.
     */
    public VelocityTracker velocityTracker;
    public float downX;
    public float downY;
    /**
     * Scroll at the down event; drags are applied relative to it, not summed step by step.
     */
    public float downScroll;
    /**
     * scrolling and swipedChild never both hold: once one is set, the other is not tried until the
     * gesture ends.
     */
    public boolean scrolling;
    public DeckChildView<?> swipedChild;

    public DeckTouchHandler(Context context, DeckView<?> deckView, DeckView.Config config, DeckScrollController scrollController) {
        this.deckView = deckView;
        this.config = config;
        this.scrollController = scrollController;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * Takes each touch event once, from the deck's onInterceptTouchEvent or onTouchEvent, and
     * tells whether a drag holds the touch.
     */
    public boolean handleTouch(MotionEvent event) {
        // Computed before the switch; on a down they measure against the previous gesture and are
        // not used.
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downScroll = scrollController.getScroll();
                // A touch stops a running fling, so the finger catches the deck where it is.
                scrollController.stopScrolling();
                scrolling = false;
                swipedChild = null;
                // The old tracker is recycled so its motion does not mix into the new gesture.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                velocityTracker = VelocityTracker.obtain();
                // Breaking, rather than returning, lets the down event itself reach the tracker
                // below.
                break;
            case MotionEvent.ACTION_MOVE:
                // The direction is decided once per gesture.
                if (!scrolling && swipedChild == null) {
                    // With a slop of 16, dx 10 and dy 20 starts a scroll, while dx 20 and dy 10
                    // starts a swipe. A vertical drag must pass the slop and be steeper than 45
                    // degrees.
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                        scrolling = true;
                    } else if (Math.abs(dx) > touchSlop) {
                        // Uses the down point, not the current one, so the card the finger started
                        // on is swiped. If this gives null, the choice is tried again on the next
                        // move.
                        swipedChild = deckView.findChildAt(downX, downY);
                    }
                }
                // Before layout step is 0, so the drag is ignored instead of dividing by zero.
                if (scrolling && scrollController.layoutCalculator.step > 0) {
                    // Dragging down lowers the scroll: from scroll 2, a 128 px drag down with step
                    // 256 gives 1.5.
                    float scroll = downScroll - dy / scrollController.layoutCalculator.step;
                    scrollController.setScroll(scrollController.getBoundedScroll(scroll));
                } else if (swipedChild != null) {
                    swipedChild.setTranslationX(dx);
                    // Fades linearly to transparent at a full width of travel: on a 600 px card,
                    // dx 150 gives alpha 0.75.
                    swipedChild.setAlpha(1f - Math.min(1f, Math.abs(dx) / swipedChild.getWidth()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final event is added before the velocity is computed, so the release speed
                // counts.
                velocityTracker.addMovement(event);
                // Units of 1000 give pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                // Only a real up can fling; a cancel just stops where it is.
                if (scrolling && up && scrollController.layoutCalculator.step > 0
                        && Math.abs(velocityTracker.getYVelocity()) > minFlingVelocity) {
                    // Converts pixels per second into cards per second and flips the sign. An
                    // upward flick of -1024 px/s with step 256 becomes +4 cards/s.
                    scrollController.fling(-velocityTracker.getYVelocity() / scrollController.layoutCalculator.step);
                } else if (swipedChild != null) {
                    float vx = velocityTracker.getXVelocity();
                    // On a 600 px card the swipe must travel more than 200 px.
                    boolean far = Math.abs(dx) > swipedChild.getWidth() / 3f;
                    // vx * dx > 0 requires the fling to go the same way as the drag; flinging back
                    // toward the start does not dismiss.
                    boolean flung = Math.abs(vx) > minFlingVelocity && vx * dx > 0;
                    // Math.signum picks the side the card went, -1 left or 1 right; a cancel, or a
                    // short slow swipe, returns 0 and slides the card back.
                    settleSwipe(swipedChild, up && (far || flung) ? Math.signum(dx) : 0);
                }
                // Read before the reset so the caller still learns that this gesture was a drag,
                // and a tap is not passed on to the card.
                boolean dragging = scrolling || swipedChild != null;
                scrolling = false;
                swipedChild = null;
                // Returning here skips the addMovement below; the last event was already added.
                return dragging;
        }
        velocityTracker.addMovement(event);
        // Stays true for the rest of a drag, so the deck keeps the touch from its children.
        return scrolling || swipedChild != null;
    }

    /**
     * Slides a swiped card out to the given side (-1 or 1) and dismisses it, or back (0).
     */
    public void settleSwipe(final DeckChildView<?> child, float side) {
        if (side == 0) {
            // Going back uses the default interpolator and no end action; the card stays in the
            // deck.
            child.animate().translationX(0).alpha(1f).setDuration(config.exitDuration).start();
            return;
        }
        // Travels one full card width toward the given side while fading out, using the deck's
        // exit interpolator.
        child.animate().translationX(side * child.getWidth()).alpha(0f).setDuration(config.exitDuration)
                .setInterpolator(config.exitInterpolator).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // withEndAction runs only if the animation ends normally, so a card whose
                        // animation is cancelled, as returnViewToPool does, is not dismissed.
                        deckView.dismissChild(child);
                    }
                }).start();
    }
}
