/*
 * Contract a tab uses to reach its host. It covers web chrome events such as new windows, file
 * choosers, full-screen custom views and progress, and page events such as url and security
 * updates, long presses and home page visibility.
 */
package app.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public interface TabCallbacks{

    View getVideoLoadingProgressView();

    void onCreateWindow(boolean isDialog, Message resultMsg);

    /**
     * The callback receives the file uris chosen for the page's upload request.
     */
    void openFileChooser(ValueCallback<Uri[]> uploadFile, WebChromeClient.FileChooserParams fileChooserParams);

    void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback customViewCallback);

    void hideHomePage();

    Activity getActivity();

    void setSecure(boolean secure);

    void longClickPage(String url);

    Bitmap getFavicon();

    void showHomePage();

    boolean isIncognito();

    void onHideCustomView();

    void onProgressChanged(int progress);

    void onLongPress();

    void updateUrl(String url, boolean secureSite);

    void onPageStarted();

    void downloadTouchIcon(String fileName, String url);
}
