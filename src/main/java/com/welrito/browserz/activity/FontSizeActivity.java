/*
 * Lets the user pick a text size with a slider, storing it as a level under "textsize" and
 * previewing it on a sample text.
 */
package com.welrito.browserz.activity;

import android.os.Bundle;
import android.widget.TextView;

import app.browser.ui.BaseActivity;
import app.settings2.SettingsStore;

import com.welrito.browserz.R;
import com.welrito.browserz.view.FontResizeView;

public class FontSizeActivity extends BaseActivity {
    public TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_size);

        textView = findViewById(R.id.text);

        SettingsStore store = SettingsStore.getInstance();
        // The stored level maps to a size as 24 - (level - 1) * 3, so level 3 shows 18.
        float size = 24 - ((store.getTextSize() - 1) * 3);

        FontResizeView fontResizeView = findViewById(R.id.font_resize_view);
        fontResizeView.setFontSize(size);

        textView.setTextSize(size);
        // In the listener, the cast applies before the division: a size of 19.5 becomes 4, 4 / 3
        // is 1, and level 2 is stored.
        fontResizeView.setOnFontChangeListener(new FontResizeView.OnFontChangeListener() {
            @Override
            public void onFontChange(float fontSize) {
                // The inverse of the mapping above: 24 is level 1, 12 is level 5.
                store.putInt("textsize", (int) (24 - fontSize) / 3 + 1);
                textView.setTextSize(fontSize);
            }
        });

    }
}
