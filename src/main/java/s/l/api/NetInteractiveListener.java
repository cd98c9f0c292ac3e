/*
 * Callbacks an app implements to follow one interactive ad through load, open and close; errors
 * arrive as NetAdError, and close reports completion.
 */
package s.l.api;

public interface NetInteractiveListener {

    void onInteractiveLoaded(String placementId);

    void onInteractiveLoadFail(String placementId, NetAdError error);

    void onInteractiveOpen(String placementId);

    void onInteractiveOpenFailed(String placementId, NetAdError error);

    void onInteractiveClose(String placementId, boolean isComplete);
}
