/*
 * Callbacks an app implements for one interstitial: load success or failure, then show, video
 * start and end, video errors, clicks and close.
 */
package s.l.api;

public interface NetInterstitialAdListener {
    void onInterstitialAdLoaded();
    void onInterstitialAdLoadFail(NetAdError error);

    void onInterstitialAdShow();
    void onInterstitialAdVideoStart();
    void onInterstitialAdVideoEnd();
    void onInterstitialAdVideoError(NetAdError error);
    void onInterstitialAdClicked();
    void onInterstitialAdClose();
}
