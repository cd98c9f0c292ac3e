/*
 * Public interstitial wrapper that hands loading, readiness and display to a VideoAdControl
 * created in the constructor with a false flag. The control reports through an inner
 * VideoAdListener. That listener logs key events with the placement id and forwards load, show,
 * start, end, error, click and close events to the app's NetInterstitialAdListener; progress,
 * offset, quartile and stop events are ignored. The app calls load, waits for
 * onInterstitialAdLoaded, then calls showAd with an Activity.
 */
package s.l.api;

import ads.web.SdkLogger;
import ads.web.VideoAdControl;
import ads.web.VideoAdListener;

import android.app.Activity;
import android.content.Context;

public class NetInterstitialAd {

    /**
     * Assigned once in the constructor; getEcpm and isReady read its loaded ad info.
     */
    private final VideoAdControl mVideoAdControl;
    /**
     * Optional; each forward checks for null, so events raised before setNMInterstitialAdListener
     * are dropped.
     */
    private NetInterstitialAdListener mNMInterstitialAdListener;

    /**
     * Returns 0 until the control holds ad info.
     */
    public double getEcpm() {
        return mVideoAdControl != null && mVideoAdControl.adInfo != null ? mVideoAdControl.adInfo.ecpm : 0;
    }

    public boolean isReady() {
        return mVideoAdControl != null && mVideoAdControl.isReady();
    }

    /**
     * Unlike the banner and interactive wrappers, this class does no SDK-init or parameter checks;
     * the control's load decides what to report.
     */
    public void load() {
        if (mVideoAdControl == null) {
            if (mNMInterstitialAdListener != null) {
                mNMInterstitialAdListener.onInterstitialAdLoadFail(new NetAdError(NetAdError.ERR_INTERNAL_ERROR, "control is null"));
            }
            return;
        }

        SdkLogger.logInfo("ins loading, id = " + mVideoAdControl.placementId);
        mVideoAdControl.load();
    }

    public void showAd(Activity activity) {
        if (mVideoAdControl == null) {
            if (mNMInterstitialAdListener != null) {
                // A missing control at show time goes to onInterstitialAdVideoError, while the
                // same case at load time goes to onInterstitialAdLoadFail.
                mNMInterstitialAdListener.onInterstitialAdVideoError(new NetAdError(NetAdError.ERR_INTERNAL_ERROR, "control is null"));
            }
            return;
        }

        // Showing an unready ad is reported through onInterstitialAdLoadFail, not the video error
        // callback, so an app watching only video errors will not see this case.
        if (!mVideoAdControl.isReady()) {
            if (mNMInterstitialAdListener != null) {
                mNMInterstitialAdListener.onInterstitialAdLoadFail(new NetAdError(NetAdError.ERR_INTERNAL_ERROR, "ad is not ready"));
            }
            return;
        }

        SdkLogger.logInfo("ins showing, id = " + mVideoAdControl.placementId);
        mVideoAdControl.show(activity);
    }

    public NetInterstitialAd(Context context, String placementId) {
        // The listener is built before the control is assigned. Its callbacks read mVideoAdControl
        // only when they fire, and the null checks cover any event the control raises while it is
        // still being constructed.
        mVideoAdControl = new VideoAdControl(context, placementId, getVideoListener(), false);
    }

    public void destroy() {
    }

    private VideoAdListener getVideoListener() {
        return new VideoAdListener() {
            @Override
            public void onVideoAdLoaded(String placementId) {
                if (mVideoAdControl != null) {
                    SdkLogger.logInfo("ins loaded, id = " + mVideoAdControl.placementId);
                }

                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdLoaded();
                }
            }

            @Override
            public void onVideoAdLoaderError(int code, String msg) {
                if (mVideoAdControl != null) {
                    SdkLogger.logInfo("ins error, id = " + mVideoAdControl.placementId);
                }

                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdLoadFail(new NetAdError(code, msg));
                }
            }

            // A play failure reaches the app as onInterstitialAdVideoError, carrying the control's
            // code and message; the message is also logged.
            @Override
            public void onVideoAdPlayFailed(int code, String msg) {
                if (mVideoAdControl != null) {
                    SdkLogger.logInfo("ins play failed, id = " + mVideoAdControl.placementId + ", error = " + msg);
                }

                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdVideoError(new NetAdError(code, msg));
                }
            }

            @Override
            public void onVideoAdPlayStart() {
                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdVideoStart();
                }
            }

            @Override
            public void onVideoAdPlayEnd() {
                if (mVideoAdControl != null) {
                    SdkLogger.logInfo("ins play end, id = " + mVideoAdControl.placementId);
                }

                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdVideoEnd();
                }
            }

            @Override
            public void onVideoAdPlayShow() {
                if (mVideoAdControl != null) {
                    SdkLogger.logInfo("ins show, id = " + mVideoAdControl.placementId);
                }

                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdShow();
                }
            }

            @Override
            public void onVideoAdClosed() {
                if (mVideoAdControl != null) {
                    SdkLogger.logInfo("ins close, id = " + mVideoAdControl.placementId);
                }

                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdClose();
                }
            }

            @Override
            public void onVideoAdPlayClicked() {
                if (mVideoAdControl != null) {
                    SdkLogger.logInfo("ins click, id = " + mVideoAdControl.placementId);
                }

                if (mNMInterstitialAdListener != null) {
                    mNMInterstitialAdListener.onInterstitialAdClicked();
                }
            }

            // Progress, offset, quartile and stop events are accepted but change nothing in this
            // wrapper.
            @Override
            public void onVideoAdPlayProgress(int progress) {
            }

            @Override
            public void onVideoAdPlayOffset(int second) {
            }

            @Override
            public void onVideoAdPlayOneQuarter() {
            }

            @Override
            public void onVideoAdPlayMiddlePoint() {
            }

            @Override
            public void onVideoAdPlayThreeQuarter() {
            }

            @Override
            public void onVideoAdPlayStop() {
            }
        };
    }

    /**
     * Callbacks read this field on each event, so a new listener takes effect from the next event.
     */
    public void setNMInterstitialAdListener(NetInterstitialAdListener listener) {
        this.mNMInterstitialAdListener = listener;
    }
}
