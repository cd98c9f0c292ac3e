/*
 * Background work runs on a cached thread pool that starts threads as needed. Main-thread work
 * goes through a Handler on the main looper, which init creates lazily. post calls init itself, so
 * it works even before the SDK is initialized.
 */
package ads.web;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    public static volatile Handler handler;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void init() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** Runs the task on the main thread. */
    public static void post(Runnable task) {
        init();
        handler.post(task);
    }
}
