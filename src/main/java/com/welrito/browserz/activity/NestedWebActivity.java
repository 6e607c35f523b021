package com.welrito.browserz.activity;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import c.b.a.a.e_2;
import c.b.a.a.g_2;

import com.billy.android.swipe.SmartSwipeWrapper;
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
        // Every navigation is loaded in this same WebView, and returning true keeps the system
        // from handling it. Both overloads are overridden so older and newer WebView versions
        // behave alike.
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

        // Brings the app bar above the web view in drawing order so the page does not cover it.
        findViewById(R.id.appbar).bringToFront();

        // Swipe in either direction to go back or forward in the web history
        g_2 swipeConsumer = (c.b.a.a.h.a_2) e_2.e(this).addConsumer(new c.b.a.a.h.a_2());
        swipeConsumer.g(1);
        swipeConsumer.g(2);
        swipeConsumer.a(new c.b.a.a.j.a_2() {
            @Override
            public void h(SmartSwipeWrapper swipeWrapper, g_2 consumer, int direction) {
                // Any direction other than 1 goes forward.
                if (direction == 1) {
                    webView.goBack();
                } else {
                    webView.goForward();
                }
            }
        });
    }
}
