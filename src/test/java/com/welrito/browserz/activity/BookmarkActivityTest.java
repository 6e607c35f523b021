/*
 * Robolectric tests for the bookmark and history screen, opened with the same intent the main menu
 * sends. Rows are written straight into the two databases: bookmarks with explicit user ids and
 * times, history through saveHistory() and then backdated. This lets each test control order and
 * day grouping. Helpers reach into each page fragment's RecyclerView by row position and run UI
 * tasks, delayed ones included, after every click so adapters and bars have settled before
 * assertions.
 */
package com.welrito.browserz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.db.BookmarkDatabase;
import app.db.HistoryDatabase;
import app.util.DateUtils;

import com.gavin.com.library.StickyDecoration;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;
import com.welrito.browserz.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Adds a bookmark as the main menu's add-bookmark does. */
    private static void bookmark(String user, String url, String title, long time) {
        // Called only so the database is open; the insert uses the static handle directly.
        BookmarkDatabase.getInstance(MainApp.instance);
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        values.put("userId", user);
        values.put("time", time);
        // In these tests a higher time puts a bookmark higher in the list.
        BookmarkDatabase.database.insert("bookmark", null, values);
    }

    /** Visits a page, then dates the visit back by the given time. */
    private static void visit(String url, String title, long age) {
        HistoryDatabase.getInstance(MainApp.instance).saveHistory("tester", url, title, null);
        // saveHistory() stamps the current time, so the row is rewritten afterwards. An age of DAY
        // puts the visit exactly 24 hours back.
        HistoryDatabase.database.execSQL("UPDATE history SET time = ? WHERE url = ?",
                new Object[]{System.currentTimeMillis() - age, url});
    }

    /** Opens the screen with the intent that the main menu's BookmarkActivity.startForResult sends. */
    private static BookmarkActivity start() {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        BookmarkActivity.startForResult(menu, 101);
        // The intent is taken from the shadow, so the screen gets exactly the extras that
        // startForResult put in.
        Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs delayed tasks as well as immediate ones, so nothing posted for later is still
        // pending at the assertions.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    private static View view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) view(page, R.id.bookmark_recyclerview);
    }

    private static String text(Fragment page, int row, int id) {
        // findViewByPosition only returns laid-out rows, so the row must be on screen or this
        // throws NullPointerException.
        return ((TextView) list(page).getLayoutManager().findViewByPosition(row).findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void clickRow(Fragment page, int row) {
        click(list(page).getLayoutManager().findViewByPosition(row));
    }

    @Test
    public void pagesListTheirRowsNewestFirstWithHistoryUnderDateHeaders() {
        bookmark("tester", "https://old.example/", "Old", 1000);
        bookmark("tester", "https://new.example/", "New", 2000);
        // This row belongs to another user and must not appear, which is why the list counts two
        // rows.
        bookmark("someone", "https://other.example/", "Other", 3000);
        visit("https://a.example/", "A", 1);
        // B is 0 ms old and A is 1 ms old, so B comes first; both fall under Today.
        visit("https://b.example/", "B", 0);
        visit("https://c.example/", "C", DAY);
        visit("https://d.example/", "D", 3 * DAY);
        // Thirty days back is beyond the relative labels, so its header falls back to a yyyy-MM-dd
        // date.
        visit("https://e.example/", "E", 30 * DAY);
        BookmarkActivity activity = start();

        assertEquals("Bookmarks", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("History", activity.tabLayout.getTabAt(1).getText().toString());
        assertTrue(activity.editButton.isEnabled());
        assertEquals(2, list(activity.bookmarkFragment).getAdapter().getItemCount());
        assertEquals("New", text(activity.bookmarkFragment, 0, R.id.bookmark_item_title));
        assertEquals("https://new.example/", text(activity.bookmarkFragment, 0, R.id.bookmark_item_url));
        assertEquals("Old", text(activity.bookmarkFragment, 1, R.id.bookmark_item_title));

        RecyclerView history = list(activity.historyFragment);
        StickyDecoration headers = (StickyDecoration) history.getItemDecorationAt(0);
        // Formatted in the default zone from the test's own clock, matching the header expected
        // for E.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 30 * DAY));
        String[] titles = {"B", "A", "C", "D", "E"};
        String[] groups = {"Today", "Today", "Yesterday", "3 days ago", date};
        for (int row = 0; row < titles.length; row++) {
            assertEquals(titles[row], text(activity.historyFragment, row, R.id.bookmark_item_title));
            assertEquals(groups[row], headers.groupNames.getGroupName(row));
            View child = history.getLayoutManager().findViewByPosition(row);
            // Only the first row of a group carries the header height. Row 1 shares Today with row
            // 0, so its top decoration is 0.
            assertEquals(row == 1 ? 0 : headers.groupHeight, history.getLayoutManager().getTopDecorationHeight(child));
        }
    }

    @Test
    public void historyDaysSplitAtLocalMidnight() {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // now % DAY is the time since the last UTC midnight, since epoch days are exactly DAY
        // long. Under 12 hours counts as morning.
        long sinceUtcMidnight = now % DAY;
        boolean morning = sinceUtcMidnight < DAY / 2;
        // six hours off UTC, a local midnight falls between the visit and now where UTC has none,
        // or the other way round
        TimeZone.setDefault(new SimpleTimeZone((int) (morning ? DAY / 4 : -DAY / 4), "away"));
        // The cached format is dropped so it is rebuilt in the new default zone.
        DateUtils.dayFormat.remove();
        try {
            // At 03:00 UTC the visit is 23:59:59 UTC two days back: two days ago in UTC, but
            // 05:59:59 yesterday in UTC+6. At 15:00 UTC it is 00:00:01 UTC today, which UTC-6 puts
            // at 18:00:01 yesterday.
            long visit = now - sinceUtcMidnight + (morning ? -DAY - 1000 : 1000);
            assertEquals("Yesterday", DateUtils.formatRelative(new Date(visit)));
        } finally {
            // Restored in finally so a failed assertion cannot leave the fake zone or its cached
            // format for later tests.
            TimeZone.setDefault(zone);
            DateUtils.dayFormat.remove();
        }
    }

    @Test
    public void emptyPagesShowTheirTipsAndCannotBeEdited() {
        BookmarkActivity activity = start();

        assertEquals(View.VISIBLE, view(activity.bookmarkFragment, R.id.bookmark_empty).getVisibility());
        assertEquals("No bookmarks yet", ((TextView) view(activity.bookmarkFragment, R.id.bookmark_empty_tip)).getText());
        assertEquals(View.VISIBLE, view(activity.historyFragment, R.id.bookmark_empty).getVisibility());
        assertEquals("No history yet", ((TextView) view(activity.historyFragment, R.id.bookmark_empty_tip)).getText());
        assertFalse(activity.editButton.isEnabled());
        // With no rows the edit button is disabled, so clicking it anyway must not enter edit
        // mode.
        click(activity.editButton);
        assertFalse(activity.editMode);
        assertEquals(View.GONE, view(activity.bookmarkFragment, R.id.bookmark_bottom_bar).getVisibility());
    }

    @Test
    public void tappingARowReturnsItsUrl() {
        bookmark("tester", "https://saved.example/", "Saved", 1000);
        visit("https://visited.example/", "Visited", 0);
        BookmarkActivity activity = start();
        // The bookmark page shows first, so its row 0 can be clicked without switching pages.
        clickRow(activity.bookmarkFragment, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://saved.example/", shadowOf(activity).getResultIntent().getStringExtra("url"));

        activity = start();
        // Switches to the history page first. The result then carries the history row's url under
        // the same extra.
        activity.viewPager.setCurrentItem(1);
        clickRow(activity.historyFragment, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://visited.example/", shadowOf(activity).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void editSelectsAndDeletesBookmarksAndBackEndsEditing() {
        bookmark("tester", "https://one.example/", "One", 1000);
        bookmark("tester", "https://two.example/", "Two", 2000);
        bookmark("tester", "https://three.example/", "Three", 3000);
        BookmarkActivity activity = start();
        Fragment page = activity.bookmarkFragment;
        TextView choose = (TextView) view(page, R.id.bookmark_bottom_choose);
        TextView delete = (TextView) view(page, R.id.bookmark_bottom_del);

        click(activity.editButton);
        assertTrue(activity.editMode);
        assertFalse(activity.editButton.isEnabled());
        assertEquals(View.VISIBLE, view(page, R.id.bookmark_bottom_bar).getVisibility());
        assertFalse(delete.isEnabled());
        // Selecting one row enables delete and shows the count in its label.
        clickRow(page, 0);
        assertEquals("Delete(1)", delete.getText().toString());
        click(choose);
        // Choose-all selects all three rows and flips its own label; a second click clears them
        // all and disables delete again.
        assertEquals("Delete(3)", delete.getText().toString());
        assertEquals("Cancel choose all", choose.getText().toString());
        click(choose);
        assertEquals("Delete", delete.getText().toString());
        assertFalse(delete.isEnabled());
        clickRow(page, 1);
        clickRow(page, 2);
        assertEquals("Delete(2)", delete.getText().toString());

        // In newest-first order, rows 1 and 2 are Two and One, so Three is the one left, both in
        // the list and in the table.
        click(delete);
        assertEquals(1, list(page).getAdapter().getItemCount());
        assertEquals("Three", text(page, 0, R.id.bookmark_item_title));
        assertEquals(1, DatabaseUtils.queryNumEntries(BookmarkDatabase.database, "bookmark"));
        assertEquals("Delete", delete.getText().toString());
        // Deleting only some rows keeps edit mode on and resets the count.
        assertTrue(activity.editMode);

        // The first back only leaves edit mode without finishing; the screen's own back button
        // then closes it.
        activity.onBackPressed();
        assertFalse(activity.editMode);
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, view(page, R.id.bookmark_bottom_bar).getVisibility());
        assertTrue(activity.editButton.isEnabled());
        click(activity.findViewById(R.id.bookmark_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyEditFollowsThePageShownAndDeletingAllEmptiesIt() {
        visit("https://a.example/", "A", 0);
        visit("https://b.example/", "B", DAY);
        BookmarkActivity activity = start();
        Fragment page = activity.historyFragment;
        // The edit button follows the page shown: disabled on the empty bookmark page, enabled
        // once the history page with rows is current.
        assertFalse(activity.editButton.isEnabled());
        activity.viewPager.setCurrentItem(1);
        idle();
        assertTrue(activity.editButton.isEnabled());

        click(activity.editButton);
        assertEquals(View.VISIBLE, view(page, R.id.bookmark_bottom_bar).getVisibility());
        // Done leaves edit mode without deleting anything.
        click(view(page, R.id.bookmark_bottom_done));
        assertFalse(activity.editMode);
        assertTrue(activity.editButton.isEnabled());
        assertEquals(View.GONE, view(page, R.id.bookmark_bottom_bar).getVisibility());

        click(activity.editButton);
        click(view(page, R.id.bookmark_bottom_choose));
        assertEquals("Delete(2)", ((TextView) view(page, R.id.bookmark_bottom_del)).getText().toString());
        // Deleting every row empties the page, so edit mode ends and the bar hides without a
        // further tap.
        click(view(page, R.id.bookmark_bottom_del));
        assertEquals(0, DatabaseUtils.queryNumEntries(HistoryDatabase.database, "history"));
        assertEquals(View.VISIBLE, view(page, R.id.bookmark_empty).getVisibility());
        assertEquals(View.GONE, view(page, R.id.bookmark_bottom_bar).getVisibility());
        assertFalse(activity.editMode);
        assertFalse(activity.editButton.isEnabled());
    }
}
