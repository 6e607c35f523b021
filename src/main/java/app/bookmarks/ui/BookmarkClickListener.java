/*
 * Handles a tap on a bookmark row. Outside selection mode it returns the row's url to the hosting
 * activity as the "url" extra with RESULT_OK and then finishes that activity. In selection mode it
 * flips the row's entry in selectedItems and rebinds every row.
 */
package app.bookmarks.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.db.BrowserItem;

public class BookmarkClickListener implements View.OnClickListener {

    private final BookmarkAdapter adapter;
    private final BookmarkAdapter.BookmarkViewHolder holder;


    public BookmarkClickListener(final BookmarkAdapter adapter, final BookmarkAdapter.BookmarkViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (!adapter.selectionMode) {
            // hand the chosen url back to the calling activity
            BrowserItem data = adapter.items.get(holder.getAdapterPosition());
            // itemHost must be a BookmarkFragment that is attached to an activity, since
            // getActivity is dereferenced twice.
            Fragment fragment = (BookmarkFragment) adapter.itemHost;
            Intent intent = new Intent();
            intent.putExtra("url", data.url);
            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
            fragment.getActivity().finish();
        } else {
            //设定布尔值
            int position = holder.getAdapterPosition();
            if (adapter.selectedItems.get(position)) {
                adapter.selectedItems.delete(position);
            } else {
                adapter.selectedItems.put(position, true);
            }
            // Rebinding all rows makes each checkbox re-read selectedItems, so the toggled row
            // shows its new state.
            adapter.notifyDataSetChanged();
        }
    }
}
