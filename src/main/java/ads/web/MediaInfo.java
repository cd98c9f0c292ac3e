/*
 * Holds the identifiers of the media ad. It is built from a "media_info" JSON object, where any
 * missing key becomes null. It crosses Parcels as one string array of its seven fields in a fixed
 * order, which CREATOR reads back by index.
 */
package ads.web;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** The media ad an interactive page loads first, through AdLoader. */
public final class MediaInfo implements Parcelable {
    public String placementId;
    public String appId;
    public String appKey;
    public String slotId;
    public String position;
    public String localCode;
    public String extra;

    public MediaInfo() {
    }

    /**
     * optString with a null default leaves absent keys null rather than empty.
     */
    public MediaInfo(JSONObject media) {
        placementId = media.optString("placement_id", null);
        appId = media.optString("app_id", null);
        appKey = media.optString("app_key", null);
        slotId = media.optString("slot_id", null);
        position = media.optString("position", null);
        localCode = media.optString("local_code", null);
        extra = media.optString("extra", null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The array order is the parcel format. A new field has to be added here and in
        // createFromParcel at the same index.
        out.writeStringArray(new String[]{placementId, appId, appKey, slotId, position, localCode, extra});
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            String[] values = in.createStringArray();
            MediaInfo info = new MediaInfo();
            info.placementId = values[0];
            info.appId = values[1];
            info.appKey = values[2];
            info.slotId = values[3];
            info.position = values[4];
            info.localCode = values[5];
            info.extra = values[6];
            return info;
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
