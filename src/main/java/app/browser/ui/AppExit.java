/*
 * Ends the whole app by finishing and removing every task the ActivityManager lists for it. This
 * also takes them off the recents screen.
 */
package app.browser.ui;

import android.app.ActivityManager;
import android.content.Context;

import com.welrito.browserz.MainApp;

/**
 * Leaves the app: finishes every task it has open.
 */
public final class AppExit {

    /**
     * No instances; only the static method is used.
     */
    private AppExit() {
    }

    public static void exitAll() {
        ActivityManager manager = (ActivityManager) MainApp.instance.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }
}
