/*
 * Lists the download tasks held by DownloadController in a RecyclerView with sticky date headers,
 * under a line that shows free and total storage. While the activity is resumed it is the
 * controller's listener, and onTasksChanged swaps in the adapter's list on each update. The bottom
 * bar moves between normal and edit mode through setMode. In edit mode rows can be selected, and
 * the delete button opens a bottom dialog whose two delete options run deleteSelected.
 * deleteSelected drops the chosen rows from the adapter, then stops and removes each task through
 * the controller, and returns to normal mode.
 */
package com.welrito.browserz.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.ui.BaseActivity;
import app.browser.ui.DownloadDateFormatter;
import app.download.DownloadController;
import app.download.config.DownloadSettings;
import app.download.stats.DownloadProgress;
import app.download.db.entity.DownloadSegment;
import app.download.db.entity.DownloadTask;
import app.downloads.ui.DownloadAdapter;
import app.storage.StorageDirs;

import com.gavin.com.library.StickyDecoration;
import app.util.Utils;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadsActivity extends BaseActivity implements DownloadController.DownloadListener,
        DownloadAdapter.DownloadItemHost, DownloadAdapter.DownloadSelectionHost, View.OnClickListener {
    public RecyclerView recyclerView;
    public DownloadAdapter adapter;
    public View emptyView;
    public TextView storageSpaceText;
    public View bottomBar;
    public TextView chooseAllButton;
    public TextView deleteButton;
    public TextView doneButton;
    public Dialog deleteDialog;
    /**
     * Starts in normal mode; onBackPressed reads it to decide whether back leaves edit mode or
     * closes the screen.
     */
    public DownloadsActivity.SelectionMode mode = DownloadsActivity.SelectionMode.normal;

    public static void start(Context context) {
        Intent i = new Intent(context, DownloadsActivity.class);
        // A non-Activity context has no task of its own to put the new screen into, so NEW_TASK is
        // added only in that case.
        if (!(context instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        storageSpaceText = (TextView) findViewById(R.id.download_storage_space_tv);
        String available = StorageDirs.getAvailableSpace(this);
        // The total is the block count times the block size of the external storage directory, so
        // 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes before formatting; the available
        // part comes from StorageDirs instead.
        File file = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSizeLong();
        long totalBlocks = statFs.getBlockCountLong();
        String total =  Formatter.formatFileSize(this, totalBlocks * blockSize);
        storageSpaceText.setText(getString(R.string.storage_space_tip, available, total));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyView = findViewById(R.id.bookmark_empty);
        bottomBar = findViewById(R.id.bookmark_bottom_bar);
        chooseAllButton = (TextView) findViewById(R.id.bookmark_bottom_choose);
        deleteButton = (TextView) findViewById(R.id.bookmark_bottom_del);
        doneButton = (TextView) findViewById(R.id.bookmark_bottom_done);

        chooseAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownloadAdapter(this, this);
        recyclerView.setAdapter(adapter);

        // Group header decoration: background, text colour, text size, header height and side margin
        DownloadDateFormatter formatter = new DownloadDateFormatter(this);
        StickyDecoration itemDecoration = new StickyDecoration(formatter, null);
        itemDecoration.groupBackground = -1118482;
        itemDecoration.groupPaint.setColor(-1118482);
        itemDecoration.groupTextColor = Color.GRAY;
        itemDecoration.textPaint.setColor(Color.GRAY);
        // The header text size follows the user's font scale, while the height and margin follow
        // screen density; with both at 2.0 this gives 32 px text, 64 px headers and a 20 px side
        // margin.
        int textSize = itemDecoration.textSize = (int) (getResources().getDisplayMetrics().scaledDensity * 16.0F);
        itemDecoration.textPaint.setTextSize(textSize);
        itemDecoration.groupHeight = (int) (getResources().getDisplayMetrics().density * 32.0F);
        itemDecoration.textSideMargin = (int) (getResources().getDisplayMetrics().density * 10.0F);
        recyclerView.addItemDecoration(itemDecoration);

        // The bar starts with the Edit label, and both choose-all and delete are disabled until
        // edit mode is entered.
        resetBottomBar();

        DownloadController downloadController = DownloadController.instance;
        List<DownloadProgress> tasks = downloadController.loadTasks(true);

        // A null or empty list shows the empty view and disables the edit toggle, so edit mode
        // can't be started from an empty screen; otherwise the list becomes the adapter's items.
        if (tasks == null || tasks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            doneButton.setEnabled(false);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            doneButton.setEnabled(true);
            adapter.items = tasks;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DownloadController controller = DownloadController.instance;
        // Clearing the listener while paused keeps controller updates from reaching this screen
        // while it is hidden; the write is made while holding the controller's lock object.
        synchronized (controller.lock) {
            controller.listener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DownloadController controller = DownloadController.instance;
        synchronized (controller.lock) {
            // The listener is registered again on every resume; tasks are not reloaded here, so
            // rows change only when onTasksChanged next fires.
            controller.listener = this;
        }
    }

    /**
     * The rows follow the tasks' progress and states.
     */
    @Override
    public void onTasksChanged(List<DownloadProgress> tasks) {
        // The whole list is replaced and every row redrawn, while the position-keyed selection in
        // adapter.selectedItems is left as it is.
        adapter.items = tasks;
        adapter.notifyDataSetChanged();
    }

    public void backClick(View view) {
        onBackPressed();
    }

    /**
     * Restores the normal-mode look: the toggle reads Edit, and choose-all and delete are both
     * disabled.
     */
    public final void resetBottomBar() {
        doneButton.setText(R.string.edit);
        chooseAllButton.setText(R.string.choose_all);
        deleteButton.setEnabled(false);
        chooseAllButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }

    /**
     * Edit mode is entered only when the adapter has at least one row, and that is the only case
     * that returns true; asking for edit on an empty list changes nothing and returns false.
     * Normal mode is always applied and turns off the adapter's selection mode with -1. After
     * entering edit mode, delete stays disabled until updateSelectionCount sees a selection.
     */
    public boolean setMode(DownloadsActivity.SelectionMode mode, int selectCount) {
        boolean entered = false;
        if (mode == DownloadsActivity.SelectionMode.edit && this.adapter.getItemCount() > 0) {
            entered = true;
            this.mode = mode;
            doneButton.setText(R.string.done);
            chooseAllButton.setText(R.string.choose_all);
            deleteButton.setEnabled(true);
            chooseAllButton.setEnabled(true);
            deleteButton.setEnabled(false);
            adapter.setSelectionMode(true, selectCount);
        } else if (mode == DownloadsActivity.SelectionMode.normal) {
            this.mode = mode;
            resetBottomBar();
            adapter.setSelectionMode(false, -1);
        }
        return entered;
    }

    @Override
    public void onBackPressed() {
        // From edit mode, back only returns to normal mode; the screen closes only from normal
        // mode.
        if (mode == DownloadsActivity.SelectionMode.edit) {
            setMode(DownloadsActivity.SelectionMode.normal, -1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Acts only in edit mode. With 5 rows, selecting all 5 switches choose-all to its cancel
     * label. Selecting 3 keeps the choose-all label and shows the delete label followed by (3),
     * enabled. Selecting 0 shows the plain delete label, disabled.
     */
    public void updateSelectionCount(int selectedCount) {
        if (mode == SelectionMode.edit) {
            if (selectedCount == adapter.getItemCount()) {
                chooseAllButton.setText(R.string.cancel_choose_all);
            } else {
                chooseAllButton.setText(R.string.choose_all);
            }

            if (selectedCount > 0) {
                deleteButton.setText(getString(R.string.delete) + "(" + selectedCount + ")");
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setText(getString(R.string.delete));
                deleteButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Besides the three bottom-bar buttons, this also handles the three option views of the
        // delete dialog, which use this activity as their listener.
        if (v.getId() == R.id.bookmark_bottom_choose) {
            // Select every item, or clear the selection when all are already chosen
            // The button's current label decides between select-all and clear, so the label set by
            // updateSelectionCount is the state this relies on.
            if (getString(R.string.choose_all).equals(chooseAllButton.getText().toString())) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    // Every position from 0 to the item count minus one is marked as selected.
                    adapter.selectedItems.put(i, true);
                }
                // selectedCount is set to match the marks; updateSelectionCount then sets the bar
                // labels from it before the rows are redrawn.
                adapter.selectedCount = adapter.getItemCount();
            } else {
                adapter.selectedItems.clear();
                adapter.selectedCount = 0;
            }
            ((DownloadsActivity) adapter.selectionHost).updateSelectionCount(adapter.selectedCount);
            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.bookmark_bottom_del) {
            // The dialog is built on first use and reused on later taps. It sits at the bottom,
            // spans the screen width, wraps its content height and closes on a touch outside it.
            if (deleteDialog == null) {
                deleteDialog = new Dialog(this);
                View view = LayoutInflater.from(this).inflate(R.layout.download_del_options, null);
                deleteDialog.setContentView(view);
                deleteDialog.setCanceledOnTouchOutside(true);
                deleteDialog.getWindow().setDimAmount(0.2f);
                deleteDialog.getWindow().setGravity(Gravity.BOTTOM);
                deleteDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
                Window window = deleteDialog.getWindow();
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = (int) MainApp.instance.getScreenWidth();
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);

                view.findViewById(R.id.del_task).setOnClickListener(this);
                view.findViewById(R.id.del_task_and_source).setOnClickListener(this);
                view.findViewById(R.id.del_cancel).setOnClickListener(this);
            }
            deleteDialog.show();
        } else if (v.getId() == R.id.bookmark_bottom_done) {
            // The toggle's label carries the mode. While it reads Done, a tap returns to normal
            // mode; otherwise the tap asks for edit mode, which setMode refuses when the list is
            // empty.
            String doneTxt = getString(R.string.done);
            SelectionMode selectionMode = doneTxt.equals(doneButton.getText().toString()) ?
                    SelectionMode.normal : SelectionMode.edit;
            setMode(selectionMode, -1);
        } else if (v.getId() == R.id.del_task) {
            // Removes the selected tasks but keeps their downloaded files.
            deleteSelected(false);
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        } else if (v.getId() == R.id.del_task_and_source) {
            // Also removes each selected task's downloaded file.
            deleteSelected(true);
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        } else if (v.getId() == R.id.del_cancel) {
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        }
    }

    /**
     * The adapter is updated first so the rows disappear at once; after that, each removed task is
     * cleaned up through the controller.
     */
    public final void deleteSelected(boolean deleteSource) {
        SelectionMode selectionMode = SelectionMode.normal;
        List<DownloadProgress> progressList = new ArrayList<>();
        List<DownloadProgress> remaining = new ArrayList<>();
        // Split the adapter's items into the selected ones and those that stay
        if (adapter.items != null) {
            // Order is kept: with rows A, B, C and only B selected, B goes to progressList and the
            // adapter is left with A, C.
            for (int i = 0; i < adapter.items.size(); i++) {
                if (adapter.selectedItems.get(i)) {
                    progressList.add(adapter.items.get(i));
                } else {
                    remaining.add(adapter.items.get(i));
                }
            }
            adapter.items = remaining;
            adapter.selectedItems.clear();
            adapter.notifyDataSetChanged();
        }
        // Read after the removal, so it counts only the rows that remain.
        int itemCount = this.adapter.getItemCount();

        for (DownloadProgress progress : progressList) {
            DownloadController controller = DownloadController.instance;
            // A task whose state is 2 is stopped through the downloader before its records go; if
            // the stop throws, the exception is printed and the removal carries on.
            if (progress.state == 2) {
                try {
                    controller.downloader.stop(progress.id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DownloadSettings settings = controller.settings;
            // The task record is looked up by the progress row's id, and the cleanup below runs
            // only when that record has a URL.
            DownloadTask task = settings.taskStore.get(progress.id);
            if (task.url != null) {
                // Remove the partial segment files and their records
                for (DownloadSegment segment : settings.segmentStore.list(task.id)) {
                    // Each segment's file is named after the segment id inside the task's
                    // directory, so the file and its record are removed together.
                    Utils.deleteFile(task.dir, String.valueOf(segment.id));
                    settings.segmentStore.delete(segment.id);
                }
                // The downloaded file itself is removed only with deleteSource and only when
                // Utils.getFileLength returns a positive value for it.
                if (deleteSource && Utils.getFileLength(task.dir, task.name) > 0L) {
                    // This runs only with deleteSource and only when Utils.getFileLength reports a
                    // positive length for the file.
                    Utils.deleteFile(task.dir, task.name);
                }
                settings.taskStore.delete(task.id);
            }
            // refresh runs once for each removed task, whether or not its record had a URL.
            controller.refresh();
        }

        // When no rows are left, the empty view replaces the list and the toggle is disabled,
        // matching the empty case in onCreate.
        if (itemCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            doneButton.setEnabled(false);
            setMode(selectionMode, -1);
        }
        // Every delete ends in normal mode, which also turns off the adapter's selection mode.
        setMode(selectionMode, -1);
    }

    /**
     * edit allows row selection and bulk delete; normal is plain browsing.
     */
    public enum SelectionMode {
        edit, normal
    }
}
