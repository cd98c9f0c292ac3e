/*
 * Events of a web ad page: start, show, click, received data, close click, and close with a flag
 * telling whether the reward was earned.
 */
package ads.web;

import java.util.concurrent.ConcurrentHashMap;

public interface WebViewListener {
    void onClose(boolean rewarded);

    void onPageStarted(String url);

    void onPageShown(String adId, String secondId);

    void onPageClick(String adId, String secondId, String url);

    void onDataReceived(ConcurrentHashMap data);

    void onCloseClick();
}
