/*
 * Opens the soft keyboard on the activity's find-in-page field when posted.
 */
package app.browser.ui;

import app.util.Utils;

/**
 * Shows the keyboard for the find-in-page field.
 */
public class ShowKeyboardRunnable implements Runnable {

    public final BrowserActivity activity;

    public ShowKeyboardRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Posting this, rather than calling it at once, lets the field be laid out and focusable
        // first.
        Utils.showKeyboard(activity, activity.searchQuery);
    }
}
