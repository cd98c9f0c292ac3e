/*
 * Public wrapper for an interactive H5 ad. It owns an InteractiveAdSession built in the
 * constructor, gates loading on SDK state and parameters, and launches HZWH5Activity to show the
 * loaded page. The session reports events to an inner AdListener, which turns int codes into
 * NetAdError and forwards them to the app's NetInteractiveListener when one is set. The expected
 * order is to set the reward delay and reward info, call load, wait for onInteractiveLoaded, then
 * call open. Open registers an ActivityCallback in SharedState under a random request code and
 * passes that code to the activity as an intent extra.
 */
package s.l.api;

import ads.web.ActivityCallback;
import ads.web.AdListener;
import ads.web.InteractiveAdSession;
import ads.web.MediaInfo;
import ads.web.NmAdManager;
import ads.web.RewardInfo;
import ads.web.SdkLogger;
import ads.web.SharedState;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.safedk.android.utils.Logger;

import java.util.UUID;

import s.l.ad.h5.HZWH5Activity;

public final class NetInteractive {

    /**
     * Kept apart from the session so failures reported straight to the app listener can still name
     * the placement.
     */
    private final String placementId;

    /**
     * Set by the first load call, even one that then fails, and never cleared here, so
     * setRewardDelay is refused from then on.
     */
    private boolean isLoad = false;

    /**
     * Holds the page config, media info, reward info and open state that isReady and open read and
     * write.
     */
    private final InteractiveAdSession mInteractiveControl;

    /**
     * May stay null; each forward checks it, so events are dropped until setInteractiveAdListener
     * runs.
     */
    private NetInteractiveListener mNetInteractiveListener;

    /**
     * Needs a loaded config with a non-empty URL plus media info. It turns false once open sets
     * opened, so this class does not open the same loaded ad twice unless the session clears
     * opened.
     */
    public boolean isReady() {
        return mInteractiveControl != null
                && mInteractiveControl.config != null
                && mInteractiveControl.mediaInfo != null
                && !TextUtils.isEmpty(mInteractiveControl.config.url)
                && !mInteractiveControl.opened;
    }

    public void load() {
        if (mInteractiveControl == null) {
            if (mNetInteractiveListener != null) {
                mNetInteractiveListener.onInteractiveLoadFail(placementId, new NetAdError(NetAdError.ERR_INTERNAL_ERROR, "control is null"));
            }
            return;
        }

        isLoad = true;

        // From here on, failures go through the session's listener rather than straight to the app
        // listener.
        if (!NmAdManager.getInstance().initDone) {
            if (mInteractiveControl.listener != null) {
                mInteractiveControl.listener.onInteractiveLoadFail(NetAdError.ERR_SDK_NO_INIT, "sdk is not initialized");
            }
            return;
        }

        // An already loaded, unopened ad is reported as loaded again without a new request.
        if (isReady()) {
            if (mInteractiveControl.listener != null) {
                mInteractiveControl.listener.onInteractiveLoaded(mInteractiveControl.placementId);
            }
            return;
        }

        if (TextUtils.isEmpty(NmAdManager.getInstance().appId)) {
            if (mInteractiveControl.listener != null) {
                mInteractiveControl.listener.onInteractiveLoadFail(NetAdError.ERR_PARAMS_ERROR, "appId is empty");
            }
            return;
        }

        if (TextUtils.isEmpty(mInteractiveControl.placementId)) {
            if (mInteractiveControl.listener != null) {
                mInteractiveControl.listener.onInteractiveLoadFail(NetAdError.ERR_PARAMS_ERROR, "placementId is empty");
            }
            return;
        }

        // The appId read here from the NmAdManager singleton is handed to requestAd; the result
        // comes back later through the session's listener.
        mInteractiveControl.requestAd(NmAdManager.getInstance().appId, mInteractiveControl.placementId);
    }

