/*
 * Runs each drag through the nested scrolling helper in two rounds around the page's own
 * scrolling. Before the page scrolls, the parent takes what it wants of the move; after, it gets
 * the part the page could not scroll. The page is fed a shifted copy of each event, so it sees
 * only the leftover movement. The view's own moves in the window are subtracted from the finger
 * position.
 */
package com.welrito.browserz.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * A WebView that takes part in nested scrolling: a vertical drag is offered to the parent first
 * (so an app bar above collapses before the page scrolls), and what the page does not scroll is
 * offered to the parent after (so the app bar comes back at the top of the page).
 */
public class NestedWebView extends WebView implements NestedScrollingChild {

    public final NestedScrollingChildHelper childHelper = new NestedScrollingChildHelper(this);
    public final int[] consumed = new int[2];
    public final int[] offsetInWindow = new int[2];
    /** The finger's last y, in this view's coordinates. */
    public int lastY;
    /** The finger's y as the page has been shown it: it moves only by what the parent left over. */
    public int pageY;

    public NestedWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        int y = (int) ev.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            lastY = y;
            pageY = y;
            // Every gesture opens a nested scroll on the vertical axis, which is closed below on
            // up or cancel.
            startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        }
        boolean handled;
        if (action == MotionEvent.ACTION_MOVE) {
            // dy is positive when the finger moves up, toward content further down the page.
            int dy = lastY - y;
            lastY = y;
            // The parent scrolls first (the app bar collapses); this view may move under the finger.
            if (dispatchNestedPreScroll(0, dy, consumed, offsetInWindow)) {
                dy -= consumed[1];
                // For example, the finger moves up 30 px, so dy is 30. The parent takes 20 and the
                // view moves up 20 in the window, so offsetInWindow[1] is -20. dy becomes 10 and
                // lastY gains 20, matching the finger's new y in the shifted view, so the next
                // move is not counted twice.
                lastY -= offsetInWindow[1];
            }
            // In that example pageY drops by only 10, so the page scrolls only by what the parent
            // left.
            pageY -= dy;
            int scrollBefore = getScrollY();
            handled = pageTouch(ev);
            int scrolled = getScrollY() - scrollBefore;
            // What the page did not scroll goes back to the parent (the app bar expands).
            if (dispatchNestedScroll(0, scrolled, 0, dy - scrolled, offsetInWindow)) {
                lastY -= offsetInWindow[1];
            }
        } else {
            // Down, up and cancel also go through pageTouch, so the page sees one consistent y for
            // the whole gesture. On down, pageY equals y, so there is no shift.
            handled = pageTouch(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopNestedScroll();
        }
        return handled;
    }

    /**
     * Hands the event to the page at the finger's y as the page has been shown it.
     */
    public final boolean pageTouch(MotionEvent ev) {
        MotionEvent event = MotionEvent.obtain(ev);
        // The copy is moved so its y is pageY. The original event is left unchanged, and the copy
        // is recycled after use.
        event.offsetLocation(0, pageY - ev.getY());
        boolean handled = super.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    /**
     * These methods all delegate to the helper, which finds the nested scrolling parent and keeps
     * the gesture's state. When nested scrolling is disabled, its dispatch calls return false and
     * drags reach the page unchanged.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
