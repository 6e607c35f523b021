/*
 * Reloads the current tab when posted to a handler, and does nothing when there is no current tab.
 */
package app.browser.ui;

/**
 * Reloads the current tab; the menu's refresh posts it.
 */
public class RefreshRunnable implements Runnable {

    public final BrowserActivity activity;

    public RefreshRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Null when no tab is open, so the reload is skipped.
        if (activity.currentTab() != null) {
            activity.currentTab().reloadPage();
        }
    }
}
