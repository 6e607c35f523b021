/*
 * Binds a list of BrowserItem entries to rows showing title, url and an icon, and tracks which row
 * positions are checked while selection mode is on. The icon comes from the item's own bitmap if
 * it has one. Otherwise it comes from an in-memory map keyed by a hash of Utils.getIconKey(url),
 * then from a PNG named by that key in the app cache directory, and finally from a default
 * drawable. Each bind attaches a new BookmarkCheckListener and BookmarkClickListener, which read
 * and write the adapter's public selection fields directly. setSelectionMode casts selectionHost
 * to BookmarkFragment, so the host must be that fragment.
 */
package app.bookmarks.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Utils;

import app.db.BrowserItem;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {
    /**
     * Set by the host after construction; until then getItemCount reports 0, so no row is bound
     * against a null list.
     */
    public List<BrowserItem> items;
    public BookmarkSelectionHost selectionHost;
    public BookmarkItemHost itemHost;

    /**
     * When true, rows show a checkbox and taps toggle selection instead of acting on the bookmark.
     */
    public boolean selectionMode = false;

    //选中的项
    public SparseBooleanArray selectedItems = new SparseBooleanArray();
    //已选中项数
    public int selectedCount = 0;

    /**
     * Entries are added only from decoded cache files and are never removed, so the map grows for
     * the adapter's lifetime.
     */
    private Map<String, Bitmap> iconCache = new HashMap<>();

    public BookmarkAdapter(BookmarkSelectionHost selectionHost, BookmarkItemHost itemHost) {
        this.selectionHost = selectionHost;
        this.itemHost = itemHost;
    }

    @NonNull
    @Override
    public BookmarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_rv_item, parent, false);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkViewHolder holder, int position) {
        // position indexes items directly, so items must be the list the adapter last reported a
        // count for.
        BrowserItem data = items.get(position);

        holder.title.setText(data.title);
        holder.url.setText(data.url);

        if (data.icon != null) {
            holder.icon.setImageBitmap(data.icon);
        } else {
            ImageView imageView = holder.icon;
            // The key is the hash of Utils.getIconKey(url) written as a decimal string. Any URLs that give
            // the same hash share one cached icon.
            String key = String.valueOf(Utils.getIconKey(data.url).hashCode());
            if (iconCache.containsKey(key)) {
                Bitmap cacheBmp = iconCache.get(key);
                imageView.setImageBitmap(cacheBmp);
            } else {
                imageView.setTag(data.url);

                // favicon cached on disk under the hashed key
                boolean loaded = false;
                File imageFile = new File(MainApp.instance.getCacheDir(), key + ".png") ;
                if (imageFile.exists()) {
                    try {
                        // decodeFile returns null for an unreadable image instead of throwing; a
                        // null result is neither cached nor counted as loaded.
                        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
                        imageView.setImageBitmap(bitmap);
                        if (bitmap != null && !iconCache.containsKey(key)) {
                            iconCache.put(key, bitmap);
                        }
                        loaded = bitmap != null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The default icon is shown when no file exists or decoding failed.
                if (!loaded) {
                    imageView.setImageResource(R.drawable.ic_webpage);
                }
            }
        }

        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Rows are recycled, so the checked state is restored from selectedItems on every
            // bind; a position missing from the array reads as false.
            holder.checkBox.setChecked(selectedItems.get(position));
            holder.checkBox.setOnCheckedChangeListener(new BookmarkCheckListener(this, holder));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // The listener looks up the row's position when the tap happens, so a stale bind position
        // is never used.
        holder.itemView.setOnClickListener(new BookmarkClickListener(this, holder));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Entering and leaving selection mode both clear the selection and report zero to the
     * fragment, then rebind every row so checkboxes appear or hide.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;

        selectedItems.clear();
        selectedCount = 0;
        ((BookmarkFragment) selectionHost).updateSelectionUi(selectedCount);

        notifyDataSetChanged();
    }


    /**
     * Looks up the four child views once per inflated row, so binding doesn't have to search the
     * layout again.
     */
    public static class BookmarkViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public ImageView icon;
        public TextView title;
        public TextView url;

        public BookmarkViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.bookmark_item_check);
            icon = itemView.findViewById(R.id.bookmark_item_favicon);
            title = itemView.findViewById(R.id.bookmark_item_title);
            url = itemView.findViewById(R.id.bookmark_item_url);
        }
    }

    /**
     * Has no methods; the adapter and its listeners cast the host to BookmarkFragment to call into
     * it.
     */
    public interface BookmarkSelectionHost {
    }

    public interface BookmarkItemHost {
    }
}
