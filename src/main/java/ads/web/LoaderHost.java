package ads.web;

/** Hands a loader's result to the main thread. */
public final class LoaderHost {
    public interface Callback<T> {
        void onLoaded(T result);

        void onFailed(int code, String msg);
    }

    public static <T> void deliver(Callback<T> callback, T result) {
        ThreadUtils.post(() -> callback.onLoaded(result));
    }

    public static void fail(Callback<?> callback, int code, String msg) {
        ThreadUtils.post(() -> callback.onFailed(code, msg));
    }
}
