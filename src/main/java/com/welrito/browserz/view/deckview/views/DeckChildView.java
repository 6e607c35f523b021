/*
 * A FrameLayout that carries its bound item and the deck's timing config; DeckView finds a card by
 * comparing its item by identity.
 */
package com.welrito.browserz.view.deckview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One card of a deck: the root of the card layout, holding the item it is bound to.
 */
public class DeckChildView<T> extends FrameLayout {

    public T item;
    public DeckView.Config config;

    public DeckChildView(Context context) {
        super(context);
    }

    public DeckChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
