/*
 * Loads an interstitial and shows it once. load checks initialization and ids, then sends a type 1
 * AdRequest on a pool thread. On success it parses a VideoAdData with a new random key and tries
 * to cache the video. On the main thread it preloads a page when there is no video, stores the ad
 * and notifies the listener. isReady stays true until show takes videoData and clears it, so each
 * load is shown once.
 */
package ads.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

import s.l.ad.activity.HZWInterstitialActivity;
import s.l.ad.activity.HZWVideoActivity;
import s.l.api.NetAdError;

/**
 * Loads an interstitial, fetching its video or preloading its page ahead, and shows it once: a
 * video in HZWVideoActivity, a page in HZWInterstitialActivity.
 */
public final class VideoAdControl {
    public final Context context;
    public final String placementId;
    public final VideoAdListener listener;
    public final boolean isReward;
    public AdInfo adInfo;
    public VideoAdData videoData;

    public VideoAdControl(Context context, String placementId, VideoAdListener listener, boolean isReward) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
        this.isReward = isReward;
    }

    public boolean isReady() {
        return videoData != null;
    }

    public void load() {
        NmAdManager sdk = NmAdManager.getInstance();
        // Setup errors reach the listener at once on the caller's thread; request errors are
        // posted to the main thread.
        if (!sdk.initDone) {
            listener.onVideoAdLoaderError(NetAdError.ERR_SDK_NO_INIT, "sdk is not initialized");
            return;
        }
        if (TextUtils.isEmpty(sdk.appId) || TextUtils.isEmpty(placementId)) {
            // When both ids are empty, the appId message wins.
            listener.onVideoAdLoaderError(NetAdError.ERR_PARAMS_ERROR, TextUtils.isEmpty(sdk.appId) ? "appId is empty" : "placementId is empty");
            return;
        }
        AdRequest request = AdRequest.of(sdk.appId, placementId, 1);
        TaskDispatcher.submit(() -> request.send(new LoadCallback() {
            @Override
            public void onSuccess(ArrayList list) {
                JSONObject ad = (JSONObject) list.get(0);
                VideoAdData data = new VideoAdData(ad, UUID.randomUUID().toString());
                // The download blocks the callback thread before the listener is told. If it
                // fails, the ad is still reported loaded and the video plays from its URL.
                if (!TextUtils.isEmpty(data.videoUrl)) {
                    try {
                        new ImageLoadTask(AdSdkInstance.get(context).cache, data.videoUrl, false).load(context);
                    } catch (Exception e) {
                        SdkLogger.logInfo("video not cached, it streams: " + e);
                    }
                }
                // adInfo, videoData and the listener call all happen on the main thread, where the
                // WebView for a page can also be created.
                ThreadUtils.post(() -> {
                    if (TextUtils.isEmpty(data.videoUrl) && data.adAction != null) {
                        preloadPage(data);
                    }
                    adInfo = AdInfo.from(ad);
                    videoData = data;
                    listener.onVideoAdLoaded(placementId);
                });
            }

            @Override
            public void onError(int code, String msg) {
                ThreadUtils.post(() -> listener.onVideoAdLoaderError(code, msg));
            }
        }));
    }

    /**
     * The preloaded WebView is stored under data.key, the same key that travels in the Intent's
     * parcel.
     */
    private void preloadPage(VideoAdData data) {
        if (WebViewCache.instance == null) {
            WebViewCache.instance = new WebViewCache();
        }
        AdWebView webView = new AdWebView(context);
        webView.loadAdUrl(data.adAction.url);
        synchronized (WebViewCache.instance.lock) {
            WebViewCache.instance.map.put(data.key, webView);
        }
    }

    public void show(Activity activity) {
        // show needs a finished load first. Clearing videoData makes isReady false for the next
        // load.
        VideoAdData data = videoData;
        videoData = null;
        SharedMapHolder holder = SharedMapHolder.getInstance();
        synchronized (holder.lock) {
            // The listener is registered under the ad's key so the started activity can be linked
            // back to it.
            holder.listeners.put(data.key, listener);
        }
        // Ads with an empty videoUrl open the page activity; all others open the video activity.
        Intent intent = new Intent(activity, TextUtils.isEmpty(data.videoUrl) ? HZWInterstitialActivity.class : HZWVideoActivity.class);
        intent.putExtra("videoData", data);
        intent.putExtra("isReward", isReward);
        activity.startActivity(intent);
    }
}
