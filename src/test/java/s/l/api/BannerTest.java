/*
 * Robolectric tests for the banner ad against the test server. The SDK's channel, ad-debug and log
 * switches must reach the ad request and the HZWSDK log tag. A loaded banner reports loaded then
 * impression, opens its landing page and hits the click and impression trackers. A ready banner is
 * reused without a request until it expires. Each failed precondition or network failure maps to
 * its own error code. Every listener callback is appended as text to calls, so that order can be
 * asserted.
 */
package s.l.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import ads.web.NmAdManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import s.l.Stand;
import stub.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    final List<String> calls = new ArrayList<>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sets a new banner as the activity's content and records each listener callback in calls; the
     * caller starts the load.
     */
    NetBannerView banner(String placementId) {
        NetBannerView view = new NetBannerView(activity);
        activity.setContentView(view);
        view.setPlacementId(placementId);
        view.setBannerAdListener(new NetBannerAdListener() {
            public void adClicked() {
                calls.add("clicked");
            }

            public void adImpression() {
                calls.add("impression");
            }

            public void onError(NetAdError error) {
                calls.add("error " + error.getErrorCode() + " " + error.getErrorMsg());
            }

            public void onAdLoaded(String placementId) {
                calls.add("loaded " + placementId);
            }
        });
        return view;
    }

    @Test
    public void sdkSetUpReachesLoadersAndLog() throws Exception {
        AdServerStub server = Stand.init(null);
        NetAdSDK sdk = NetAdSDK.getInstance();
        sdk.setChannel("store");
        sdk.setAdDebug(true);
        sdk.setLogDebug(false);
        assertEquals("3.7.6.1", sdk.getSDKVersion());
        ShadowLog.clear();
        banner("banner_1").loadAd();
        Stand.await(() -> calls.contains("loaded banner_1"));
        // The last request the server received must carry the app id from init, the channel set
        // afterwards, testAd from ad debug and loadType 2.
        String request = server.requests.get(server.requests.size() - 1);
        assertTrue(request, request.contains("\"appId\":\"app-1\"") && request.contains("\"channel\":\"store\"")
                && request.contains("\"testAd\":true") && request.contains("\"loadType\":2"));
        // With log debug off nothing is logged under the tag. Once it is on, the next loadAd logs
        // before any response, as no waiting comes between.
        assertTrue(ShadowLog.getLogsForTag("HZWSDK").isEmpty());
        sdk.setLogDebug(true);
        banner("banner_1").loadAd();
        assertFalse(ShadowLog.getLogsForTag("HZWSDK").isEmpty());
        // Log debug is switched off again so that later tests start with it off.
        sdk.setLogDebug(false);
    }

    @Test
    public void bannerShowsCountsAndOpensItsAd() throws Exception {
        AdServerStub server = Stand.init("store");
        NetBannerView view = banner("banner_1");
        view.loadAd();
        // Waits until the impression is reported and the banner's first child has a drawable.
        Stand.await(() -> calls.contains("impression") && ((ImageView) view.getChildAt(0)).getDrawable() != null);
        assertEquals(List.of("loaded banner_1", "impression"), calls);
        assertTrue(view.isReady());
        assertEquals(2.5, view.getEcpm(), 0);
        assertEquals("banner_1", view.getPlacementId());
        // A click starts a view intent for the landing page, and both trackers are hit on the
        // server; clicked comes third, after loaded and impression.
        view.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.host + "/files/landing.html", opened.getDataString());
        Stand.await(() -> server.hits.contains("/track/banner-click") && server.hits.contains("/track/banner-impression"));
        assertEquals("clicked", calls.get(2));
    }

    @Test
    public void bannerIsLoadedAgainUntilItExpires() throws Exception {
        AdServerStub server = Stand.init("store");
        NetBannerView view = banner("banner_1");
        view.loadAd();
        Stand.await(() -> calls.contains("impression"));
        int requests = server.requests.size();
        // A second load on a ready banner reports loaded straight away and sends no new request.
        view.loadAd();
        assertEquals("loaded banner_1", calls.get(calls.size() - 1));
        assertEquals(requests, server.requests.size());
        // After 1800 seconds of main-looper time the banner is no longer ready, so the next load
        // asks the server again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
        assertFalse(view.isReady());
        view.loadAd();
        Stand.await(() -> server.requests.size() == requests + 1 && view.isReady());
    }

    @Test
    public void bannerErrors() throws Exception {
        AdServerStub server = Stand.init("store");
        // These three fail at once, with no waiting: an uninitialized SDK gives 1004, and an empty
        // placement id or an empty app id gives 1003. Each flag is restored right after its load.
        NmAdManager.getInstance().initDone = false;
        banner("banner_1").loadAd();
        NmAdManager.getInstance().initDone = true;
        banner("").loadAd();
        NmAdManager.getInstance().appId = "";
        banner("banner_1").loadAd();
        NmAdManager.getInstance().appId = "app-1";
        assertEquals(List.of("error 1004 sdk is not initialized", "error 1003 placementId is empty", "error 1003 appId is empty"), calls);
        calls.clear();
        // An unknown placement fails with 1002 once the server answers.
        banner("unknown").loadAd();
        Stand.await(() -> calls.size() == 1);
        assertEquals("error 1002 no fill", calls.get(0));
        // The ad host is pointed first at a path the server has no ad at and then at port 1, where
        // nothing listens. Both report 1005, and the finally block restores the host for later
        // tests.
        String adx = System.getProperty("HOST_FOR_ADX");
        try {
            System.setProperty("HOST_FOR_ADX", server.host + "/nothing-here");
            banner("banner_1").loadAd();
            Stand.await(() -> calls.size() == 2);
            System.setProperty("HOST_FOR_ADX", "http://127.0.0.1:1/ad");
            banner("banner_1").loadAd();
            Stand.await(() -> calls.size() == 3);
        } finally {
            System.setProperty("HOST_FOR_ADX", adx);
        }
        assertTrue(calls.get(1), calls.get(1).startsWith("error 1005"));
        assertTrue(calls.get(2), calls.get(2).startsWith("error 1005"));
        assertNotNull(server);
    }
}
