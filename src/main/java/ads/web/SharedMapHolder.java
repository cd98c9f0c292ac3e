package ads.web;

import java.util.HashMap;

/** The listeners of the shown interstitials, by their ad's key. */
public final class SharedMapHolder {
    private static final SharedMapHolder INSTANCE = new SharedMapHolder();
    public final Object lock = new Object();
    public final HashMap listeners = new HashMap();

    public static SharedMapHolder getInstance() {
        return INSTANCE;
    }
}
