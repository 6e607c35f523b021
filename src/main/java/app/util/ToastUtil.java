/*
 * Queues short toasts on the main thread through a Handler on the main Looper; the posted
 * runnables share toast and lock here, so messages show in posting order.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A convenience class to make a toast
 */
public class ToastUtil {

    // 放UI线程要执行的任务进去
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static Toast toast = null;
    public static Object lock = new Object();

    public static void showResource(int resId) {
        // 插入到先前放进队列里面的工作之后
        handler.post(new ToastResRunnable(resId, Toast.LENGTH_SHORT));
    }

    public static void showText(String text) {
        // Null or empty text shows no toast.
        if(text != null && !text.equals(""))
            handler.post(new ToastTextRunnable(text, Toast.LENGTH_SHORT));
    }

}
