/*
 * Callback contract for an interactive ad's load result, opening and closing, where open and close
 * carry an int reward offset.
 */
package s.l.api;

public interface IInteractiveListener {

    void onInteractiveClose(int rewardOffset);

    void onInteractiveLoadFail(String msg_title, NetAdError error);

    void onInteractiveLoaded(String placementId);

    void onInteractiveOpen(int rewardOffset);
}
