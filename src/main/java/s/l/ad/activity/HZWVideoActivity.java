/*
 * Plays a full-screen video ad described by a VideoAdData passed in the launching intent, then
 * replaces the player with an end card once playback stops. onCreate reads the data, looks up the
 * VideoAdListener stored under the data's key in SharedMapHolder, and calls initViews, which wires
 * clicks, sizes and starts the player through prepareVideo, and builds the end card inside
 * landContainer. The shared handler carries both the 10-second streaming timeout and the delayed
 * close button. Most clicks lead to handleAdClick, and onDestroy unregisters the listener and
 * reports the close.
 */
package s.l.ad.activity;

import ads.web.AdActionCallback;
import ads.web.AdClickHandler;
import ads.web.AdImageLoader;
import ads.web.AdSdkInstance;
import ads.web.AdTracker;
import ads.web.AdWebView;
import ads.web.CompanionAdData;
import ads.web.CompanionImageView;
import ads.web.ImageBannerView;
import ads.web.ImageLoadTask;
import ads.web.LoadingAdView;
import ads.web.SharedMapHolder;
import ads.web.VideoAdData;
import ads.web.VideoAdListener;
import ads.web.VideoPlayerCallback;
import ads.web.VideoPlayerHolder;
import ads.web.WebViewCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import s.l.R;
import s.l.ad.view.AdChoiceView;
import s.l.ad.widget.XCRoundRectImageView;
import s.l.ad.widget.video.HZWVideoPlayer;
import s.l.api.NetAdError;

/**
 * 视频播放广告
 */

public class HZWVideoActivity extends Activity implements View.OnClickListener{
    public static final int DEFAULT_ID = 0;
    public VideoAdData videoData;
    public HZWVideoPlayer videoPlayer;
    public TextView timeText;
    public ImageView voiceIcon, closeIcon;
    public FrameLayout landContainer;
    public ViewGroup companionContainer;
    public ImageBannerView bannerView;
    public CompanionImageView companionView;
    public LoadingAdView loadingView;
    public Handler handler;
    public VideoAdListener videoListener;
    /**
     * rewardDisabled is the negation of the "isReward" extra, so it is true unless the intent asks
     * for a rewarded ad; timeClickable must be true before a tap on the time text counts as a skip
     * in onClick.
     */
    public boolean rewardDisabled = false, timeClickable = false;

    /**
     * On-screen player height in pixels, set by prepareVideo and then compared with two thirds of
     * the screen height to decide whether the companion strip is shown.
     */
    public int videoHeight;
    /**
     * Set on the first timeout so the failure is reported to the listener only once, however many
     * times onLoadTimeout runs.
     */
    public volatile boolean loadTimedOut = false;
    /**
     * When true, the next onResume clears it and fires the resume trackers once.
     */
    public boolean needsReload = false;
    /**
     * Set to this in onCreate and used as the context for display metrics and image loading.
     */
    public HZWVideoActivity hostActivity;
    public int lastState = -1;
    public boolean finishedFlag = false;

