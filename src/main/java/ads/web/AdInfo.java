/*
 * Holds one ad parsed from a server answer. from() fills it from a JSON object, leaving missing
 * strings null, ecpm at 0 and tracker lists empty.
 */
package ads.web;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The ad of an answer: its price, creative and trackers. */
public final class AdInfo {
    public double ecpm;
    public volatile boolean expired;
    public String adId;
    public String secondId;
    public String imageUrl;
    public String clickUrl;
    public String deeplink;
    /**
     * The lists start empty so callers can iterate without null checks; from() replaces them with
     * fresh lists.
     */
    public ArrayList<String> impressionTrackers = new ArrayList<>();
    public ArrayList<String> clickTrackers = new ArrayList<>();

    public String getAdId() {
        return adId;
    }

    public String getSecondId() {
        return secondId;
    }

    /** Reads the ad object; "expire" seconds after this the ad is expired. */
    public static AdInfo from(JSONObject ad) {
        AdInfo info = new AdInfo();
        info.ecpm = ad.optDouble("ecpm", 0);
        info.adId = ad.optString("ad_id", null);
        info.secondId = ad.optString("creative_id", null);
        info.imageUrl = ad.optString("image_url", null);
        info.clickUrl = ad.optString("click_url", null);
        info.deeplink = ad.optString("deeplink", null);
        info.impressionTrackers = list(ad, "impression_trackers");
        info.clickTrackers = list(ad, "click_trackers");
        long expire = ad.optLong("expire", 0);
        // A positive expire, in seconds, schedules expired = true on the ThreadUtils handler; for
        // example, 30 gives a 30000 ms delay. Zero or a missing value leaves expired false here.
        if (expire > 0) {
            ThreadUtils.init();
            ThreadUtils.handler.postDelayed(() -> info.expired = true, expire * 1000L);
        }
        return info;
    }

    public static ArrayList<String> list(JSONObject object, String name) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = object.optJSONArray(name);
        // A missing or non-array field gives an empty list, and each element is taken in its
        // string form.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
