/*
 * Acts on the exit dialog's two check boxes and then always calls the activity's
 * clearDataAndFinish.
 */
package app.browser.ui;

import app.dialog.CheckedCallback;
import app.settings2.SettingsStore;

import app.util.Utils;

/**
 * The exit dialog's answer: clear the history now, and don't ask again; then the screen clears
 * what the settings say and finishes.
 */
public class ExitDialogListener implements CheckedCallback {

    public final BrowserActivity activity;

    public ExitDialogListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionConfirmed(boolean[] checked) {
        // Index 0 is the clear-history box, index 1 the don't-ask-again box; the array is expected
        // to have both.
        if (checked[0]) {
            Utils.clearHistory(activity);
        }
        if (checked[1]) {
            // Storing false for "exitShowDialog" is what stops the dialog from showing again.
            SettingsStore.getInstance().putBoolean("exitShowDialog", false);
        }
        // Runs whichever boxes were checked, including none.
        activity.clearDataAndFinish();
    }
}
