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
    public void onVisibilityChanged(boolean visible) {
        session.showState = 0;
        session.trackEvent("close", String.valueOf(visible), null);
        session.listener.onInteractiveClose(session.placementId, visible);
    }

    @Override
    public void onPageLoaded(String url) {
        session.trackEvent("page_start", url, null);
    }

    /** The page shows. */
    @Override
    public void onEvent(String category, String action) {
        session.trackEvent("page_show", null, ids(category, action));
        if (session.showState == 2) {
            session.showState = 3;
            session.listener.onInteractiveOpen(session.placementId);
        }
    }

    /** A link in the page. */
    @Override
    public void onEventDetail(String category, String action, String label) {
        session.trackEvent("page_click", label, ids(category, action));
    }

    /** The media ad loaded. */
    @Override
    public void onDataReceived(ConcurrentHashMap data) {
        session.trackEvent("media_loaded", null, data);
    }

    /** The close button. */
    @Override
    public void onShown() {
        session.trackEvent("close_button", null, null);
    }

    private static HashMap ids(String adId, String secondId) {
        HashMap ids = new HashMap();
        ids.put("ad_id", adId);
        ids.put("second_id", secondId);
        return ids;
    }
}