    public void open() {
        // The app listener hears about an unready ad directly, as ERR_INTERNAL_ERROR.
        if (!isReady()) {
            if (mNetInteractiveListener != null) {
                mNetInteractiveListener.onInteractiveOpenFailed(placementId, new NetAdError(NetAdError.ERR_INTERNAL_ERROR, "ad is not ready"));
            }
            return;
        }

        // elapsedRealtime is a monotonic clock, so durations measured from openTime are not thrown
        // off by wall-clock changes.
        mInteractiveControl.openTime = SystemClock.elapsedRealtime();
        mInteractiveControl.trackEvent("open_button", null, null);

        // Readiness is checked again after the open_button event is tracked. If it now fails, the
        // session listener gets the failure, openFailed is set, and a load_fail event is tracked.
        if (!isReady()) {
            if (mInteractiveControl.listener != null) {
                mInteractiveControl.listener.onInteractiveOpenFailed(mInteractiveControl.placementId, NetAdError.ERR_INTERNAL_ERROR, "ad is not ready");
                mInteractiveControl.openFailed = true;
            }
            mInteractiveControl.trackEvent("load_fail", "ad is not ready", null);
            return;
        }

        // Register a callback that the H5 activity finds by its request code
        String requestCode = UUID.randomUUID().toString();
        // The map is written while holding sharedState.lock, and a random UUID keeps two opens
        // from sharing a key.
        SharedState sharedState = SharedState.instance;
        ActivityCallback callback = new ActivityCallback(mInteractiveControl);
        synchronized (sharedState.lock) {
            sharedState.callbacks.put(requestCode, callback);
        }
        mInteractiveControl.showState = 2;

        Intent intent = new Intent(mInteractiveControl.context, HZWH5Activity.class);
        // The {ccrequest_id} placeholder is replaced with this session's requestId, so
        // "?rid={ccrequest_id}" with requestId "abc" becomes "?rid=abc". requestId must be
        // non-null, because String.replace throws on a null replacement.
        intent.putExtra("url", mInteractiveControl.config.url.replace("{ccrequest_id}", mInteractiveControl.requestId));
        intent.putExtra("request_count", mInteractiveControl.config.requestCount);
        intent.putExtra("icon_show", mInteractiveControl.config.iconShow);
        intent.putExtra("request_code", requestCode);
        intent.putExtra("ad_id", mInteractiveControl.config.adId);
        intent.putExtra("prel", mInteractiveControl.config.preload);
        RewardInfo rewardInfo = mInteractiveControl.rewardInfo;
        // Reward and media info are attached only when present, so the activity must cope with
        // either extra being absent.
        if (rewardInfo != null) {
            intent.putExtra("reward_info", rewardInfo);
        }
        MediaInfo mediaInfo = mInteractiveControl.mediaInfo;
        if (mediaInfo != null) {
            intent.putExtra("media_info", mediaInfo);
        }
        // NEW_TASK is needed because the session's context may not be an Activity, and starting an
        // activity from a non-Activity context without this flag throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(mInteractiveControl.context, intent);
        // Set only after the start call returns, so if startActivity throws, opened stays false
        // and the ad still counts as ready.
        mInteractiveControl.opened = true;
    }

    public void setRewardDelay(long rewardDelay) {
        // After load has been called the delay is ignored. Nothing is thrown; an error with a
        // stack trace is logged only when logDebug is on.
        if (isLoad) {
            Throwable error = new Throwable("The rewardDelay needs to be set before the ad is loaded, otherwise it will be invalid");
            if (NmAdManager.getInstance().logDebug) {
                Log.e("HZWSDK", SdkLogger.formatMessage(null), error);
            }
            return;
        }

        // The delay is in milliseconds, while rewardDelaySeconds keeps whole seconds: 2500 becomes
        // 2, and anything under 1000 becomes 0.
        if (rewardDelay <= 0) {
            Throwable error = new Throwable("rewardDelay > 0, otherwise it will be invalid");
            if (NmAdManager.getInstance().logDebug) {
                Log.e("HZWSDK", SdkLogger.formatMessage(null), error);
            }
            return;
        }
        // A positive delay goes into the shared RewardInfo, which is created if needed, so it can
        // be combined with setRewardInfo called in either order.
        if (mInteractiveControl == null) {
            return;
        }

        if (mInteractiveControl.rewardInfo == null) {
            mInteractiveControl.rewardInfo = new RewardInfo();
        }
        mInteractiveControl.rewardInfo.delayMillis = rewardDelay;
        mInteractiveControl.rewardDelaySeconds = (int) (rewardDelay / 1000L);
    }

