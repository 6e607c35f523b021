/*
 * Shows a toast for a string resource on whichever thread runs it; ToastUtil posts it to the main
 * thread. It reuses ToastUtil.toast, so a new message replaces the shown one instead of stacking.
 */
package app.util;

import android.widget.Toast;

import com.welrito.browserz.MainApp;

/**
 * The class wrapping the text to be transferred to the UI thread for display (通过Runnable,在主UI线程去显示)
 */
public final class ToastResRunnable implements Runnable {

    public final int resId;
    public final int duration;

    public ToastResRunnable(int resid,int duration){
        this.resId = resid;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Shared with ToastTextRunnable so the shared toast is not created or changed twice at
        // once.
        synchronized (ToastUtil.lock) {
            if (ToastUtil.toast != null) {
                ToastUtil.toast.setText(resId);
                ToastUtil.toast.setDuration(duration);

            } else {
                // The application context keeps this long-lived toast from holding an activity.
                ToastUtil.toast = Toast.makeText(MainApp.instance.getApplicationContext(),
                        resId, duration);
            }
            ToastUtil.toast.show();
        }
    }
}
