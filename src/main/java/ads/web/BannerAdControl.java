/*
 * Holds one banner's placement, listener and ad, and turns load results, shows and clicks into
 * view updates, tracker calls and listener calls. onLoaded must run before onShown or onClicked,
 * because both read adInfo.
 */
package ads.web;

import android.content.Context;

import s.l.api.NetAdError;
import s.l.api.NetBannerAdListener;
import s.l.api.NetBannerView;

/** The banner's state: its placement, listener and loaded ad. */
public final class BannerAdControl {
    public final Context context;
    public final NetBannerView view;
    public String placementId;
    public NetBannerAdListener listener;
    public AdInfo adInfo;

    public BannerAdControl(Context context, NetBannerView view) {
        this.context = context;
        this.view = view;
    }

    public final void notifyError(int code, String msg) {
        SdkLogger.logInfo("banner error, id = " + placementId + ", " + code + " " + msg);
        // The listener is optional; errors are logged either way.
        if (listener != null) {
            listener.onError(new NetAdError(code, msg));
        }
    }

    public final void onLoaded(AdInfo info) {
        adInfo = info;
        // adInfo is set first because showAd reads control.adInfo.imageUrl.
        view.showAd(this);
        if (listener != null) {
            listener.onAdLoaded(placementId);
        }
    }

    /** The ad is on screen: impression trackers, then the listener. */
    public final void onShown() {
        AdTracker.track(adInfo.impressionTrackers);
        if (listener != null) {
            listener.adImpression();
        }
    }

    public final void onClicked() {
        // Kept in a local variable so the callback tracks clicks of the ad that was clicked, even
        // if adInfo is replaced later.
        AdInfo info = adInfo;
        AdClickHandler.launchAction(context, info.clickUrl, info.deeplink, new AdActionCallback() {
            @Override
            public void onAction(String url, boolean handledOutside) {
                AdTracker.track(info.clickTrackers);
            }

            @Override
            public void onFailure() {
                SdkLogger.logInfo("banner click failed, id = " + placementId);
            }
        });
        // The listener hears of the click whether or not anything opened.
        if (listener != null) {
            listener.adClicked();
        }
    }
}
