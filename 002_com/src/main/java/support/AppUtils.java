package support;

import android.os.Handler;
import android.os.Looper;

public class AppUtils {

    /** Runs the task on the main looper after the given delay in milliseconds. */
    public static void runDelayed(long delayMillis, Runnable task) {
        // The task runs on the main thread even when this is called from a background thread.
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
