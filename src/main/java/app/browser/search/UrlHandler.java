/*
 * Passes a url from a message's data bundle to the hosting context's longClickPage; the
 * constructor requires that context to implement TabCallbacks.
 */
package app.browser.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.webview.TabCallbacks;

public class UrlHandler extends Handler {

    public TabCallbacks controller;

    public UrlHandler(Context context) {
        try {
            controller = (TabCallbacks)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement TabCallbacks");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A message without a url entry passes null on.
        String url = msg.getData().getString("url");
        controller.longClickPage(url);
    }
}
