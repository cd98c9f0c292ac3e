/*
 * Callback contract a banner host implements for clicks, impressions, errors and a load that names
 * the placement.
 */
package s.l.api;

public interface NetBannerAdListener {
    void adClicked();
    void adImpression();
    void onError(NetAdError error);
    void onAdLoaded(String placementId);
}
