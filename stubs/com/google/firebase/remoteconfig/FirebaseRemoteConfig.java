package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, which needs a project's keys and a server: values come from
 * the defaults the app sets, and a fetch completes at once with what serve() last put there,
 * nothing new by default.
 */
public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    public final Map<String, String> defaults = new HashMap<>();
    public final Map<String, String> active = new HashMap<>();
    public final Map<String, String> served = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // This stub ignores the settings.
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /**
     * Stands for the server: the values the next fetch brings.
     */
    public void serve(Map<String, String> values) {
        served.clear();
        served.putAll(values);
    }

    /**
     * Fetches and activates; the result tells whether anything changed.
     */
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(served);
        active.clear();
        active.putAll(served);
        return Tasks.forResult(changed);
    }

    public boolean getBoolean(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        // Only "true", in any case, gives true in this stub; Remote Config also reads values such
        // as 1, yes and on as true.
        return Boolean.parseBoolean(value);
    }
}
