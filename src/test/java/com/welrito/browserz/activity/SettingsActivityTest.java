/*
 * Drives the settings screen end to end: tests seed SettingsStore, start the activity, click its
 * rows, answer the dialogs those rows open through TestSupport helpers, and then check both the
 * stored preferences and the value labels on screen. State is shared through the store's
 * preferences, the static engine and listeners of SearchEngineManager, the history database and
 * CookieManager, which is why each test begins with TestSupport.reset. Some flows cross screens:
 * the font row starts FontSizeActivity, whose stored choice shows up on settings only after a
 * pause and resume, and the portrait switch must announce its change through a local broadcast.
 */
package com.welrito.browserz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.db.HistoryDatabase;
import app.search.SearchEngineManager;
import app.search2.BingSearchEngine;
import app.settings2.SettingsStore;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;
import com.welrito.browserz.TestSupport;
import com.welrito.browserz.view.FontResizeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Reads the current label of a TextView by id; used for the value column of each settings row.
     */
    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensShowingEachStoredValue() {
        SettingsStore store = SettingsStore.getInstance();
        // Each stored index shows as a label: textsize 1 reads "Largest", agentchoose 2 "Desktop",
        // search 3 the engine asserted below, and clearCookiesExit alone is enough for the exit
        // row to read "On".
        store.putInt("textsize", 1);
        store.putInt("agentchoose", 2);
        store.putBoolean("AdBlock", true);
        store.putInt("search", 3);
        store.putBoolean("clearCookiesExit", true);
        SettingsActivity activity = start();

        assertEquals("Largest", text(activity, R.id.settings_font_value));
        assertEquals("Desktop", text(activity, R.id.settings_ua_value));
        assertTrue(activity.adBlockSwitch.isChecked());
        // Nothing stored the portrait flag, so its switch opens unchecked.
        assertFalse(activity.portraitSwitch.isChecked());
        assertEquals("DuckDuckGo", text(activity, R.id.settings_search_value));
        assertEquals("On", text(activity, R.id.settings_exit_clear_value));
        assertEquals("1.0.0", text(activity, R.id.settings_about_value));
    }

    @Test
    public void chosenFontSizeIsStoredAndShownBack() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // clickRow finds the row by its title string resource; the font row must launch
        // FontSizeActivity rather than open a dialog.
        TestSupport.clickRow(settings.get(), R.string.font_settings);
        Intent started = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(FontSizeActivity.class.getName(), started.getComponent().getClassName());

        FontSizeActivity fontSize = Robolectric.buildActivity(FontSizeActivity.class, started).setup().get();
        FontResizeView picker = fontSize.findViewById(R.id.font_resize_view);
        // The picker has to be laid out, otherwise the touch at width - 1 below would not land at
        // its right edge.
        assertTrue(picker.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at the right edge picks the last size: it is stored as 1 and the sample
        // text becomes 24 in getTextSize's pixel units.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picker.getWidth() - 1, 10, 0));

        assertEquals(1, SettingsStore.getInstance().getTextSize());
        assertEquals(24f, fontSize.textView.getTextSize(), 0.01f);
        // The settings screen was open underneath; the test relies on resuming it to re-read the
        // store and show "Largest".
        settings.pause().resume();
        assertEquals("Largest", text(settings.get(), R.id.settings_font_value));
    }

    @Test
    public void userAgentIsChosenThroughItsDialog() {
        SettingsActivity activity = start();
        TestSupport.clickRow(activity, R.string.user_agent_settings);
        AlertDialog dialog = TestSupport.latestDialog();
        // The fourth item (index 3) is stored as choice 4, one above its position, and the row
        // then reads "iPhone".
        TestSupport.clickItem(dialog, 3);
        TestSupport.clickButton(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(4, SettingsStore.getInstance().getAgentChoice());
        assertEquals("iPhone", text(activity, R.id.settings_ua_value));
    }

    @Test
    public void searchEngineChoiceMovesTheEngineAndItsListeners() {
        final List<String> heard = new ArrayList<>();
        // The listener reads the engine name when it is called, so it would record a stale name if
        // listeners were told before the engine changed.
        SearchEngineManager.addListener(() -> heard.add(SearchEngineManager.getEngine().getName()));
        SettingsActivity activity = start();
        TestSupport.clickRow(activity, R.string.search_engine_settings);
        AlertDialog dialog = TestSupport.latestDialog();
        TestSupport.clickItem(dialog, 1);
        TestSupport.clickButton(dialog, DialogInterface.BUTTON_POSITIVE);

        // Unlike the user agent choice, the search preference holds the dialog index itself: item
        // 1 is stored as 1.
        assertEquals(1, SettingsStore.preferences.getInt("search", 0));
        assertTrue(SearchEngineManager.engine instanceof BingSearchEngine);
        assertEquals("[Bing]", heard.toString());
        assertEquals("Bing", text(activity, R.id.settings_search_value));

        // Cancel keeps the engine.
        TestSupport.clickRow(activity, R.string.search_engine_settings);
        dialog = TestSupport.latestDialog();
        // Picking item 4 and then cancelling must store nothing and keep the engine chosen above.
        TestSupport.clickItem(dialog, 4);
        TestSupport.clickButton(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Bing", SearchEngineManager.getEngine().getName());
    }

    @Test
    public void exitClearOptionsAreStored() {
        SettingsActivity activity = start();
        assertEquals("Off", text(activity, R.id.settings_exit_clear_value));
        TestSupport.clickRow(activity, R.string.exit_clear_cache_settings);
        AlertDialog dialog = TestSupport.latestDialog();
        // Two toggles in the multi-choice list; once confirmed, history clearing is on, the cache
        // is off and cookie clearing is on, and the row reads "On".
        TestSupport.clickItem(dialog, 0);
        TestSupport.clickItem(dialog, 2);
        TestSupport.clickButton(dialog, DialogInterface.BUTTON_POSITIVE);

        SettingsStore store = SettingsStore.getInstance();
        assertTrue(store.isClearHistoryOnExit());
        assertFalse(store.isCacheEnabled());
        assertTrue(store.isClearCookiesOnExit());
        assertEquals("On", text(activity, R.id.settings_exit_clear_value));
    }

    @Test
    public void clearDataClearsTheChosenData() {
        // One history row and one cookie are seeded so the test can tell which kind of data the
        // dialog cleared.
        HistoryDatabase.getInstance(MainApp.instance).saveHistory("tester", "https://example.com/", "Example", null);
        CookieManager.getInstance().setCookie("https://example.com/", "a=1");
        SettingsActivity activity = start();
        TestSupport.clickRow(activity, R.string.clear_data_settings);
        AlertDialog dialog = TestSupport.latestDialog();
        // history is off by default: check it, and uncheck cookies
        TestSupport.clickItem(dialog, 0);
        TestSupport.clickItem(dialog, 1);
        TestSupport.clickButton(dialog, DialogInterface.BUTTON_POSITIVE);

        // History is gone while the unchecked cookie survives.
        assertEquals(0, DatabaseUtils.queryNumEntries(HistoryDatabase.database, "history"));
        assertEquals("a=1", CookieManager.getInstance().getCookie("https://example.com/"));

        TestSupport.clickRow(activity, R.string.clear_data_settings);
        // Confirming with the default checks clears cookies, so cookies are checked by default.
        TestSupport.clickButton(TestSupport.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(CookieManager.getInstance().getCookie("https://example.com/"));
    }

    @Test
    public void switchesStoreTheirSettingsAndPortraitIsBroadcast() {
        final List<String> received = new ArrayList<>();
        SettingsActivity activity = start();
        // The receiver records the stored portrait flag at delivery time, so it proves the value
        // is written before the broadcast goes out.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction() + "=" + SettingsStore.preferences.getBoolean("forcePortrait", false));
            }
        }, new IntentFilter("force_portrait"));

        ((Switch) activity.findViewById(R.id.settings_portrait_value)).performClick();
        ((Switch) activity.findViewById(R.id.settings_ad_block_value)).performClick();
        ((Switch) activity.findViewById(R.id.settings_reopen_unclosed_value)).performClick();
        // Local broadcasts are delivered through the main looper, so it is run before anything is
        // checked.
        ShadowLooper.idleMainLooper();

        SettingsStore store = SettingsStore.getInstance();
        assertTrue(SettingsStore.preferences.getBoolean("forcePortrait", false));
        assertTrue(store.isAdBlockEnabled());
        assertTrue(store.isRestoreClosed());
        // Only the portrait switch broadcasts, and exactly once; the other two switches only store
        // their flags.
        assertEquals("[force_portrait=true]", received.toString());
    }

    @Test
    public void restoreDefaultsResetsTheStoredValues() {
        SettingsStore store = SettingsStore.getInstance();
        // Every value seeded here differs from its default, so each assertion below shows a real
        // reset.
        store.putInt("textsize", 5);
        store.putInt("agentchoose", 3);
        store.putBoolean("AdBlock", true);
        store.putBoolean("exitShowDialog", false);
        store.putBoolean("clearHistoryExit", true);
        store.putInt("search", 2);
        SettingsActivity activity = start();
        TestSupport.clickRow(activity, R.string.restore_default_settings);
        TestSupport.clickButton(TestSupport.latestDialog(), DialogInterface.BUTTON_POSITIVE);

        // Defaults are text size 3 ("Standard"), agent choice 1, ad block off, exit dialog on and
        // history clearing off; the search value stays 2, so restoring defaults leaves the engine
        // alone.
        assertEquals(3, store.getTextSize());
        assertEquals(1, store.getAgentChoice());
        assertFalse(store.isAdBlockEnabled());
        assertTrue(SettingsStore.preferences.getBoolean("exitShowDialog", false));
        assertFalse(store.isClearHistoryOnExit());
        assertEquals(2, SettingsStore.preferences.getInt("search", 0));
        assertEquals("Standard", text(activity, R.id.settings_font_value));
        assertFalse(activity.adBlockSwitch.isChecked());
    }

    @Test
    public void rateUsOpensTheStorePageOfThePackage() {
        SettingsActivity activity = start();
        TestSupport.clickRow(activity, R.string.rate_us);
        // Rate us must start a plain ACTION_VIEW of the store page carrying this app's package
        // name as its id.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.welrito.browserz", intent.getDataString());
    }
}
