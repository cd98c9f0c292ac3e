/*
 * Loads one interactive ad and reports its events. requestAd asks AdRequest for a type 3 ad. On
 * success, onLoaded reads the ad object and the answer into a new PageConfig, a MediaInfo, the
 * request id and the reward fields, then reports load_success and calls the listener. On failure
 * it reports load_fail and passes the code and message on. trackEvent tags each event with the
 * placement field and the current requestId, so events sent before any load carry a null
 * request_id.
 */
package ads.web;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/** One interactive ad: its request, its page config, reward, media ad, and its events. */
public final class InteractiveAdSession {
    /** The page the ad opens, from the answer's "page". */
    public static final class PageConfig {
        public String url;
        public int requestCount;
        public int iconShow;
        public String adId;
        public String preload;
    }

    public final Context context;
    public final String placementId;
    public final AdListener listener;
    public PageConfig config;
    public MediaInfo mediaInfo;
    public RewardInfo rewardInfo;
    public String requestId;
    public boolean opened;
    public boolean openFailed;
    public long openTime;
    public int showState;
    public int rewardDelaySeconds;

    public InteractiveAdSession(Context context, String placementId, AdListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * This placementId parameter hides the field: the request uses the argument, while events and
     * the listener use the field set in the constructor.
     */
    public final void requestAd(String appId, String placementId) {
        AdRequest.of(appId, placementId, 3).load(new LoadCallback() {
            @Override
            public void onSuccess(ArrayList list) {
                // The loader's list must hold at least two JSON objects: index 0 is the ad and
                // index 1 is the answer.
                onLoaded((JSONObject) list.get(0), (JSONObject) list.get(1));
            }

            @Override
            public void onError(int code, String msg) {
                trackEvent("load_fail", msg, null);
                listener.onInteractiveLoadFail(code, msg);
            }
        });
    }

    private void onLoaded(JSONObject ad, JSONObject answer) {
        JSONObject page = ad.optJSONObject("page");
        PageConfig pageConfig = new PageConfig();
        // With no "page" object, or a missing key, the defaults are the same: a null url and ad
        // id, a request count of 0, an icon_show of 5 and a prel of "2".
        pageConfig.url = page == null ? null : page.optString("url", null);
        pageConfig.requestCount = page == null ? 0 : page.optInt("request_count");
        pageConfig.iconShow = page == null ? 5 : page.optInt("icon_show", 5);
        pageConfig.adId = page == null ? null : page.optString("ad_id", null);
        pageConfig.preload = page == null ? "2" : page.optString("prel", "2");
        JSONObject media = ad.optJSONObject("media_info");
        mediaInfo = media == null ? new MediaInfo() : new MediaInfo(media);
        // If the answer has no request_id, a random UUID is used so later events still carry an
        // id.
        requestId = answer.optString("request_id", UUID.randomUUID().toString());
        JSONObject reward = ad.optJSONObject("reward");
        if (reward != null) {
            // An existing RewardInfo is reused, so fields the JSON never sets (amount, delay,
            // names, ids) survive a reload. If the ad has no "reward" object, the earlier
            // RewardInfo stays as it was.
            if (rewardInfo == null) {
                rewardInfo = new RewardInfo();
            }
            rewardInfo.unit = reward.optString("unit");
            rewardInfo.template = reward.optString("template", null);
            rewardInfo.dialogText = reward.optString("dialog_text");
            rewardInfo.imageUrl = reward.optString("image_url", null);
            rewardInfo.iconUrl = reward.optString("icon_url", null);
            rewardInfo.durationMillis = reward.optLong("duration");
            // A missing watch_ratio gives 0.
            rewardInfo.watchRatio = (float) reward.optDouble("watch_ratio", 0);
        }
        // config is replaced only after all parsing is done, and opened goes back to false for the
        // newly loaded ad.
        config = pageConfig;
        opened = false;
        trackEvent("load_success", null, null);
        listener.onInteractiveLoaded(placementId);
    }

    /**
     * Hands the event to ReportManager: sent at once when the channel and user id are known,
     * else kept for ReportTask.
     */
    public final void trackEvent(String event, String msg, Map extra) {
        // Before NmAdManager.initialize creates a ReportManager, events are dropped.
        ReportManager manager = ReportManager.instance;
        if (manager == null) {
            return;
        }
        // Copying extra leaves the caller's map unchanged. placement_id, request_id and msg
        // overwrite any keys of the same name in extra.
        HashMap params = extra == null ? new HashMap() : new HashMap(extra);
        params.put("placement_id", placementId);
        params.put("request_id", requestId);
        params.put("msg", msg);
        String body = manager.buildParams(event, params, CollectorRegistry.instance.getUserId(), null);
        // Every event that reaches this point raises the sequence under the manager's lock. While
        // the saved channel is off, the body is queued in pendingReports. Otherwise it is sent
        // asynchronously, outside the lock.
        synchronized (manager) {
            manager.sequence++;
            if (!manager.useSavedChannel) {
                manager.pendingReports.add(body);
                return;
            }
        }
        manager.reportAsync(body);
    }
}
