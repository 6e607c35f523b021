/*
 * Holds the activity it was made with and, on any click, opens the downloads screen from it; the
 * clicked view is ignored.
 */
package com.browser.app.main;

import android.app.Activity;
import android.view.View;

import com.welrito.browserz.activity.DownloadsActivity;

/**
 * The saved-image snackbar's action: opens the downloads screen.
 */
public class SavedImageClickListener implements View.OnClickListener {

    public final Activity activity;

    public SavedImageClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DownloadsActivity.start(activity);
    }
}
