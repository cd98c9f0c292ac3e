/*
 * Reads an interstitial's ad JSON. The constructor takes the video fields and click URL, builds
 * tracker lists through AdInfo.list, and creates the optional action, html, image, companion and
 * ad choice objects only when their keys exist. A parcel carries just the JSON text and the key.
 * CREATOR runs the constructor again, so every other field is parsed anew and any later change to
 * it is lost. If parsing fails, CREATOR returns null.
 */
package ads.web;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * An interstitial's ad: a video, or a page at adAction.url, with what is shown around it. It
 * travels in a parcel as its ad object and key.
 */
public final class VideoAdData implements Parcelable {
    public static final class AdAction {
        public String url;
    }

    public static final class Html {
        public String content;
    }

    public static final class Image {
        public String url;
        public int width;
        public int height;
    }

    /**
     * Kept so writeToParcel can send the whole ad as text.
     */
    public final JSONObject source;
    /**
     * The same key is used in SharedMapHolder and WebViewCache.
     */
    public String key;
    public String videoUrl;
    public String width;
    public String height;
    public String clickUrl;
    public List<String> deeplinks;
    public AdAction adAction;
    public Html html;
    public Image image;
    public CompanionAdData companion;
    public AdChoiceData adChoice;
    public ArrayList<String> trackingEvents;
    public List<String> clickTrackers;
    public List<String> openedTrackers;
    public List<String> skipTrackers;
    public List<String> muteTrackers;
    public List<String> unmuteTrackers;
    public List<String> resumeTrackers;

    public VideoAdData(JSONObject ad, String key) {
        source = ad;
        this.key = key;
        // Null when absent. VideoAdControl treats an empty or null videoUrl as a page ad.
        videoUrl = ad.optString("video_url", null);
        width = ad.optString("video_width", null);
        height = ad.optString("video_height", null);
        clickUrl = ad.optString("click_url", null);
        deeplinks = AdInfo.list(ad, "deeplinks");
        // has() checks for the key, not its value, so any action_url entry creates an AdAction.
        if (ad.has("action_url")) {
            adAction = new AdAction();
            adAction.url = ad.optString("action_url");
        }
        if (ad.has("html")) {
            html = new Html();
            html.content = ad.optString("html");
        }
        // object is reused for each nested section; a null result just skips that section.
        JSONObject object = ad.optJSONObject("image");
        if (object != null) {
            image = new Image();
            image.url = object.optString("url", null);
            image.width = object.optInt("width");
            image.height = object.optInt("height");
        }
        object = ad.optJSONObject("companion");
        if (object != null) {
            companion = new CompanionAdData();
            companion.title = object.optString("title");
            companion.description = object.optString("description");
            companion.iconUrl = object.optString("icon_url", null);
        }
        object = ad.optJSONObject("ad_choice");
        if (object != null) {
            adChoice = new AdChoiceData();
            adChoice.width = object.optInt("width");
            adChoice.height = object.optInt("height");
            adChoice.imageUrl = object.optString("image_url");
            adChoice.clickUrl = object.optString("click_url", null);
        }
        trackingEvents = AdInfo.list(ad, "tracking_events");
        clickTrackers = AdInfo.list(ad, "click_trackers");
        openedTrackers = AdInfo.list(ad, "opened_trackers");
        skipTrackers = AdInfo.list(ad, "skip_trackers");
        muteTrackers = AdInfo.list(ad, "mute_trackers");
        unmuteTrackers = AdInfo.list(ad, "unmute_trackers");
        resumeTrackers = AdInfo.list(ad, "resume_trackers");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only these two strings are written. The order must match the reads in createFromParcel.
        out.writeString(source.toString());
        out.writeString(key);
    }

    public static final Creator<VideoAdData> CREATOR = new Creator<VideoAdData>() {
        @Override
        public VideoAdData createFromParcel(Parcel in) {
            try {
                // The JSON text is read first, then the key. Malformed JSON gives null.
                return new VideoAdData(new JSONObject(in.readString()), in.readString());
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public VideoAdData[] newArray(int size) {
            return new VideoAdData[size];
        }
    };
}
