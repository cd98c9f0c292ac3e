package ads.web;

/** The result of a loader, handed on to its host on the main thread. */
public final class LoaderHost {
    public interface Callback<T> {
        void onLoaded(T result);

        void onFailed(int code, String msg);
    }
}
