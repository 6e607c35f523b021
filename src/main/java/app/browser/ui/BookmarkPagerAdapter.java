/*
 * Feeds the bookmarks screen's ViewPager two fragments that the activity already holds, and the
 * string-resource titles for their tabs.
 */
package app.browser.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welrito.browserz.R;
import com.welrito.browserz.activity.BookmarkActivity;

/**
 * The two pages of the bookmarks screen: page 0 the bookmarks, page 1 the history.
 */
public class BookmarkPagerAdapter extends FragmentPagerAdapter {
    public final BookmarkActivity activity;

    public BookmarkPagerAdapter(BookmarkActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the activity's own fragment instances, not new ones. Any position other than 0
        // maps to history.
        return position == 0 ? activity.bookmarkFragment : activity.historyFragment;
    }

    @Override
    public int getCount() {
        // Fixed at two; getItem and getPageTitle only tell position 0 from the rest.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Same split as getItem: 0 is R.string.bookmarks, any other position is R.string.history.
        return activity.getString(position == 0 ? R.string.bookmarks : R.string.history);
    }
}
