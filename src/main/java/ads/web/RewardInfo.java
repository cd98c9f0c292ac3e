/*
 * The parcel holds amount and watchRatio as floats, then a long array of duration and delay, then
 * a string array of the ten text fields. CREATOR reads them back in exactly that order.
 */
package ads.web;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An interactive ad's reward: what the app set (amount, delay, its ids) and how the ad shows it
 * (unit, texts with {cash}, images, reward time in durationMillis).
 */
public final class RewardInfo implements Parcelable {
    public float amount;
    /**
     * Starts as an empty string. Parcelling a null keeps null, and onLoaded overwrites it with
     * optString, which gives "" when the key is missing.
     */
    public String unit = "";
    public String template;
    public String dialogText = "";
    public String imageUrl;
    public String iconUrl;
    public long durationMillis;
    public float watchRatio;
    public long delayMillis;
    public String rewardName;
    public String rewardId;
    public String userId;
    public String extra;
    public String customData;

    public RewardInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(amount);
        out.writeFloat(watchRatio);
        out.writeLongArray(new long[]{durationMillis, delayMillis});
        // Indices 0 to 9 here must match the texts[] reads in createFromParcel.
        out.writeStringArray(new String[]{unit, template, dialogText, imageUrl, iconUrl, rewardName, rewardId, userId, extra, customData});
    }

    public static final Creator<RewardInfo> CREATOR = new Creator<RewardInfo>() {
        @Override
        public RewardInfo createFromParcel(Parcel in) {
            RewardInfo info = new RewardInfo();
            // Reads must follow the write order: both floats, then the longs, then the strings.
            info.amount = in.readFloat();
            info.watchRatio = in.readFloat();
            long[] times = in.createLongArray();
            info.durationMillis = times[0];
            info.delayMillis = times[1];
            String[] texts = in.createStringArray();
            info.unit = texts[0];
            info.template = texts[1];
            info.dialogText = texts[2];
            info.imageUrl = texts[3];
            info.iconUrl = texts[4];
            info.rewardName = texts[5];
            info.rewardId = texts[6];
            info.userId = texts[7];
            info.extra = texts[8];
            info.customData = texts[9];
            return info;
        }

        @Override
        public RewardInfo[] newArray(int size) {
            return new RewardInfo[size];
        }
    };
}
