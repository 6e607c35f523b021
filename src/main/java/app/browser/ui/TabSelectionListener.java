/*
 * Carries out the tab switcher's card taps and closes on the activity's tab list. It keeps the
 * switcher's currentIndex in line with the activity's current tab. Closing a card removes the tab,
 * chooses a new current tab when needed, destroys the closed tab and updates the count text.
 * Closing the last tab opens a fresh one and hides the panel.
 */
package app.browser.ui;

import app.tabs.BrowserTab;

/**
 * The tab switcher's taps: a card switches to its tab and hides the panel; a closed card closes its
 * tab, and the last one closed leaves a new home tab.
 */
public class TabSelectionListener implements TabsController {

    public final BrowserActivity activity;

    public TabSelectionListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void tabSwitch(int position) {
        // An out-of-range position switches nothing, but the panel is still hidden.
        if (position >= 0 && position < activity.tabs.size()) {
            activity.tabSwitcherFragment.currentIndex = position;
            activity.switchToTab(activity.tabs.get(position));
        }
        activity.hideTabsPanel(false, null);
    }

    @Override
    public void tabRemoved(int position) {
        if (position < 0 || position >= activity.tabs.size()) {
            return;
        }
        BrowserTab tab = activity.tabs.get(position);
        // Checked before removal, while the position still refers to this tab.
        boolean current = tab == activity.currentTab();
        activity.tabs.remove(position);
        // Closing the last tab opens a new one at once, so the list is never left empty.
        if (activity.tabs.isEmpty()) {
            activity.openNewTab(null, true);
            activity.hideTabsPanel(false, null);
        } else if (current) {
            // Moves to the tab before the closed one. Closing current index 2 picks index 1;
            // closing index 0 picks the new index 0, which was index 1.
            activity.switchToTab(activity.tabs.get(Math.max(0, position - 1)));
        }
        // Destroyed only after another tab has been made current, so the tab being shown is never
        // destroyed.
        tab.destroy();
        activity.tabsCountText.setText(String.valueOf(activity.tabs.size()));
        // Removal shifts later indexes down by one, so the switcher's index is read back from the
        // activity.
        activity.tabSwitcherFragment.currentIndex = activity.currentTabIndex();
    }
}
