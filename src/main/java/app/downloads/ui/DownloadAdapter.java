/*
 * Binds DownloadProgress entries to rows showing the title, a detail line, a progress bar, a state
 * icon, and a file-type icon picked from the title's extension. States 4 and 5 show only the total
 * size; other states show downloaded size over total size with a play or pause icon. Each bind
 * attaches new check, click and long-click listeners, which share the adapter's public selection
 * fields. setSelectionMode resets the selection, can preselect the long-pressed row, and casts
 * selectionHost to DownloadsActivity, so both hosts must be that activity.
 */
package app.downloads.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.download.stats.DownloadProgress;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;
import com.welrito.browserz.activity.DownloadsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    /**
     * May be null until setItems is called; getItemCount then reports 0.
     */
    public List<DownloadProgress> items;
    public DownloadSelectionHost selectionHost;
    public DownloadItemHost itemHost;

    public boolean selectionMode = false;

    //选中的项
    public SparseBooleanArray selectedItems = new SparseBooleanArray();
    //已选中项数
    public int selectedCount = 0;

    private Map<String, Bitmap> iconCache = new HashMap<>();

    public DownloadAdapter(DownloadSelectionHost selectionHost, DownloadItemHost itemHost) {
        this.selectionHost = selectionHost;
        this.itemHost = itemHost;
    }

    @NonNull
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false);
        DownloadViewHolder viewHolder = new DownloadViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
        DownloadProgress data = items.get(position);

        holder.title.setText(data.title);

        // states 5 and 4 show only the total size, without a state icon
        if (data.state == 5 || data.state == 4) {
            holder.stateIcon.setVisibility(View.INVISIBLE);
            holder.detail.setText(Formatter.formatFileSize(MainApp.instance, data.totalSize));

            // State 5 hides the progress bar, while state 4 keeps it visible with the current
            // progress.
            if (data.state == 5) {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
            else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress((int) data.progress);
            }
        } else {
            holder.stateIcon.setVisibility(View.VISIBLE);
            // States 3, 0 and 1 get the play icon and state 2 gets the pause icon.
            if (data.state == 3 || data.state == 0 || data.state == 1) {
                holder.stateIcon.setImageResource(R.drawable.ic_baseline_play_arrow_20);
            } else if (data.state == 2) {
                holder.stateIcon.setImageResource(R.drawable.ic_baseline_pause_20);
            }

            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress((int) data.progress);


            String totalSize;

            // A total of -1 is shown as the unknown string after the downloaded size, since the
            // total cannot be formatted.
            if(data.totalSize == -1) {
                totalSize = MainApp.instance.getResources().getString(R.string.unknown);
            }
            else {
                totalSize = Formatter.formatFileSize(MainApp.instance, data.totalSize);
            }

            holder.detail.setText(String.format("%s/%s", Formatter.formatFileSize(MainApp.instance, data.downloadedBytes), totalSize));
        }

        // icon by file extension
        int resourceId;
        if (TextUtils.isEmpty(data.title)) {
            resourceId = R.drawable.pictures_no;
        } else {
            // Takes the text after the last dot and lowercases it, so "Report.PDF" gives "pdf". A
            // title with no dot makes lastIndexOf return -1, so the whole title is used, and it
            // usually falls to the default icon.
            String extension = data.title.substring(data.title.lastIndexOf(".") + 1, data.title.length()).toLowerCase();
            switch (extension) {
                case "3gp":
                case "mp4":
                    resourceId = R.drawable.ic_filetype_video;
                    break;
                case "m4a":
                case "mp3":
                case "mid":
                case "xmf":
                case "ogg":
                case "wav":
                    resourceId = R.drawable.ic_filetype_audio;
                    break;
                case "doc":
                case "docx":
                    resourceId = R.drawable.ic_filetype_word;
                    break;
                case "xls":
                case "xlsx":
                case "ppt":
                case "txt":
                case "htm":
                case "html":
                case "chm":
                    resourceId = R.drawable.ic_filetype_file;
                    break;
                case "pdf":
                    resourceId = R.drawable.ic_filetype_pdf;
                    break;
                case "jpg":
                case "gif":
                case "png":
                case "jpeg":
                case "bmp":
                    resourceId = R.drawable.ic_filetype_image;
                    break;
                case "apk":
                    resourceId = R.drawable.ic_filetype_apk;
                    break;
                default:
                    resourceId = R.drawable.ic_filetype_other;
                    break;
            }
        }
        holder.icon.setImageResource(resourceId);


        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Rows are recycled, so the checked state is restored from selectedItems on every
            // bind.
            holder.checkBox.setChecked(selectedItems.get(position));
            holder.checkBox.setOnCheckedChangeListener(new DownloadCheckListener(this, holder));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new DownloadClickListener(this, holder));
        holder.itemView.setOnLongClickListener(new DownloadLongClickListener(this, holder));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Replaces the whole list and rebinds every row; any existing selection keys are kept and
     * refer to the new list's positions.
     */
    public void setItems(List<DownloadProgress> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    /**
     * A longClickPosition of -1, or one past the end of items, preselects nothing. For example, a
     * long press on row 2 leaves {2: true} and a count of 1. Leaving selection mode always ends
     * with an empty selection.
     */
    public void setSelectionMode(boolean selectionMode, int longClickPosition) {
        this.selectionMode = selectionMode;

        selectedItems.clear();
        selectedCount = 0;
        if (selectionMode) {
            if (longClickPosition != -1 && longClickPosition < items.size()) {
                selectedItems.put(longClickPosition, true);
                selectedCount = 1;
            }
        }
        ((DownloadsActivity) selectionHost).updateSelectionCount(selectedCount);

        notifyDataSetChanged();
    }


    /**
     * Reuses the bookmark row's view ids for the checkbox, icon, title and detail line, plus two
     * download-only views.
     */
    public static class DownloadViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public ImageView icon;
        public TextView title;
        public TextView detail;
        public ProgressBar progressBar;
        public ImageView stateIcon;

        public DownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.bookmark_item_check);
            icon = itemView.findViewById(R.id.bookmark_item_favicon);
            title = itemView.findViewById(R.id.bookmark_item_title);
            detail = itemView.findViewById(R.id.bookmark_item_url);
            progressBar = itemView.findViewById(R.id.download_progress);
            stateIcon = itemView.findViewById(R.id.download_state_iv);
        }
    }

    /**
     * Has no methods; the adapter and its listeners cast the host to DownloadsActivity.
     */
    public interface DownloadSelectionHost {
    }

    public interface DownloadItemHost {
    }
}
