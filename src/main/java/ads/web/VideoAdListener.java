/*
 * Receives events from VideoAdControl, which sends load success and load errors, and from
 * VideoPlayerCallback, which sends start, end, progress percent, offset seconds, quartiles and
 * play failure.
 */
package ads.web;

public interface VideoAdListener {
    void onVideoAdLoaded(String placementId);

    void onVideoAdLoaderError(int code, String msg);

    void onVideoAdPlayFailed(int code, String msg);

    void onVideoAdPlayStart();

    void onVideoAdPlayEnd();

    void onVideoAdPlayShow();

    void onVideoAdClosed();

    void onVideoAdPlayClicked();

    void onVideoAdPlayProgress(int progress);

    void onVideoAdPlayOffset(int second);

    void onVideoAdPlayOneQuarter();

    void onVideoAdPlayMiddlePoint();

    void onVideoAdPlayThreeQuarter();

    void onVideoAdPlayStop();
}
