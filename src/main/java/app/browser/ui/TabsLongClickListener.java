/*
 * Opens a new tab on a long press of the tabs button, and pulses the tab count when a tab was
 * actually opened.
 */
package app.browser.ui;

import android.view.View;

/**
 * A long press on the tabs button opens a new tab.
 */
public class TabsLongClickListener implements View.OnLongClickListener {

    public final BrowserActivity activity;

    public TabsLongClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // openNewTab returns false when no tab was opened; then the count does not pulse.
        if (activity.openNewTab(null, true)) {
            BrowserActivity.pulseTabCount(activity);
        }
        // Consuming the long press keeps the ordinary click from firing as well.
        return true;
    }
}
