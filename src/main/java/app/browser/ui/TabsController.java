/*
 * The callback contract between the tab switcher fragment and the browser activity for closing and
 * selecting cards by list position.
 */
package app.browser.ui;

import app.tabs.WebTabsFragment;

/**
 * Hears the tab switcher: a card closed, by its close icon or a swipe, and a card tapped. Both
 * give the tab's position in the switcher's list, before any removal.
 */
public interface TabsController extends WebTabsFragment.TabActionListener {

    /**
     * Called with the position from before the card is removed.
     */
    void tabRemoved(int position);

    void tabSwitch(int position);
}
