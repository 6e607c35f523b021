/*
 * Checks, under Robolectric, that the nested web screen starts loading its page with JavaScript on
 * and turns horizontal swipes into history moves while vertical drags leave history alone. setUp
 * builds the activity through its whole lifecycle and keeps its web view. drag feeds a full touch
 * stream (down, five moves, up) to the content root, so whatever view handles the gesture sees it
 * just as it would a finger.
 */
package com.welrito.browserz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welrito.browserz.R;
import com.welrito.browserz.TestSupport;
import com.welrito.browserz.view.NestedWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NestedWebActivityTest {

    private NestedWebActivity activity;
    private NestedWebView webView;

    @Before
    public void setUp() {
        // Runs before the activity is built, so the new activity starts from the shared state
        // TestSupport sets up.
        TestSupport.reset();
        activity = Robolectric.buildActivity(NestedWebActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    /** A finger dragged over the screen's content in five steps. */
    private void drag(float fromX, float fromY, float toX, float toY) {
        // Dispatching on the content root rather than on the web view lets any parent that
        // intercepts touches see the gesture first.
        View content = activity.findViewById(android.R.id.content);
        long down = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Each move covers another fifth of the distance, 10 ms apart: for drag(10, 300, 300, 310)
        // step 3 lands at x = 10 + 290 * 3 / 5 = 184, y = 306, and the up follows at 60 ms.
        for (int step = 1; step <= 5; step++) {
            content.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5, 0));
        }
        content.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void startsLoadingItsPageWithJavaScript() {
        assertEquals("https://www.baidu.com", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void swipeFromLeftGoesBackAndFromRightForward() {
        ShadowWebView page = shadowOf(webView);
        // Two entries give the shadow page a history to move back and forward through.
        page.pushEntryToHistory("https://www.baidu.com");
        page.pushEntryToHistory("https://example.com/a");
        // A drag down the page scrolls it and goes nowhere.
        drag(150, 100, 160, 400);
        assertEquals(0, page.getGoBackInvocations());
        // A mostly horizontal drag starting at the left edge counts once as back; the reverse drag
        // below adds one forward and leaves the back count at 1.
        drag(10, 300, 300, 310);
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(0, page.getGoForwardInvocations());
        drag(300, 300, 10, 290);
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, page.getGoForwardInvocations());
    }
}
