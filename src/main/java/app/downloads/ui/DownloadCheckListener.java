/*
 * Mirrors a download row's checkbox into selectedItems at the holder's current position. It then
 * recomputes selectedCount and reports it to DownloadsActivity through updateSelectionCount.
 */
package app.downloads.ui;

import android.widget.CompoundButton;

import com.welrito.browserz.activity.DownloadsActivity;

public class DownloadCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final DownloadAdapter adapter;
    private final DownloadAdapter.DownloadViewHolder holder;

    public DownloadCheckListener(final DownloadAdapter adapter, final DownloadAdapter.DownloadViewHolder holder) {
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
        // The size equals the checked count because unchecking deletes the key, and the other
        // writers only store true or clear the array.
        adapter.selectedCount = adapter.selectedItems.size();
        //mode模式下，通知Activity显示选中计数
        ((DownloadsActivity) adapter.selectionHost).updateSelectionCount(adapter.selectedCount);
    }
}
