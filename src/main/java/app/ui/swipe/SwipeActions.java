package app.ui.swipe;

/**
 * Implemented by a ViewHolder item; `onItemCleared` will be called when the swipe interaction on it is cleared
 */
public interface SwipeActions {
    /**
     * SwipeCallback calls this right after resetting the item's alpha to 1.
     */
    void onItemCleared();
    void onItemSwiped();
}
