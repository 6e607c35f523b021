/*
 * Handles a tap on a bookmark row. Outside select mode it returns the row's URL to the calling
 * activity as the url extra with RESULT_OK, then finishes that activity. In select mode it flips
 * the row's tick and redraws every row so the checkbox follows.
 */
package app.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.db.BrowserItem;

public class BookmarkItemClickListener implements View.OnClickListener {

    public final BookmarkAdapter.BookmarkViewHolder holder;
    public final BookmarkAdapter adapter;

    public BookmarkItemClickListener(BookmarkAdapter adapter_, BookmarkAdapter.BookmarkViewHolder holder_) {
        adapter = adapter_;
        holder = holder_;
    }

    @Override
    public void onClick(View view) {
        if (!adapter.selectMode) {
            BrowserItem data = adapter.items.get(holder.getAdapterPosition());
            // openListener is cast to BookmarkFragment to reach its activity, so it must be one.
            Fragment fragment = (BookmarkFragment) adapter.openListener;
            Intent intent = new Intent();
            intent.putExtra("url", data.url);
            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
            fragment.getActivity().finish();
        } else {
            int position = holder.getAdapterPosition();
            if (adapter.checkedItems.get(position)) {
                adapter.checkedItems.delete(position);
            } else {
                adapter.checkedItems.put(position, true);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
