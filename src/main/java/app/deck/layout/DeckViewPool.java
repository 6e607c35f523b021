/*
 * Recycles deck card views: pickUpViewFromPool reuses a pooled card or inflates a new one and
 * binds it to an item, and returnViewToPool resets a card and stores it. The caller adds and
 * removes the views from the deck.
 */
package app.deck.layout;

import android.content.Context;
import android.view.LayoutInflater;

import com.welrito.browserz.R;
import com.welrito.browserz.view.deckview.views.DeckChildView;
import com.welrito.browserz.view.deckview.views.DeckView;

import java.util.ArrayDeque;

/**
 * Keeps the cards that left the deck, to show other items with; new cards are inflated from the
 * card layout.
 */
public class DeckViewPool<T> {

    public final Context context;
    public final DeckView<T> deckView;
    /**
     * push and poll both work at the head, so the card returned most recently is reused first.
     */
    public final ArrayDeque<DeckChildView<T>> pool = new ArrayDeque<>();

    public DeckViewPool(Context context, DeckView<T> deckView) {
        this.context = context;
        this.deckView = deckView;
    }

    @SuppressWarnings("unchecked")
    public DeckChildView<T> pickUpViewFromPool(T item) {
        // poll gives null when the pool is empty, which is when a new card is inflated.
        DeckChildView<T> child = pool.poll();
        if (child == null) {
            // The deck is passed as parent for layout parameters but not attached; the unchecked
            // cast relies on the layout's root being a DeckChildView.
            child = (DeckChildView<T>) LayoutInflater.from(context).inflate(R.layout.task_item, deckView, false);
            // Config is set only when a card is inflated; reused cards keep the one they already
            // have.
            child.config = deckView.config;
        }
        // Bound on every pick, whether the card is new or reused.
        child.item = item;
        return child;
    }

    /**
     * Stops the card's animation and resets what swipes and animations changed.
     */
    public void returnViewToPool(DeckChildView<T> child) {
        // Cancelling drops any pending withEndAction, so a swipe dismissal cannot fire on a pooled
        // card.
        child.animate().cancel();
        child.setTranslationX(0);
        child.setTranslationY(0);
        child.setAlpha(1f);
        // Clearing the item keeps pooled cards from holding on to items that left the deck.
        child.item = null;
        pool.push(child);
    }
}
