/*
 * Drives the browser's main screen under Robolectric through its bottom menu, add-bookmark dialog,
 * find-in-page bar, long-press link menu, fullscreen views, file chooser and exit dialog. It
 * checks the effects on started intents, settings, databases, the clipboard and the tab's web
 * view. Every test begins with TestSupport.reset and start(), which loads two pages and then wraps
 * the web view's provider in a recording proxy, so engine calls made after that land in engine and
 * lastArg. The helpers menu(), add(), longPress(), choose() and exit() each perform one user
 * action and assert that its UI closes, so a test can chain them. The shadow's started-activity
 * queue is consumed in order, which is why several tests clear it before acting.
 */
package com.welrito.browserz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.*;
import android.webkit.WebChromeClient.FileChooserParams;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import app.contextmenu.LongPressMenu;
import app.contextmenu2.MenuListenerHolder;
import app.db.*;
import app.download.DownloadController;
import app.download.db.entity.DownloadTask;
import app.settings2.SettingsStore;
import app.tabs.BrowserTab;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;
import com.welrito.browserz.R;
import com.welrito.browserz.TestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen's menu, find in page, long-press menu, fullscreen, file upload and exit, on a
 * page loaded in its tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * The second page loaded, so it is the current page that sharing, bookmarks and cookies refer
     * to.
     */
    private static final String URL = "https://example.com/2";
    /**
     * Replaced on each call to start(), so a test that restarts sees the new screen.
     */
    private BrowserMainActivity activity;
    private ShadowActivity shadow;
    /**
     * The tab that is current once start() has loaded both pages.
     */
    private BrowserTab tab;
    /** The calls the tab's web engine received, with their first argument. */
    private final List<String> engine = new ArrayList<>();
    /**
     * Maps each engine method name to the first argument of its latest call, or null when the call
     * had none. Later calls overwrite earlier ones, so tests read the most recent find listener or
     * focus-href Message.
     */
    private final Map<String, Object> lastArg = new HashMap<>();

    @Before
    public void setUp() {
        // Runs before start() so settings and database rows written by earlier tests do not leak
        // in.
        TestSupport.reset();
        start();
    }

    /** Starts the main screen and loads two pages in its tab, whose engine calls are recorded. */
    private void start() {
        activity = TestSupport.mainScreen(null).setup().get();
        // Lets the work posted during setup run before the current tab is read.
        ShadowLooper.idleMainLooper();
        shadow = shadowOf(activity);
        tab = activity.currentTab();
        TestSupport.loadPage(tab, "https://example.com/1");
        TestSupport.loadPage(tab, URL);
        // The dynamic proxy implements every interface of the real provider, records each call and
        // forwards it by reflection, so the web view behaves as before. It is installed after both
        // loads, so those loads are not recorded.
        Object provider = ReflectionHelpers.getField(tab.webView, "mProvider");
        ReflectionHelpers.setField(tab.webView, "mProvider", Proxy.newProxyInstance(provider.getClass().getClassLoader(),
                provider.getClass().getInterfaces(), (proxy, method, args) -> {
                    // Entries are the method name alone, or the name, a space and the argument's
                    // text, for example "findNext true".
                    engine.add(method.getName() + (args == null ? "" : " " + args[0]));
                    lastArg.put(method.getName(), args == null ? null : args[0]);
                    return method.invoke(provider, args);
                }));
    }

    /** Opens the menu with its button and taps an item; the menu closes. */
    private void menu(int id) {
        // The menu must be showing before an item is tapped. After the looper idles, every item
        // used in these tests is expected to have closed it.
        activity.menuButton.performClick();
        assertTrue(activity.bottomMenu.dialog.isShowing());
        activity.bottomMenu.menuView.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.bottomMenu.dialog.isShowing());
    }

    private String started() {
        // Consumes the next queued intent; it fails if none was started or if the intent names no
        // component.
        return shadow.getNextStartedActivity().getComponent().getClassName();
    }

    private static Intent sent(Intent chooser) {
        // Fails unless the screen wrapped its intent in a system chooser; it returns the wrapped
        // intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void menuItemsOpenTheirScreensShareAndRefresh() {
        // Drops the intents queued during setup, so the queue holds only what the menu items
        // start.
        shadow.clearNextStartedActivities();
        menu(R.id.bottom_menu_bookmark);
        ShadowActivity.IntentForResult bookmarks = shadow.getNextStartedActivityForResult();
        assertEquals(BookmarkActivity.class.getName(), bookmarks.intent.getComponent().getClassName());
        // The bookmark screen is started for a result; the result delivered later is matched to
        // this request.
        assertEquals(101, bookmarks.requestCode);
        menu(R.id.bottom_menu_downloads);
        assertEquals(DownloadsActivity.class.getName(), started());
        menu(R.id.bottom_menu_settings);
        assertEquals(SettingsActivity.class.getName(), started());
        // This item is only checked to close the menu.
        menu(R.id.bottom_menu_hide);
        menu(R.id.bottom_menu_share);
        // The shared text is the page title, a newline, then the URL.
        assertEquals(tab.getTitle() + "\n" + URL, sent(shadow.getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
        menu(R.id.bottom_menu_refresh);
        // The reload does not happen during the click. It runs only once the main looper advances
        // 200 ms, so refresh defers it.
        assertEquals(0, shadowOf(tab.webView).getReloadInvocations());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, shadowOf(tab.webView).getReloadInvocations());

        // Returning RESULT_OK with a "url" extra opens that URL in a new tab, so the tab count
        // goes from 1 to 2 and the new current tab has loaded it.
        shadow.receiveResult(bookmarks.intent, Activity.RESULT_OK, new Intent().putExtra("url", "https://example.com/saved"));
        assertEquals("https://example.com/saved", shadowOf(activity.currentTab().webView).getLastLoadedUrl());
        assertEquals(2, activity.tabs.size());
    }

    @Test
    public void settingItemsToggleTheirSettingAndStateButton() {
        WebSettings settings = tab.webView.getSettings();
        // Each toggle is tapped twice: the first pass turns it on, the second turns it off, and
        // the state buttons must follow both times.
        for (boolean on : new boolean[]{true, false}) {
            menu(R.id.bottom_menu_incognito);
            // The default is !on, so the assertion passes only if the key was actually written
            // with the value on.
            assertEquals(on, SettingsStore.preferences.getBoolean("incognito", !on) && activity.incognito);
            assertEquals(on, activity.bottomMenu.incognitoStateButton.isSelected());
            // The item with id bottom_menu_history is the one that toggles the agent choice and
            // pcPageButton.
            menu(R.id.bottom_menu_history);
            // The agent choice switches between 2 when on and 1 when off.
            assertEquals(on ? 2 : 1, SettingsStore.getInstance().getAgentChoice());
            assertEquals(on, activity.bottomMenu.pcPageButton.isSelected());
            // The live WebSettings user agent switches too, between USER_AGENTS[1] and the
            // platform default.
            assertEquals(on ? BrowserTab.USER_AGENTS[1] : WebSettings.getDefaultUserAgent(activity), settings.getUserAgentString());
            menu(R.id.bottom_menu_no_image);
            // Both the stored setting and the tab's WebSettings must change together.
            assertEquals(on, SettingsStore.getInstance().isBlockImages() && settings.getBlockNetworkImage());
            assertEquals(on, activity.bottomMenu.noImageStateButton.isSelected());
        }
    }

    /** Opens the add-bookmark dialog, which shows the page, sets its fields and taps a target. */
    private void add(String title, String url, int target) {
        menu(R.id.bottom_menu_add_bookmark);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText titleEdit = dialog.findViewById(R.id.add_bookmark_title);
        EditText urlEdit = dialog.findViewById(R.id.add_bookmark_url);
        // Both fields are prefilled from the current tab, and one concatenated assertion checks
        // title and URL together.
        assertEquals(tab.getTitle() + URL, titleEdit.getText().toString() + urlEdit.getText());
        titleEdit.setText(title);
        urlEdit.setText(url);
        dialog.findViewById(target).performClick();
        // Every target closes the dialog, even when the input is rejected and nothing is written.
        assertFalse(dialog.isShowing());
    }

    private static long rows(String table) {
        // Counts only rows titled "Page". This catches the rejected home entry, which had that
        // title but a blank URL.
        return DatabaseUtils.queryNumEntries(BookmarkDatabase.database, table, "title = ?", new String[] {"Page"});
    }

    @Test
    public void addBookmarkWritesToEachTargetAndNothingWhenEmpty() {
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        // Each target is tried once with an empty title, a whitespace-only URL or both empty. The
        // " " case shows that a blank URL is rejected as well as an empty one.
        add("", URL, R.id.add_to_bookmark);
        add("Page", " ", R.id.add_to_home);
        add("", "", R.id.add_to_launcher);
        // All three rejected adds must leave the bookmark table, the home_icon table and the
        // pinned shortcuts empty.
        assertEquals(0, rows("bookmark") + rows("home_icon") + shortcuts.getPinnedShortcuts().size());

        add("Page", URL, R.id.add_to_bookmark);
        // Counted by URL here, since the title check alone would not show the URL was stored.
        assertEquals(1, DatabaseUtils.queryNumEntries(BookmarkDatabase.database, "bookmark", "url = ?", new String[]{URL}));
        add("Page", URL, R.id.add_to_launcher);
        // Index 0 is the only pinned shortcut, because the earlier launcher add was rejected.
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        // The shortcut's label is the title and its intent's data is the page URL.
        assertEquals("Page" + URL, pinned.getShortLabel() + pinned.getIntent().getDataString());
        add("Page", URL, R.id.add_to_home);
        assertEquals(1, rows("home_icon"));
        // the home page shows it when it next shows
        activity.homeButton.performClick();
        // The home page reloads its icon list when shown, so the new home_icon row is item 0.
        BrowserItem icon = activity.homeController.iconAdapter.items.get(0);
        assertEquals("Page" + URL, icon.title + icon.url);
    }

    @Test
    public void findInPageShowsTheCountAndMovesNextAndBack() {
        menu(R.id.bottom_menu_search_page);
        assertEquals(View.VISIBLE, activity.searchBar.getVisibility());
        // Typing the query makes the screen call findAllAsync, which the proxy records.
        activity.searchQuery.setText("cat");
        // The FindListener the screen installed through setFindListener on the engine.
        WebView.FindListener listener = (WebView.FindListener) lastArg.get("setFindListener");
        // Arguments are the active match index, the match count and whether counting is done. The
        // text shows index+1 over the count, so 0 and 3 give "1/3" and 1 and 3 give "2/3".
        listener.onFindResultReceived(0, 3, true);
        assertEquals("1/3", activity.searchCountText.getText().toString());
        activity.findViewById(R.id.search_button_next).performClick();
        listener.onFindResultReceived(1, 3, true);
        assertEquals("2/3", activity.searchCountText.getText().toString());
        activity.findViewById(R.id.search_button_back).performClick();
        // Zero matches show "0/0" rather than "1/0", so the empty case is handled apart from the
        // index+1 rule.
        listener.onFindResultReceived(0, 0, true);
        assertEquals("0/0", activity.searchCountText.getText().toString());
        activity.findViewById(R.id.button_quit).performClick();
        assertEquals(View.GONE, activity.searchBar.getVisibility());
        // Slices the recorded calls from the search to the clear. Next calls findNext(true), back
        // calls findNext(false), and quitting clears the matches.
        assertEquals(Arrays.asList("findAllAsync cat", "findNext true", "findNext false", "clearMatches"),
                engine.subList(engine.indexOf("findAllAsync cat"), engine.indexOf("clearMatches") + 1));
    }

    /** Long-presses the page, the engine answers with link, and the shown menu's row is tapped. */
    private LongPressMenu longPress(String link, int row) {
        // Cleared first so a menu left over from an earlier press cannot satisfy the checks.
        MenuListenerHolder.shownMenu = null;
        // Long-clicks the web view directly. The screen responds by calling requestFocusNodeHref
        // on the engine with a Message.
        tab.webView.new PrivateAccess().super_performLongClick();
        Message message = (Message) lastArg.get("requestFocusNodeHref");
        // Stands in for the engine's answer: the link goes into the Message's "url" data and the
        // Message is sent back to its handler.
        message.getData().putString("url", link);
        message.sendToTarget();
        // Delivers the Message, after which the screen shows its menu through MenuListenerHolder.
        ShadowLooper.idleMainLooper();
        LongPressMenu menu = MenuListenerHolder.shownMenu;
        assertTrue(menu.popupWindow.isShowing());
        // A row of 0 only shows the menu and returns it still open.
        if (row != 0) {
            // The row is found by the text of the given string resource.
            TestSupport.viewWithText(menu.popupLayout, activity.getString(row)).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(menu.popupWindow.isShowing());
        }
        return menu;
    }

    @Test
    public void longPressOnAnImageLinkShowsTheMenuAndEachItemActs() throws Exception {
        // Encodes a 4×3 PNG and serves it from a local HTTP server, so sharing and saving the
        // image fetch real bytes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back when the image URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cat.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // Drops Glide's singleton so a fresh instance is built inside this test.
        Glide.tearDown();
        // Grants external storage write permission before the image is saved.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadow.clearNextStartedActivities();
        String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/cat.png";
        String link = "https://example.com/link";
        // Marks the press as landing on an image inside a link, with the image URL; the link
        // itself arrives through the href Message.
        shadowOf(tab.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image));
        try {
            // An image link shows eight rows.
            assertEquals(8, longPress(link, 0).popupLayout.getChildCount());
            // Closed by hand, since a row of 0 leaves the menu open.
            MenuListenerHolder.shownMenu.popupWindow.dismiss();

            longPress(link, R.string.copy_link);
            assertEquals(link, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
            longPress(link, R.string.share_link);
            assertEquals(link, sent(shadow.getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
            longPress(link, R.string.open_image);
            // Open image starts a screen that carries the image URL in a "url" extra.
            assertEquals(image, shadow.getNextStartedActivity().getStringExtra("url"));
            longPress(link, R.string.open_link);
            assertEquals(link, shadowOf(tab.webView).getLastLoadedUrl());

            longPress(link, R.string.share_image);
            // The image is fetched outside the click, so this polls for up to 500 × 20 ms = 10 s.
            // The looper is idled each time so the posted chooser start can run.
            for (int i = 0; i < 500 && shadow.peekNextStartedActivity() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(sent(shadow.getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);

            longPress(link, R.string.save_image);
            // Saving queues a download task in the download store.
            DownloadTask task = DownloadController.instance.settings.taskStore.list(true).get(0);
            // The task's name is the URL's last path segment, cat.png.
            assertEquals(image + " cat.png", task.url + " " + task.name);
            // Polls the stored task state for up to 10 s without idling the looper, because the
            // transfer proceeds on its own.
            for (int i = 0; i < 500 && DownloadController.instance.settings.taskStore.get(task.id).state != 5; i++) {
                Thread.sleep(20);
            }
            File saved = new File(task.dir, task.name);
            // The file on disk must hold exactly the bytes the server sent.
            assertArrayEquals(png.toByteArray(), Files.readAllBytes(saved.toPath()));
            // Removed so the file does not carry over into later tests.
            saved.delete();
            // Tapping the view with the click_me_view text, shown after the save, opens the
            // downloads screen.
            TestSupport.viewWithText(activity.getWindow().getDecorView(), activity.getString(R.string.click_me_view)).performClick();
            assertEquals(DownloadsActivity.class.getName(), started());

            // Open without show adds a tab but keeps the current one.
            longPress(link, R.string.open_without_show);
            assertSame(tab, activity.currentTab());
            longPress(link, R.string.open_new_tab);
            // Tabs now run: the original at 0, the background tab at 1, the new shown tab at 2;
            // the new tab becomes current.
            assertSame(activity.tabs.get(2), activity.currentTab());
            assertEquals(link, shadowOf(activity.tabs.get(1).webView).getLastLoadedUrl());
            assertEquals(link, shadowOf(activity.tabs.get(2).webView).getLastLoadedUrl());
        } finally {
            // Stops the server even when an assertion fails, so its port is freed.
            server.stop(0);
        }
    }

    /** The toolbar and bottom bar show, or the fullscreen cancel button does. */
    private void assertBars(boolean shown) {
        // Shown means the toolbar and bottom bar are visible and the cancel button is gone;
        // fullscreen is the reverse.
        assertEquals(shown ? View.VISIBLE : View.GONE, activity.toolbarLayout.getVisibility());
        assertEquals(shown ? View.VISIBLE : View.GONE, activity.bottomBar.getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, activity.fullscreenCancelButton.getVisibility());
    }

    @Test
    public void customViewFillsTheScreenAndLeavesOnBackAndOnCompletion() {
        // Counts the CustomViewCallback's calls; it is an array so the lambda can change it.
        int[] hidden = {0};
        // The first pass leaves fullscreen with back, the second with the video's completion.
        for (int i = 0; i < 2; i++) {
            FrameLayout view = new FrameLayout(activity);
            VideoView video = new VideoView(activity);
            view.addView(video);
            // The video inside the custom view has focus when it is shown. The second pass fires
            // the completion listener the screen set on it.
            video.setFocusableInTouchMode(true);
            video.requestFocus();
            shadowOf(tab.webView).getWebChromeClient().onShowCustomView(view, () -> hidden[0]++);
            // The custom view sits in a holder the screen adds straight to the decor view, so it
            // covers the whole window.
            View holder = (View) view.getParent();
            assertSame(activity.getWindow().getDecorView(), holder.getParent());
            assertEquals(View.GONE, tab.webView.getVisibility());
            assertBars(false);
            if (i == 0) {
                // Back leaves the custom view rather than moving back in history, as the goBack
                // count at the end confirms.
                activity.onBackPressed();
            } else {
                shadowOf(video).getOnCompletionListener().onCompletion(null);
            }
            // On leaving, the holder is detached, the web view and bars return, and the callback
            // has run once per exit.
            assertNull(holder.getParent());
            assertEquals(View.VISIBLE, tab.webView.getVisibility());
            assertBars(true);
            assertEquals(i + 1, hidden[0]);
        }
        assertEquals(0, shadowOf(tab.webView).getGoBackInvocations());

        // The fullscreen item hides the bars without any custom view; the cancel button brings
        // them back.
        menu(R.id.bottom_menu_fullscreen);
        assertBars(false);
        activity.fullscreenCancelButton.performClick();
        assertBars(true);
    }

    /** The page asks for files of a type; returns the chooser started for request 1. */
    private Intent choose(ValueCallback<Uri[]> page, String type, int mode) {
        // FileChooserParams is abstract, so an anonymous subclass supplies the mode and one accept
        // type. createIntent returns null, and the chooser checked afterwards is the one the
        // screen built itself.
        shadowOf(tab.webView).getWebChromeClient().onShowFileChooser(tab.webView, page, new FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // peek leaves the start queued; the chooser intent is then taken from the started-activity
        // queue.
        assertEquals(1, shadow.peekNextStartedActivityForResult().requestCode);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void fileChooserGetsThePickedFilesOrNullOnCancel() {
        // the public folders lie in external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadow.clearNextStartedActivities();
        List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/1");
        // For image types the chooser wraps an image picker and adds a camera intent as an initial
        // intent.
        Intent chooser = choose(answers::add, "image/*", FileChooserParams.MODE_OPEN);
        assertEquals("image/*", sent(chooser).getType());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output Uri ends with the file name stored in pendingCameraPath.
        assertTrue(photo.toString().endsWith(new File(activity.pendingCameraPath).getName()));
        // A single picked Uri arrives as intent data and reaches the page as a one-element array.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        // Mode 0 is MODE_OPEN. On cancel the page's callback receives null, which still counts as
        // an answer.
        shadow.receiveResult(choose(answers::add, "image/png", 0), Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));

        // other types: a plain picker, here for several files
        chooser = choose(answers::add, "application/pdf", FileChooserParams.MODE_OPEN_MULTIPLE);
        // A non-image type gets a plain picker with that type. MODE_OPEN_MULTIPLE sets
        // EXTRA_ALLOW_MULTIPLE to true.
        assertEquals("application/pdf true", sent(chooser).getType() + " " + sent(chooser).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent several = new Intent();
        // Several picks arrive as ClipData rather than intent data, and they reach the page in
        // clip order.
        several.setClipData(ClipData.newRawUri(null, picked));
        several.getClipData().addItem(new ClipData.Item(photo));
        shadow.receiveResult(chooser, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{picked, photo}, answers.get(2));
    }

    private static long history() {
        // Counts every row in the history table, whatever its page.
        return DatabaseUtils.queryNumEntries(HistoryDatabase.database, "history");
    }

    /** Exits through the menu: checks the dialog's items given and confirms, or finds no dialog. */
    private void exit(int... checked) {
        menu(R.id.bottom_menu_exit_app);
        AlertDialog dialog = TestSupport.latestDialog();
        // A null argument expects no dialog. Calling with no items passes an empty array, which
        // expects a dialog with nothing checked.
        assertEquals(checked == null, dialog == null);
        if (dialog != null) {
            for (int item : checked) {
                TestSupport.clickItem(dialog, item);
            }
            TestSupport.clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        // The screen finishes whether or not a dialog was shown.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitClearsHistoryWhenCheckedAndStopsAskingWhenTold() {
        // With item 0 checked, exit clears the history.
        exit(0);
        assertEquals(0, history());
        // The restart loads two pages again. Item 1 leaves those two history rows, and the next
        // exit shows no dialog.
        start();
        exit(1);
        assertEquals(2, history());

        // no dialog now, and the exit-clear settings apply
        SettingsStore.getInstance().putBoolean("cache", true);
        SettingsStore.getInstance().putBoolean("clearHistoryExit", true);
        SettingsStore.getInstance().putBoolean("clearCookiesExit", true);
        // A cookie for the page, whose removal shows that cookies were cleared.
        CookieManager.getInstance().setCookie(URL, "a=b");
        start();
        // The cast passes null itself rather than an empty varargs array.
        exit((int[]) null);
        assertTrue(shadowOf(tab.webView).wasClearCacheCalled());
        assertEquals(0, history());
        assertNull(CookieManager.getInstance().getCookie(URL));
    }
}
