package s.l.api;

import android.content.Context;

import ads.web.NmAdManager;

public abstract class NetAdSDK {


    /**
     * Delegates to NmAdManager.getInstance(), the same object the loaders read initDone, appId
     * and channel from.
     */
    public static NetAdSDK getInstance() {
        return NmAdManager.getInstance();
    }

    public abstract void initialize(Context context, String appId);
    public abstract void setChannel(String channel);
    public abstract void setLogDebug(boolean debug);
    public abstract void setAdDebug(boolean debug);
    public abstract String getSDKVersion();
}
