/*
 * Builds an ad request from app, placement and load type, plus the channel, test flag and SDK
 * version taken from NmAdManager and BuildConfig, and posts it as JSON. send() runs the call on
 * the calling thread and maps the answer onto a LoadCallback. load() runs send() through
 * TaskDispatcher and re-posts each result through ThreadUtils.post.
 */
package ads.web;

import java.util.ArrayList;

import org.json.JSONObject;

import s.l.BuildConfig;
import s.l.api.NetAdError;

/**
 * One ad request, and the SDK's request format: a JSON object of the builder's fields, posted to
 * the HOST_FOR_ADX host. The answer is {"code": 0, "request_id": ..., "ad": {...}}, or a non-zero
 * NetAdError code with "msg".
 */
public final class AdRequest {
    /**
     * A plain holder of the request fields; each becomes a key of the JSON body with the same
     * name.
     */
    public static final class AdRequestBuilder {
        public String appId;
        public String channel;
        public String placementId;
        public int sdkVersionCode;
        public String sdkVersion;
        public boolean testAd;
        public int loadType;
    }

    public final AdRequestBuilder params;

    public AdRequest(AdRequestBuilder builder) {
        this.params = builder;
    }

    public static AdRequest of(String appId, String placementId, int loadType) {
        AdRequestBuilder builder = new AdRequestBuilder();
        builder.appId = appId;
        builder.channel = NmAdManager.getInstance().channel;
        builder.placementId = placementId;
        builder.sdkVersionCode = BuildConfig.NM_SDK_VERSION_CODE;
        builder.sdkVersion = BuildConfig.NM_SDK_VERSION_NAME;
        builder.testAd = NmAdManager.getInstance().testAd;
        builder.loadType = loadType;
        return new AdRequest(builder);
    }

    /**
     * Sends the request on this thread; the answer goes to callback as a list holding the ad
     * object, then the whole answer.
     */
    public void send(LoadCallback callback) {
        // The URL is the first comma-separated part of the HOST_FOR_ADX setting, and method 2
        // makes the call a POST.
        HttpRequest request = new HttpRequest(CryptoUtil.parts("HOST_FOR_ADX")[0], 2);
        try {
            request.body = new JSONObject()
                    .put("appId", params.appId)
                    .put("channel", params.channel)
                    .put("placementId", params.placementId)
                    .put("sdkVersionCode", params.sdkVersionCode)
                    .put("sdkVersion", params.sdkVersion)
                    .put("testAd", params.testAd)
                    .put("loadType", params.loadType)
                    .toString();
        } catch (Exception e) {
            // A failure while building the JSON ends here with ERR_EXCEPTION, before any network
            // call.
            callback.onError(NetAdError.ERR_EXCEPTION, String.valueOf(e));
            return;
        }
        request.contentType = "application/json";
        // With async false, run() makes the call on this thread, so send() returns only after the
        // callback has run.
        request.async = false;
        request.callback = new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                JSONObject answer;
                try {
                    answer = new JSONObject(result);
                } catch (Exception e) {
                    callback.onError(NetAdError.ERR_SERVER, "bad answer");
                    return;
                }
                // A missing code counts as ERR_SERVER, so only an explicit 0 together with an ad
                // object is a success.
                int code = answer.optInt("code", NetAdError.ERR_SERVER);
                JSONObject ad = answer.optJSONObject("ad");
                if (code != 0 || ad == null) {
                    // Code 0 without an ad becomes ERR_NO_FILL, and any other code is passed on
                    // with msg, which defaults to "no fill". For example, {"code":0} gives
                    // ERR_NO_FILL with "no fill".
                    callback.onError(code == 0 ? NetAdError.ERR_NO_FILL : code, answer.optString("msg", "no fill"));
                    return;
                }
                // Index 0 holds the ad object and index 1 the whole answer; callers read them by
                // position.
                ArrayList list = new ArrayList();
                list.add(ad);
                list.add(answer);
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(int code, Throwable error) {
                // Every transport failure, including a non-200 status, is reported as ERR_SERVER,
                // and the HTTP code is dropped.
                callback.onError(NetAdError.ERR_SERVER, "server error: " + error.getMessage());
            }
        };
        request.run();
    }

    /** Sends the request in the background; the answer reaches callback on the main thread. */
    public void load(LoadCallback callback) {
        TaskDispatcher.submit(() -> send(new LoadCallback() {
            @Override
            public void onSuccess(ArrayList list) {
                ThreadUtils.post(() -> callback.onSuccess(list));
            }

            @Override
            public void onError(int code, String msg) {
                ThreadUtils.post(() -> callback.onError(code, msg));
            }
        }));
    }
}
