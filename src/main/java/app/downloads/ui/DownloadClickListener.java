/*
 * Handles a tap on a download row. Outside selection mode it acts on the row's state through the
 * shared downloader or opens a finished file. In selection mode it toggles the row's position in
 * selectedItems and rebinds every row so its checkbox follows.
 */
package app.downloads.ui;

import android.view.View;

import app.download.DownloadController;
import app.download.stats.DownloadProgress;

import app.util.Utils;

import com.welrito.browserz.activity.DownloadsActivity;

import java.io.IOException;

public class DownloadClickListener implements View.OnClickListener {

    private final DownloadAdapter adapter;
    private final DownloadAdapter.DownloadViewHolder holder;

    public DownloadClickListener(final DownloadAdapter adapter, final DownloadAdapter.DownloadViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (!adapter.selectionMode) {
            // The position is read when the tap happens, so it matches the row's current place in
            // items.
            DownloadProgress data = adapter.items.get(holder.getAdapterPosition());
            DownloadsActivity activity = (DownloadsActivity) adapter.itemHost;
            // States 0 and 3 start the download, state 2 pauses it, and state 5 hands the path and
            // title to Utils.openDownloadedFile. Any other state does nothing.
            if (data.state != 0 && data.state != 3) {
                if (data.state == 2) {
                    try {
                        // A failed pause is printed and swallowed, so the row keeps its current
                        // state.
                        DownloadController.instance.downloader.pause(data.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (data.state == 5) {
                    Utils.openDownloadedFile(activity, data.filePath, data.title);
                }
            } else {
                try {
                    // makes the IOException catch legal for a call that does not declare it
                    if (false) {
                        throw (IOException) null;
                    }
                    DownloadController.instance.downloader.start(data.id);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            //设定布尔值
            int position = holder.getAdapterPosition();
            if (adapter.selectedItems.get(position)) {
                adapter.selectedItems.delete(position);
            } else {
                adapter.selectedItems.put(position, true);
            }
            // Rebinding makes each checkbox re-read selectedItems; selectedCount is not recomputed
            // on this path.
            adapter.notifyDataSetChanged();
        }
    }
}
