/*
 * Exercises the main screen's tabs: the tabs button and its long press, the switcher panel with
 * its card deck, the tab limit, restoring tabs across restarts and the QR scan button. tap() and
 * settle() advance the main looper by a second, so posted runnables and panel animations finish
 * before assertions run. count(), deck() and cardTitles() read the tab counter and the switcher's
 * cards. Restart tests destroy the controller and build a new one, so the restored tabs come from
 * what the destroyed screen left behind.
 */
package com.welrito.browserz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.settings2.SettingsStore;
import app.tabs.BrowserTab;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;
import com.welrito.browserz.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTabsTest {

    private BrowserMainActivity activity;

    @Before
    public void setUp() {
        // Clears settings such as restoreclosed and any saved tabs from earlier tests.
        TestSupport.reset();
    }

    private ActivityController<BrowserMainActivity> start() {
        ActivityController<BrowserMainActivity> controller = TestSupport.mainScreen(null).setup();
        activity = controller.get();
        // Runs the work posted during setup before the test reads the tabs.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Taps a view and lets posted runnables and animations run. */
    private void tap(View view) {
        view.performClick();
        settle();
    }

    private static void settle() {
        // Runs every task due within the next second of the looper's clock, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String count() {
        return activity.tabsCountText.getText().toString();
    }

    private ViewGroup deck() {
        return activity.tabSwitcherFragment.deckView;
    }

    private String cardTitles() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < deck().getChildCount(); i++) {
            // Each card's title text, joined by spaces; the trailing space is trimmed before
            // returning.
            titles.append(((TextView) deck().getChildAt(i).findViewById(R.id.task_title)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    private void openPage(String url) {
        // Opens a home tab in front, then loads the page into it.
        activity.openNewTab(null, true);
        TestSupport.loadPage(activity.currentTab(), url);
    }

    @Test
    public void newTabButtonAndLongPressOpenTabs() {
        start();
        tap(activity.tabsButton);
        // Adding from the panel opens a tab, makes it current, updates the counter and hides the
        // panel.
        tap(activity.findViewById(R.id.tabs_bottom_add));
        assertEquals(2, activity.tabs.size());
        assertEquals(activity.tabs.get(1), activity.currentTab());
        assertEquals("2", count());
        assertEquals(View.GONE, activity.tabsPanel.getVisibility());

        // A long press on the tabs button opens a tab without showing the panel.
        activity.tabsButton.performLongClick();
        settle();
        assertEquals(3, activity.tabs.size());
        assertEquals("3", count());
    }

    @Test
    public void panelShowsOneCardPerTabThenSwitchesAndCloses() {
        start();
        TestSupport.loadPage(activity.currentTab(), "https://example.com/a");
        openPage("https://example.com/b");
        openPage("https://example.com/c");
        // The second tab is current when the panel opens, so only its card is selected.
        activity.switchToTab(activity.tabs.get(1));

        tap(activity.tabsButton);
        assertEquals(View.VISIBLE, activity.tabsPanel.getVisibility());
        // One card per tab, in tab order, each titled with its page URL.
        assertEquals("https://example.com/a https://example.com/b https://example.com/c", cardTitles());
        assertFalse(deck().getChildAt(0).isSelected());
        assertTrue(deck().getChildAt(1).isSelected());

        // Tapping a card switches to its tab, hides the panel and puts the tab's URL in the URL
        // bar.
        tap(deck().getChildAt(0));
        assertEquals(activity.tabs.get(0), activity.currentTab());
        assertEquals(View.GONE, activity.tabsPanel.getVisibility());
        assertEquals("https://example.com/a", activity.urlBar.getText().toString());

        tap(activity.tabsButton);
        BrowserTab closed = activity.tabs.get(2);
        // The close button on the third card removes that tab, while the current tab stays the
        // first.
        tap(deck().getChildAt(2).findViewById(R.id.task_close_iv));
        assertEquals(2, activity.tabs.size());
        assertFalse(activity.tabs.contains(closed));
        assertEquals("2", count());
        assertEquals("https://example.com/a https://example.com/b", cardTitles());
        assertEquals(activity.tabs.get(0), activity.currentTab());

        // swiping the current card away closes its tab and shows the one before it (or the
        // first); closing the last one leaves a new home tab and hides the panel
        View card = deck().getChildAt(0);
        float x = card.getLeft() + card.getWidth() / 2f;
        float y = card.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        // A short first move, then a jump half a card width to the right, with events 100 ms apart
        // at a fixed height near the card's top.
        float[] xs = {x, x + 20, x + card.getWidth() / 2f, x + card.getWidth() / 2f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            deck().dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i], xs[i], y, 0));
        }
        settle();
        assertEquals(1, activity.tabs.size());
        // The swiped card was first, with no tab before it, so the first remaining tab becomes
        // current.
        assertEquals("https://example.com/b", activity.currentTab().getUrl());
        assertEquals("https://example.com/b", cardTitles());
        // Closing the only tab still leaves one tab: a new home tab, with the panel hidden.
        tap(deck().getChildAt(0).findViewById(R.id.task_close_iv));
        assertEquals(1, activity.tabs.size());
        assertTrue(activity.currentTab().isHomePage());
        assertEquals("1", count());
        assertEquals(View.GONE, activity.tabsPanel.getVisibility());
    }

    @Test
    public void theTwentiethTabIsRefused() {
        start();
        // 18 long presses plus the starting tab give 19 tabs.
        for (int i = 1; i < 19; i++) {
            activity.tabsButton.performLongClick();
        }
        settle();
        assertEquals("19", count());
        tap(activity.tabsButton);
        // With 19 tabs open, the panel's add button opens none and shows the max_tabs toast.
        tap(activity.findViewById(R.id.tabs_bottom_add));
        assertEquals(19, activity.tabs.size());
        assertEquals("19", count());
        assertEquals(MainApp.instance.getString(R.string.max_tabs), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reopenTabsRestoresThePagesAndTheSelection() {
        // Set before the first screen starts, so its tabs are kept when it is destroyed.
        SettingsStore.getInstance().putBoolean("restoreclosed", true);
        ActivityController<BrowserMainActivity> controller = TestSupport.mainScreen(null).setup();
        activity = controller.get();
        openPage("https://example.com/a");
        openPage("https://example.com/b");
        // the home tab stays behind; the page tab a is current
        activity.switchToTab(activity.tabs.get(1));
        // the engine draws no page here: these thumbnails stand for the ones the switcher takes
        activity.tabs.get(1).thumbnail = Bitmap.createBitmap(16, 24, Bitmap.Config.RGB_565);
        activity.tabs.get(2).thumbnail = Bitmap.createBitmap(16, 32, Bitmap.Config.RGB_565);
        // Destroying the screen is what lets the next screen restore its tabs.
        controller.pause().stop().destroy();

        controller = TestSupport.mainScreen(null).setup();
        activity = controller.get();
        // The home tab is not restored: only the two page tabs come back, in order, and the
        // selected one is current again.
        assertEquals(2, activity.tabs.size());
        assertEquals("https://example.com/a", shadowOf(activity.tabs.get(0).webView).getLastLoadedUrl());
        assertEquals("https://example.com/b", shadowOf(activity.tabs.get(1).webView).getLastLoadedUrl());
        assertEquals(activity.tabs.get(0), activity.currentTab());
        assertEquals("2", count());
        // The thumbnails come back too, told apart by their heights.
        assertEquals(24, activity.tabs.get(0).thumbnail.getHeight());
        assertEquals(32, activity.tabs.get(1).thumbnail.getHeight());

        // a tab opened in the background is never captured; a's closing moves b to the first slot
        activity.openNewTab("https://example.com/c", false);
        tap(activity.tabsButton);
        // Closes the first card, the a tab, so b moves to the first slot.
        tap(deck().getChildAt(0).findViewById(R.id.task_close_iv));
        controller.pause().stop().destroy();
        controller = start();
        // b keeps its 32-pixel thumbnail in the first slot, while c has none.
        assertEquals(32, activity.tabs.get(0).thumbnail.getHeight());
        assertEquals("https://example.com/c", shadowOf(activity.tabs.get(1).webView).getLastLoadedUrl());
        assertNull(activity.tabs.get(1).thumbnail);

        // another app's link of another scheme loads into none of the restored tabs
        controller.pause().stop().destroy();
        // A VIEW intent for a file: URL loads into neither restored tab.
        activity = TestSupport.mainScreen(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/page.html"))).setup().get();
        assertEquals("https://example.com/b", shadowOf(activity.tabs.get(0).webView).getLastLoadedUrl());
        assertEquals("https://example.com/c", shadowOf(activity.tabs.get(1).webView).getLastLoadedUrl());

        // with the setting off, the next start opens one home tab
        SettingsStore.getInstance().putBoolean("restoreclosed", false);
        // With the setting off, a fresh start opens a single home tab.
        start();
        assertEquals(1, activity.tabs.size());
        assertTrue(activity.currentTab().isHomePage());
    }

    /** The next screen started for request 102, passing over the permission requests. */
    private static ShadowActivity.IntentForResult scanner(ShadowActivity shadow) {
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        // Skips earlier starts such as permission requests and returns null if no start used
        // request 102.
        while (next != null && next.requestCode != 102) {
            next = shadow.getNextStartedActivityForResult();
        }
        return next;
    }

    @Test
    public void scanButtonAsksForTheCameraThenOpensScannedUrls() {
        start();
        ShadowActivity shadow = shadowOf(activity);
        tap(activity.findViewById(R.id.web_home_scan_btn));
        // Without the permission, the first tap only requests the camera and starts no scanner.
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertNull(scanner(shadow));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is followed by a manual call to the result callback, reusing the request's own
        // code.
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = scanner(shadow);
        assertEquals(102, scan.requestCode);
        assertEquals(QrCodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());

        // A scanned URL opens in a new tab, bringing the count to two.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("url", "https://example.com/qr"));
        settle();
        assertEquals(2, activity.tabs.size());
        assertEquals("https://example.com/qr", shadowOf(activity.currentTab().webView).getLastLoadedUrl());

        // with the permission held, the button starts the scanner at once
        tap(activity.findViewById(R.id.web_home_scan_btn));
        scan = scanner(shadow);
        // Scanned text that is not a page URL opens no tab; the screen shows the invalid-result
        // toast instead.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("url", "WIFI:S:home;;"));
        settle();
        assertEquals(2, activity.tabs.size());
        assertEquals(MainApp.instance.getString(R.string.qrcode_result_invalid), ShadowToast.getTextOfLatestToast());
    }
}
