/*
 * The base class of the app's screens, which applies the "forcePortrait" setting as the requested
 * orientation. It applies the setting once on creation and again on every local "force_portrait"
 * broadcast. The receiver is registered in onCreate and unregistered in onDestroy, so a screen
 * hears the broadcast only while it exists.
 */
package app.browser.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.settings2.SettingsStore;

/**
 * The base of every screen: it holds the screen in portrait while "forcePortrait" is set, and
 * follows the "force_portrait" broadcast that the settings send when it changes.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Held in a final field so that onDestroy unregisters the same object that onCreate
     * registered.
     */
    public final BroadcastReceiver portraitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyPortrait();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before registering, so the screen starts in the right orientation even if no
        // broadcast ever comes.
        applyPortrait();
        LocalBroadcastManager.getInstance(this).registerReceiver(portraitReceiver, new IntentFilter("force_portrait"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the LocalBroadcastManager keeps a
        // reference to the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(portraitReceiver);
        super.onDestroy();
    }

    public final void applyPortrait() {
        // The return value is unused; the setting is read through the static
        // SettingsStore.preferences.
        SettingsStore.getInstance();
        boolean portrait = SettingsStore.preferences.getBoolean("forcePortrait", false);
        // When the preference is false or absent, UNSPECIFIED hands orientation back to the
        // system.
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
