package app.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Host operations that a WebView tab calls back into, such as fullscreen, file choosing and
 * navigation.
 */
public interface TabCallbacks{

    View getWebView();

    void requestFormResubmit(boolean b, Message msg);

    /**
     * uploadFile must eventually receive the chosen URIs, or null on cancel, or the WebView will
     * not offer another chooser.
     */
    void openFileChooser(ValueCallback<Uri[]> uploadFile, WebChromeClient.FileChooserParams fileChooserParams);

    void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback customViewCallback);

    void hideCustomView();

    Activity getActivity();

    void setFullscreen(boolean b);

    void loadUrl(String s);

    Bitmap getFavicon();

    void stopLoading();

    boolean canGoForward();

    void reload();

    void onProgressChanged(int i);

    void onUrlInputDismissed();

    void setTitle(String originalUrl, boolean b);

    void onPageStarted();

    void evaluateScript(String js,String url);
}