    public void setRewardInfo(float rewardAmount, String rewardName, String rewardId, String userId, String extra, String customData) {
        // Amounts of zero or below are rejected with only a debug log. Unlike setRewardDelay there
        // is no isLoad guard, so reward info set after load still reaches the intent at open time.
        if (rewardAmount <= 0) {
            if (NmAdManager.getInstance().logDebug) {
                Log.e("HZWSDK", SdkLogger.formatMessage("rewardAmount > 0, otherwise it will be invalid"), null);
            }
            return;
        }

        if (mInteractiveControl == null) {
            return;
        }

        if (mInteractiveControl.rewardInfo == null) {
            mInteractiveControl.rewardInfo = new RewardInfo();
        }
        // All six fields are overwritten together, and null strings are stored as given.
        mInteractiveControl.rewardInfo.amount = rewardAmount;
        mInteractiveControl.rewardInfo.rewardName = rewardName;
        mInteractiveControl.rewardInfo.rewardId = rewardId;
        mInteractiveControl.rewardInfo.userId = userId;
        mInteractiveControl.rewardInfo.extra = extra;
        mInteractiveControl.rewardInfo.customData = customData;
    }

    /**
     * getInteractiveListener runs while this object is still being built. Its callbacks read
     * mNetInteractiveListener only when they fire, so an app listener set afterwards still gets
     * events.
     */
    public NetInteractive(Context context, String placementId) {
        this.placementId = placementId;
        mInteractiveControl = new InteractiveAdSession(context, placementId, getInteractiveListener());
    }

    /**
     * Each callback wraps the session's int code and message in a NetAdError.
     * onInteractiveLoadFail uses the outer placementId, since the session passes none.
     */
    private AdListener getInteractiveListener() {
        return new AdListener() {
            @Override
            public void onInteractiveLoaded(String placementId) {
                if (mNetInteractiveListener != null) {
                    mNetInteractiveListener.onInteractiveLoaded(placementId);
                }
            }

            @Override
            public void onInteractiveLoadFail(int code, String msg) {
                if (mNetInteractiveListener != null) {
                    mNetInteractiveListener.onInteractiveLoadFail(placementId, new NetAdError(code, msg));
                }
            }

            @Override
            public void onInteractiveOpen(String placementId) {
                if (mNetInteractiveListener != null) {
                    mNetInteractiveListener.onInteractiveOpen(placementId);
                }
            }

            @Override
            public void onInteractiveOpenFailed(String placementId, int code, String msg) {
                if (mNetInteractiveListener != null) {
                    mNetInteractiveListener.onInteractiveOpenFailed(placementId, new NetAdError(code, msg));
                }
            }

            @Override
            public void onInteractiveClose(String placementId, boolean isRewarded) {
                if (mNetInteractiveListener != null) {
                    mNetInteractiveListener.onInteractiveClose(placementId, isRewarded);
                }
            }
        };
    }

    /**
     * Logs a fixed marker through the SafeDK Logger and then starts the activity. A null intent
     * returns after the log, while a null context throws a NullPointerException.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * The inner AdListener reads this field on each event, so replacing or clearing it takes
     * effect from the next event.
     */
    public void setInteractiveAdListener(NetInteractiveListener listener) {
        this.mNetInteractiveListener = listener;
    }
}
