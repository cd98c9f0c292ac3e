/*
 * Banner view that checks SDK state and parameters, then queues a network request for one
 * placement. A BannerAdControl created on first use holds the placement id, listener, context and
 * loaded ad info. Both setters create it, so loadAd does nothing until one of them has run. loadAd
 * checks SDK initialization, then whether an unexpired ad is already loaded, then that appId and
 * the placement id are non-empty, and reports each failure through the control. Only then does it
 * build an AdRequest from the NmAdManager singleton and submit a BannerLoadTask to TaskDispatcher.
 */
package s.l.api;

import ads.web.AdRequest;
import ads.web.BannerAdControl;
import ads.web.BannerLoadTask;
import ads.web.BaseBannerView;
import ads.web.NmAdManager;
import ads.web.SdkLogger;
import ads.web.TaskDispatcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import s.l.BuildConfig;

public final class NetBannerView extends BaseBannerView {

    /**
     * Null until setBannerAdListener or setPlacementId runs; the getters and loadAd treat null as
     * no ad.
     */
    private BannerAdControl mViewAdControl;


    public NetBannerView(Context context) {
        this(context, null);
    }

    public NetBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NetBannerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void destroy() {
    }

    /**
     * Returns 0 while there is no control or no loaded ad info.
     */
    public double getEcpm() {
        return mViewAdControl != null && mViewAdControl.adInfo != null ? mViewAdControl.adInfo.ecpm : 0;
    }

    public String getPlacementId() {
        return mViewAdControl == null ? null : mViewAdControl.placementId;
    }

    /**
     * Ready means ad info is present and not marked expired; a control without ad info is not
     * ready.
     */
    public boolean isReady() {
        return mViewAdControl != null && mViewAdControl.adInfo != null && !mViewAdControl.adInfo.expired;
    }

    public void loadAd() {
        // Without a control there is no placement and no listener, so the call returns silently
        // and no callback fires.
        if (mViewAdControl == null) {
            return;
        }

        SdkLogger.logInfo("banner loading, id = " + mViewAdControl.placementId);

        if (!NmAdManager.getInstance().initDone) {
            mViewAdControl.notifyError(NetAdError.ERR_SDK_NO_INIT, "sdk is not initialized");
            return;
        }

        // A ready ad skips the request and reports loaded again, so repeated calls do not refetch
        // until the ad expires.
        if (isReady()) {
            if (mViewAdControl.listener != null) {
                mViewAdControl.listener.onAdLoaded(mViewAdControl.placementId);
            }
            return;
        }

        String errorMsg = null;

        // appId is checked first, so when both values are empty only "appId is empty" is reported.
        if (TextUtils.isEmpty(NmAdManager.getInstance().appId)) {
            errorMsg = "appId is empty";
        } else if (TextUtils.isEmpty(mViewAdControl.placementId)) {
            errorMsg = "placementId is empty";
        }

        if (errorMsg != null) {
            mViewAdControl.notifyError(NetAdError.ERR_PARAMS_ERROR, errorMsg);
            return;
        }

        AdRequest.AdRequestBuilder builder = new AdRequest.AdRequestBuilder();
        builder.appId = NmAdManager.getInstance().appId;
        builder.channel = NmAdManager.getInstance().channel;
        builder.placementId = mViewAdControl.placementId;
        builder.sdkVersionCode = BuildConfig.NM_SDK_VERSION_CODE;
        builder.sdkVersion = BuildConfig.NM_SDK_VERSION_NAME;
        builder.testAd = NmAdManager.getInstance().testAd;
        builder.loadType = 2;
        AdRequest adRequest = new AdRequest(builder);

        BannerLoadTask loadTask = new BannerLoadTask(mViewAdControl.context, adRequest);
        // The task gets this control, so its results land in the same object that the getters
        // read.
        loadTask.adControl = mViewAdControl;
        TaskDispatcher.submit(loadTask);
    }

    public void setBannerAdListener(NetBannerAdListener listener) {
        if (mViewAdControl == null) {
            // getContext() is the context the view was built with; the control also keeps a
            // reference to this view.
            mViewAdControl = new BannerAdControl(getContext(), this);
        }
        mViewAdControl.listener = listener;
    }

    public void setPlacementId(String placementId) {
        if (mViewAdControl == null) {
            mViewAdControl = new BannerAdControl(getContext(), this);
        }

        mViewAdControl.placementId = placementId;
    }
}
