/*
 * Runs the browser's main screen and keeps its open tabs in the `tabs` list. The page on show is
 * the WebView at child index 1 of the CoordinatorLayout: `switchToTab` puts it there, and
 * `currentTab` finds the tab by matching that child. Page callbacks such as progress, URL,
 * fullscreen video, file chooser and long press update the toolbar, progress bar, back and forward
 * buttons and popups. `onCreate` builds the views and then calls `restoreTabs`, which reads a URL
 * list from preferences. `saveTabs` writes that list back, and `clearDataAndFinish` runs it before
 * it destroys the tabs. Click listeners here drive the bottom menu dialog, the tab switcher
 * fragment and the URL-input fragment.
 */
package app.browser.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import app.util.Utils;
import app.tabs.BrowserTab;
import app.tabs.WebTabsFragment;
import app.tabs.WebTabsFragment.DeckAdapter;
import app.tabs.TaskItem;
import app.webview.TabCallbacks;
import app.browser.search.HomePageView;
import app.browser.search.SearchFragment;
import app.browser.search.SearchFragment.SearchListener;
import app.browser.search.UrlHandler;
import app.menu.BottomMenuDialog;
import app.db.BookmarkDatabase;
import app.db.BrowserItem;
import app.db.HistoryDatabase;
import app.settings2.SettingsStore;
import app.search.SearchEngineManager;
import app.settings.AppSettings;
import app.settings.RemoteConfigLoader;
import app.contextmenu.LongPressMenu;
import app.contextmenu2.MenuItem2;
import app.contextmenu2.MenuListenerHolder;
import app.bookmark.AddFavoriteClickListener;
import app.tabs.TaskHideAnimatorListener;
import app.util.ImageUtil;
import app.util.ToastUtil;
import app.Analytics;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;
import com.welrito.browserz.activity.BookmarkActivity;
import com.welrito.browserz.activity.DownloadsActivity;
import com.welrito.browserz.activity.QrCodeScanActivity;
import com.welrito.browserz.activity.SettingsActivity;
import com.welrito.browserz.tasks.TasksContainer;
import com.welrito.browserz.view.AnimatedProgressBar;
import com.welrito.browserz.view.deckview.views.DeckView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class BrowserActivity extends ThemedActivity implements TabCallbacks, View.OnClickListener, SearchListener {

    /**
     * Read once. `onActivityResult` compares it with LOLLIPOP to decide which file-chooser
     * callback to answer: the single-Uri `uploadMessage` or the array-based
     * `uploadMessageLollipop`.
     */
    public static final int sdkInt = Build.VERSION.SDK_INT;
    /**
     * Set in the static block. `onShowCustomView` uses it for both the fullscreen container and
     * the custom view it wraps, so each fills its parent.
     */
    public static final FrameLayout.LayoutParams matchParentParams;
    /**
     * Created the first time the tab switcher opens with a home-page tab, by drawing
     * `webHomeLayout` at half its width and height. It is then reused as the card picture for
     * every home-page tab.
     */
    public Bitmap homeThumbnail = null;

    // Search UI
    public RelativeLayout searchBar;
    public EditText searchQuery;
    public TextView searchCountText;
    /**
     * Starts as true, so a first `setSecure(true)` does nothing; the lock icon is tinted only when
     * the secure state changes.
     */
    public boolean secureState = true;

    // Menu Item views
    public View backButton;
    public View forwardButton;
    public View menuButton;
    public View tabsButton;
    public TextView tabsCountText = null;
    public View homeButton;
    public View bottomBar;
    // Custom video view
    public FullscreenHolderView fullscreenContainer;
    public VideoView fullscreenVideo;
    public View customView;
    public View videoLoadingView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ImageButton fullscreenCancelButton;
    /**
     * Written by `onShowCustomView` before it applies the orientation the page asks for, and
     * restored by `onHideCustomView`.
     */
    public int savedOrientation;

    public UrlHandler popupHandler;

    public View tabsPanel;
    public WebTabsFragment tabSwitcherFragment;

    // Tasks stack view
    public FrameLayout tasksStackFrame;

    // Resources
    public Drawable deleteIcon;
    public Drawable refreshIcon;
    public BottomMenuDialog bottomMenu;

    // List to manage tabs
    public final List<BrowserTab> tabs = new ArrayList<>();

    /**
     * `restoreTabs` resets it to 0. `openNewTab` resumes WebView timers only while it is 0, for
     * the first tab built after a reset, and then increments it.
     */
    public int tabCreationCount = 0;

    /**
     * `openNewTab` clears it on every call; nothing in this class sets it to true.
     */
    public boolean tabLoadPending = false;

    public SearchFragment homeSearchFragment;

    // 文件选择回调（Android 5.0及以上）
    public ValueCallback<Uri[]> uploadMessageLollipop;

    public LinearLayout uiLayout;
    public LinearLayout toolbarLayout;
    public View webHomeLayout;

    public BookmarkDatabase homeIconDatabase;
    public HomePageView homeController;
    public View homeEditDoneButton;

    public final ColorDrawable toolbarColor = new ColorDrawable();
    // Progress bar that shows the page load progress
    public AnimatedProgressBar progressBar;
    public Activity activity;

    // Keep track of incognito state
    public boolean incognito;

    public CoordinatorLayout coordinator;
    public SettingsStore userPreferences;
    public boolean darkTheme;

    public HistoryDatabase historyDatabase;
    /**
     * Set to true by `clearDataAndFinish` just before the tabs are destroyed, and reset to false
     * in `onCreate`.
     */
    public boolean clearingData = false;

    /**
     * `SearchBarTouchListener` compares this field by identity with `refreshIcon` and `deleteIcon`
     * to choose between reloading the page and stopping it, so it must always hold one of those
     * two objects.
     */
    public Drawable currentSearchIcon;// 记录当前的图标状态（删除或者刷新）
    public ImageView secureIcon;// Action bar按钮之一 显示当前安全状态
    public TextView urlBar; // 地址栏
    public LongPressMenu.LongPressMenuListener linkMenuListener = new LongPressListener(this);

    // 用于实现拷贝图片地址需要的成员变量
    public String lastLinkUrl = "";
    /**
     * Written by `longClickPage` just before the long-press menu opens, so `linkMenuListener` can
     * read the pressed link and image through its `activity` field.
     */
    public String lastImageUrl = "";

    public ValueCallback<Uri> uploadMessage;
    public Bitmap defaultFavicon; // 网页的默认图标
    /**
     * Absolute path of the file the camera intent writes to. `onActivityResult` turns it into the
     * upload result when the chooser returns no data.
     */
    public String pendingCameraPath;

    /**
     * Dismisses the menu dialog first, then acts on the clicked item. Cases that `break` fall
     * through to one analytics event logged after the switch. Cases that `return` log nothing
     * more, except the desktop and no-image toggles, which log their own event when turned on.
     */
    public View.OnClickListener bottomMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (bottomMenu.dialog.isShowing()){
                bottomMenu.dialog.dismiss();
            }

            String eventName;

            switch (v.getId()) {

                case R.id.bottom_menu_bookmark:
                    BookmarkActivity.startForResult(v.getContext(), 101);
                    eventName = "menu_history&bookmark";
                    break;
                case R.id.bottom_menu_downloads:
                    DownloadsActivity.start(BrowserActivity.this);
                    eventName = "menu_downloads";
                    break;
                case R.id.bottom_menu_incognito:
                    // The stored preference is written before the field flips, and both use the
                    // old value, so they always agree. Only turning incognito on logs an event;
                    // turning it off returns after the toast.
                    userPreferences.putBoolean("incognito", !incognito);
                    incognito = !incognito;
                    bottomMenu.updateSelection(R.id.bottom_menu_incognito);
                    if (incognito) {
                        ToastUtil.showResource(R.string.incognito_browsing_on);
                        eventName = "menu_enable_incognito";
                        break;
                    }
                    ToastUtil.showResource(R.string.incognito_browsing_disabled);
                    return;

                case R.id.bottom_menu_hide: {
                    if (bottomMenu.dialog.isShowing()) {
                        bottomMenu.dialog.dismiss();
                    }
                    eventName = "menu_hide";
                }
                break;


                case R.id.bottom_menu_exit_app:
                    exitApp();
                    eventName = "menu_exit_app";
                    break;

                case R.id.bottom_menu_fullscreen:
                    setFullscreen(true);
                    eventName = "menu_fullscreen";
                    break;

                // 切换用户代理(移动/桌面)
                case R.id.bottom_menu_history: {
                    String userAgent;
                    // Agent choice 2 means desktop mode. From any other value the current tab gets
                    // the fixed desktop string and the choice becomes 2; choosing again restores
                    // the platform default string and stores 1. Only the current tab's WebView is
                    // changed here; other open tabs keep their user agent.
                    if (SettingsStore.getInstance().getAgentChoice() != 2) {
                        SettingsStore.getInstance().putInt("agentchoose", 2);
                        userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/84.0.4147.89 Safari/537.36";
                        Analytics.instance.tracker.logEvent("menu_desktop_view", null);
                    } else {
                        userAgent = WebSettings.getDefaultUserAgent(getApplicationContext());
                        SettingsStore.getInstance().putInt("agentchoose", 1);
                    }
                    BrowserTab bt = currentTab();
                    // Update the settings based on the user's choice
                    if (null != bt && null != bt.webView) {
                        bt.webView.getSettings().setUserAgentString(userAgent);
                    }

                    bottomMenu.updateSelection(v.getId());
                    return;
                }

                case R.id.bottom_menu_no_image:
                    // 切换无图模式
                    if (SettingsStore.getInstance().isBlockImages()) {
                        currentTab().webView.getSettings().setBlockNetworkImage(false);
                        SettingsStore.getInstance().putBoolean("blockimages", false);
                        bottomMenu.updateSelection(v.getId());
                    } else {
                        currentTab().webView.getSettings().setBlockNetworkImage(true);
                        SettingsStore.getInstance().putBoolean("blockimages", true);
                        Analytics.instance.tracker.logEvent("menu_block_image", null);
                        bottomMenu.updateSelection(v.getId());
                    }
                    return;
                case R.id.bottom_menu_refresh:
                    // Posted 200 ms later, so the reload runs after the dialog dismissal started
                    // at the top of this listener.
                    new Handler().postDelayed(new RefreshRunnable(BrowserActivity.this), 200);
                    eventName = "menu_refresh";
                    break;
                case R.id.bottom_menu_add_bookmark:
                    final BrowserTab currentTab = currentTab();
                    boolean isHomePage = currentTab.isHomePage();

                    // 浏览器池页面 和 默认页面不做处理
                    if (!isHomePage && !currentTab.getUrl().startsWith("file://")) {
                        String title = currentTab.getTitle();
                        String url = currentTab.getUrl();
                        AddBookmarkCallback callback = new AddBookmarkCallback(BrowserActivity.this, currentTab);
                        View mDialogView = LayoutInflater.from(BrowserActivity.this).inflate(R.layout.dialog_add_bookmark, null);
                        EditText editTitle = (EditText) mDialogView.findViewById(R.id.add_bookmark_title);
                        EditText editUrl = (EditText) mDialogView.findViewById(R.id.add_bookmark_url);

                        if (!TextUtils.isEmpty(title)) {
                            editTitle.setText(title);
                        }

                        if (!TextUtils.isEmpty(url)) {
                            editUrl.setText(url);
                        }

                        final Dialog mDialog = new Dialog(BrowserActivity.this);
                        //添加布局文件到 Dialog
                        mDialog.setContentView(mDialogView);
                        //点击外部Dialog消失
                        mDialog.setCanceledOnTouchOutside(true);
                        mDialog.getWindow().setDimAmount(0.2f);

                        mDialog.getWindow().setGravity(Gravity.BOTTOM);
                        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation_Smooth);
                        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());

                        Window window = mDialog.getWindow();
                        // 消除边距
                        window.getDecorView().setPadding(0, 0, 0, 0);
                        WindowManager.LayoutParams lp = window.getAttributes();
                        //设置全屏宽度
                        lp.width = (int) MainApp.instance.getScreenWidth();
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);
                        // One listener serves all three buttons. It is given both edit fields, so
                        // whatever the user types there is used instead of the prefilled title and
                        // URL.
                        AddFavoriteClickListener listener = new AddFavoriteClickListener(editTitle, editUrl, callback, mDialog);

                        mDialogView.findViewById(R.id.add_to_bookmark).setOnClickListener(listener);
                        mDialogView.findViewById(R.id.add_to_home).setOnClickListener(listener);
                        mDialogView.findViewById(R.id.add_to_launcher).setOnClickListener(listener);
                        mDialog.show();
                    }
                    eventName = "menu_add_bookmark";
                    break;
                case R.id.bottom_menu_search_page:
                    showFindInPage();
                    eventName = "menu_search_in_page";
                    break;
                case R.id.bottom_menu_share: {
                    BrowserTab bt = currentTab();
                    if (null != bt) {
                        String url = bt.getUrl();
                        if (url != null && !url.startsWith("file://")) {
                            shareUrl(url, bt.getTitle());
                        }
                    }
                    eventName = "menu_share";
                }
                break;
                case R.id.bottom_menu_settings:
                    SettingsActivity.startSettings(BrowserActivity.this);
                    eventName = "menu_settings";
                    break;
                default:
                    return;
            }

            // Reached only by cases that `break`, and each of them assigns `eventName` first.
            FirebaseAnalytics analytics = Analytics.instance.tracker;
            analytics.logEvent(eventName, null);
        }
    };

    static {
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        matchParentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Grows the tab counter to 1.5 times its size over 200 ms with an accelerating curve;
     * `TabCountPulse` runs as the end action.
     */
    public static void pulseTabCount(BrowserActivity browserActivity) {
        browserActivity.tabsCountText.animate().scaleX(1.5f).scaleY(1.5f).setInterpolator(new AccelerateInterpolator()).setDuration(200).withEndAction(new TabCountPulse(browserActivity)).start();
    }

    // 用于显示网页的自定义视图
    @Override
    public void onShowCustomView(final View view, final int requestedOrientation, final WebChromeClient.CustomViewCallback callback) {

        // A null view is ignored. If a custom view is already on screen, the new request is turned
        // down by calling its own callback as hidden, so at most one fullscreen view exists at a
        // time.
        if (view == null)
            return;

        if (customView != null && callback != null) {
            // Hide the custom view.
            callback.onCustomViewHidden();
            return;
        }

        try {
            // Show the content view
            view.setKeepScreenOn(true);// 保持屏幕常亮
        } catch (SecurityException e) {
            Log.e("Lightning", "WebView is not allowed to keep the screen on");
        }

        // Saved so onHideCustomView() can restore the orientation the activity had before
        // fullscreen.
        savedOrientation = getRequestedOrientation();
        if (savedOrientation != requestedOrientation) {
            setRequestedOrientation(requestedOrientation);
        }

        // The decor view is cast to FrameLayout. The holder is added on top of all activity
        // content, with a black background, and it consumes every touch, so the page beneath
        // cannot be touched while fullscreen.
        final FrameLayout rootView = (FrameLayout) getWindow().getDecorView();

        fullscreenContainer = new FullscreenHolderView(BrowserActivity.this);
        customView = view;
        fullscreenContainer.addView(view, matchParentParams);
        rootView.addView(fullscreenContainer, matchParentParams);
        //隐藏虚拟按键
        setFullscreen(true);
        //隐藏当前webview
        WebView currentView = currentTab().webView;
        if (null != currentView) {
            currentView.setVisibility(View.GONE);
        }

        // A video is recognised only when the custom view is a FrameLayout whose focused child is
        // a VideoView. Completion then calls `onHideCustomView`; because `onError` returns false,
        // a playback error also ends with the completion callback.
        if (view instanceof FrameLayout) {
            // A video wants to be shown
            FrameLayout frame = (FrameLayout) view;
            if (frame.getFocusedChild() instanceof VideoView) {
                VideoView video = (VideoView) frame.getFocusedChild();
                // Save video related variables
                fullscreenVideo = video;
                video.setOnErrorListener(new VideoCompletionListener());
                video.setOnCompletionListener(new VideoCompletionListener());
            }
        }

        // Save the things we need to set it back
        customViewCallback = callback;
    }

    // 向浏览器返回进度变化的百分比值
    @Override
    public void onProgressChanged(int progress) {
        // At 100 the right-hand icon becomes refresh; below 100 it becomes delete, which means
        // stop. For example, at progress 40 the delete icon shows and tapping it stops loading.
        // The icon is left alone while the URL bar has focus, and the lower branch also needs a
        // current tab.
        if (progress >= 100) {
            if (!urlBar.hasFocus()) {
                currentSearchIcon = refreshIcon;
                urlBar.setCompoundDrawables(null, null, currentSearchIcon, null);
            }
        } else if (currentTab() != null && !urlBar.hasFocus()) {
            currentSearchIcon = deleteIcon;
            urlBar.setCompoundDrawables(null, null, currentSearchIcon, null);
        }

        progressBar.setProgress(progress);

        // Restore the state of go modes
        final BrowserTab bt = currentTab();
        // Buttons with no history in their direction are disabled and dimmed to 30% opacity rather
        // than hidden.
        if (!bt.canGoBack()) {
            backButton.setEnabled(false);
            backButton.setAlpha(0.3f);
        } else {
            backButton.setEnabled(true);
            backButton.setAlpha(1f);
        }

        if (bt.webView == null || !bt.webView.canGoForward()) {
            forwardButton.setEnabled(false);
            forwardButton.setAlpha(0.3f);
        } else {
            forwardButton.setEnabled(true);
            forwardButton.setAlpha(1f);
        }

    }

    @Override
    public void onSearch(String qUrl) {

        // Empty input only hides the input fragment. Otherwise the tab's current load is stopped,
        // and the text is classed as a URL or a search before the current tab navigates.
        if (!qUrl.equals("")) {
            String searchUrl = SearchEngineManager.getSearchUrl();
            qUrl = qUrl.trim();
            // 终止当前的加载任务
            BrowserTab bt = currentTab();
            synchronized (bt) {
                if (bt.webView != null) {
                    bt.webView.stopLoading();
                }
            }
            // Ensure url is formatted properly
            if (qUrl.startsWith("www.")) {
                qUrl = "http://" + qUrl;
            } else if (qUrl.startsWith("ftp.")) {
                qUrl = "ftp://" + qUrl;
            }

            boolean containsPeriod = qUrl.contains(".");
            boolean isIp = TextUtils.isDigitsOnly(qUrl.replace(".", ""));
            if (isIp) {
                isIp = qUrl.replace(".", "").length() >= 4 && qUrl.contains(".");
            }
            boolean aboutPage = qUrl.contains("about:");
            boolean validURL = qUrl.startsWith("ftp://") || qUrl.startsWith("http://") || qUrl.startsWith("file://") || qUrl.startsWith("https://") || isIp;
            boolean isSearch = (qUrl.contains(" ") || !containsPeriod) && !aboutPage;
            if (isIp && (!qUrl.startsWith("http://") || !qUrl.startsWith("https://"))) {
                qUrl = "http://" + qUrl;
            }
            // Search text is URL-encoded as UTF-8 and appended to the current engine's search URL;
            // `a b` becomes `a+b`.
            if (isSearch) {
                // 不是网址，按搜索关键字处理
                try {
                    qUrl = URLEncoder.encode(qUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                currentTab().navigate(searchUrl + qUrl);
            } else {
                currentTab().navigate(validURL ? qUrl : "http://" + qUrl);
            }
        }
        hideUrlInput();
    }

    @Override
    public void downloadTouchIcon(String fileName, String url) {
        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(this, url, fileName);
        if (url != null && !url.startsWith("file://")) {
            new Thread(imageDownloadTask).start();
        }
    }

    // 打开文件选择器，选择的结果在onActivityResult中处理
    @Override
    public void openFileChooser(ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {

        // Save the callback
        if (null != uploadMessageLollipop) {
            uploadMessageLollipop.onReceiveValue(null);
        }
        uploadMessageLollipop = uploadMsg;

        String[] acceptedTypes = null;
        int mode = WebChromeClient.FileChooserParams.MODE_OPEN;

        // Without params, the picker opens in single-file mode with no type filter.
        if (null != fileChooserParams) {
            // Get the accepted mime types
            acceptedTypes = fileChooserParams.getAcceptTypes();

            // If the choose file intent only lets the user choose images,
            // add also the camera intent
            if (acceptedTypes.length > 0 && acceptedTypes[0].startsWith("image")) {
                // Configure the camera intent
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // When the first accepted type is an image type, a chooser offers a gallery picker
                // plus a camera capture into a newly created file. If the file cannot be made, the
                // request is answered with null and cleared.
                File imagePath = null;
                try {
                    imagePath = Utils.createImageFile();
                } catch (IOException e) {
                    Log.e("Lightning", "Unable to create Image File", e);
                    pendingCameraPath = null;
                    uploadMessageLollipop.onReceiveValue(null);
                    uploadMessageLollipop = null;
                    return;
                }

                Uri photoFile = Utils.getFileUri(this, imagePath);

                // From Android N the file Uri comes from `Utils.getFileUri`, and the
                // read-permission flag lets the camera app use it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoFile);

                // Configure the selection file intent
                Intent intentSelect = new Intent(Intent.ACTION_GET_CONTENT);
                intentSelect.addCategory(Intent.CATEGORY_OPENABLE);
                intentSelect.setType("image/*");

                // Chain both intents
                Intent[] intentArray = new Intent[]{intentCamera};
                // The chooser is started with request code 1, which is the code `onActivityResult`
                // handles for file-chooser results.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intentSelect);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // Show the intent
                startActivityForResult(chooserIntent, 1);

                // Save the path of the photo
                pendingCameraPath = imagePath.getAbsolutePath();

                return;
            }

            // For other types, the mode from the params and the first accepted type go to
            // `Utils.openFilePicker`; the type is null when the list is empty.
            mode = fileChooserParams.getMode();
        }

        Utils.openFilePicker(this, acceptedTypes != null && acceptedTypes.length > 0 ? acceptedTypes[0] : null, mode);
    }

    @Override
    public void longClickPage(String url) {
        // No menu is shown on the home page or on pages whose URL lacks `http`.
        BrowserTab bt = currentTab();
        if (bt == null || bt.isHomePage()) {
            return;
        }

        if (!bt.getUrl().contains("http")) {
            return;
        }

        WebView.HitTestResult result = null;
        if (bt.webView != null) {
            result = currentTab().webView.getHitTestResult();
        }

        ArrayList<MenuItem2> menuList = new ArrayList<>();

        // For a link, the menu offers open in new tab, open in background tab and open here,
        // followed by share and copy link. If the hit is also an image, image items are added, and
        // when the link URL equals the image URL the three open-link items are removed again.
        if (null != url && !url.startsWith("javascript")) {
            lastLinkUrl = url;
            menuList.add(MenuItem2.newTab);
            menuList.add(MenuItem2.newTabNoShow);
            menuList.add(MenuItem2.openLink);
            if (null != result) {
                if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    lastImageUrl = result.getExtra();
                    menuList.add(MenuItem2.shareImage);
                    menuList.add(MenuItem2.openImage);
                    menuList.add(MenuItem2.saveImage);
                    // 只是一张图片的时候，需要移除N个菜单
                    if (url.equals(lastImageUrl)) {
                        menuList.remove(MenuItem2.newTab);
                        menuList.remove(MenuItem2.newTabNoShow);
                        menuList.remove(MenuItem2.openLink);
                    }
                }
            }


            menuList.add(MenuItem2.shareLink);
            menuList.add(MenuItem2.copyLink);

        } else if (null != result && null != result.getExtra()) {
            result.getExtra();

            // Create dialog
            if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                // It is an image
                lastImageUrl = result.getExtra();
                menuList.add(MenuItem2.openImage);
                menuList.add(MenuItem2.shareImage);
                menuList.add(MenuItem2.saveImage);
            }
        }// end if


        // The menu is placed at the last touch point stored on the tab, `posX` and `posY`.
        if (menuList.size() > 0) {
            BrowserTab tab = currentTab();
            LongPressMenu.LongPressMenuListener menuListener = this.linkMenuListener;
            ViewGroup anchor = tab.webView;
            int x = tab.posX;
            int y = tab.posY;
            Context context = anchor.getContext();
            LongPressMenu menu = new LongPressMenu(context, menuList, menuListener);
            menu.apply();
            MenuListenerHolder.shownMenu = menu;
            int heightPixels = MainApp.instance.getResources().getDisplayMetrics().heightPixels;
            int widthPixels = MainApp.instance.getResources().getDisplayMetrics().widthPixels;
            // 菜单超出屏幕时调整弹出位置
            position:
            {
                // The first matching case wins. With a 1080×1920 screen and a 400×600 menu: a
                // touch at (100,1500) has only 420 px below it, so y becomes 900. A touch at
                // (900,1500) overflows both right and bottom, giving (500,900). A touch at
                // (900,500) overflows only the right, giving (500,500).
                if (x < menu.width && heightPixels - y < menu.height) {
                    y -= menu.height;
                    break position;
                }
                if (x + menu.width > widthPixels && y + menu.height > heightPixels) {
                    x -= menu.width;
                    y -= menu.height;
                    break position;
                }
                if (x + menu.width > widthPixels) {
                    x -= menu.width;
                }
            }
            // Clears the menu's dismissed flag, rebuilds the popup if needed, sets the anchor and
            // applies the dim before showing.
            if (menu.dismissed) {
                menu.dismissed = false;
            }
            if (menu.popupWindow == null) {
                menu.apply();
            }
            menu.anchorView = anchor;
            if (menu.backgroundDim) {
                menu.applyDim();
            }
            // NO_GRAVITY places the popup at absolute window coordinates relative to the anchor's
            // window.
            menu.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }

    }

    @Override
    public void onCreateWindow(boolean isDialog, Message resultMsg) {

        // Opens a new current tab and hands its WebView to the transport, so the new window's page
        // loads in that tab. When the tab limit refuses the new tab, the message is never sent.
        if (null == resultMsg) {
            return;
        }

        if (openNewTab(null, true)) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(currentTab().webView);
            resultMsg.sendToTarget();
        }

    }

    /**
     * `saveTabs` must run before the tabs are destroyed, because it reads each tab's URL. Cache,
     * history with web storage, and cookies are each cleared only when their setting is on and
     * incognito is off.
     */
    public final void clearDataAndFinish() {
        clearingData = true;
        saveTabs();
        //删除缓存文件
        if (userPreferences.isCacheEnabled() && currentTab() != null && !incognito) {
            WebView wv = currentTab().webView;
            if (wv != null) {
                wv.clearCache(true);
            }
            Log.d("Lightning", "Cache Cleared");
        }

        if (userPreferences.isClearHistoryOnExit() && !incognito) {
            Utils.clearHistory(this);
            Utils.clearWebStorage(this);
            Log.d("Lightning", "History Cleared");
        }

        if (userPreferences.isClearCookiesOnExit() && !incognito) {

            Utils.clearCookies(this);
            Log.d("Lightning", "Cookies Cleared");
        }

        // Each tab is destroyed, the list is emptied and the activity finishes.
        for (int n = 0; n < tabs.size(); n++) {
            if (tabs.get(n) != null) {
                tabs.get(n).destroy();
            }
        }
        tabs.clear();
        finish();
    }

    public final void exitApp() {
        // `exitShowDialog` defaults to true. When it is false, the app exits straight away;
        // otherwise a dialog with two unchecked boxes appears, clear history and do not ask again,
        // and `ExitDialogListener` acts on the answer.
        boolean showExitDialog = SettingsStore.preferences.getBoolean("exitShowDialog", true);
        //用户选择了不再提示
        if (!showExitDialog) {
            clearDataAndFinish();
        } else {
            String[] checkBoxes = new String[2];
            checkBoxes[0] = getString(R.string.exit_clear_browse_history);
            checkBoxes[1] = getString(R.string.do_not_promote);
            boolean[] checkResult = new boolean[]{false, false};
            Utils.showMultiChoiceDialog(BrowserActivity.this, R.string.exit_dialog_title, checkBoxes, checkResult, new ExitDialogListener(this));
        }

    }

    /**
     * Child index 1 of the coordinator holds the displayed page; fewer than two children means no
     * tab has been shown yet. The result is also null when that child is not any tab's WebView.
     */
    public BrowserTab currentTab() {
        if (coordinator.getChildCount() < 2) return null; //No tabs have been added yet
        final View cv = coordinator.getChildAt(1);
        for (int n = 0; n < tabs.size(); n++) {
            BrowserTab br = tabs.get(n);
            if (br != null && br.webView == cv) {
                return br;
            }
        }
        return null;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    // 退出全屏的自定义视图
    @Override
    public void onHideCustomView() {
        // Undoes `onShowCustomView` in order: shows the WebView again, drops keep-screen-on,
        // leaves fullscreen, removes the holder, tells the page, detaches the video listeners and
        // restores the saved orientation.
        if (customView != null && customViewCallback != null && currentTab() != null) {
            Log.d("Lightning", "onHideCustomView");
            WebView webView = currentTab().webView;
            //显示隐藏的webview
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            try {
                customView.setKeepScreenOn(false);
            } catch (SecurityException e) {
                Log.e("Lightning", "WebView is not allowed to keep the screen on");
            }
            setFullscreen(false);
            final FrameLayout rootView = (FrameLayout) getWindow().getDecorView();
            if (null != rootView) {
                rootView.removeView(fullscreenContainer);
            }
            fullscreenContainer = null;
            customView = null;
            // The page is told that its custom view is gone.
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            if (fullscreenVideo != null) {
                fullscreenVideo.setOnErrorListener(null);
                fullscreenVideo.setOnCompletionListener(null);
                fullscreenVideo = null;
            }
            setRequestedOrientation(savedOrientation);
        }
    }

    // 显示主页并加载主页图标
    @Override
    public void showHomePage() {
        // Runs only while the home layout is hidden, so repeated calls do not query again. It
        // reloads the current user's home icons from the `home_icon` table, newest first.
        if (webHomeLayout.getVisibility() != View.VISIBLE) {
            BookmarkDatabase.getInstance(homeController.host);
            String userId = Utils.getUserId();
            ArrayList<BrowserItem> icons = new ArrayList<>();
            Cursor cursor = BookmarkDatabase.database.rawQuery("SELECT  * FROM home_icon WHERE userId=? ORDER BY time DESC",
                    new String[]{String.valueOf(userId)});
            if (cursor.moveToFirst()) {
                do {
                    BrowserItem item = new BrowserItem();
                    // Relies on the home_icon column order: id, url, title, favicon, iamgeid. A
                    // non-numeric id throws NumberFormatException.
                    item.id = Integer.parseInt(cursor.getString(0));
                    item.setTitle(cursor.getString(2));
                    item.setUrl(cursor.getString(1));
                    item.icon = Utils.decodeFavicon(cursor.getString(3));
                    item.favicon = cursor.getString(4);
                    icons.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            HomePageView.HomeIconAdapter adapter = homeController.iconAdapter;
            // The adapter's list is replaced as a whole before it is notified.
            adapter.items = icons;
            adapter.notifyDataSetChanged();
            webHomeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears match highlights, empties the query, hides the keyboard and hides the find bar.
     */
    public final void closeFindInPage() {
        currentTab().webView.clearMatches();
        searchQuery.setText("");
        Utils.hideKeyboard(this);
        searchBar.setVisibility(View.GONE);
    }

    @Override
    public void updateUrl(String title, boolean secureSite) {

        if (TextUtils.isEmpty(title) || title.equals("about:blank")) {
            showHomePage();
            this.urlBar.setText("");
        } else {
            if (this.webHomeLayout.getVisibility() == View.VISIBLE) {
                this.webHomeLayout.setVisibility(View.GONE);
            }
            //如果是搜索的链接那么把搜索的关键字显示在urlBar上，反之则显示链接
            if (SearchEngineManager.isSearchUrl(title)) {
                // The query string is split on `&` and then `=`, and each value is URL-decoded;
                // pairs without `=` are skipped. If the URL contains the current engine's search
                // URL and has its query parameter, the bar shows the decoded keyword; for example,
                // `q=cats+dogs` shows `cats dogs`. Otherwise the bar is left empty.
                String keyword = "";
                final HashMap<String, String> map = new HashMap<>();
                try {
                    URL url = new URL(title);
                    String query = url.getQuery();
                    final String[] pairs = query.split("&");
                    for (final String pair : pairs) {
                        final String[] kv = pair.split("=");
                        if (kv != null && kv.length >= 2) {
                            final String key = kv[0];
                            final String val = kv[1];
                            try {
                                map.put(key, URLDecoder.decode(val, "utf-8"));
                            } catch (final UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (final MalformedURLException e) {
                    e.printStackTrace();
                }
                if (title.contains(SearchEngineManager.getSearchUrl()) && map.containsKey(SearchEngineManager.getEngine().getQueryParameter())) {
                    keyword = map.get(SearchEngineManager.getEngine().getQueryParameter());
                }
                this.urlBar.setText(TextUtils.isEmpty(title) ? "" : keyword);
            } else {
                if (title.startsWith("file://")) {
                    this.urlBar.setText("");
                } else {
                    this.urlBar.setText(title);
                }
            }
        }
    }

    /**
     * With `anim` true, the fragment's own dismiss animation runs. Otherwise the selected card's
     * preview grows from its on-screen rectangle to the full deck area over 200 ms. In both paths
     * the panel is hidden and `endAction`, if any, runs last.
     */
    public final void hideTabsPanel(boolean anim, final Runnable endAction) {
        if (anim) {
            tabSwitcherFragment.animateDismiss(new Runnable() {
                @Override
                public void run() {
                    tabsPanel.setVisibility(View.GONE);
                    if (endAction != null) {
                        endAction.run();
                    }
                }
            });
        } else {
            WebTabsFragment fragment = tabSwitcherFragment;
            Runnable hideAction = new Runnable() {
                @Override
                public void run() {
                    tabsPanel.setVisibility(View.GONE);
                    if (endAction != null) {
                        endAction.run();
                    }
                }
            };
            // The index must fall within both the task list and the deck's child count. Outside
            // that range the fragment's plain dismiss is used; if the card view cannot be found,
            // the panel is hidden at once.
            if (fragment.currentIndex < fragment.tabs.size() && fragment.currentIndex < fragment.deckView.getChildCount()) {
                FrameLayout childView = fragment.deckView.getChildViewForItem(fragment.tabs.get(fragment.currentIndex));
                if (childView == null) {
                    hideAction.run();
                } else {
                    // 从选中卡片的位置过渡到整个列表区域
                    int selected = fragment.currentIndex;
                    Rect startRect = Utils.getScreenRect(childView);
                    Rect endRect = new Rect(0, 0, fragment.deckView.getWidth(), fragment.deckView.getHeight());
                    TaskItem task = fragment.tabs.get(selected);
                    fragment.previewHolder = new WebTabsFragment.TaskViewHolder(fragment.previewView);
                    fragment.previewHolder.title.setText(task.title);
                    fragment.previewHolder.favicon.setImageBitmap(task.favicon);
                    fragment.previewHolder.thumbnail.setImageBitmap(task.thumbnail);
                    // The card's current scale is passed in, so the animation starts from the size
                    // the card has in the deck.
                    float scaleX = childView.getScaleX();
                    float scaleY = childView.getScaleY();
                    // The container is first laid out at the card's rectangle, so the preview
                    // starts over the card before `TabBoundsFadeUpdater` grows it.
                    TasksContainer container = fragment.tasksContainer;
                    container.layoutLeft = startRect.left;
                    container.layoutTop = startRect.top;
                    container.layoutRight = startRect.right;
                    container.layoutBottom = startRect.bottom;
                    container.requestLayout();
                    fragment.previewView.setVisibility(View.VISIBLE);
                    WebTabsFragment.TabBoundsFadeUpdater updateListener = fragment.new TabBoundsFadeUpdater(startRect, endRect, scaleX, scaleY);
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
                    animator.addUpdateListener(updateListener);
                    animator.addListener(new TaskHideAnimatorListener(fragment, hideAction));
                    animator.start();
                }
            } else {
                fragment.animateDismiss(hideAction);
            }
        }

    }

    /**
     * The fragment is only hidden, not removed, so `showUrlInput` can show it again without adding
     * it twice.
     */
    public final void hideUrlInput() {
        getSupportFragmentManager().beginTransaction().hide(homeSearchFragment).commit();
    }

    /**
     * Refuses a 20th tab and shows a toast. Because the method is synchronized on the activity, it
     * cannot overlap `switchToTab` or the `onCreate` setup block. It returns true when a tab is
     * created, which `onCreateWindow` relies on.
     */
    public synchronized boolean openNewTab(String url, boolean setAsCurrent) {
        if (tabs.size() >= 19) {
            Utils.showToast(this, getString(R.string.max_tabs));
            return false;
        }
        tabLoadPending = false;
        final BrowserTab tab = new BrowserTab(activity, url, darkTheme);
        // WebView timers are shared by every WebView in the process, so resuming them for the
        // first tab is enough.
        if (tabCreationCount == 0) {
            synchronized (tab) {
                if (tab.webView != null) {
                    tab.webView.resumeTimers();
                }
            }
        }
        tabCreationCount++;
        tabs.add(tab);

        if (setAsCurrent) {
            switchToTab(tab);
        }

        // Updated after the tab is added, so the counter includes the new tab.
        tabsCountText.setText(String.valueOf(tabs.size()));


        // Only http(s) URLs are echoed into the URL bar here; others wait for updateUrl.
        if (url != null && (url.indexOf("http://") == 0 || url.indexOf("https://") == 0)) {
            urlBar.setText(url);
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back closes the first open layer in this order: URL input, tab panel, find bar, home
        // edit mode. Only after that does it act on the tab. With no current tab at all, every
        // activity exits.
        if (homeSearchFragment != null && homeSearchFragment.isAdded() && !homeSearchFragment.isHidden()) {
            hideUrlInput();
        } else if (tabsPanel.getVisibility() == View.VISIBLE) {
            hideTabsPanel(false, null);
        } else if (searchBar.getVisibility() == View.VISIBLE) {
            closeFindInPage();
        } else if (homeEditDoneButton.getVisibility() == View.VISIBLE) {
            homeEditDoneButton.setVisibility(View.GONE);
            homeController.saveChanges();
        } else if (currentTab() != null) {
            Log.d("Lightning", "onBackPressed");
            // While the URL bar has focus, back only moves focus to the page.
            if (urlBar.hasFocus()) {
                final BrowserTab bt = currentTab();
                if (bt.webView != null && !bt.webView.hasFocus()) {
                    bt.webView.requestFocus();
                }
            } else if (currentTab().canGoBack()) {
                if (!currentTab().isAtRoot()) {
                    onHideCustomView();
                } else {
                    currentTab().goBack();
                }

            } else {
                // With no history left, back goes through the same exit path as the menu's exit
                // item.
                exitApp();
            }
        } else {
            AppExit.exitAll();
        }
    }

    // 设置点击监听器
    @Override
    public void onClick(View v) {
        // One listener serves the toolbar buttons, find-bar buttons, home-page buttons and
        // tab-panel buttons, each told apart by view id.
        BrowserTab bT;

        switch (v.getId()) {

            case R.id.action_tab_close:
                if (tabsPanel == null) {
                    return;
                }
                tabsPanel.setVisibility(View.GONE);
                break;
            case R.id.main_action_menu:
                // Before the menu shows, the three toggle items are refreshed to match current
                // settings. Bookmark, find and share are disabled on the home page.
                bottomMenu.updateSelection(R.id.bottom_menu_history);
                bottomMenu.updateSelection(R.id.bottom_menu_no_image);
                bottomMenu.updateSelection(R.id.bottom_menu_incognito);

                boolean enabled = !bottomMenu.context.currentTab().isHomePage();
                bottomMenu.addBookmarkItem.setEnabled(enabled);
                bottomMenu.setItemEnabled(bottomMenu.addBookmarkItem, enabled);
                bottomMenu.searchPageItem.setEnabled(enabled);
                bottomMenu.setItemEnabled(bottomMenu.searchPageItem, enabled);
                bottomMenu.shareItem.setEnabled(enabled);
                bottomMenu.setItemEnabled(bottomMenu.shareItem, enabled);
                if (!bottomMenu.dialog.isShowing()) {
                    bottomMenu.dialog.show();
                }
                break;
            case R.id.main_action_tabs:
                // The tabs button toggles: pressing it while the panel shows hides the panel.
                if (tabsPanel.getVisibility() == View.VISIBLE) {
                    hideTabsPanel(false, null);
                    break;
                }
                final ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();
                final BrowserTab currentTab = currentTab();
                if (currentTab != null) {
                    // The current tab is captured again so its card is up to date. Other tabs are
                    // captured only if they have no picture yet, and home-page tabs share
                    // `homeThumbnail`.
                    currentTab.captureThumbnail();
                    for (BrowserTab tab : tabs) {
                        Bitmap icon;
                        if (tab.isHomePage()) {
                            if (homeThumbnail == null) {
                                homeThumbnail = Utils.drawViewToBitmap(webHomeLayout, webHomeLayout.getWidth() / 2, webHomeLayout.getHeight() / 2, false, Bitmap.Config.RGB_565);
                            }
                            icon = homeThumbnail;
                        } else {

                            if (tab.thumbnail == null) {
                                tab.captureThumbnail();
                            }
                            icon = tab.thumbnail;
                        }
                        TaskItem task = new TaskItem(tab.getTitle(), icon, tab.tabInfo.favicon);
                        if (tab == currentTab()) {
                            task.selected = true;
                        }
                        tasks.add(task);
                    }
                }

                // `currentTabIndex` returns 0 when the current tab is not found, so the first card
                // is selected in that case.
                final int sel = currentTabIndex();
                WebTabsFragment fragment = tabSwitcherFragment;
                fragment.tabs = tasks;
                fragment.currentIndex = sel;
                fragment.deckView.notifyDataChanged(0);
                // 将卡片列表滚动到当前标签
                DeckView deckView = fragment.deckView;
                // Scrolls the deck so the selected card is in view, half a card before its
                // position, clamped by the scroll controller. Nothing happens if it is already the
                // current child or the index is out of range.
                if (deckView.getCurrentChildIndex() != sel && (sel >= 0 && sel < ((DeckAdapter) deckView.callback).getData().size())) {
                    float scroll = deckView.layoutCalculator.getScrollForItem(((DeckAdapter) deckView.callback).getData().get(sel)) - 0.5f;
                    float boundedScroll = deckView.scrollController.getBoundedScroll(scroll);
                    deckView.scrollController.setScroll(boundedScroll);
                }

                // The panel opens 100 ms later in `ShowTabsRunnable`, after the deck has taken the
                // new data and scroll.
                tabsPanel.postDelayed(new ShowTabsRunnable(this, tasks, sel), 100);

                tabSwitcherFragment.listener = new TabSelectionListener(this);
                break;
            case R.id.main_action_back:
                bT = currentTab();
                if (bT != null && bT.canGoBack()) {
                    bT.goBack();
                }
                break;
            case R.id.main_action_forward:
                bT = currentTab();
                if (bT != null && bT.webView != null && bT.webView.canGoForward()) {
                    BrowserTab forwardTab = currentTab();
                    synchronized (forwardTab) {
                        if (forwardTab.webView != null) {
                            forwardTab.webView.goForward();
                        }
                    }
                }
                break;
            case R.id.main_action_home:
                bT = currentTab();
                if (bT != null) {
                    bT.navigate(null);
                }
                break;
            case R.id.search_button_next:
                currentTab().webView.findNext(true);
                break;
            case R.id.search_button_back:
                currentTab().webView.findNext(false);
                break;
            case R.id.button_quit:
                closeFindInPage();
                break;
            case R.id.home_icon_edit_done:
                homeEditDoneButton.setVisibility(View.GONE);
                homeController.saveChanges();
                break;
            case R.id.web_home_scan_btn:
                // Request code 1 matches `@AfterPermissionGranted(1)` on
                // `onCameraPermissionGranted`, which starts the scanner once permission is given.
                // The scanner reports back under request code 102.
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                    EasyPermissions.requestPermissions(this, getString(R.string.request_permission_camera), 1, Manifest.permission.CAMERA);
                } else {
                    QrCodeScanActivity.start(this, 102);
                }
                break;
            case R.id.web_home_search:
                BrowserActivity.this.showUrlInput();
                break;
            case R.id.fullscreen_cancel:
                setFullscreen(false);
                break;
            case R.id.tabs_bottom_add:
                // The new tab becomes current before the panel closes, so the panel closes onto
                // it.
                openNewTab(null, true);
                hideTabsPanel(false, null);
                break;
            case R.id.clear_tab_btn:
                hideTabsPanel(false,null);
                break;
        }
    }

    // 创建主页活动
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 拉取远程配置
        RemoteConfigLoader.remoteConfig.fetchAndActivate().addOnCompleteListener(this, new RemoteConfigListener(this));

        super.onCreate(savedInstanceState);

        // 读取广告开关
        boolean adEnable = RemoteConfigLoader.remoteConfig.getBoolean(RemoteConfigLoader.adBannerShowKey);

        // The fetch started above completes later, so this reads the values already active. A
        // fetched change takes effect on a later launch. Enabling ads initialises the mobile ads
        // SDK and marks `AppSettings` as loaded.
        if (adEnable){

            // 初始化移动广告SDK
            MobileAds.initialize(this);

            AppSettings.getInstance().loaded = true;
        }


        // A new anonymous id is 130 random bits written in base 32, up to 26 characters, prefixed
        // with `Anonymous_` and stored as `UserId`.
        if (TextUtils.isEmpty(Utils.getUserId()) && Utils.getUserId().indexOf("Anonymous") < 0) {
            //添加个130位随机数表示匿名登录
            String user = "Anonymous_" + new BigInteger(130, new SecureRandom()).toString(32);
            PreferenceManager.getDefaultSharedPreferences(MainApp.instance).edit().putString("UserId", user).apply();
        }

        clearingData = false;

        // Uses the same monitor as the synchronized `openNewTab` and `switchToTab`, which
        // `restoreTabs` calls inside this block.
        synchronized (this) {
            setContentView(R.layout.activity_browser_main);

            Toolbar toolbar = (Toolbar) findViewById(R.id.browser_toolbar);
            setSupportActionBar(toolbar);

            // 确保使用自定义toolbar
            final ActionBar actionBar = getSupportActionBar();

            userPreferences = SettingsStore.getInstance();
            // Copied from the theme base class and passed to each new `BrowserTab`.
            darkTheme = darkThemeEnabled;


            activity = this;
            // Emptied so a recreated activity starts from no tabs before restoring.
            tabs.clear();
            incognito = SettingsStore.preferences.getBoolean("incognito", false);
            coordinator = findViewById(R.id.coordinator);
            popupHandler = new UrlHandler(this);
            toolbarLayout = findViewById(R.id.toolbar_layout);
            // Brought to front so the app bar draws above the WebView that `switchToTab` adds to
            // the coordinator later.
            findViewById(R.id.appbar).bringToFront();

            tabsPanel = findViewById(R.id.tabs_panel);

            // The toolbar layout's background must be a ColorDrawable, or this cast fails.
            toolbarColor.setColor(((ColorDrawable) toolbarLayout.getBackground()).getColor());
            uiLayout = (LinearLayout) findViewById(R.id.ui_layout);

            progressBar = (AnimatedProgressBar) findViewById(R.id.progress_view);

            webHomeLayout = findViewById(R.id.web_home_layout);
            homeEditDoneButton = findViewById(R.id.home_icon_edit_done);
            homeEditDoneButton.setOnClickListener(this);

            homeController = new HomePageView(this, webHomeLayout);

            fullscreenCancelButton = findViewById(R.id.fullscreen_cancel);
            fullscreenCancelButton.setOnClickListener(this);

            bottomBar = findViewById(R.id.browser_bottom_bar);

            backButton = findViewById(R.id.main_action_back);
            forwardButton = findViewById(R.id.main_action_forward);

            menuButton = findViewById(R.id.main_action_menu);
            tabsButton = findViewById(R.id.main_action_tabs);
            homeButton = findViewById(R.id.main_action_home);
            tabsCountText = (TextView) findViewById(R.id.tabs_num_tv);


            //单击事件
            backButton.setOnClickListener(this);
            forwardButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            tabsButton.setOnClickListener(this);
            homeButton.setOnClickListener(this);


            tabsButton.setOnLongClickListener(new TabsLongClickListener(this));


            searchBar = (RelativeLayout) findViewById(R.id.search_bar);
            final Button quitButton = (Button) findViewById(R.id.button_quit);
            searchQuery = (EditText) findViewById(R.id.search_query);
            searchCountText = (TextView) findViewById(R.id.search_count_tv);
            final ImageButton uparrowButton = (ImageButton) findViewById(R.id.search_button_back);
            final ImageButton downarrowButton = (ImageButton) findViewById(R.id.search_button_next);

            searchQuery.addTextChangedListener(new SearchTextWatcher(this));

            quitButton.setOnClickListener(this);
            uparrowButton.setOnClickListener(this);
            downarrowButton.setOnClickListener(this);

            bottomMenu = new BottomMenuDialog(this, bottomMenuClickListener);

            // 初始化数据库
            homeIconDatabase = BookmarkDatabase.getInstance(getApplicationContext());

            // 确保设置工具栏和菜单项
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // The custom toolbar content is stretched to the full width, since a custom view wraps
            // its content by default.
            actionBar.setCustomView(R.layout.toolbar_content);

            View customView = actionBar.getCustomView();
            ViewGroup.LayoutParams layoutParamsActionBar = customView.getLayoutParams();
            layoutParamsActionBar.width = ViewGroup.LayoutParams.MATCH_PARENT;
            customView.setLayoutParams(layoutParamsActionBar);

            findViewById(R.id.tabs_bottom_add).setOnClickListener(this);
            findViewById(R.id.clear_tab_btn).setOnClickListener(this);

            // 锁图标
            secureIcon = actionBar.getCustomView().findViewById(R.id.page_secure_iv);

            // 地址栏
            urlBar = actionBar.getCustomView().findViewById(R.id.search);
            //添加刷新和删除功能
            Resources.Theme theme = getTheme();
            // Both icons are bounded to a 24 dp square, because `setCompoundDrawables` draws with
            // the bounds already set on each drawable.
            deleteIcon = getResources().getDrawable(R.drawable.ic_action_delete, theme);
            refreshIcon = getResources().getDrawable(R.drawable.ic_refresh, theme);
            int iconSize = Utils.dpToPx(24);
            deleteIcon.setBounds(0, 0, iconSize, iconSize);
            refreshIcon.setBounds(0, 0, iconSize, iconSize);
            currentSearchIcon = refreshIcon;
            SearchBarHelper searchBarHelper = new SearchBarHelper();
            urlBar.setCompoundDrawables(null, null, refreshIcon, null);
            // The touch listener handles taps on the right-hand icon; other taps reach
            // `UrlClickListener`.
            urlBar.setOnTouchListener(searchBarHelper.new SearchBarTouchListener());
            UrlClickListener urlClickListener = new UrlClickListener(this);
            urlBar.setOnClickListener(urlClickListener);


            historyDatabase = HistoryDatabase.getInstance(activity.getApplicationContext());

            // 重新开放以前的标签
            synchronized (this) {
                // Runs last because `openNewTab` and `switchToTab` use `coordinator`, `urlBar`,
                // `tabsCountText` and the icons assigned above.
                restoreTabs();
            }
        }
        // 确保设置了URL输入框
        homeSearchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("search");
        // A fragment restored by the fragment manager under tag `search` is reused; otherwise a
        // new one is made and added later by `showUrlInput`.
        if (homeSearchFragment == null) {
            homeSearchFragment = new SearchFragment();
        }


        tasksStackFrame = (FrameLayout) findViewById(R.id.tasks_stackview_frame);
        tabSwitcherFragment = (WebTabsFragment) getSupportFragmentManager().findFragmentByTag("FRAG_TABS_TAG");
        if (tabSwitcherFragment == null) {
            tabSwitcherFragment = new WebTabsFragment();
        }

        // The tab switcher is added to its frame only once. The panel around it starts hidden.
        if (!tabSwitcherFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.tasks_stackview_frame, tabSwitcherFragment, null).commit();

            getSupportFragmentManager().beginTransaction().show(tabSwitcherFragment).commit();
        }

        if (tabsPanel != null) {
            tabsPanel.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // `pauseTimers` stops timers for every WebView, not just this one; the tab's own `pause`
        // follows.
        if (currentTab() != null) {
            final BrowserTab bt = currentTab();
            synchronized (bt) {
                if (bt.webView != null) {
                    bt.webView.pauseTimers();
                }
            }
            currentTab().pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reverses `onPause`: shared timers first, then the current WebView's `onResume`.
        if (currentTab() != null) {
            final BrowserTab bt = currentTab();
            synchronized (bt) {
                if (bt.webView != null) {
                    bt.webView.resumeTimers();
                }
            }
            final BrowserTab resumedTab = currentTab();
            synchronized (resumedTab) {
                if (resumedTab.webView != null) {
                    resumedTab.webView.onResume();
                }
            }
        }
        //设置搜索引擎图标
        homeController.logoView.setImageResource(SearchEngineManager.getEngine().getIconRes());
        if (null == userPreferences) {
            userPreferences = SettingsStore.getInstance();
        }
        onResumeHook();

        // Every tab, not only the current one, gets `resume` with this activity.
        if (null != tabs) {
            for (int n = 0; n < tabs.size(); n++) {
                if (tabs.get(n) != null) {
                    tabs.get(n).resume(this);
                }
            }
        }
    }

    public void restoreTabs() {
        tabCreationCount = 0;
        // Type 1 opens one blank tab with the URL input showing and skips restoring.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            openNewTab(null, true);
            showUrlInput();
            return;
        }
        int tabselect = SettingsStore.preferences.getInt("tabselect", -1);
        String url = getIntent().getStringExtra("url");
        // An http(s) URL from the `url` extra, or else from the intent data, opens first and
        // becomes the selected index 0. Any other URL is dropped.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            openNewTab(url, true);
            tabselect = 0;
        } else {
            url = getIntent().getDataString();
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                openNewTab(url, true);
                tabselect = 0;
            } else {
                url = null;
            }
        }
        // The saved string is cleared as soon as it is read, so the same tabs are not restored
        // twice.
        if (userPreferences.isRestoreClosed()) {
            String strSaved = SettingsStore.preferences.getString("memory", "");
            //清空原来的值
            SettingsStore.preferences.edit().putString("memory", "").apply();
            // The split pattern matches the literal separator `saveTabs` appends after each URL.
            // Trailing empty pieces are dropped, so `a` + separator + `b` + separator yields two
            // tabs.
            String[] strTabs = strSaved.split("\\|\\$\\|SEPARATOR\\|\\$\\|");

            //恢复存在的标签
            int restoreCounter = 0;
            for (String s : strTabs) {
                // Tabs open in the background up to the 19-tab limit. Their thumbnail slot numbers
                // come from `restoreCounter`, which counts only non-empty pieces, matching the
                // numbering in `saveTabs`.
                if (s.length() > 0) {
                    if (tabs.size() >= 19) {
                        break;
                    }
                    openNewTab(s, false);
                    tabs.get(tabs.size() - 1).thumbnail = tabs.get(tabs.size() - 1).restoreThumbnail(restoreCounter);
                    restoreCounter++;
                }
            }
            // A valid saved index is switched to, and an intent URL is loaded into that tab as
            // well. Otherwise the last tab is shown. If nothing opened, a blank tab is made below.
            if (tabselect >= 0 && tabselect < tabs.size()) {
                final BrowserTab tab = tabs.get(tabselect);
                if (url != null) {
                    tab.navigate(url);
                }
                if (tab != null) {
                    switchToTab(tab);
                }
            } else if (tabs.size() > 0) {
                switchToTab(tabs.get(tabs.size() - 1));
            }
        }
        if (tabs.size() == 0) {
            openNewTab(null, true);
        }
    }

    /**
     * Stores the tab URLs with the separator after each one, plus the selected position. Tabs
     * whose URL is null are left out of both.
     */
    public void saveTabs() {

        //保存用于恢复的标签数据
        if (userPreferences.isRestoreClosed()) {
            String strSaveState = "";
            for (int s = 0; s < tabs.size(); s++) {
                if (tabs.get(s).getUrl() != null) {
                    strSaveState += tabs.get(s).getUrl() + "|$|SEPARATOR|$|";
                }
            }
            if (currentTab() != null) {
                // Converted with `savedIndex` so the stored number counts only tabs that are
                // saved. For tabs A, B with no URL, and C, with C current at index 2, it stores 1,
                // and after restore C is at index 1.
                int tabselect = savedIndex(currentTabIndex());
                userPreferences.putInt("tabselect", tabselect);
            }
            SettingsStore.preferences.edit().putString("memory", strSaveState).apply();
        }

        // `saved` numbers the tabs that have a URL as 0, 1, 2 and so on, the same slots
        // `restoreTabs` reads through `restoreCounter`.
        int saved = 0;
        for (int s = 0; s < tabs.size(); s++) {
            if (tabs.get(s).getUrl() != null) {
                // a tab never captured empties its slot, so that no older picture comes back for it
                if (tabs.get(s).thumbnail == null) {
                    BrowserTab.thumbnailFile(this, saved).delete();
                }
                tabs.get(s).restoreThumbnail(saved++);
            }
        }
    }

    /**
     * A tab's position among the saved tabs, those with a URL, which is the position
     * restoreTabs() gives it again.
     */
    public int savedIndex(int index) {
        // For example, index 2 where the tab at index 1 has no URL returns 1.
        int saved = 0;
        for (int s = 0; s < index; s++) {
            if (tabs.get(s).getUrl() != null) {
                saved++;
            }
        }
        return saved;
    }

    public final void showFindInPage() {
        final BrowserTab bt = currentTab();
        if (bt == null) {
            return;
        }
        // The find listener is attached to the current WebView each time. The keyboard is shown 50
        // ms after the focus request so the field can take it.
        searchBar.setVisibility(View.VISIBLE);
        bt.webView.setFindListener(new FindResultListener(this));
        searchQuery.requestFocus();
        searchQuery.postDelayed(new ShowKeyboardRunnable(this), 50);
    }

    @Override
    public void onLongPress() {
        if (popupHandler == null) {
            popupHandler = new UrlHandler(activity);
        }

        // `requestFocusNodeHref` fills the message with the touched node's link details and sends
        // it to `popupHandler`.
        Message msg = popupHandler.obtainMessage();
        if (msg != null) {
            msg.setTarget(popupHandler);
            currentTab().webView.requestFocusNodeHref(msg);
        }
    }

    // 切换到指定的标签
    public final synchronized void switchToTab(BrowserTab tab) {
        if (tab == null) {
            return;
        }
        // The old tab gets its page-started callback and is paused before its view leaves the
        // coordinator.
        BrowserTab tabOld = currentTab();
        if (tabOld != null) {
            tabOld.callbacks.onPageStarted();
            tabOld.pause();
        }

        final WebView newView = tab.webView;

        // Only a WebView at index 1 is removed. `addView` appends, so the new page lands at the
        // index 1 that `currentTab` reads when one other child remains.
        if (coordinator.getChildCount() >= 2 && coordinator.getChildAt(1) instanceof WebView) {
            coordinator.removeViewAt(1);
        }
        final CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT);
        // The scrolling behaviour ties the page's scrolling to the app bar, so the toolbar can
        // scroll with the content.
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        coordinator.addView(newView, params);
        tab.callbacks.onPageStarted();
        // The URL bar and progress state are refreshed from the new tab, so the back and forward
        // buttons and the stop/refresh icon match it.
        if (null != tab.webView) {
            updateUrl(tab.getUrl(), true);
            if (tab.webView != null) {
                onProgressChanged(tab.webView.getProgress());
            } else {
                onProgressChanged(100);
            }
        } else {
            updateUrl("", true);
            onProgressChanged(0);
        }
        if (tab.webView != null && !tab.webView.hasFocus()) {
            tab.webView.requestFocus();
        }

        synchronized (tab) {
            if (tab.webView != null) {
                tab.webView.onResume();
            }
        }
        View bottomBar = findViewById(R.id.browser_bottom_bar);
        bottomBar.invalidate();
    }

    public final void showUrlInput() {

        BrowserTab tab = currentTab();
        if (tab != null) {
            String query;
            if (tab.isHomePage() || (query = tab.getUrl()) == null || query.startsWith("file://")) {
                query = "";
            }
            homeSearchFragment.query = query;
        }
        //将fragment加载到界面上
        if (!homeSearchFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.url_input_frame, homeSearchFragment, null).commit();
        }


        //显示fragment
        if (homeSearchFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(homeSearchFragment).commit();
        }
    }

    public static void showUrlInputFor(BrowserActivity browserActivity) {
        browserActivity.showUrlInput();
    }

    public static void clearDataFor(BrowserActivity browserActivity) {
        browserActivity.clearDataAndFinish();
    }

    @AfterPermissionGranted(1)
    private void onCameraPermissionGranted() {
        QrCodeScanActivity.start(this, 102);
    }

    @Override
    public void hideHomePage() {
        if (webHomeLayout.getVisibility() == View.VISIBLE) {
            webHomeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isIncognito() {
        return incognito;
    }

    @Override
    public void onPageStarted() {
    }

    @Override
    public void setSecure(boolean secure) {
        // Green means secure and red means not; the icon is tinted only when the state changes.
        if (secure != secureState) {
            secureIcon.setColorFilter(secure ? Color.GREEN : Color.RED);
            secureState = secure;
        }
    }

    public void finishActivity() {
        finish();
    }

    public int currentTabIndex() {
        final BrowserTab currentTab = currentTab();
        for (int n = 0; n < tabs.size(); n++) {
            if (tabs.get(n) == currentTab) {
                return n;
            }
        }
        // Returns 0, the first tab, when there is no current tab or it is not in the list.
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request 101 is the bookmark screen, which may return a URL to open in a new current tab;
        // this request returns early.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                String url = intent.getStringExtra("url");
                if (!TextUtils.isEmpty(url)) {
                    openNewTab(url, true);
                }
            }

            return;
        }

        // Request 102 is the QR scanner. Only an http or https result opens a tab; anything else
        // shows an invalid-result toast.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))) {
                openNewTab(url, true);
            } else {
                ToastUtil.showResource(R.string.qrcode_result_invalid);
            }
        }

        if (sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 1) {
                if (null == uploadMessage) {
                    return;
                }
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 1 && uploadMessageLollipop != null) {
            // A cancelled result answers null. Otherwise: no data gives the camera file, if a
            // capture path was saved; a data Uri gives one result; clip data gives one Uri per
            // item, for multiple selection.
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (intent == null || (intent.getData() == null && intent.getClipData() == null)) {
                    // If there is not data, then we may have taken a photo
                    if (pendingCameraPath != null) {
                        results = new Uri[]{Uri.fromFile(new File(pendingCameraPath))};
                    }
                } else {

                    if (intent.getData() != null) {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    } else {
                        int maxLength = intent.getClipData().getItemCount();
                        results = new Uri[maxLength];
                        for (int i = 0; i < maxLength; i++) {
                            results[i] = intent.getClipData().getItemAt(i).getUri();
                        }
                    }
                }
            }

            // The request is always answered and then cleared, so a page is never left waiting.
            uploadMessageLollipop.onReceiveValue(results);
            uploadMessageLollipop = null;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs the @AfterPermissionGranted method of a granted request.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onDestroy() {
        Log.d("Lightning", "onDestroy");

        // Closes the home-icon database opened in `onCreate`.
        if (homeIconDatabase != null) {
            homeIconDatabase.close();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
    }

    public void setFullscreen(boolean enabled) {
        //虚拟按键隐藏系统,状态栏
        Window window = getWindow();
        View decorView = window.getDecorView();
        if (enabled) {
            // Sticky immersive mode hides the status and navigation bars. A swipe shows them only
            // briefly, and the layout flags keep content from jumping as they hide.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar;
            decorView.setSystemUiVisibility(uiOptions);
            //窗口隐藏
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //隐藏图标
            if (toolbarLayout != null) {
                toolbarLayout.setVisibility(View.GONE);
            }
            if (fullscreenCancelButton != null) {
                fullscreenCancelButton.setVisibility(View.VISIBLE);
            }
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        } else {
            //去除窗口隐藏
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // `setSystemUiVisibility` replaces all earlier flags, so this one call undoes the
            // whole immersive set. From Android M it also asks for dark status-bar icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            //显示图标
            if (toolbarLayout != null) {
                toolbarLayout.setVisibility(View.VISIBLE);
            }
            if (fullscreenCancelButton != null) {
                fullscreenCancelButton.setVisibility(View.GONE);
            }
            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSearchCancelled() {
        hideUrlInput();
    }

    public final void shareUrl(String url, String title) {
        // A title goes on the line before the URL, and the result is shared as plain text through
        // a chooser.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!TextUtils.isEmpty(title)) {
            url = title + '\n' + url;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    // 默认网页图标
    @Override
    public Bitmap getFavicon() {
        // Loaded once on first request, then the same bitmap is returned every time.
        if (null == defaultFavicon) {
            defaultFavicon = ImageUtil.loadBitmap(this, R.drawable.ic_webpage);
        }
        return defaultFavicon;
    }

    public void onResumeHook() {

    }

    @Override
    @SuppressLint("InflateParams")
    public View getVideoLoadingProgressView() {
        // Inflated once with no parent and reused for every later video.
        if (null == videoLoadingView) {
            videoLoadingView = LayoutInflater.from(this).inflate(R.layout.video_loading_progress, null);
        }
        return videoLoadingView;
    }

    public static class FullscreenHolderView extends FrameLayout {

        public FullscreenHolderView(Context context) {
            // A black background behind the fullscreen content.
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch, so nothing reaches the views beneath the fullscreen holder.
            return true;
        }

    }

    /**
     * The long-press menu's listener: the menu reaches this screen through it.
     */
    public static class LongPressListener implements LongPressMenu.LongPressMenuListener {
        public final BrowserActivity activity;

        public LongPressListener(BrowserActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * 处理视频播放完成和视频播放失败的类。
     */
    public class VideoCompletionListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false makes the media player call `onCompletion` as well, so an error also
            // leaves fullscreen.
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            onHideCustomView();
        }
    }

    public class SearchBarHelper {

        public SearchBarHelper() {
        }

        public class SearchBarTouchListener implements View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final Drawable drawable = urlBar.getCompoundDrawables()[2];
                // Only touches past the right padding, inside the icon's width, count. With width
                // 1000, right padding 20 and a 72 px icon, x must exceed 908. Other touches return
                // false, so normal click handling proceeds.
                if (drawable == null || !(event.getX() > (urlBar.getWidth() - urlBar.getPaddingRight() - currentSearchIcon.getIntrinsicWidth()))) {
                    return false;
                }
                // Touches in the icon area are consumed, but only the lift acts. With focus, the
                // bar's text is copied to the clipboard; without focus, the icon decides between
                // reload and stop.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //地址栏拿出焦点了
                    if (urlBar.hasFocus()) {
                        ClipboardManager clipboard = (ClipboardManager) BrowserActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("label", urlBar.getText().toString());
                        clipboard.setPrimaryClip(clipData);
                        Activity activity = BrowserActivity.this.activity;
                        Utils.showToast(activity, activity.getResources().getString(R.string.message_text_copied));
                    } else {
                        BrowserActivity browserActivity = BrowserActivity.this;
                        final BrowserTab bT = browserActivity.currentTab();
                        //当前刷新图标
                        if (bT != null) {
                            // After a stop, the refresh icon is restored and the progress bar is
                            // set to full, since the page will not report 100 by itself.
                            if (currentSearchIcon == refreshIcon) {
                                browserActivity.currentTab().reloadPage();
                            } else if (currentSearchIcon == deleteIcon) {
                                //当前停止图标
                                BrowserTab bt = browserActivity.currentTab();
                                synchronized (bt) {
                                    if (bt.webView != null) {
                                        bt.webView.stopLoading();
                                    }
                                }
                                if (!urlBar.hasFocus()) {
                                    currentSearchIcon = refreshIcon;
                                    urlBar.setCompoundDrawables(null, null, currentSearchIcon, null);
                                }
                                progressBar.setProgress(100);
                            }
                        }
                    }
                }
                return true;

            }
        }
    }


}