    /**
     * Must run after setContentView and after videoData is set, since nearly every step reads one
     * or the other. All steps share one try block, so an exception ends the remaining setup at
     * that point without any report.
     */
    public final void initViews(){
        try {
            videoPlayer = findViewById(R.id.nm_video_view);
            timeText = findViewById(R.id.nm_video_time);
            voiceIcon = findViewById(R.id.nm_voice);
            closeIcon = findViewById(R.id.nm_ad_close);
            landContainer = findViewById(R.id.fl_land_container);

            AdChoiceView choiceView = findViewById(R.id.nm_view_ad_choice);
            companionContainer = findViewById(R.id.nm_companion);
            XCRoundRectImageView layoutIcon = findViewById(R.id.nm_icon);
            TextView layoutTitle = findViewById(R.id.nm_title);
            TextView layoutDesc = findViewById(R.id.nm_desc);
            TextView layoutAction = findViewById(R.id.nm_action);

            // The companion strip, close icon and voice icon start hidden; the close icon appears
            // only through the delayed call posted by stopPlayback.
            companionContainer.setVisibility(View.GONE);
            closeIcon.setVisibility(View.GONE);
            voiceIcon.setVisibility(View.GONE);
            videoPlayer.setCoverViewSwitch(false);
            videoPlayer.setProgressViewSwitch(false);

            // The loading overlay is built before prepareVideo because prepareVideo shows it only
            // when loadingView is non-null.
            loadingView = new LoadingAdView(this);
            loadingView.contentView.setIconRes(R.drawable.net_ad_loading);
            loadingView.contentView.setText(getString(R.string.net_ad_video_loading));
            loadingView.centered = false;
            loadingView.cornered = false;

            closeIcon.setOnClickListener(this);
            companionContainer.setOnClickListener(this);
            layoutAction.setOnClickListener(this);
            videoPlayer.setOnClickListener(this);
            voiceIcon.setOnClickListener(this);
            timeText.setOnClickListener(this);
            landContainer.setOnClickListener(this);
            findViewById(R.id.nm_video_container).setOnClickListener(this);

            // Must come before the companion check below, because it sets videoHeight.
            prepareVideo();

            // Example on a 1080x1920 screen: the limit is 1920*2/3 = 1280, so a 16:9 video scaled
            // to 607 px leaves room for the strip. A 9:16 video scales to 1920, which is not below
            // 1280, so the strip stays hidden.
            if(videoData.companion!=null&&videoHeight< getResources().getDisplayMetrics().heightPixels*2/3){
                CompanionAdData adData = videoData.companion;
                companionContainer.setVisibility(View.VISIBLE);
                layoutTitle.setText(adData.title);
                layoutDesc.setText(adData.description);
                layoutAction.setText(getString(R.string.net_video_click_btn));
                AdImageLoader.with(hostActivity).load(adData.iconUrl).into(layoutIcon);
            }
            if(videoData.adChoice!=null&&choiceView!=null){
                choiceView.setChoiceView(videoData.adChoice);
            }
            // End card precedence is HTML content first, then the companion data, then a bare
            // image.
            if(landContainer!=null){
                if(videoData.html!=null&&!TextUtils.isEmpty(videoData.html.content)){
                    AdWebView adWebView = new AdWebView(this);
                    adWebView.loadContent(videoData.html.content);
                    landContainer.addView(adWebView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    // Any link clicked inside the HTML counts as an ad click; the url passed in is
                    // not used.
                    adWebView.setWebViewHost(new WebViewCallback() {
                        @Override
                        public final void onClick(String url) {
                            handleAdClick();
                        }
                    });
                } else if(videoData.companion!=null){
                    // Multiplies before dividing to keep integer precision; for a 600x300 image on
                    // a 1080-wide screen this gives 300*1080/600 = 540. An image width of 0 throws
                    // here, and the outer catch ends setup.
                    int videoBannerHeight = videoData.image==null?0:videoData.image.height * getResources().getDisplayMetrics().widthPixels/videoData.image.width;
                    // Uses the companion card when there is no image or image URL, or the scaled
                    // image would fill half the screen or more; otherwise shows the image banner
                    // full size.
                    if(videoData.image==null||TextUtils.isEmpty(videoData.image.url)||videoBannerHeight>= getResources().getDisplayMetrics().heightPixels*0.5){
                        companionView = new CompanionImageView(this);
                        companionView.bind(videoData.companion, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onCompanionClick(v);
                            }
                        });
                        // The companion card wraps its own height and is centred vertically, while
                        // the image banner below fills the whole container.
                        FrameLayout.LayoutParams bannerLayoutP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        bannerLayoutP.gravity = Gravity.CENTER_VERTICAL;
                        landContainer.addView(companionView,bannerLayoutP);
                    } else {
                        bannerView = new ImageBannerView(this);
                        bannerView.bind(videoData.image.url,videoData.companion,new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOverlayClick(v);
                            }
                        });
                        FrameLayout.LayoutParams bannerLayoutP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                        landContainer.addView(bannerView,bannerLayoutP);
                    }
                } else if(videoData.image!=null){
                    // An image without a URL leaves the container empty.
                    if(!TextUtils.isEmpty(videoData.image.url)) {
                        ImageView imageView = new ImageView(this);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        AdImageLoader.with(hostActivity).load(videoData.image.url).into(imageView);
                        landContainer.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Accepts any path containing ".mp4" anywhere, ignoring case, so "…/v.MP4?a=1" passes. A
     * rejected path also ends playback through stopPlayback and reports the failure, so callers
     * only need to return.
     */
    private boolean isSupported(String filePath){
        if(TextUtils.isEmpty(filePath)||!filePath.toLowerCase().contains(".mp4")){
            stopPlayback();
            if(videoListener!=null){
                videoListener.onVideoAdPlayFailed(NetAdError.ERR_VIDEO_PLAY_FAIL, "mimetype unsupport:" + filePath);
            }
            return false;
        }
        return true;
    }

    /**
     * videoData.height and width are strings parsed here; vSize holds height first. Example on a
     * 1080x2340 screen with a 720x1280 video: 1280*1080/720 = 1920, which is below 2340, so the
     * player becomes 1920 px tall. If the scaled height reaches the screen height, the layout is
     * left unchanged and videoHeight becomes the screen height. A parse error leaves videoHeight
     * at 0.
     */
    public final void prepareVideo(){
        try {
            DisplayMetrics metrics = hostActivity.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int[] vSize = {Integer.parseInt(videoData.height), Integer.parseInt(videoData.width)};
            int height = vSize[0] * width / vSize[1];
            int maxH = metrics.heightPixels;
            ViewGroup.LayoutParams vPlayerParams = videoPlayer.getLayoutParams();
            if (height < maxH) {
                vPlayerParams.height = height;
                videoPlayer.setLayoutParams(vPlayerParams);
                videoHeight = height;
            } else {
                videoHeight = metrics.heightPixels;
            }
        } catch (Exception e) {
        }
        String filePath = null;
        // true when the video is not cached yet and has to be streamed from its url
        boolean streaming = false;
        try {
            // Double-checked lazy creation of the shared AdSdkInstance, so concurrent callers
            // build only one.
            if (AdSdkInstance.instance == null) {
                synchronized (AdSdkInstance.class) {
                    if (AdSdkInstance.instance == null) {
                        AdSdkInstance.instance = new AdSdkInstance(this);
                    }
                }
            }
            AdSdkInstance instance = AdSdkInstance.instance;
            // The cache file is derived from the SDK cache and the video URL. If it exists, the
            // local file plays; otherwise the URL is streamed.
            ImageLoadTask task = new ImageLoadTask(instance.cache, videoData.videoUrl,false);
            File file = task.buildCacheFile(this);
            if(file.exists()){
                filePath = file.getPath();
            } else {
                streaming = true;
                filePath = videoData.videoUrl;
            }
        } catch (Exception e) {
            filePath = null;
        }
        if(!isSupported(filePath)){
            return;
        }
        try {
            videoPlayer.setSource(filePath, new VideoPlayerCallback(this));

            videoPlayer.startVideo();
            // Only streamed playback gets the loading overlay and the 10-second timeout; a cached
            // file starts without either.
            if(streaming&&loadingView!=null){
                scheduleLoadTimeout();
                loadingView.show();
            }
        } catch (Exception e) {
        }
    }

    private void onCompanionClick(View v) {
        handleAdClick();
    }

    private void onOverlayClick(View v){
        handleAdClick();
    }

    /**
     * Ends the ad video and switches to the end card: it hides the time, voice icon, companion
     * strip and player, shows landContainer, bounces the call-to-action, shows the close icon
     * after one second and notifies onVideoAdPlayStop. It runs on an unsupported source, on load
     * timeout and on skip.
     */
    public final void stopPlayback() {
        try {
            if(loadingView!=null){
                loadingView.hide();
                try {
                    // The overlay's rootView is attached through WindowManager, so it must be
                    // removed from the window manager, not just hidden. Nulling it keeps onDestroy
                    // from removing it a second time.
                    ViewGroup rootView = loadingView.rootView;
                    if (rootView != null) {
                        rootView.removeAllViews();
                        ((WindowManager) loadingView.context.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(loadingView.rootView);
                        loadingView.rootView = null;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        try {
            if(videoPlayer!=null)videoPlayer.stopCurrent();
            timeText.setVisibility(View.GONE);
            voiceIcon.setVisibility(View.GONE);
            landContainer.setVisibility(View.VISIBLE);
            if(bannerView!=null) {
                Animation animBounce = AnimationUtils.loadAnimation(bannerView.getContext(), R.anim.net_bounce);
                bannerView.actionView.startAnimation(animBounce);
            }
            if(companionView!=null) {
                Animation animBounce = AnimationUtils.loadAnimation(companionView.getContext(), R.anim.net_bounce);
                companionView.actionView.startAnimation(animBounce);
            }
            companionContainer.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.GONE);
            // Any later call to scheduleLoadTimeout clears this pending post along with everything
            // else on the handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCloseButton();
                }
            },1000);
            if(videoListener!=null) {
                videoListener.onVideoAdPlayStop();
            }
        } catch (Exception e) {
        }
    }

    private void showCloseButton(){
        closeIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        // Fullscreen is requested before the layout is set; onWindowFocusChanged later adds the
        // immersive flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.net_activity_video);
        handler = new Handler(hostActivity.getMainLooper());
        boolean succeed = false;
        try {
            Intent intent = getIntent();
            if(intent != null){
                videoData = intent.getParcelableExtra("videoData");
                rewardDisabled = !intent.getBooleanExtra("isReward",false);
                // Playback needs both a video URL and a listener key. Otherwise the activity
                // finishes without building any views, telling the listener when there is a key.
                if(videoData!=null&&!TextUtils.isEmpty(videoData.key)) {
                    SharedMapHolder holder = SharedMapHolder.getInstance();
                    String key = videoData.key;
                    VideoAdListener listener;
                    // The outer check already guarantees a non-empty key, so in practice the
                    // lookup branch is taken.
                    if (TextUtils.isEmpty(key)) {
                        listener = null;
                    } else {
                        synchronized (holder.lock) {
                            listener = (VideoAdListener) holder.listeners.get(key);
                        }
                    }
                    videoListener = listener;
                    // With a key but no video URL, the listener is still resolved, so the failure
                    // below reaches it.
                    succeed = !TextUtils.isEmpty(videoData.videoUrl);
                }
            }
        } catch (Exception e) {
        }
        // On this failure path finish() also leads to onDestroy, so a resolved listener receives
        // onVideoAdPlayFailed followed by onVideoAdClosed.
        if(!succeed){
            if(videoListener!=null){
                videoListener.onVideoAdPlayFailed(NetAdError.ERR_VIDEO_PLAY_FAIL, "play failure");
            }
            finish();
        } else {
            if(videoListener!=null){
                videoListener.onVideoAdPlayShow();
            }
            initViews();
        }
    }

    /**
     * Releases the player first, then unregisters the listener from the shared map, reports the
     * close, cancels the pending timeout and close-button tasks, and finally removes the overlay
     * window if stopPlayback has not already done so.
     */
    @Override
    public final void onDestroy() {
        try {
            HZWVideoPlayer.stopAndReleaseCurrent();
            if(videoData!=null&&!TextUtils.isEmpty(videoData.key)) {
                SharedMapHolder holder = SharedMapHolder.getInstance();
                String key = videoData.key;
                if (!TextUtils.isEmpty(key)) {
                    synchronized (holder.lock) {
                        holder.listeners.remove(key);
                    }
                }
            }
            if(videoListener!=null) {
                videoListener.onVideoAdClosed();
                videoListener = null;
            }
            if(handler!=null) handler.removeCallbacksAndMessages(null);
            if(loadingView!=null){
                try {
                    ViewGroup rootView = loadingView.rootView;
                    if (rootView != null) {
                        rootView.removeAllViews();
                        ((WindowManager) loadingView.context.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(loadingView.rootView);
                        loadingView.rootView = null;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pauses whichever player VideoPlayerHolder tracks, not the videoPlayer field.
        // pausedByUser is set before pausing and cleared after resuming in onResume.
        HZWVideoPlayer player = VideoPlayerHolder.getInstance().currentPlayer;
        if(player!=null) {
            player.pausedByUser = true;
            player.pauseVideo();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if(needsReload){
            needsReload = false;
            if(videoData!=null){
                // Resume trackers fire once for each time needsReload was set.
                AdTracker.track(videoData.resumeTrackers);
            }
        }
        HZWVideoPlayer player = VideoPlayerHolder.getInstance().currentPlayer;
        if(player!=null) {
            player.resumeVideo();
            player.pausedByUser = false;
        }
    }

    /**
     * Clears every pending handler task, including a queued close-button call, before arming the
     * 10-second timeout.
     */
    public final void scheduleLoadTimeout(){
        if(handler!=null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadTimeout();
                }
            }, 10000L);
        }
    }

    /**
     * stopPlayback runs on every call, but loadTimedOut limits the failure callback to one report.
     */
    private void onLoadTimeout(){
        stopPlayback();
        if(!loadTimedOut){
            loadTimedOut = true;
            if(videoListener != null){
                videoListener.onVideoAdPlayFailed(NetAdError.ERR_VIDEO_PLAY_FAIL, "video loading timeout");
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back and home so these keys never leave the ad; the close icon is the exit
        // offered here.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time the window regains focus, keeping the navigation bar hidden with
        // sticky immersive mode.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    public final void handleAdClick(){
        if(videoListener!=null){
            videoListener.onVideoAdPlayClicked();
        }
        if (videoData != null) {
            // Only the first deeplink is offered; a null or empty list passes null.
            String deeplink = videoData.deeplinks!=null&&videoData.deeplinks.size()>0?videoData.deeplinks.get(0):null;
            AdClickHandler.launchAction(HZWVideoActivity.this, videoData.clickUrl, deeplink, new AdActionCallback() {
                @Override
                public final void onAction(String url, boolean isHandledOut) {
                    // When the action was handled by an external target, the opened trackers fire.
                    // Otherwise the click trackers fire with the final url substituted in by
                    // replaceUrl.
                    if(isHandledOut){
                        AdTracker.track(videoData.openedTrackers);
                    } else {
                        AdTracker.track(AdTracker.getInstance().replaceUrl(url, videoData.clickTrackers));
                    }
                }

                // A failed launch is ignored; the listener has already been told about the click.
                @Override
                public final void onFailure() {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Starts empty, so branches that set no trackers still reach the final track call with an
        // empty list, including close and plain ad clicks.
        List<String> trackers = new ArrayList<String>();
        if(v.getId() == R.id.nm_ad_close){
            finish();
        } else if(v.getId() == R.id.fl_land_container||v.getId() == R.id.nm_companion||v.getId() == R.id.nm_action||v.getId() == R.id.nm_video_view||v.getId() == R.id.nm_video_container){
            handleAdClick();
        } else if(v.getId() == R.id.nm_video_time){
            // Skipping is ignored until timeClickable is set; a skip stops playback and fires the
            // skip trackers.
            if(!timeClickable){
                return;
            }
            stopPlayback();
            if(videoData!=null){
                trackers = videoData.skipTrackers;
            }
        } else if(v.getId() == R.id.nm_voice){
            if(videoPlayer!=null){
                // Toggles the sound, swaps the icon to match the new state, and selects the mute
                // or unmute trackers.
                if(videoPlayer.volumeOn){
                    videoPlayer.setVolume(false);
                    voiceIcon.setImageDrawable(getResources().getDrawable(R.drawable.net_voice_off));
                    if(videoData!=null){
                        trackers = videoData.muteTrackers;
                    }
                } else {
                    videoPlayer.setVolume(true);
                    voiceIcon.setImageDrawable(getResources().getDrawable(R.drawable.net_voice_on));
                    if(videoData!=null){
                        trackers = videoData.unmuteTrackers;
                    }
                }
            }

        } else {
            // Views with other ids return before any tracking.
            return;
        }
        AdTracker.track(trackers);
    }
}
