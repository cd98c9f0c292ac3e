package ads.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Opens what an ad points at: its deep link when an app takes it, else its link outside. */
public final class AdClickHandler {
    public static boolean openInBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Null when the deep link was opened, else why not. */
    public static String handleDeeplink(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return "deeplink is empty";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return "no app for " + url;
        }
        try {
            context.startActivity(intent);
            return null;
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }

    /** The click: onAction(deeplink, true) when an app took it, onAction(clickUrl, false) when the link opened. */
    public static void launchAction(Context context, String clickUrl, String deeplink, AdActionCallback callback) {
        if (!TextUtils.isEmpty(deeplink) && handleDeeplink(context, deeplink) == null) {
            callback.onAction(deeplink, true);
        } else if (openInBrowser(context, clickUrl)) {
            callback.onAction(clickUrl, false);
        } else {
            callback.onFailure();
        }
    }
}
