package ads.web;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/** Once the media ad has loaded, or failed, opens the interactive page in a new H5WebView. */
public final class WebLoadCallback implements LoadCallback {
    public WebRewardActivity activity;
    public final String url;
    public final int refreshCount;

    public WebLoadCallback(WebRewardActivity activity, String url, int refreshCount) {
        this.activity = activity;
        this.url = url;
        this.refreshCount = refreshCount;
    }

    @Override
    public void onSuccess(ArrayList list) {
        if (activity == null) {
            return;
        }
        ConcurrentHashMap data = new ConcurrentHashMap();
        data.put("media_ad", String.valueOf(list.get(0)));
        activity.onDataReceived(data);
        openPage();
    }

    @Override
    public void onError(int code, String msg) {
        if (activity != null) {
            openPage();
        }
    }

    private void openPage() {
        activity.webView = new H5WebView(activity);
        activity.loadWebPage(url, refreshCount, true);
    }

    /** The activity is gone: later results are dropped. */
    public void release() {
        activity = null;
    }
}
