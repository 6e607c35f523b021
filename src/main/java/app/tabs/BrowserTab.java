/*
 * Wraps one WebView per tab and routes its page events to the hosting activity, which must
 * implement TabCallbacks. The WebViewClient reports page starts and finishes, saves history, and
 * blocks ad hosts; the chrome client passes progress, icons, custom views, new windows and file
 * choosers to the host. applySettings runs at construction and on each resume so that stored
 * settings reach the page. about:blank counts as the home page, which navigate(null) loads.
 */
package app.tabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.db.HistoryDatabase;
import app.download.DownloadHandler;
import app.settings2.SettingsStore;
import app.util.AdBlocker;
import app.webview.TabCallbacks;

import app.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One browser tab: its WebView, the clients that report to the host (a TabCallbacks activity),
 * its favicon and thumbnail. A tab with no page shows the home page.
 */
public class BrowserTab {

    /**
     * applySettings maps agent choices 2 to 4 to entries 1 to 3 and never reads entry 0; any other
     * choice uses the system default agent.
     */
    public static final String[] USER_AGENTS = {
            null,
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/84.0.4147.89 Safari/537.36",
            "Mozilla/5.0 (Linux; Android 10; Pixel 3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/84.0.4147.89 Mobile Safari/537.36",
            "Mozilla/5.0 (iPhone; CPU iPhone OS 13_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.1.2 Mobile/15E148 Safari/604.1"};

