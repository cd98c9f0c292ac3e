package ads.web.core;

/** What the player tells its host about playback. */
public interface PlaybackListener {
    void onStart();

    void onProgress(int position, int duration);

    void onComplete();

    void onError(String message);
}
