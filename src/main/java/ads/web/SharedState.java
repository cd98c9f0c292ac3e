/*
 * Singleton that exposes a shared lock and an untyped callback map.
 */
package ads.web;

import java.util.HashMap;

public final class SharedState {
    public static final SharedState instance = new SharedState();
    public final Object lock = new Object();
    public final HashMap callbacks = new HashMap();
}
