/*
 * Holds the SDK state in one static instance. initialize stores appId, prepares the main-thread
 * handler and, the first time only, creates the ReportManager with a daemon Timer that runs
 * ReportTask every second after a one-second delay. It then sets initDone, which
 * VideoAdControl.load checks. A channel set before initialize is copied into the new manager; one
 * set after initialize goes straight to the manager.
 */
package ads.web;

import android.content.Context;

import java.util.ArrayList;
import java.util.Timer;

import s.l.BuildConfig;
import s.l.api.NetAdSDK;

/**
 * The SDK's one state object: getInstance() returns it, and NetAdSDK.getInstance() hands it to
 * the app.
 */
public final class NmAdManager extends NetAdSDK {
    private static final NmAdManager INSTANCE = new NmAdManager();
    public volatile boolean initDone;
    public volatile String appId;
    public volatile String channel;
    public volatile boolean testAd;
    public volatile boolean logDebug;

    public static NmAdManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void initialize(Context context, String appId) {
        this.appId = appId;
        ThreadUtils.init();
        // Later calls update this object's appId but leave manager.appId unchanged.
        if (ReportManager.instance == null) {
            ReportManager manager = new ReportManager();
            manager.context = context.getApplicationContext();
            manager.appId = appId;
            manager.appChannel = channel;
            manager.pendingReports = new ArrayList();
            // Timer(true) runs on a daemon thread, so it does not keep the process alive.
            manager.timer = new Timer(true);
            manager.timer.schedule(new ReportTask(manager, System.currentTimeMillis()), 1000L, 1000L);
            ReportManager.instance = manager;
        }
        initDone = true;
        SdkLogger.logInfo("sdk initialized, appId = " + appId);
    }

    @Override
    public void setChannel(String channel) {
        this.channel = channel;
        ReportManager manager = ReportManager.instance;
        if (manager != null) {
            manager.appChannel = channel;
        }
    }

    @Override
    public void setLogDebug(boolean debug) {
        logDebug = debug;
    }

    @Override
    public void setAdDebug(boolean debug) {
        testAd = debug;
    }

    @Override
    public String getSDKVersion() {
        return BuildConfig.NM_SDK_VERSION_NAME;
    }
}
