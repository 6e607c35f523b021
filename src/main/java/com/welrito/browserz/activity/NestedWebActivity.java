/*
 * Hosts a JavaScript-enabled NestedWebView that opens a fixed start page and keeps every
 * navigation inside itself. A swipe wrapper around the screen turns a completed swipe into a
 * history step: direction 1 goes back, and the other enabled direction goes forward.
 */
package com.welrito.browserz.activity;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.billy.android.swipe.SmartSwipe;
import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;
import com.billy.android.swipe.consumer.StayConsumer;
import com.billy.android.swipe.listener.SimpleSwipeListener;
import com.welrito.browserz.R;
import com.welrito.browserz.view.NestedWebView;

public class NestedWebActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nested_web);

        NestedWebView webView = (NestedWebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.baidu.com");
        // Both the request-based and the older string-based callbacks load the URL into the same
        // view and return true, so links never leave for another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                webView.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });

        // Moves the app bar above the web view in its parent's drawing order so the page does not
        // cover it.
        findViewById(R.id.appbar).bringToFront();

        // Swipe in either direction to go back or forward in the web history
        SwipeConsumer swipeConsumer = SmartSwipe.wrap(this).addConsumer(new StayConsumer());
        swipeConsumer.enableDirection(1);
        swipeConsumer.enableDirection(2);
        swipeConsumer.addListener(new SimpleSwipeListener() {
            @Override
            public void onSwipeOpened(SmartSwipeWrapper swipeWrapper, SwipeConsumer consumer, int direction) {
                // Only directions 1 and 2 are enabled above, so every swipe that is not 1 counts
                // as forward.
                if (direction == 1) {
                    webView.goBack();
                } else {
                    webView.goForward();
                }
            }
        });
    }
}
