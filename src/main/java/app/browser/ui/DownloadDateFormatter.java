/*
 * Supplies a header label for each row of the downloads list. It looks up the activity adapter's
 * item at that position and formats the item's creation time as a relative date.
 */
package app.browser.ui;

import app.downloads.ui.DownloadAdapter;
import app.download.stats.DownloadProgress;
import app.util.DateUtils;

import com.gavin.com.library.listener.GroupListener;

import com.welrito.browserz.activity.DownloadsActivity;

import java.util.Date;

public class DownloadDateFormatter implements GroupListener {
    public final DownloadsActivity activity;
    public DownloadDateFormatter(DownloadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getGroupName(int position) {
        DownloadAdapter adapter = activity.adapter;
        // Positions past the end of the item list give no label instead of an index error.
        DownloadProgress item = position < adapter.items.size() ? adapter.items.get(position) : null;
        if (item == null) {
            return null;
        }
        return DateUtils.formatRelative(new Date(item.createdTime));
    }
}
