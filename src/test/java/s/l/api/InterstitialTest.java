package s.l.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ads.web.AdSdkInstance;
import ads.web.AdWebView;
import ads.web.ImageLoadTask;
import ads.web.SharedMapHolder;
import ads.web.VideoAdData;
import ads.web.VideoPlayerHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import s.l.R;
import s.l.Stand;
import s.l.ad.activity.HZWInterstitialActivity;
import s.l.ad.activity.HZWVideoActivity;
import stub.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /**
     * Callbacks in the order they fired. Tests compare the whole list, so order and repeats both
     * count. Error entries carry the code and message, so one string checks both.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * The launching activity handed to the ad; whatever showAd starts is read back from its
     * shadow.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds an ad with the recording listener but does not load it, so videoFailures can call
     * showAd on an ad that is not ready.
     */
    NetInterstitialAd interstitial(String placementId) {
        NetInterstitialAd ad = new NetInterstitialAd(activity, placementId);
        ad.setNMInterstitialAdListener(new NetInterstitialAdListener() {
            public void onInterstitialAdLoaded() {
                calls.add("loaded");
            }

            public void onInterstitialAdLoadFail(NetAdError error) {
                calls.add("load fail " + error.getErrorCode() + " " + error.getErrorMsg());
            }

            public void onInterstitialAdShow() {
                calls.add("show");
            }

            public void onInterstitialAdVideoStart() {
                calls.add("start");
            }

            public void onInterstitialAdVideoEnd() {
                calls.add("end");
            }

            public void onInterstitialAdVideoError(NetAdError error) {
                calls.add("video error " + error.getErrorCode() + " " + error.getErrorMsg());
            }

            public void onInterstitialAdClicked() {
                calls.add("clicked");
            }

            public void onInterstitialAdClose() {
                calls.add("close");
            }
        });
        return ad;
    }

    /** Loads and shows the ad; the activity it started, created. */
    <T extends Activity> ActivityController<T> show(String placementId, Class<T> type) throws Exception {
        NetInterstitialAd ad = interstitial(placementId);
        ad.load();
        // load reports back only through the listener, so the test waits until "loaded" has been
        // recorded before calling showAd.
        Stand.await(() -> calls.contains("loaded"));
        assertTrue(ad.isReady());
        ad.showAd(activity);
        // After showAd the ad no longer counts as ready, so showing it again needs a fresh load.
        assertFalse(ad.isReady());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        VideoAdData data = intent.getParcelableExtra("videoData");
        // The shadow media player needs media info for the exact source it is given, so the clip
        // is registered under the cache path ImageLoadTask builds from the URL, as a 20000 ms clip
        // with no preparation delay; every video timing below counts from that 20 s length.
        if (data.videoUrl != null) {
            String path = new ImageLoadTask(AdSdkInstance.instance.cache, data.videoUrl, false).buildCacheFile(activity).getPath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(20000, 0));
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Loads and shows the ad with one field of it changed; the activity it started, set up. */
    <T extends Activity> T showWith(String placementId, Class<T> type, String field, String value) throws Exception {
        // Unlike show, this registers no media info for the changed video URL, so the player meets
        // that URL the same way the activity would.
        NetInterstitialAd ad = interstitial(placementId);
        ad.load();
        Stand.await(() -> calls.contains("loaded"));
        // Dropping "loaded" keeps later comparisons of calls to what showAd and the activity
        // report, even when this is called in a loop.
        calls.remove("loaded");
        ad.showAd(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideoAdData shown = intent.getParcelableExtra("videoData");
        // Only the one JSON field is replaced; the key stays the same, and that key is what
        // SharedMapHolder's listeners map is checked by.
        intent.putExtra("videoData", new VideoAdData(shown.source.put(field, value), shown.key));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void videoPlaysToItsEndWithClicksAndClose() throws Exception {
        AdServerStub server = Stand.init("store");
        ActivityController<HZWVideoActivity> controller = show("video_1", HZWVideoActivity.class);
        HZWVideoActivity video = controller.get();
        // Robolectric never creates a surface, so the test calls the texture listener itself to
        // give the player one.
        video.videoPlayer.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // Moves the looper clock 6 s, then sleeps 700 ms of real time before idling again, so that
        // work not driven by the looper clock can post back before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.timeClickable);
        // At 6 s into the 20 s clip the countdown reads 20 − 6 = 14 s, and skipping is offered.
        assertEquals("14s | Skip", video.timeText.getText().toString());
        assertEquals(View.VISIBLE, video.findViewById(R.id.nm_companion).getVisibility());
        video.findViewById(R.id.nm_voice).performClick();
        assertFalse(video.videoPlayer.volumeOn);
        // Pausing and resuming the activity must leave playback running; this step is also what
        // sends the video-pause and video-resume tracker hits awaited below.
        controller.pause().resume();
        assertTrue(VideoPlayerHolder.getInstance().mediaPlayer.isPlaying());
        // A click on the video opens the landing URL in another activity and records "clicked".
        video.findViewById(R.id.nm_video_view).performClick();
        assertEquals(server.host + "/files/landing.html", shadowOf(video).getNextStartedActivity().getDataString());
        // Another 15 s brings playback to 6 + 15 = 21 s, past the 20 s end. That records "end" and
        // shows the landing web view and the close icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.VISIBLE, video.landContainer.getVisibility());
        assertTrue(video.landContainer.getChildAt(0) instanceof AdWebView);
        assertEquals(View.VISIBLE, video.closeIcon.getVisibility());
        video.closeIcon.performClick();
        assertTrue(video.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(List.of("loaded", "show", "start", "clicked", "end", "close"), calls);
        // The click tracker carries the landing URL, encoded by Uri.encode, in its to parameter.
        Stand.await(() -> server.hits.contains("/track/video-mute") && server.hits.contains("/track/video-pause")
                && server.hits.contains("/track/video-resume")
                && server.hits.contains("/track/video-click?to=" + Uri.encode(server.host + "/files/landing.html")));
        // Destroying the activity must remove the listener entry kept under this ad's key.
        assertFalse(SharedMapHolder.getInstance().listeners.containsKey(video.videoData.key));
    }

    @Test
    public void skipIsTakenOnlyOnceAllowed() throws Exception {
        AdServerStub server = Stand.init("store");
        HZWVideoActivity video = show("video_1", HZWVideoActivity.class).get();
        video.videoPlayer.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // At 2 s a click on the countdown must do nothing, so the player stays visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        video.timeText.performClick();
        assertEquals(View.VISIBLE, video.videoPlayer.getVisibility());
        // By 2 + 4 = 6 s, with the same real-time sleep as in the first test, skipping is open.
        // The click hides the player and shows the landing container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        video.timeText.performClick();
        assertEquals(View.GONE, video.videoPlayer.getVisibility());
        assertEquals(View.VISIBLE, video.landContainer.getVisibility());
        Stand.await(() -> server.hits.contains("/track/video-skip"));
        // Skipping neither ends the video nor closes the activity, so neither "end" nor "close" is
        // recorded.
        assertEquals(List.of("loaded", "show", "start"), calls);
    }

    @Test
    public void videoFailures() throws Exception {
        Stand.init("store");
        // showAd without load reports load failure 1010 and starts nothing.
        interstitial("video_1").showAd(activity);
        assertEquals("load fail 1010 ad is not ready", calls.remove(0));
        String webm = Stand.server.host + "/files/clip.webm";
        // The three cases each add different callbacks to calls. The webm URL is shown, then
        // rejected by mimetype. The uncached mp4 is shown, then times out within the 10 s idle.
        // The empty URL reports play failure without ever reporting show.
        for (String url : new String[]{webm, Stand.server.host + "/files/not-cached.mp4", ""}) {
            showWith("video_1", HZWVideoActivity.class, "video_url", url);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertEquals(List.of("show", "video error 1007 mimetype unsupport:" + webm,
                "show", "video error 1007 video loading timeout", "video error 1007 play failure"), calls);
    }

    @Test
    public void pageShowsPreloadedAndTakesClicks() throws Exception {
        AdServerStub server = Stand.init("store");
        ActivityController<HZWInterstitialActivity> controller = show("page_1", HZWInterstitialActivity.class);
        HZWInterstitialActivity page = controller.get();
        AdWebView webView = page.webView;
        // The page activity loads the ad's page URL into its web view, and a loading dialog covers
        // it until the page finishes.
        assertEquals(server.host + "/files/interstitial.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(page.loadingDialog.rootView != null);
        WebViewClient client = shadowOf((WebView) webView).getWebViewClient();
        // Robolectric loads no pages, so the test reports the finish to the web client itself;
        // that removes the loading dialog.
        client.onPageFinished(webView, webView.getUrl());
        assertNull(page.loadingDialog.rootView);
        assertEquals(View.GONE, page.closeView.getVisibility());
        // The close view stays hidden until 3 s of looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, page.closeView.getVisibility());
        // Returning true means the web view does not follow the link itself; the landing URL opens
        // in a new activity and records "clicked".
        assertTrue(client.shouldOverrideUrlLoading(webView, Stand.request(server.host + "/files/landing.html")));
        assertEquals(server.host + "/files/landing.html", shadowOf(page).getNextStartedActivity().getDataString());
        page.closeView.performClick();
        controller.pause().stop().destroy();
        // A page ad reports no start or end, only show, click and close.
        assertEquals(List.of("loaded", "show", "clicked", "close"), calls);
        assertFalse(SharedMapHolder.getInstance().listeners.containsKey(page.videoData.key));
    }

    @Test
    public void pageErrorIsReported() throws Exception {
        Stand.init("store");
        HZWInterstitialActivity page = show("page_1", HZWInterstitialActivity.class).get();
        // Sends a DNS failure (-2) straight to the web client. The error comes out as video error
        // 1007 carrying the error's description.
        shadowOf((WebView) page.webView).getWebViewClient().onReceivedError(page.webView, Stand.request(page.webView.getUrl()), new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals(List.of("loaded", "show", "video error 1007 net::ERR_NAME_NOT_RESOLVED"), calls);
        calls.clear();
        // With an empty action URL the activity finishes during setup and reports play failure,
        // without reporting show.
        assertTrue(showWith("page_1", HZWInterstitialActivity.class, "action_url", "").isFinishing());
        assertEquals(List.of("video error 1007 play failure"), calls);
    }
}
