/*
 * Saves a tab's page in one of three ways, chosen by the type code the favorite dialog passes in.
 * Type 2 pins a launcher shortcut whose intent reopens the url in the main browser activity. Every
 * other type inserts a row, holding the url, title, encoded favicon, user id and time, into a
 * bookmark database table. The tab is read only for its favicon.
 */
package app.browser.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.bookmark.FavoriteAddCallback;
import app.db.BookmarkDatabase;
import app.tabs.BrowserTab;

import app.util.Utils;

import com.welrito.browserz.R;
import com.welrito.browserz.activity.BrowserMainActivity;

/**
 * Adds the page of a tab as a bookmark, a home page icon (shown when the home page next shows) or
 * a launcher shortcut.
 */
public class AddBookmarkCallback implements FavoriteAddCallback {

    public final BrowserActivity activity;
    public final BrowserTab tab;

    public AddBookmarkCallback(BrowserActivity activity, BrowserTab tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public void addFavorite(int type, String name, String url) {
        // Type 2 is the only code that skips the database; the return below keeps it out of the
        // insert.
        if (type == 2) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, BrowserMainActivity.class);
            // A tab without a favicon falls back to the app's launcher icon.
            IconCompat icon = tab.tabInfo.favicon != null ? IconCompat.createWithBitmap(tab.tabInfo.favicon)
                    : IconCompat.createWithResource(activity, R.mipmap.ic_launcher);
            // The url is the shortcut id, so pinning the same url again reuses that id.
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, url)
                    .setShortLabel(name)
                    .setIcon(icon)
                    .setIntent(intent)
                    .build();
            // The null callback means the app is never told whether the user accepted the pin.
            ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
            return;
        }
        // Its return value is unused; the insert below goes through the static field
        // BookmarkDatabase.database.
        BookmarkDatabase.getInstance(activity);
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", name);
        values.put("favicon", Utils.encodeFavicon(tab.tabInfo.favicon));
        values.put("userId", Utils.getUserId());
        // Milliseconds since the epoch, taken at insert time.
        values.put("time", System.currentTimeMillis());
        // Type 0 goes to "bookmark"; any other code except 2 goes to "home_icon". The returned row
        // id is ignored.
        BookmarkDatabase.database.insert(type == 0 ? "bookmark" : "home_icon", null, values);
    }
}
