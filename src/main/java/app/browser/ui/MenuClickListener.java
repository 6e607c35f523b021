/*
 * Click handler that tells the activity's update manager to complete an update, whichever view was
 * clicked.
 */
package app.browser.ui;

import android.view.View;

import com.welrito.browserz.activity.BrowserMainActivity;

public class MenuClickListener implements View.OnClickListener {

    public final BrowserMainActivity activity;
    public MenuClickListener(BrowserMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateManager.completeUpdate();
    }
}
