/*
 * Hands tasks to ThreadUtils' shared pool instead of running them on the caller's thread.
 */
package ads.web;

public final class TaskDispatcher {
    public static void submit(Runnable task) {
        ThreadUtils.execute(task);
    }
}
