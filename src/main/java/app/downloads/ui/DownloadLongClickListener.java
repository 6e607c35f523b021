/*
 * Turns a long press on a download row into entering edit mode through DownloadsActivity.setMode,
 * passing the pressed position so that row can start selected. In selection mode the press does
 * nothing else.
 */
package app.downloads.ui;

import android.view.View;

import com.welrito.browserz.activity.DownloadsActivity;

public class DownloadLongClickListener implements View.OnLongClickListener {

    private final DownloadAdapter adapter;
    private final DownloadAdapter.DownloadViewHolder holder;

     public DownloadLongClickListener(final DownloadAdapter adapter, final DownloadAdapter.DownloadViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        if (!adapter.selectionMode) {
            int position = holder.getAdapterPosition();
            ((DownloadsActivity) adapter.itemHost).setMode(DownloadsActivity.SelectionMode.edit, position);
        }
        // Returning true consumes the long press in both modes, so no tap is delivered after it.
        return true;
    }
}
