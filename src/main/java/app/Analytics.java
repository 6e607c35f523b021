/*
 * Wraps Firebase Analytics so callers log named events without building a Bundle. The tracker is
 * fetched once in the constructor, and both logEvent overloads send through it. The static field
 * is the shared handle for other code.
 */
package app;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics helper; MainApp creates the one instance.
 */
public class Analytics {

    /**
     * Nothing in this class assigns it, so it stays null until another part of the app sets it.
     */
    public static Analytics instance;

    public final FirebaseAnalytics tracker;

    public Analytics(Context context) {
        tracker = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String event) {
        // A null Bundle logs the event with no parameters.
        tracker.logEvent(event, null);
    }

    /**
     * Logs an event with what was done as its "action" parameter.
     */
    public void logEvent(String event, String action) {
        Bundle params = new Bundle();
        params.putString("action", action);
        tracker.logEvent(event, params);
    }
}
