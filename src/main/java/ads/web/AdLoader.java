/*
 * Starts a load-type-4 AdRequest for the placement as soon as the object is built. On success, the
 * first list item is parsed into adInfo before the callback sees the list; errors go straight to
 * the callback.
 */
package ads.web;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/** Loads an interactive page's media ad; a, the page's callback, gets the result until release(). */
public final class AdLoader {
    public final WebLoadCallback a;
    public AdInfo adInfo = new AdInfo();

    public AdLoader(Activity activity, String placementId, String appId, String appKey, String slotId,
                    String position, String localCode, String extra, WebLoadCallback callback) {
        a = callback;
        // An empty or null appId falls back to the one held by NmAdManager.
        String app = TextUtils.isEmpty(appId) ? NmAdManager.getInstance().appId : appId;
        AdRequest.of(app, placementId, 4).load(new LoadCallback() {
            @Override
            public void onSuccess(ArrayList list) {
                adInfo = AdInfo.from((JSONObject) list.get(0));
                a.onSuccess(list);
            }

            @Override
            public void onError(int code, String msg) {
                a.onError(code, msg);
            }
        });
    }
}
