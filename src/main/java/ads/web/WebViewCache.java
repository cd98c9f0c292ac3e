package ads.web;

import java.util.HashMap;

/** Preloaded page views, by their ad's key. */
public final class WebViewCache {
    public static volatile WebViewCache instance;
    public final Object lock = new Object();
    public final HashMap map = new HashMap();
}
