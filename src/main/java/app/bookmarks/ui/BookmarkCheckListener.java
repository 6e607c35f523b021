/*
 * Keeps the adapter's selectedItems in step with a row's checkbox, keyed by the holder's current
 * adapter position, then recomputes selectedCount and pushes it to the host fragment's selection
 * bar.
 */
package app.bookmarks.ui;

import android.widget.CompoundButton;

public class BookmarkCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final BookmarkAdapter adapter;
    private final BookmarkAdapter.BookmarkViewHolder holder;

    public BookmarkCheckListener(final BookmarkAdapter adapter, final BookmarkAdapter.BookmarkViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            adapter.selectedItems.put(holder.getAdapterPosition(), true);
        } else {
            adapter.selectedItems.delete(holder.getAdapterPosition());
        }
        // The array size equals the number of checked rows because unchecking deletes the key
        // instead of storing false.
        adapter.selectedCount = adapter.selectedItems.size();
        //mode模式下，通知Fragment显示选中计数
        ((BookmarkFragment) adapter.selectionHost).updateSelectionUi(adapter.selectedCount);
    }
}
