package ads.web;

import android.util.Log;

import s.l.BuildConfig;

/**
 * The SDK's log: lines go out under the tag HZWSDK, and only while log debug is on.
 */
public final class SdkLogger {
    public static void logInfo(String message) {
        if (NmAdManager.getInstance().logDebug) {
            Log.i("HZWSDK", formatMessage(message));
        }
    }

    public static String formatMessage(String message) {
        return "[" + BuildConfig.NM_SDK_NAME + " " + BuildConfig.NM_SDK_VERSION_NAME + "] " + (message == null ? "" : message);
    }
}
