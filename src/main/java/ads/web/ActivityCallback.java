/*
 * Relays page and activity events to the shared InteractiveAdSession. Every event is reported
 * through trackEvent, and close and the first qualifying page show also reach the session's
 * listener. The session's showState decides whether a page show counts as the open: onPageShown
 * moves it from 2 to 3 and onClose resets it to 0.
 */
package ads.web;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/** Turns HZWH5Activity's events into its session's listener calls and reports. */
public final class ActivityCallback implements WebViewListener {
    public final InteractiveAdSession session;

    public ActivityCallback(InteractiveAdSession session) {
        this.session = session;
    }

    /** The activity is gone: rewarded or not. */
    @Override
    public void onClose(boolean rewarded) {
        // Resetting to 0 before notifying means a later onPageShown cannot fire onInteractiveOpen
        // again for this session.
        session.showState = 0;
        session.trackEvent("close", String.valueOf(rewarded), null);
        session.listener.onInteractiveClose(session.placementId, rewarded);
    }

    @Override
    public void onPageStarted(String url) {
        session.trackEvent("page_start", url, null);
    }

    /** The page shows. */
    @Override
    public void onPageShown(String adId, String secondId) {
        session.trackEvent("page_show", null, ids(adId, secondId));
        // Only state 2 leads to the open callback; in any other state the show is recorded without
        // a listener call, so repeated page shows open once.
        if (session.showState == 2) {
            session.showState = 3;
            session.listener.onInteractiveOpen(session.placementId);
        }
    }

    /** A link in the page. */
    @Override
    public void onPageClick(String adId, String secondId, String url) {
        session.trackEvent("page_click", url, ids(adId, secondId));
    }

    /** The media ad loaded. */
    @Override
    public void onDataReceived(ConcurrentHashMap data) {
        session.trackEvent("media_loaded", null, data);
    }

    /** The close button. */
    @Override
    public void onCloseClick() {
        session.trackEvent("close_button", null, null);
    }

    private static HashMap ids(String adId, String secondId) {
        HashMap ids = new HashMap();
        ids.put("ad_id", adId);
        ids.put("second_id", secondId);
        return ids;
    }
}
