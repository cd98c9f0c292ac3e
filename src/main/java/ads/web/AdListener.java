/*
 * Callbacks for an interactive ad's load, open and close, with a code and message on failures.
 */
package ads.web;

public interface AdListener {
    void onInteractiveLoaded(String placementId);

    void onInteractiveLoadFail(int code, String msg);

    void onInteractiveOpen(String placementId);

    void onInteractiveOpenFailed(String placementId, int code, String msg);

    void onInteractiveClose(String placementId, boolean isRewarded);
}
