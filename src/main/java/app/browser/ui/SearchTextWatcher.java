/*
 * Runs a fresh find-in-page search on the current tab's WebView each time the search field's text
 * changes. Counts come back through the WebView's FindListener.
 */
package app.browser.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Finds the find-in-page text in the current page as it changes.
 */
public class SearchTextWatcher implements TextWatcher {

    public final BrowserActivity activity;

    public SearchTextWatcher(BrowserActivity activity) {
        this.activity = activity;
    }

    /**
     * Required by TextWatcher; only the after-change callback is used.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.currentTab() != null) {
            // Async, so typing fast starts several searches; the count shown is whatever the
            // listener reports last.
            activity.currentTab().webView.findAllAsync(s.toString());
        }
    }
}
