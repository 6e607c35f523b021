/*
 * Reads and writes browser settings in the private settings SharedPreferences file. getInstance
 * creates the single store on first use. Construction sets the shared static preferences that
 * every getter and putter reads, so it must happen before any of them is called. The getters
 * return fixed defaults for keys never written. The putters save through apply, which writes to
 * disk asynchronously.
 */
package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrito.browserz.MainApp;

public class SettingsStore {
    public static SettingsStore   instance;
    public static SharedPreferences preferences;

    /**
     * Each construction reassigns the static preferences field that all instances share.
     */
    public SettingsStore() {
        preferences = MainApp.appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static SettingsStore getInstance() {
        if (instance == null) instance = new SettingsStore();
        return instance;
    }

    public boolean isAdBlockEnabled() {
        return preferences.getBoolean("AdBlock", false);
    }

    public boolean isBlockImages() {
        return preferences.getBoolean("blockimages", false);
    }

    public boolean isCacheEnabled() {
        return preferences.getBoolean("cache", false);
    }

    public boolean isClearCookiesOnExit() {
        return preferences.getBoolean("clearCookiesExit", false);
    }

    public boolean isClearHistoryOnExit() {
        return preferences.getBoolean("clearHistoryExit", false);
    }

    public boolean isRestoreClosed() {
        return preferences.getBoolean("restoreclosed", false);
    }

    /**
     * Defaults to 3 while the textsize key is absent.
     */
    public int getTextSize() {
        return preferences.getInt("textsize", 3);
    }

    /**
     * Defaults to 1 while the agentchoose key is absent.
     */
    public int getAgentChoice() {
        return preferences.getInt("agentchoose", 1);
    }

    /**
     * The key has to match a getter's key, such as AdBlock or textsize, for that getter to see the
     * value.
     */
    public final void putBoolean(final String key, final boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public final void putInt(final String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
