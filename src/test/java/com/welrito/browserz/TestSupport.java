/*
 * Helpers shared by the Robolectric tests. reset() must run before each test: it clears static
 * singletons and caches that would still point at the previous test's application, databases or
 * folders, then stores the signed-in user id. The other helpers drive the app as a user would.
 * They build the main screen with a fake update manager, replay a page load through the WebView
 * shadow's clients, and find dialogs, rows and buttons by text or position. Afterwards they idle
 * the main looper so posted work has run before assertions.
 */
package com.welrito.browserz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.db.BookmarkDatabase;
import app.db.HistoryDatabase;
import app.search.SearchEngineManager;
import app.settings.AppSettings;
import app.settings2.SettingsStore;
import app.tabs.BrowserTab;
import app.util.AdBlocker;

import com.bumptech.glide.Glide;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welrito.browserz.activity.BrowserMainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the tests: static singletons are dropped between tests, since each test gets a new
 * application, and dialogs are driven through their views.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Forgets the singletons of the previous test and signs in the default user.
     */
    public static void reset() {
        // FileProvider keeps the roots it resolved, and each test has new data folders.
        try {
            // The private field is read by reflection; if it is missing, the error becomes an
            // IllegalStateException so the test fails at once.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SettingsStore.instance = null;
        // Recreated straight away so the steps below and the test get a store for this test's
        // application.
        SettingsStore.getInstance();
        SearchEngineManager.engine = null;
        SearchEngineManager.listeners.clear();
        HistoryDatabase.instance = null;
        // Both the wrapper and its database handle are dropped, so the next getInstance() builds
        // them again.
        HistoryDatabase.database = null;
        BookmarkDatabase.instance = null;
        BookmarkDatabase.database = null;
        // commit() writes synchronously, so the id is in place before anything reads it. The tests
        // treat "tester" as the current user.
        PreferenceManager.getDefaultSharedPreferences(MainApp.instance).edit().putString("UserId", "tester").commit();
        AppSettings.instance = null;
        // Serves no values and clears the active ones, so each test starts from the config
        // defaults.
        FirebaseRemoteConfig.getInstance().serve(new HashMap<String, String>());
        FirebaseRemoteConfig.getInstance().active.clear();
        AdBlocker.instance = null;
        AdBlocker.blockedDomains.clear();
        Glide.tearDown();
    }

    /** A 4 by 3 PNG. */
    public static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image is all black; ImageIO here is the JVM's, not an Android class.
        ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Builds the main screen as the launcher starts it, with the update client's fake store in
     * place of the store; setup() starts it.
     */
    public static ActivityController<BrowserMainActivity> mainScreen(Intent intent) {
        // A null intent builds the activity the way the launcher starts it; otherwise the given
        // intent is delivered.
        ActivityController<BrowserMainActivity> controller = intent == null
                ? Robolectric.buildActivity(BrowserMainActivity.class)
                : Robolectric.buildActivity(BrowserMainActivity.class, intent);
        // Assigned before setup() runs, so the lifecycle callbacks already see the fake.
        controller.get().updateManager = new FakeAppUpdateManager(controller.get());
        return controller;
    }

    /**
     * Plays the web engine: the page at url starts loading in the tab, enters its history and
     * finishes loading.
     */
    public static void loadPage(BrowserTab tab, String url) {
        tab.webView.loadUrl(url);
        // The entry is pushed by hand so the tab's back state reflects this load.
        shadowOf(tab.webView).pushEntryToHistory(url);
        WebViewClient client = shadowOf(tab.webView).getWebViewClient();
        // The callbacks run in the order a real load fires them: start, full progress, finish. The
        // idle then runs whatever they posted.
        client.onPageStarted(tab.webView, url, null);
        shadowOf(tab.webView).getWebChromeClient().onProgressChanged(tab.webView, 100);
        client.onPageFinished(tab.webView, url);
        ShadowLooper.idleMainLooper();
    }

    public static AlertDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not an AlertDialog or has already been dismissed,
        // so a test can assert that no dialog is open.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * Clicks a row of a dialog's list, as a tap on it would.
     */
    public static void clickItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // The row view is built from the adapter rather than found on screen, so rows outside the
        // visible area can be clicked too; the position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Finds the view that shows a text, as a user would.
     */
    public static View viewWithText(View root, String text) {
        // contentEquals accepts any CharSequence, including spanned text. The search is
        // depth-first and returns the first match in child order, or null.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the row that holds a label.
     */
    public static void clickRow(Activity activity, int labelRes) {
        View label = viewWithText(activity.getWindow().getDecorView(), activity.getString(labelRes));
        ((View) label.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
