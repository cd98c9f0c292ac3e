package ads.web;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** Fires tracker URLs, each as one GET in the background. */
public final class AdTracker {
    private static final AdTracker INSTANCE = new AdTracker();

    public static AdTracker getInstance() {
        return INSTANCE;
    }

    public static void track(List<String> trackers) {
        if (trackers == null) {
            return;
        }
        for (String url : trackers) {
            if (!TextUtils.isEmpty(url)) {
                new HttpRequest(url, 1).run();
            }
        }
    }

    /** The trackers with "{url}" replaced by the encoded URL that was opened. */
    public List<String> replaceUrl(String url, List<String> trackers) {
        List<String> list = new ArrayList<>();
        if (trackers != null) {
            for (String tracker : trackers) {
                list.add(tracker.replace("{url}", Uri.encode(url == null ? "" : url)));
            }
        }
        return list;
    }
}
