/*
 * Keeps its children equal to the items visible at the current scroll, in item order, so later
 * items draw on top and hit-testing from the last child finds the topmost card. The scroll is
 * counted in items: the calculator turns an index and a scroll into a top edge and decides
 * visibility, and each scroll update reruns syncViews. Data changes arrive in two ways: a full
 * rebuild through notifyDataChanged, or an animated one through animateRemoval. All touches pass
 * to the touch handler.
 */
package com.welrito.browserz.view.deckview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import app.deck.animation.DelayedTrigger;
import app.deck.layout.DeckLayoutCalculator;
import app.deck.layout.DeckScrollController;
import app.deck.layout.DeckTouchHandler;
import app.deck.layout.DeckViewPool;

import java.util.HashMap;
import java.util.List;

/**
 * A stack of cards, one per item of the callback's data, that scrolls vertically. The cards in
 * view are placed by the layout calculator at the scroll controller's scroll, bound through the
 * callback when they come into view and given back to the pool when they leave it. The owner
 * sets the callback, pool, calculator, controller, touch handler and dismiss trigger.
 */
public class DeckView<T> extends FrameLayout implements DeckScrollController.ScrollCallback {

    /**
     * Gives the deck its items, binds a card to its item and hears of cards swiped away.
     */
    public interface Callback<T> {
        List<T> getData();

        void loadViewData(DeckChildView<T> child, T item);

        void onViewDismissed(T item);
    }

    /**
     * Timings of the deck's animations, in milliseconds.
     */
    public static class Config {
        public int dismissDelay = 150;
        public int exitDuration = 250;
        public int flingDuration = 600;
        public Interpolator exitInterpolator = new AccelerateInterpolator();
    }

    public Callback<T> callback;
    public Config config = new Config();
    public DeckViewPool<T> viewPool;
    public DeckLayoutCalculator<T> layoutCalculator;
    public DeckScrollController scrollController;
    public DeckTouchHandler touchHandler;
    public DelayedTrigger dismissTrigger;

    public DeckView(Context context) {
        super(context);
    }

    public DeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops every card and shows the callback's data anew, scrolled to the given item.
     */
    @SuppressWarnings("unchecked")
    public void notifyDataChanged(int index) {
        // Removes child 0 until none is left, sending each card back to the pool, so no card keeps
        // a stale binding.
        while (getChildCount() > 0) {
            DeckChildView<T> child = (DeckChildView<T>) getChildAt(0);
            removeViewInLayout(child);
            viewPool.returnViewToPool(child);
        }
        layoutCalculator.update(callback.getData());
        // The item index is used as the scroll, clamped by the controller.
        scrollController.setScroll(scrollController.getBoundedScroll(index));
    }

    /**
     * The index of the item at the current scroll.
     */
    public int getCurrentChildIndex() {
        int last = callback.getData().size() - 1;
        // Rounds the scroll to the nearest item and clamps it: a scroll of 2.6 gives 3, or 2 when
        // there are three items. With no items, last is -1 and the result is still 0.
        return Math.max(0, Math.min(last, Math.round(scrollController.getScroll())));
    }

    /**
     * The card in view that shows the item, or null.
     */
    @SuppressWarnings("unchecked")
    public DeckChildView<T> getChildViewForItem(T item) {
        for (int i = 0; i < getChildCount(); i++) {
            DeckChildView<T> child = (DeckChildView<T>) getChildAt(i);
            // Compares by identity, so an equal but separate item object does not match.
            if (child.item == item) {
                return child;
            }
        }
        return null;
    }