    public final Activity activity;
    public final TabCallbacks callbacks;
    public final boolean darkTheme;
    public WebView webView;
    public final TabInfo tabInfo = new TabInfo();
    public Bitmap thumbnail;
    /** The last touch on the page, where the long-press menu shows. */
    public int posX;
    public int posY;

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public BrowserTab(Activity activity, String url, boolean darkTheme) {
        this.activity = activity;
        // The cast fails with ClassCastException when the activity does not implement
        // TabCallbacks.
        this.callbacks = (TabCallbacks) activity;
        this.darkTheme = darkTheme;
        // The host's default icon stands in until the page provides its own.
        tabInfo.favicon = callbacks.getFavicon();
        webView = new WebView(activity);
        webView.setWebViewClient(new TabWebViewClient());
        webView.setWebChromeClient(new TabChromeClient());
        webView.setDownloadListener(new DownloadHandler(activity));
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates are screen-based rather than view-based, so the host can place
                // its menu anywhere on screen.
                posX = (int) event.getRawX();
                posY = (int) event.getRawY();
                // Returning false leaves the touch to the WebView, so scrolling and taps work as
                // usual.
                return false;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The host is told on every long press; the return value below only decides
                // whether the press is consumed.
                callbacks.onLongPress();
                // The press is consumed only when the hit test found a link, image or other
                // target; on blank page areas the WebView's own handling goes on.
                return webView.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE;
            }
        });
        // Settings are applied before the first load, so the first request already uses the chosen
        // user agent.
        applySettings(activity);
        if (url != null) {
            loadUrl(url);
        }
    }

    /**
     * Applies the stored settings: text size, user agent, images, dark pages and ad block.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void applySettings(Context context) {
        SettingsStore store = SettingsStore.getInstance();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        // Levels 1 to 5 are the sample sizes 24 to 12 of FontSizeActivity, 18 being 100 %.
        settings.setTextZoom((24 - (store.getTextSize() - 1) * 3) * 100 / 18);
        int agent = store.getAgentChoice();
        // Choice 3, for example, picks USER_AGENTS[2].
        settings.setUserAgentString(agent >= 2 && agent <= 4 ? USER_AGENTS[agent - 1] : WebSettings.getDefaultUserAgent(context));
        settings.setBlockNetworkImage(store.isBlockImages());
        if (darkTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // setForceDark exists only from Android 10 (API 29). It is only ever turned on here,
            // and darkTheme is fixed for the tab's life.
            settings.setForceDark(WebSettings.FORCE_DARK_ON);
        }
        if (store.isAdBlockEnabled()) {
            // Called on every apply while ad blocking is on, so each resume calls it again.
            AdBlocker.init(context);
        }
    }

    /**
     * The page's URL; null on the home page.
     */
    public String getUrl() {
        String url = webView.getUrl();
        // about:blank is what navigate(null) loads, so it counts as the home page and gives null.
        return url == null || url.equals("about:blank") ? null : url;
    }

    public String getTitle() {
        String title = webView.getTitle();
        // Falls back to the URL, and to an empty string on the home page, so callers never get
        // null.
        return title == null || title.isEmpty() ? (getUrl() == null ? "" : getUrl()) : title;
    }

    public boolean isHomePage() {
        return getUrl() == null;
    }

    /**
     * Whether the page shows in the tab's own web view, rather than in a fullscreen custom view.
     */
    public boolean isAtRoot() {
        return webView.getVisibility() == View.VISIBLE;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * Loads a URL; null goes to the home page.
     */
    public void navigate(String url) {
        if (url == null) {
            webView.loadUrl("about:blank");
            // The home page has no address to show, so the host is given an empty one.
            callbacks.updateUrl("", false);
        } else {
            loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        // The home page is hidden before every load, since any URL replaces it.
        callbacks.hideHomePage();
        webView.loadUrl(url);
    }

    public void reloadPage() {
        webView.reload();
    }

    public void captureThumbnail() {
        // A view that is not laid out yet has zero size and is skipped, keeping the old thumbnail.
        // The capture is taken at half width and half height in RGB_565 to save memory.
        if (webView.getWidth() > 0 && webView.getHeight() > 0) {
            thumbnail = Utils.drawViewToBitmap(webView, webView.getWidth() / 2, webView.getHeight() / 2, true, Bitmap.Config.RGB_565);
        }
    }

    /**
     * The cache file that holds the thumbnail kept for the tab at an index.
     */
    public static File thumbnailFile(Context context, int index) {
        // One file per tab index in the app's cache folder, so a tab that moves to another index
        // reads another tab's file.
        return new File(context.getCacheDir(), "tab_thumbnail_" + index + ".png");
    }

    /**
     * The thumbnail kept for the tab at an index: a tab that has one stores it there, a tab that
     * has none gets the stored one back (null when there is none).
     */
    public Bitmap restoreThumbnail(int index) {
        File file = thumbnailFile(activity, index);
        if (thumbnail != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A failed write is only logged; the in-memory thumbnail is still returned.
                e.printStackTrace();
            }
            return thumbnail;
        }
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void pause() {
        webView.onPause();
    }

    /**
     * Takes up settings changed while the screen was away.
     */
    public void resume(Activity activity) {
        // Only the settings are applied again here; pause's webView.onPause is not undone by this
        // method.
        applySettings(activity);
    }

    public void destroy() {
        // Loading is stopped before destroy, so no client callback runs after the view is gone.
        webView.stopLoading();
        webView.destroy();
    }

    public static class TabInfo {
        public Bitmap favicon;
    }

    public class TabWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A page that sends no icon falls back to the host's default, so the last page's icon
            // is not kept.
            tabInfo.favicon = favicon != null ? favicon : callbacks.getFavicon();
            callbacks.onPageStarted();
            // Only an https address counts as secure; every other scheme, and a null URL, does
            // not.
            callbacks.setSecure(url != null && url.startsWith("https://"));
            callbacks.updateUrl(url, false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            callbacks.updateUrl(url, false);
            // No history is saved for the home page or in incognito, and none when the history
            // database cannot be had.
            if (getUrl() != null && !callbacks.isIncognito()) {
                HistoryDatabase history = HistoryDatabase.getInstance(activity);
                if (history != null) {
                    history.saveHistory(Utils.getUserId(), url, getTitle(), tabInfo.favicon);
                }
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // An empty response stands in for requests to ad hosts; returning null lets the
            // WebView load everything else normally. WebView calls this off the main thread.
            if (SettingsStore.getInstance().isAdBlockEnabled() && AdBlocker.isAdHost(request.getUrl().getHost())) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
            }
            return null;
        }
    }

    public class TabChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            callbacks.onProgressChanged(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title arrives after the page has started, so the address bar is refreshed with
            // the title in place.
            callbacks.updateUrl(view.getUrl(), false);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            tabInfo.favicon = icon;
        }

        /**
         * Keeps the page's touch icon as its cached icon in the bookmark and history lists.
         */
        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            String pageUrl = getUrl();
            if (pageUrl != null) {
                // The file name comes from the hash of the page's icon key, so every URL with the
                // same key shares one cached icon.
                callbacks.downloadTouchIcon(Utils.getIconKey(pageUrl).hashCode() + ".png", url);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The current orientation is passed so that the host can set it back when the custom
            // view closes.
            callbacks.onShowCustomView(view, activity.getRequestedOrientation(), callback);
        }

        @Override
        public void onHideCustomView() {
            callbacks.onHideCustomView();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return callbacks.getVideoLoadingProgressView();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            callbacks.onCreateWindow(isDialog, resultMsg);
            // True tells the WebView that the host takes resultMsg and creates the new window.
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            callbacks.openFileChooser(filePathCallback, fileChooserParams);
            // True means the host has taken the callback and must answer it, even with null when
            // the chooser is cancelled.
            return true;
        }
    }
}
