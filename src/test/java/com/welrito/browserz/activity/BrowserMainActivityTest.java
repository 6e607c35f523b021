/*
 * Robolectric tests for the main browser screen. Each test starts from reset() and builds the
 * activity through TestSupport.mainScreen(), so the update client is faked. Page loads are
 * replayed through the WebView shadow's clients with loadPage(), and the main looper is idled
 * after each action so posted UI work is visible. The tests cover the home tab, the URL input,
 * history writes and purging, the navigation buttons and back key, incoming view intents, and the
 * settings read at start-up.
 */
package com.welrito.browserz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.search.SearchFragment;
import app.db.HistoryDatabase;
import app.settings.AppSettings;
import app.settings2.SettingsStore;
import app.tabs.BrowserTab;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;
import com.welrito.browserz.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserMainActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static BrowserMainActivity start() {
        BrowserMainActivity activity = TestSupport.mainScreen(null).setup().get();
        // Idled once more so work posted during start-up has run before the test looks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String urlBar(BrowserMainActivity activity) {
        return activity.urlBar.getText().toString();
    }

    /**
     * Opens the URL input from the home page's search box, types the text and presses Enter.
     */
    private static void typeAndGo(BrowserMainActivity activity, String text) {
        // The input is a fragment opened from the home search box, so the looper is idled before
        // its field is used.
        activity.findViewById(R.id.web_home_search).performClick();
        ShadowLooper.idleMainLooper();
        SearchFragment input = activity.homeSearchFragment;
        input.searchEdit.setText(text);
        // A single key-down is enough to submit the input.
        input.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensWithOneHomeTabAndItsSeededIcons() {
        BrowserMainActivity activity = start();

        assertEquals(1, activity.tabs.size());
        assertTrue(activity.currentTab().isHomePage());
        assertEquals("1", activity.tabsCountText.getText().toString());
        assertEquals(View.VISIBLE, activity.webHomeLayout.getVisibility());
        RecyclerView icons = activity.findViewById(R.id.recyclerview);
        assertEquals(MainApp.instance.getResources().getStringArray(R.array.default_home_entries_title).length,
                icons.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browser_bottom_bar).getVisibility());
        // Start-up asks for storage permission; the shadow records the request without answering
        // it.
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // the remote config's default keeps the banner off
        assertFalse(AppSettings.getInstance().loaded);
        assertNull(activity.homeController.adView);
    }

    @Test
    public void typedUrlsAndWordsLoadInTheTab() {
        BrowserMainActivity activity = start();
        typeAndGo(activity, "example.com");
        BrowserTab tab = activity.currentTab();
        assertEquals("http://example.com", shadowOf(tab.webView).getLastLoadedUrl());
        assertTrue(activity.homeSearchFragment.isHidden());
        shadowOf(tab.webView).getWebChromeClient().onProgressChanged(tab.webView, 40);
        // Index 2 is the right-hand drawable. It is the delete icon while loading and becomes the
        // refresh icon once loading finishes.
        assertEquals(activity.deleteIcon, activity.urlBar.getCompoundDrawables()[2]);
        TestSupport.loadPage(tab, "http://example.com/");
        assertEquals(activity.refreshIcon, activity.urlBar.getCompoundDrawables()[2]);
        assertEquals("http://example.com/", urlBar(activity));
        assertEquals(View.GONE, activity.webHomeLayout.getVisibility());

        typeAndGo(activity, "red cats");
        // Text with a space is treated as a search: the engine's query url is loaded with the
        // space encoded as a plus sign.
        String search = "https://www.google.com/search?client=orbitsoft&ie=UTF-8&oe=UTF-8&q=red+cats";
        assertEquals(search, shadowOf(tab.webView).getLastLoadedUrl());
        TestSupport.loadPage(tab, search);
        // For a results page, the url bar shows the query words instead of the url.
        assertEquals("red cats", urlBar(activity));

        // unchanged input only closes the input
        activity.showUrlInput();
        ShadowLooper.idleMainLooper();
        activity.homeSearchFragment.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.homeSearchFragment.isHidden());
        assertEquals(search, shadowOf(tab.webView).getLastLoadedUrl());

        // a key-up that reaches the field before it hides searches no second time
        activity.showUrlInput();
        ShadowLooper.idleMainLooper();
        activity.homeSearchFragment.searchEdit.setText("example.org");
        activity.homeSearchFragment.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Loading a marker url between key-down and key-up would reveal any second search as a
        // changed last-loaded url.
        tab.webView.loadUrl("about:blank");
        activity.homeSearchFragment.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        assertEquals("about:blank", shadowOf(tab.webView).getLastLoadedUrl());
    }

    @Test
    public void finishedPagesAreSavedToHistoryButNotInIncognitoAndOldOnesPurged() {
        BrowserMainActivity activity = start();
        TestSupport.loadPage(activity.currentTab(), "https://example.com/a");
        // loadPage() ends with onPageFinished, after which the row exists.
        assertEquals(1, DatabaseUtils.queryNumEntries(HistoryDatabase.database, "history", "url = ?",
                new String[]{"https://example.com/a"}));
        // a revisit refreshes this user's row only
        ContentValues theirs = new ContentValues();
        theirs.put("url", "https://example.com/a");
        theirs.put("userId", "someone");
        HistoryDatabase.database.insert("history", null, theirs);
        TestSupport.loadPage(activity.currentTab(), "https://example.com/a");
        // The other user's row for the same url is still a single row, so the revisit neither
        // duplicated nor removed it.
        assertEquals(1, DatabaseUtils.queryNumEntries(HistoryDatabase.database, "history", "userId = ?",
                new String[]{"someone"}));

        // rows older than 60 days go at the next start
        ContentValues old = new ContentValues();
        old.put("url", "https://example.com/old");
        old.put("userId", "tester");
        // 61 days is just past the 60-day limit, so this row is purged.
        old.put("time", System.currentTimeMillis() - 61L * 24 * 60 * 60 * 1000);
        HistoryDatabase.database.insert("history", null, old);
        // Closed so the restarted screen opens the database again.
        HistoryDatabase.database.close();
        SettingsStore.getInstance().putBoolean("incognito", true);
        activity = start();
        // Two rows remain, the tester's and the other user's, once the 61-day row is purged.
        assertEquals(2, DatabaseUtils.queryNumEntries(HistoryDatabase.database, "history"));
        // Incognito was stored before this start, so the finished page writes no row.
        TestSupport.loadPage(activity.currentTab(), "https://example.com/b");
        assertEquals(0, DatabaseUtils.queryNumEntries(HistoryDatabase.database, "history", "url = ?",
                new String[]{"https://example.com/b"}));
    }

    @Test
    public void backForwardAndHomeActOnTheTab() {
        BrowserMainActivity activity = start();
        BrowserTab tab = activity.currentTab();
        TestSupport.loadPage(tab, "https://example.com/1");
        TestSupport.loadPage(tab, "https://example.com/2");
        assertTrue(activity.backButton.isEnabled());

        activity.backButton.performClick();
        // The shadow only counts calls, so each button is checked by one invocation rather than by
        // a changed page.
        assertEquals(1, shadowOf(tab.webView).getGoBackInvocations());
        activity.forwardButton.performClick();
        assertEquals(1, shadowOf(tab.webView).getGoForwardInvocations());

        activity.homeButton.performClick();
        assertEquals(View.VISIBLE, activity.webHomeLayout.getVisibility());
        // Going home also empties the url bar.
        assertEquals("", urlBar(activity));
    }

    @Test
    public void backKeyClosesTheInputThenGoesBackThenAsksToExit() {
        BrowserMainActivity activity = start();
        BrowserTab tab = activity.currentTab();
        TestSupport.loadPage(tab, "https://example.com/1");
        TestSupport.loadPage(tab, "https://example.com/2");
        activity.showUrlInput();
        ShadowLooper.idleMainLooper();

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The first back only hides the input; the WebView is not asked to go back.
        assertTrue(activity.homeSearchFragment.isHidden());
        assertEquals(0, shadowOf(tab.webView).getGoBackInvocations());

        activity.onBackPressed();
        assertEquals(1, shadowOf(tab.webView).getGoBackInvocations());

        // With no history left, back opens a confirmation dialog instead of finishing.
        shadowOf(tab.webView).setCanGoBack(false);
        activity.onBackPressed();
        AlertDialog dialog = TestSupport.latestDialog();
        assertNotNull(dialog);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void viewIntentsOpenHttpLinksInANewTabAndRefuseFiles() {
        ActivityController<BrowserMainActivity> controller = TestSupport.mainScreen(null).setup();
        BrowserMainActivity activity = controller.get();
        // newIntent delivers to the running activity; an http link opens a second tab and loads
        // there.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/x")));
        assertEquals(2, activity.tabs.size());
        assertEquals("https://example.com/x", shadowOf(activity.currentTab().webView).getLastLoadedUrl());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/secret.html")));
        ShadowLooper.idleMainLooper();
        assertEquals(MainApp.instance.getString(R.string.message_blocked_local), ShadowToast.getTextOfLatestToast());
        // A file link is refused with a toast but still leaves a new home tab, the third.
        assertEquals(3, activity.tabs.size());
        assertTrue(activity.currentTab().isHomePage());
    }

    @Test
    public void tabsTakeTheStoredTextSizeUserAgentAndImageSettings() {
        SettingsStore store = SettingsStore.getInstance();
        store.putInt("textsize", 1);
        store.putInt("agentchoose", 2);
        store.putBoolean("blockimages", true);
        WebSettings settings = start().currentTab().webView.getSettings();
        // Text size choice 1 gives a 133 percent zoom, and agent choice 2 gives an agent string
        // containing Macintosh.
        assertEquals(133, settings.getTextZoom());
        assertTrue(settings.getUserAgentString().contains("Macintosh"));
        assertTrue(settings.getBlockNetworkImage());
        // JavaScript stays enabled under these settings.
        assertTrue(settings.getJavaScriptEnabled());
    }

    @Test
    public void darkThemeAndPortraitLockFollowTheSettings() {
        SettingsStore.getInstance().putBoolean("darkTheme", true);
        SettingsStore.getInstance().putBoolean("forcePortrait", true);
        BrowserMainActivity activity = start();
        // Both settings are stored before start(), because the theme and orientation are read
        // while the activity is created.
        assertEquals(R.style.Theme_DarkTheme, (int) shadowOf(activity).callGetThemeResId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
