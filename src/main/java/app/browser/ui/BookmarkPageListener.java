/*
 * Keeps the bookmarks screen's edit button in step with the page the pager shows. It looks up that
 * page's list and records whether the list has any rows.
 */
package app.browser.ui;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welrito.browserz.R;
import com.welrito.browserz.activity.BookmarkActivity;

/**
 * On a page change the edit button follows whether the page now shown has rows.
 */
public class BookmarkPageListener extends ViewPager.SimpleOnPageChangeListener {
    public final BookmarkActivity activity;

    public BookmarkPageListener(BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Fetches the fragment through the activity's pager adapter, so position 0 is bookmarks
        // and any other position is history.
        RecyclerView list = activity.pagerAdapter.getItem(position).getView().findViewById(R.id.bookmark_recyclerview);
        // True only when the list has at least one row; EditClickListener reads the same activity
        // state.
        activity.hasSelection = list.getAdapter().getItemCount() > 0;
        activity.editButton.setEnabled(activity.hasSelection);
    }
}
