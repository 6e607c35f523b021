package app.browser.ui;

import c.g.b.b.e.a.c12;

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
        c12.y0(activity, activity.searchQuery);
    }
}
