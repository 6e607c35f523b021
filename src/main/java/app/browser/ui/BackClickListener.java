/*
 * Gives an on-screen back button the same effect as the system back key.
 */
package app.browser.ui;

import android.app.Activity;
import android.view.View;

/**
 * The screen's back button: does what the back key does.
 */
public class BackClickListener implements View.OnClickListener {
    public final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Whatever the activity does on back, such as closing a panel, happens here too.
        activity.onBackPressed();
    }
}
