/*
 * Turns a WebView download request into a download the user confirms. onDownloadStart works out a
 * file name and shows a dialog. The positive button checks permission through the shared
 * DownloadController, adds a task using the thread count and directory from DownloadSettings, and
 * starts it. After that a snackbar offers a link to the downloads screen. Cancelling the dialog
 * does nothing. The handler keeps the hosting activity for the dialog, the permission check and
 * the snackbar.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.google.android.material.snackbar.Snackbar;
import com.welrito.browserz.R;
import com.welrito.browserz.activity.DownloadsActivity;

import app.download.DownloadController;
import app.download.config.DownloadSettings;

import java.io.IOException;

public class DownloadHandler implements DownloadListener {

    /**
     * Host activity: it gives the dialog its context, is passed to the permission check and must
     * contain the ui_layout view that the snackbar attaches to.
     */
    public final Activity activity;

    public DownloadHandler(final Activity activity) {
        this.activity = activity;

    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                final long contentLength) {

        // The name comes from Content-Disposition, else from the URL, with the MIME type used to
        // pick an extension. It serves as both the dialog title and the task's file name.
        final String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

        // Both buttons share this listener, and only BUTTON_POSITIVE acts, so the negative button
        // just closes the dialog.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               if(AlertDialog.BUTTON_POSITIVE==which) {
                   DownloadController controller = DownloadController.instance;
                   boolean started;
                   // Without permission no task is added and no snackbar is shown.
                   if (controller.checkPermission(activity)) {
                       // The returned id is what start needs. The thread count and directory are
                       // read from DownloadSettings at the moment of the click.
                       int taskId = controller.downloader.addTask(fileName, url,
                               DownloadSettings.threadCount, DownloadSettings.downloadDir, false, true);
                       try {
                           // makes the IOException handler below legal
                           if (false) {
                               throw new IOException();
                           }
                           controller.downloader.start(taskId);
                           started = true;
                       } catch (IOException e) {
                           started = false;
                       }
                   } else {
                       started = false;
                   }
                   // The snackbar appears only when start returned normally.
                   if (started) {
                       Snackbar snackbar = Snackbar.make(
                               activity.findViewById(R.id.ui_layout),
                               R.string.download_start_tip,
                               Snackbar.LENGTH_LONG
                       );
                       snackbar.setAction(R.string.click_me_view, new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                               DownloadsActivity.start(activity);
                           }
                       });
                       snackbar.show();
                   }
               }
            }
        };

        AlertDialog.Builder builder = null;
        builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(fileName)
                .setMessage(activity.getResources().getString(R.string.dialog_download))
                .setPositiveButton(activity.getResources().getString(R.string.action_download),onClickListener )
                .setNegativeButton(activity.getResources().getString(R.string.action_cancel),onClickListener )
                .show();
    }
}
