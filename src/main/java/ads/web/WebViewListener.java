package ads.web;

import java.util.concurrent.ConcurrentHashMap;

public interface WebViewListener {
    void onVisibilityChanged(boolean visible);

    void onPageLoaded(String url);

    void onEvent(String category, String action);

    void onEventDetail(String category, String action, String label);

    void onDataReceived(ConcurrentHashMap data);

    void onShown();
}
