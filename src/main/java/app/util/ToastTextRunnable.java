/*
 * Shows text as a toast, posted to the main thread by ToastUtil.showText. It shares
 * ToastUtil.toast with ToastResRunnable, so the latest message takes over the one already on
 * screen rather than queuing behind it.
 */
package app.util;

import android.widget.Toast;

import com.welrito.browserz.MainApp;

/**
 * The class wrapping the text to be transferred to the UI thread for display (通过Runnable,在主UI线程去显示)
 */
public final class ToastTextRunnable implements Runnable {

    public final CharSequence text;
    public final int duration;

    public ToastTextRunnable(CharSequence text,int duration){
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void run() {
        synchronized (ToastUtil.lock) {
            if (ToastUtil.toast != null) {
                // The text and duration are updated in place before show(), so the toast uses the
                // new values.
                ToastUtil.toast.setText(text);
                ToastUtil.toast.setDuration(duration);

            } else {
                // 调了应用程序上下文之后能跨activity不造成泄露
                ToastUtil.toast = Toast.makeText(MainApp.instance.getApplicationContext(),
                        text, duration);
            }
            ToastUtil.toast.show();
        }
    }
}
