/*
 * Holds the deck's geometry in pixels and the scroll bounds in cards. computeRects must run once
 * the deck size is known and update whenever the item list changes; both recompute maxScroll.
 * DeckScrollController clamps to the bounds, and getItemTop and isVisible give each card's
 * position for a scroll value.
 */
package app.deck.layout;

import android.graphics.Rect;

import com.welrito.browserz.view.deckview.views.DeckView;

import java.util.Collections;
import java.util.List;

/**
 * Places the cards of a deck. Scroll is counted in cards: at scroll s, card i has its top
 * (i - s) steps below the top of itemRect, so each card covers the lower part of the one before.
 */
public class DeckLayoutCalculator<T> {

    /** Card height as a share of the stack's height. */
    public static final float ITEM_HEIGHT_RATIO = 0.6f;
    /** Distance between two cards' tops as a share of the card's height. */
    public static final float STEP_RATIO = 0.35f;

    public final DeckView.Config config;
    /** The area the cards are shown in. */
    public final Rect stackRect = new Rect();
    /** The rectangle of the card at scroll 0, the first card. */
    public final Rect itemRect = new Rect();
    /**
     * Pixels between two cards' tops; 0 until computeRects runs.
     */
    public int step;
    /**
     * Never changed in this class, so the first card at the top is the lowest scroll.
     */
    public float minScroll = 0;
    public float maxScroll = 0;
    /**
     * Empty by default so updateBounds works before any items arrive.
     */
    public List<T> items = Collections.emptyList();

    public DeckLayoutCalculator(DeckView.Config config) {
        this.config = config;
    }

    /**
     * Sizes the stack and the card for a deck of the given size.
     */
    public void computeRects(int width, int height) {
        // A 720 px wide deck gets 30 px padding on every side.
        int padding = width / 24;
        stackRect.set(padding, padding, width - padding, height - padding);
        // On a 720 by 1280 deck the stack is 30..1250 high (1220 px), so the card is 732 px tall
        // and ends at 762.
        itemRect.set(stackRect.left, stackRect.top, stackRect.right, stackRect.top + (int) (stackRect.height() * ITEM_HEIGHT_RATIO));
        // Continuing the example, 732 * 0.35 = 256.2, truncated to a 256 px step.
        step = (int) (itemRect.height() * STEP_RATIO);
        // The step and rectangles just changed, so the bounds must follow.
        updateBounds();
    }

    /**
     * Takes the deck's items and the scroll bounds they give.
     */
    public void update(List<T> items) {
        this.items = items;
        updateBounds();
    }

    /**
     * The largest scroll shows the last card whole at the bottom of the stack. Before the deck
     * is measured any card may be scrolled to.
     */
    public void updateBounds() {
        // Card steps of room below the first card; in the example (1250 - 762) / 256 is about
        // 1.91.
        float free = step > 0 ? (float) (stackRect.bottom - itemRect.bottom) / step : 0;
        // With 5 cards the max is 4 - 1.91 = 2.09. With 2 cards the result is negative, so
        // minScroll keeps it at 0. With step 0 it is simply size - 1.
        maxScroll = Math.max(minScroll, items.size() - 1 - free);
    }

    public float getScrollForItem(T item) {
        // indexOf gives -1 for an item that is not in the list; this method does not clamp it.
        return items.indexOf(item);
    }

    public int getItemTop(int index, float scroll) {
        // Index 3 at scroll 1.5 with step 256 lands 384 px below itemRect.top.
        return itemRect.top + Math.round((index - scroll) * step);
    }

    public boolean isVisible(int index, float scroll) {
        int top = getItemTop(index, scroll);
        // A card counts as visible when any part of it overlaps the stack vertically.
        return top < stackRect.bottom && top + itemRect.height() > stackRect.top;
    }
}
