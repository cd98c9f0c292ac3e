/*
 * Shows a full-screen web ad described by the VideoAdData parcel in the launching intent, and
 * reports its lifecycle to the VideoAdListener that SharedMapHolder stores under the data's key.
 * onCreate checks the intent data and takes the AdWebView cached under the same key in the
 * WebViewCache singleton, or builds a new one. A loading dialog covers the view until the page
 * reports shown or an error, or ten seconds pass, and the close view is made visible after three
 * seconds. onDestroy drops the listener entry, sends the close callback, cancels pending handler
 * work and destroys the web view. Back and home key presses are consumed here, so the close view
 * is the way out.
 */
package s.l.ad.activity;

import ads.web.AdClickHandler;
import ads.web.AdWebView;
import ads.web.ActivityUtils;
import ads.web.LoadingAdView;
import ads.web.SharedMapHolder;
import ads.web.VideoAdData;
import ads.web.VideoAdListener;
import ads.web.WebViewCache;
import ads.web.WebViewCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import s.l.R;
import s.l.ad.view.AdChoiceView;
import s.l.api.NetAdError;

public class HZWInterstitialActivity extends Activity {
    public static final int NONE = 0x0000;

    /**
     * Either the view cached under videoData.key or a new one; onDestroy destroys it and clears
     * the field.
     */
    public AdWebView webView;
    /**
     * Bound to the main looper and holding the delayed close-button reveal and the loading
     * timeout; onDestroy removes both.
     */
    public Handler handler;
    public VideoAdData videoData;
    /**
     * Set by readIntentData and nulled in onDestroy right after onVideoAdClosed, so that callback
     * fires at most once per activity instance.
     */
    public VideoAdListener adListener;
    public LoadingAdView loadingDialog;
    public View closeView;

