/*
 * Repeats a task on the main thread. Each message 255 queues the next one after intervalMillis and
 * then runs the task. Removing message 255 stops the loop; something outside must send the first
 * one. task and intervalMillis are read on each tick.
 */
package ads.web;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Runs task on the main thread every intervalMillis while message 255 is queued. */
public final class TimerHandler {
    public static TimerHandler instance;
    public Runnable task;
    public long intervalMillis;
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 255) {
                // The next tick is queued before the task runs, so the interval is measured from
                // the start of each run.
                sendEmptyMessageDelayed(255, intervalMillis);
                if (task != null) {
                    task.run();
                }
            }
        }
    };
}
