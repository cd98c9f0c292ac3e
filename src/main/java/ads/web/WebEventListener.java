package ads.web;

import java.util.concurrent.ConcurrentHashMap;

/** The host of a page's bridges: told when the ad is closed and when its media ad's data arrives. */
public interface WebEventListener {
    void onAdClosed();

    void onDataReceived(ConcurrentHashMap data);
}