    /**
     * Returns true only when videoData, its adAction, a non-empty url and a non-empty key are all
     * present. The listener is read whenever there is a key, so a failure can reach it; it may
     * still be null if nothing is registered under the key. Any exception counts as missing data.
     */
    public final boolean readIntentData() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return false;
            }

            videoData = intent.getParcelableExtra("videoData");
            if (videoData != null && !TextUtils.isEmpty(videoData.key)) {
                SharedMapHolder holder = SharedMapHolder.getInstance();
                String key = videoData.key;
                VideoAdListener listener;
                if (TextUtils.isEmpty(key)) {
                    listener = null;
                } else {
                    synchronized (holder.lock) {
                        listener = (VideoAdListener) holder.listeners.get(key);
                    }
                }
                adListener = listener;
                return videoData.adAction != null && !TextUtils.isEmpty(videoData.adAction.url);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Dismisses any existing dialog first so only one is attached. The dialog cannot be cancelled
     * by back or outside touches, and any failure is ignored so the ad still shows without it.
     */
    public final void showLoading() {
        try {
            if (loadingDialog != null) {
                dismissLoading();
                loadingDialog = null;
            }

            loadingDialog = new LoadingAdView(this);
            loadingDialog.contentView.setIconRes(R.drawable.net_ad_loading);
            loadingDialog.contentView.setText(getString(R.string.net_ad_video_loading));
            loadingDialog.cancelable = false;
            loadingDialog.cancelOnTouchOutside = false;
            loadingDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag is replaced by the immersive flags in onWindowFocusChanged each time the
        // window gains focus.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.net_activity_interstitial);
        try {
            // The failure is reported only when a listener was found, for example a valid key but
            // an empty url. Returning right after finish keeps the code below from reading invalid
            // videoData.
            if (!readIntentData()) {
                if (adListener != null) {
                    adListener.onVideoAdPlayFailed(NetAdError.ERR_VIDEO_PLAY_FAIL, "play failure");
                }
                finish();
                return;
            }

            // Show is reported before the page loads, so it is sent even if onError follows.
            if (adListener != null) {
                adListener.onVideoAdPlayShow();
            }

            closeView = findViewById(R.id.nm_ad_close);
            FrameLayout container = findViewById(R.id.nm_ad_container);
            AdChoiceView adChoiceView = findViewById(R.id.nm_view_ad_choice);
            if (videoData.adChoice != null && adChoiceView != null) {
                adChoiceView.setChoiceView(videoData.adChoice);
            }

            handler = new Handler(getMainLooper());
            // The close view is made visible after 3000 ms, and clicking it finishes the activity,
            // which leads to the cleanup in onDestroy.
            handler.postDelayed(this::showCloseButton, 3000);
            closeView.setOnClickListener(this::onCloseClick);
            if (container != null) {
                // Double-checked lazy creation: the class lock is taken only while the singleton
                // is still null.
                if (WebViewCache.instance == null) {
                    synchronized (WebViewCache.class) {
                        if (WebViewCache.instance == null) {
                            WebViewCache.instance = new WebViewCache();
                        }
                    }
                }
                WebViewCache cache = WebViewCache.instance;
                String key = videoData.key;
                AdWebView cachedView;
                if (TextUtils.isEmpty(key)) {
                    cachedView = null;
                } else {
                    synchronized (cache.lock) {
                        cachedView = (AdWebView) cache.map.get(key);
                    }
                }
                webView = cachedView;
                // A cached view may still be attached to an earlier parent and must be detached,
                // because addView throws IllegalStateException for a child that already has a
                // parent.
                if (webView == null) {
                    webView = new AdWebView(this);
                } else if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }

                // Only a view that has not loaded yet gets the dialog; an already loaded cached
                // view shows its content at once.
                if (!webView.loaded) {
                    showLoading();
                }

                container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The url is loaded even for a cached view, and the callback is attached after
                // loading starts.
                webView.loadAdUrl(videoData.adAction.url);
                webView.setWebViewHost(new WebViewCallback() {
                    @Override
                    public void onShown() {
                        if (!ActivityUtils.isActivityAlive(HZWInterstitialActivity.this)) {
                            return;
                        }

                        dismissLoading();
                    }

                    @Override
                    public void onClick(String url) {
                        // The click action is launched with a listener that ignores its results,
                        // and only then is the click reported.
                        AdClickHandler.launchAction(HZWInterstitialActivity.this, url, null, new NoOpAdActionListener());
                        if (adListener != null) {
                            adListener.onVideoAdPlayClicked();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (!ActivityUtils.isActivityAlive(HZWInterstitialActivity.this)) {
                            return;
                        }

                        dismissLoading();
                        if (adListener != null) {
                            adListener.onVideoAdPlayFailed(NetAdError.ERR_VIDEO_PLAY_FAIL, message);
                        }
                    }
                });
                // The timeout dismisses the dialog even when neither onShown nor onError arrives,
                // so a stalled page is not left behind a dialog the user cannot cancel.
                handler.postDelayed(this::dismissLoading, 10000);
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // Removes the entry under this key so the shared map stops holding the listener once
            // the ad has ended.
            if (videoData != null && !TextUtils.isEmpty(videoData.key)) {
                SharedMapHolder holder = SharedMapHolder.getInstance();
                String key = videoData.key;
                if (!TextUtils.isEmpty(key)) {
                    synchronized (holder.lock) {
                        holder.listeners.remove(key);
                    }
                }
            }

            if (adListener != null) {
                adListener.onVideoAdClosed();
                adListener = null;
            }

            if (handler != null) {
                // A null token removes every pending runnable, so the close-button reveal and the
                // timeout cannot run against a destroyed activity.
                handler.removeCallbacksAndMessages(null);
            }

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void showCloseButton() {
        closeView.setVisibility(View.VISIBLE);
    }

    public final void dismissLoading() {
        // Skipped while finishing; onDestroy dismisses it then.
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and home; any other key gets the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied on every focus gain because the system bars come back after
        // dialogs or user swipes. The sticky flag lets bars that were swiped into view hide again.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }
}
