/*
 * Owns the deck's scroll value, measured in cards, and tells one callback about every change.
 * Bounds come from the shared DeckLayoutCalculator, so they follow its latest computeRects or
 * update call. The touch handler calls setScroll while dragging and fling on release; the fling
 * animates the value through setScroll so the callback hears each frame.
 */
package app.deck.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import app.deck.animation.DeckAnimationUtils;

import com.welrito.browserz.view.deckview.views.DeckView;

/**
 * Holds the deck's scroll, in cards, keeps it within the calculator's bounds and flings it.
 */
public class DeckScrollController {

    /**
     * Hears every change of the scroll.
     */
    public interface ScrollCallback {
        void onScrollUpdated(float scroll);
    }

    public final DeckView.Config config;
    public final DeckLayoutCalculator<?> layoutCalculator;
    public final Interpolator flingInterpolator;
    /**
     * At most one listener; null means changes go unreported.
     */
    public ScrollCallback scrollCallback;
    /**
     * The latest fling animator, null before the first fling.
     */
    public ValueAnimator scrollAnimator;
    public float scroll = 0;

    public DeckScrollController(Context context, DeckView.Config config, DeckLayoutCalculator<?> layoutCalculator) {
        this.config = config;
        this.layoutCalculator = layoutCalculator;
        flingInterpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_cubic);
    }

    public float getScroll() {
        return scroll;
    }

    public void setScroll(float scroll) {
        // No clamping here; callers pass values through getBoundedScroll first.
        this.scroll = scroll;
        if (scrollCallback != null) {
            scrollCallback.onScrollUpdated(scroll);
        }
    }

    public float getBoundedScroll(float scroll) {
        // With bounds 0 and 2.09, a request for 3 gives 2.09 and one for -1 gives 0.
        return Math.max(layoutCalculator.minScroll, Math.min(layoutCalculator.maxScroll, scroll));
    }

    /**
     * Glides on from a released drag at the given speed, in cards per second, slowing to a stop
     * within the bounds.
     */
    public void fling(float velocity) {
        // Cancels a fling still running so two animators never drive the scroll at once.
        stopScrolling();
        // Distance is velocity times half the duration in seconds, what an even slowdown to rest
        // would cover: 4 cards/s over 500 ms travels 1 card. The target is then clamped.
        float target = getBoundedScroll(scroll + velocity * config.flingDuration / 2000f);
        scrollAnimator = ValueAnimator.ofFloat(scroll, target);
        scrollAnimator.setDuration(config.flingDuration);
        scrollAnimator.setInterpolator(flingInterpolator);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame goes through setScroll, so the callback sees the fling as it
                // happens.
                setScroll((Float) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    public void stopScrolling() {
        // Does nothing if no fling has run or the last one has already finished.
        DeckAnimationUtils.cancelAnimation(scrollAnimator);
    }
}
