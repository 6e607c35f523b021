/*
 * Animates the tab count text back to scale 1 over 200 ms, ending a grow effect started elsewhere.
 */
package app.browser.ui;

/**
 * Scales the tab counter back to its size once it has grown.
 */
public class TabCountPulse implements Runnable {

    public final BrowserActivity activity;

    public TabCountPulse(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Calling animate() again replaces any scale animation still running on the view.
        activity.tabsCountText.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }
}
