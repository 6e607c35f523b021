/*
 * Runs the deck's removal animation, using the config's exit duration, when run by whatever posts
 * it.
 */
package app.deck.layout;

import com.welrito.browserz.view.deckview.views.DeckView;

/**
 * Closes the gaps that swiped-away cards left, once the deck's dismiss delay has passed.
 */
public class DeckDismissHandler implements Runnable {

    public final DeckView<?> deckView;

    public DeckDismissHandler(DeckView<?> deckView) {
        this.deckView = deckView;
    }

    @Override
    public void run() {
        // The exit duration is reused here, so gaps close at the same speed cards slide out.
        deckView.animateRemoval(deckView.config.exitDuration);
    }
}
