/*
 * Shows bookmark rows in a RecyclerView and tracks which rows are ticked while in select mode.
 * checkedItems maps adapter positions to true, and checkedCount mirrors its size.
 * BookmarkCheckListener, BookmarkItemClickListener and BookmarkFragment all change these fields
 * directly. The host passed as SelectionCallback is cast to BookmarkFragment to refresh the bottom
 * bar, so it must be one.
 */
package app.bookmark;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.db.BrowserItem;

import com.welrito.browserz.R;

import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter {

    public interface BookmarkOpenListener {
    }

    public interface SelectionCallback {
    }

    /**
     * Null until the fragment loads rows; getItemCount reports 0 in the meantime.
     */
    public List<BrowserItem> items;
    public boolean selectMode = false;
    public SelectionCallback host;
    public BookmarkOpenListener openListener;
    public SparseBooleanArray checkedItems = new SparseBooleanArray();
    public int checkedCount = 0;

    public BookmarkAdapter(SelectionCallback host_, BookmarkOpenListener openListener_) {
        host = host_;
        openListener = openListener_;
    }

    /**
     * Switching mode in either direction drops every tick and resets the count to 0 before
     * redrawing, so no selection survives leaving or re-entering select mode.
     */
    public void setSelectMode(boolean flag) {
        selectMode = flag;
        checkedItems.clear();
        checkedCount = 0;
        ((BookmarkFragment) host).updateSelectionUi(checkedCount);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_rv_item, parent, false);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BookmarkViewHolder vh = (BookmarkViewHolder) holder;
        BrowserItem item = items.get(position);
        vh.titleView.setText(item.title);
        vh.urlView.setText(item.url);
        if (item.icon != null) {
            vh.favicon.setImageBitmap(item.icon);
        } else {
            vh.favicon.setImageResource(R.drawable.ic_webpage);
        }
        // In select mode the checkbox shows the stored tick for this position; outside it the box
        // is removed from the layout.
        if (selectMode) {
            vh.checkBox.setVisibility(View.VISIBLE);
            vh.checkBox.setChecked(checkedItems.get(position));
            vh.checkBox.setOnCheckedChangeListener(new BookmarkCheckListener(this, vh));
        } else {
            vh.checkBox.setVisibility(View.GONE);
        }
        // A new click listener is set on every bind, and it reads the holder's current position
        // when tapped rather than the position it was bound at.
        vh.itemView.setOnClickListener(new BookmarkItemClickListener(this, vh));
    }

    public static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView favicon;
        public TextView titleView;
        public TextView urlView;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.bookmark_item_check);
            favicon = itemView.findViewById(R.id.bookmark_item_favicon);
            titleView = itemView.findViewById(R.id.bookmark_item_title);
            urlView = itemView.findViewById(R.id.bookmark_item_url);
        }
    }
}