    /**
     * The card under a point of the deck, topmost first, or null.
     */
    public DeckChildView<?> findChildAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Uses layout bounds, so the translationY of a card mid-animation is ignored; the
            // right and bottom edges are exclusive.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return (DeckChildView<?>) child;
            }
        }
        return null;
    }

    /**
     * A card was swiped away: the callback drops its item, and the gap closes after the
     * dismiss delay.
     */
    @SuppressWarnings("unchecked")
    public void dismissChild(DeckChildView<?> child) {
        if (child.item != null) {
            // The callback is told first, so the data no longer holds the item when the trigger
            // fires.
            callback.onViewDismissed((T) child.item);
            dismissTrigger.trigger();
        }
    }

    /**
     * Shows the data after items were removed: cards of removed items go back to the pool, and
     * the others move to their new places over the duration. Cards stay bound to their items,
     * which are bound again for their new positions.
     */
    @SuppressWarnings("unchecked")
    public void animateRemoval(int duration) {
        HashMap<Object, Integer> oldTops = new HashMap<>();
        for (int i = 0; i < getChildCount(); i++) {
            DeckChildView<T> child = (DeckChildView<T>) getChildAt(i);
            // Records each card's shown top, translation included, so a card already moving starts
            // from where it is seen.
            oldTops.put(child.item, (int) (child.getTop() + child.getTranslationY()));
        }
        layoutCalculator.update(callback.getData());
        // Removal may leave the old scroll past the end, so it is clamped again.
        scrollController.setScroll(scrollController.getBoundedScroll(scrollController.getScroll()));
        for (int i = 0; i < getChildCount(); i++) {
            DeckChildView<T> child = (DeckChildView<T>) getChildAt(i);
            Integer oldTop = oldTops.get(child.item);
            callback.loadViewData(child, child.item);
            // A card whose item was not recorded starts from the stack's bottom edge. The
            // translation puts each card at its old top, so an old top of 300 and a new top of 200
            // give 100, which then animates to 0.
            child.setTranslationY((oldTop != null ? oldTop : layoutCalculator.stackRect.bottom) - child.getTop());
            child.animate().translationY(0).setDuration(duration).start();
        }
    }

    @Override
    public void onScrollUpdated(float scroll) {
        syncViews(scroll);
    }

    /**
     * Gives back the cards that left the data or the view, adds and binds cards that came into
     * view, in item order so later cards lie on top, and places them.
     */
    @SuppressWarnings("unchecked")
    public void syncViews(float scroll) {
        List<T> data = callback.getData();
        // Walks backward so that removing a child does not shift the ones not yet checked; indexOf
        // compares with equals.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            DeckChildView<T> child = (DeckChildView<T>) getChildAt(i);
            int index = data.indexOf(child.item);
            if (index < 0 || !layoutCalculator.isVisible(index, scroll)) {
                removeViewInLayout(child);
                viewPool.returnViewToPool(child);
            }
        }
        // position counts the visible items placed so far, so a new card is inserted at its rank
        // and child order stays in item order.
        int position = 0;
        int width = layoutCalculator.itemRect.width();
        int height = layoutCalculator.itemRect.height();
        for (int i = 0; i < data.size(); i++) {
            if (!layoutCalculator.isVisible(i, scroll)) {
                continue;
            }
            T item = data.get(i);
            DeckChildView<T> child = getChildViewForItem(item);
            if (child == null) {
                child = viewPool.pickUpViewFromPool(item);
                callback.loadViewData(child, item);
                // addViewInLayout with true skips a layout request, since the card is measured and
                // placed right here during the scroll.
                addViewInLayout(child, position, child.getLayoutParams(), true);
            }
            // Every card is measured to exactly the calculator's item rectangle.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            int top = layoutCalculator.getItemTop(i, scroll);
            child.layout(layoutCalculator.itemRect.left, top, layoutCalculator.itemRect.right, top + height);
            position++;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers; the cards are measured in syncViews, not here.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The rects are computed from the new size first; then the scroll is clamped to the new
        // bounds and set again.
        layoutCalculator.computeRects(right - left, bottom - top);
        scrollController.setScroll(scrollController.getBoundedScroll(scrollController.getScroll()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The handler decides whether the deck takes the gesture away from the cards.
        return touchHandler.handleTouch(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchHandler.handleTouch(event);
        // Always consumed, so the deck keeps receiving the rest of the gesture.
        return true;
    }
}
