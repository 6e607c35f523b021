/*
 * Receives the result of the remote config fetch-and-activate task. It logs the Boolean result on
 * success and the exception on failure; either way nothing else in the app changes here.
 */
package app.browser.ui;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Told when the remote config fetch that the main screen starts has completed.
 */
public class RemoteConfigListener implements OnCompleteListener<Boolean> {

    public final BrowserActivity activity;

    public RemoteConfigListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Boolean> task) {
        // The Boolean result is logged as it is; this listener does not act on it.
        if (task.isSuccessful()) {
            Log.d("RemoteConfig", "Fetched and activated, updated: " + task.getResult());
        } else {
            // A failed fetch is only logged, and the app keeps the config values it already had.
            Log.w("RemoteConfig", "Fetch failed", task.getException());
        }
    }
}
