/*
 * Resolves a WebViewListener when the activity is created and forwards the web page's events to
 * it. The lookup uses the "request_code" intent extra as the key into SharedState.callbacks and
 * reads the map while holding the state's lock. Page clicks, page start, page finish, received
 * data, the close button and activity destruction each become a call on that listener. Click and
 * page-finish reports carry the ad id and second id from adLoader when it exists. Each forward is
 * skipped when no listener was found.
 */
package s.l.ad.h5;

import ads.web.SharedState;
import ads.web.WebRewardActivity;
import ads.web.WebViewListener;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class HZWH5Activity extends WebRewardActivity {
    /**
     * Set once in onCreate; it stays null when the intent has no request code or the map has no
     * entry for it.
     */
    public WebViewListener callback;

    @Override
    public final void onUrlMessage(String url) {
        if (callback != null) {
            // Both ids are null when adLoader is null; adLoader.adInfo itself is read without a
            // null check.
            callback.onPageClick(adLoader != null ? adLoader.adInfo.getAdId() : null, adLoader != null ? adLoader.adInfo.getSecondId() : null, url);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            SharedState state = SharedState.instance;
            String requestCode = getIntent().getStringExtra("request_code");
            WebViewListener listener;
            // A missing or empty request code skips the map lookup entirely.
            if (TextUtils.isEmpty(requestCode)) {
                listener = null;
            } else {
                // The read is serialized with any other code that synchronizes on the same lock
                // object.
                synchronized (state.lock) {
                    listener = (WebViewListener) state.callbacks.get(requestCode);
                }
            }
            callback = listener;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (callback != null) {
            // Reports true only when watchRatio is above 0 and elapsedMillis has reached
            // delayMillis. For example, delayMillis 15000 with 14999 elapsed gives false.
            callback.onClose(rewardInfo != null && rewardInfo.watchRatio > 0f && elapsedMillis >= rewardInfo.delayMillis);
        }
    }

    @Override
    public final void onPageFinished() {
        super.onPageFinished();
        if (callback != null) {
            // Reported only after super.onPageFinished has run, with the same id rules as
            // onUrlMessage.
            callback.onPageShown(adLoader != null ? adLoader.adInfo.getAdId() : null, adLoader != null ? adLoader.adInfo.getSecondId() : null);
        }
    }

    @Override
    public final void onPageStarted(String url) {
        if (callback != null) {
            callback.onPageStarted(url);
        }
    }

    @Override
    public final void onAdClosed() {
        if (callback != null) {
            callback.onCloseClick();
        }
    }

    @Override
    public final void onDataReceived(ConcurrentHashMap map) {
        if (callback != null) {
            callback.onDataReceived(map);
        }
    }
}
