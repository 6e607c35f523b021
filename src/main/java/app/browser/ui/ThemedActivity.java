/*
 * Base activity that reads the dark-theme preference on creation and applies the dark style when
 * it is set.
 */
package app.browser.ui;

import android.os.Bundle;

import app.settings2.SettingsStore;

import com.welrito.browserz.R;

public abstract class ThemedActivity extends BaseActivity {

    public boolean darkThemeEnabled;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the store must exist before its preferences are read
        SettingsStore.getInstance();
        darkThemeEnabled = SettingsStore.preferences.getBoolean("darkTheme", false);
        // setTheme runs before super.onCreate so the style is in effect before any layout is
        // inflated.
        if (darkThemeEnabled) {
            setTheme(R.style.Theme_DarkTheme);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
