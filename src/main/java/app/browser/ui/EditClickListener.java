/*
 * Handles the edit button on the bookmarks screen. It asks the visible page's fragment to enter
 * edit mode, and only if that succeeds does it mark the activity as editing and disable the edit
 * button and tab strip.
 */
package app.browser.ui;

import android.view.View;

import app.bookmark.BookmarkFragment;

import com.welrito.browserz.activity.BookmarkActivity;

/**
 * Puts the page shown into edit mode. Only when the page has rows to edit does the screen lock its
 * edit button and tabs.
 */
public class EditClickListener implements View.OnClickListener {
    public final BookmarkActivity activity;

    public EditClickListener(BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean editing;
        // Page 0 is the bookmarks fragment, following the pager adapter's order.
        if (activity.viewPager.getCurrentItem() == 0) {
            // setMode's boolean tells whether edit mode was actually entered.
            editing = activity.bookmarkFragment.setMode(BookmarkFragment.Mode.edit);
        } else {
            // The history page's fragment is a different class with its own mode enum, so the
            // constant comes from there.
            editing = activity.historyFragment.setMode(app.bookmarks.ui.BookmarkFragment.BookmarkMode.edit);
        }
        // If the fragment declined, the activity state and controls are left as they were.
        if (editing) {
            activity.editMode = true;
            // Disabling the button and tabs keeps the user from starting a second edit or changing
            // pages while one is open.
            activity.editButton.setEnabled(false);
            activity.tabLayout.setEnabled(false);
        }
    }
}
