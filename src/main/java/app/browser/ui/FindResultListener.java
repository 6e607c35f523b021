/*
 * Turns WebView find-in-page results into the "current/total" text in the activity's search
 * counter.
 */
package app.browser.ui;

import android.webkit.WebView;

/**
 * Shows find-in-page's count as "match/matches".
 */
public class FindResultListener implements WebView.FindListener {

    public final BrowserActivity activity;

    public FindResultListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        // activeMatchOrdinal is zero-based, so the third of five matches gives 2 + 1 and shows
        // "3/5"; with no matches it shows "0/0". Interim results shown while counting are shown
        // too.
        int current = numberOfMatches == 0 ? 0 : activeMatchOrdinal + 1;
        activity.searchCountText.setText(current + "/" + numberOfMatches);
    }
}
