/*
 * Device helpers: dp-to-pixel conversion, an id from ANDROID_ID or a stored random one, and the
 * Wi-Fi state.
 */
package ads.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceInfo {
    public static int toPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds to nearest; for example, 5 dp at density 1.5 is 7.5
        // and becomes 8 rather than 7.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The system's ANDROID_ID, else the SDK's own stored id. */
    public static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? uniqueId(context) : id;
    }

    /** A random id made on first use and kept in the SDK's preferences. */
    public static synchronized String uniqueId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("hzw_sdk", Context.MODE_PRIVATE);
        String id = preferences.getString("unique_id", null);
        // synchronized keeps two first callers from making different ids; apply() writes in the
        // background, so the id may be returned before it is stored.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("unique_id", id).apply();
        }
        return id;
    }

    public static boolean isWifiEnabled(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi != null && wifi.isWifiEnabled();
        } catch (Exception e) {
            return false;
        }
    }
}
