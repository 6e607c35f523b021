/*
 * Keeps the adapter's ticked set in step with a row checkbox: ticking stores the holder's current
 * position and unticking removes it. The count is then re-read from the set and the fragment's
 * bottom bar is refreshed.
 */
package app.bookmark;

import android.widget.CompoundButton;

public class BookmarkCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final BookmarkAdapter.BookmarkViewHolder holder;
    public final BookmarkAdapter adapter;

    public BookmarkCheckListener(BookmarkAdapter adapter_, BookmarkAdapter.BookmarkViewHolder holder_) {
        adapter = adapter_;
        holder = holder_;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            adapter.checkedItems.put(holder.getAdapterPosition(), true);
        } else {
            adapter.checkedItems.delete(holder.getAdapterPosition());
        }
        adapter.checkedCount = adapter.checkedItems.size();
        ((BookmarkFragment) adapter.host).updateSelectionUi(adapter.checkedCount);
    }
}
