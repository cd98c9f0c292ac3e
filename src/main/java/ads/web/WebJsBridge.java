/*
 * Methods exposed to page JavaScript, each acting on the host, which it casts to
 * WebRewardActivity. Deeplinks and browser links go through AdClickHandler, openApp uses the
 * activity's launchApp, and openSingleWebView opens HZWWebActivity with the URL and the activity's
 * preload type. closeOverrideUrlLoading lets the page turn off the activity's URL interception, so
 * that later navigations load in the web view.
 */
package ads.web;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.safedk.android.utils.Logger;

import s.l.ad.h5.HZWWebActivity;

public final class WebJsBridge {
    public final WebEventListener host;

    @JavascriptInterface
    public boolean openDeeplink(String url) {
        // Reports success to the page when handleDeeplink returns null.
        return AdClickHandler.handleDeeplink((WebRewardActivity) this.host, url) == null;
    }

    @JavascriptInterface
    public boolean openBrowser(String url) {
        return AdClickHandler.openInBrowser((WebRewardActivity) this.host, url);
    }

    @JavascriptInterface
    public void openSingleWebView(String url) {
        WebRewardActivity activity = (WebRewardActivity) this.host;
        try {
            // Any exception from building or starting the intent is swallowed, so the page gets no
            // error.
            Intent intent = new Intent(activity, HZWWebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", url);
            intent.putExtra("prel", activity.preloadType);
            startActivitySafely(activity, intent);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public boolean openApp(String packageName) {
        return ((WebRewardActivity) this.host).launchApp(packageName);
    }

    @JavascriptInterface
    public void closeOverrideUrlLoading() {
        ((WebRewardActivity) this.host).overrideUrlLoading = false;
    }

    public WebJsBridge(WebEventListener host) {
        this.host = host;
    }

    /**
     * Logs the call, skips a null intent, and otherwise starts it from the given context.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }
}
