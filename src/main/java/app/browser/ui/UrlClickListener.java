/*
 * Opens the URL input for the activity when the URL bar is tapped.
 */
package app.browser.ui;

import android.view.View;

/**
 * A tap on the URL bar opens the URL input.
 */
public class UrlClickListener implements View.OnClickListener {

    public final BrowserActivity activity;

    public UrlClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BrowserActivity.showUrlInputFor(activity);
    }
}
