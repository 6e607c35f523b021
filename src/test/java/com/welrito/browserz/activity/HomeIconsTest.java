/*
 * Exercises the home page icon grid of BrowserMainActivity: the seeded entries and their icons,
 * tapping an icon, and the drag-driven edit mode with its delete marks. Gestures are built as
 * MotionEvents sent to the RecyclerView, while the main looper's clock is advanced by hand so
 * long-press and layout delays elapse. Persistence is checked by starting a fresh main screen,
 * which reads the icons back from BookmarkDatabase. setUp resets shared state first, so every test
 * begins from the default entries.
 */
package com.welrito.browserz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.search.HomePageView.HomeIconViewHolder;
import app.db.BookmarkDatabase;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;
import com.welrito.browserz.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeIconsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs everything due by then; this is how long-press
        // timeouts and delayed layout passes fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static BrowserMainActivity start() {
        BrowserMainActivity activity = TestSupport.mainScreen(null).setup().get();
        // Gives the grid time to lay out, so view holders exist for the positions the tests read.
        idle(100);
        return activity;
    }

    private static HomeIconViewHolder icon(BrowserMainActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        return (HomeIconViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    /** What the grid shows, in order: each title, with "x" when its delete mark shows. */
    private static List<String> shown(BrowserMainActivity activity) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < activity.homeController.iconAdapter.getItemCount(); i++) {
            HomeIconViewHolder holder = icon(activity, i);
            // Reads the bound views rather than the adapter data, so the list reflects what the
            // user actually sees.
            shown.add(holder.titleText.getText() + (holder.deleteButton.getVisibility() == View.VISIBLE ? "x" : ""));
        }
        return shown;
    }

    private static void touch(RecyclerView grid, long down, int action, float x, float y) {
        // Every event of one gesture reuses the same down time, so the grid treats them as one
        // touch stream; each event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
        idle(20);
    }

    /** Long-presses the first icon, then drags it a little more than one cell to the right. */
    private static void dragFirstIcon(BrowserMainActivity activity) {
        View item = icon(activity, 0).itemView;
        RecyclerView grid = (RecyclerView) item.getParent();
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, x, y);
        // Holding still for a full second lets the long press fire and start the drag.
        idle(1000);
        for (int step = 1; step <= 4; step++) {
            // Four steps of 0.35 cell widths move the finger 1.4 widths, past the middle of the
            // second cell, so the first two icons swap.
            x += item.getWidth() * 0.35f;
            touch(grid, down, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(grid, down, MotionEvent.ACTION_UP, x, y);
        // Lets the drop and the layout that follows it settle.
        idle(1000);
    }

    @Test
    public void theHomePageShowsTheSeededEntries() {
        BrowserMainActivity activity = start();
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.default_home_entries_title)),
                shown(activity));
        // the icon is the drawable the entry names
        assertEquals(R.drawable.home_google, shadowOf(icon(activity, 0).iconImage.getDrawable()).getCreatedFromResId());

        // a new version seeds again, refreshing this user's entries only
        ContentValues theirs = new ContentValues();
        theirs.put("url", activity.getResources().getStringArray(R.array.default_home_entries_url)[0]);
        theirs.put("userId", "someone");
        // A row owned by another user, carrying the same URL as the first default entry.
        BookmarkDatabase.database.insert("home_icon", null, theirs);
        // Removing the per-version flag makes the next start seed the entries again.
        PreferenceManager.getDefaultSharedPreferences(MainApp.instance).edit()
                .remove("tester:BookmarkInited" + MainApp.instance.getVersionName()).apply();
        start();
        // Re-seeding left the other user's row alone: exactly one still exists.
        assertEquals(1, DatabaseUtils.queryNumEntries(BookmarkDatabase.database, "home_icon", "userId = ?",
                new String[]{"someone"}));
    }

    @Test
    public void tappingAnIconLoadsItsUrl() {
        BrowserMainActivity activity = start();
        icon(activity, 2).itemView.performClick();
        // Position 2 holds the Wikipedia entry.
        assertEquals("https://en.m.wikipedia.org/", shadowOf(activity.currentTab().webView).getLastLoadedUrl());
    }

    @Test
    public void draggingAnIconEntersEditModeAndMovesIt() {
        BrowserMainActivity activity = start();
        dragFirstIcon(activity);
        assertEquals(View.VISIBLE, activity.homeEditDoneButton.getVisibility());
        // After the drag, YouTube and Google have swapped and every icon shows its delete mark.
        assertEquals(Arrays.asList("YouTubex", "Googlex", "Wikipediax", "Amazonx", "Newsx", "Weatherx"), shown(activity));
        // taps open nothing while editing
        icon(activity, 2).itemView.performClick();
        assertNull(shadowOf(activity.currentTab().webView).getLastLoadedUrl());
    }

    @Test
    public void doneOrBackSavesTheOrderAndTheRemovals() {
        BrowserMainActivity activity = start();
        dragFirstIcon(activity);
        // Position 2 now holds Wikipedia, which is removed.
        icon(activity, 2).deleteButton.performClick();
        activity.homeEditDoneButton.performClick();
        idle(100);
        assertEquals(View.GONE, activity.homeEditDoneButton.getVisibility());
        // Leaving edit mode hides the marks and keeps the new order.
        assertEquals(Arrays.asList("YouTube", "Google", "Amazon", "News", "Weather"), shown(activity));

        // A fresh main screen reads the same order back, so Done saved it.
        activity = start();
        assertEquals(Arrays.asList("YouTube", "Google", "Amazon", "News", "Weather"), shown(activity));
        // Dragging again swaps the first two back, putting Google first, so position 4 is now
        // Weather.
        dragFirstIcon(activity);
        icon(activity, 4).deleteButton.performClick();
        // Back also ends edit mode and saves, as the next start shows.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.homeEditDoneButton.getVisibility());

        activity = start();
        assertEquals(Arrays.asList("Google", "YouTube", "Amazon", "News"), shown(activity));
    }
}
