/*
 * A Runnable that sends the banner request on whatever thread runs it, then posts the parsed ad or
 * the error to an AdModelListener built from adControl.
 */
package ads.web;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/** Sends a banner request and hands the ad, or the error, to adControl on the main thread. */
public final class BannerLoadTask implements Runnable {
    public final AdRequest request;
    /**
     * Must be set before run(), because the listener is built from it at the start.
     */
    public BannerAdControl adControl;

    public BannerLoadTask(Context context, AdRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        AdModelListener callback = new AdModelListener(adControl);
        request.send(new LoadCallback() {
            @Override
            public void onSuccess(ArrayList list) {
                // Parsed on the request thread, so any expiry timer starts here.
                AdInfo info = AdInfo.from((JSONObject) list.get(0));
                ThreadUtils.post(() -> callback.onLoaded(info));
            }

            @Override
            public void onError(int code, String msg) {
                ThreadUtils.post(() -> callback.onFailed(code, msg));
            }
        });
    }
}
