/*
 * Small static helpers: a null-or-empty string test, and posting a task to the main thread's
 * queue.
 */
package tw.com.qualevia.yesbear;

import android.os.Handler;
import android.os.Looper;

public class Global {
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Runs the task on the main thread.
     */
    public static void handlerPost(Runnable task) {
        // A new Handler is made for each call, and the task runs later, never inline, even when
        // called from the main thread.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
