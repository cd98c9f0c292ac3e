/*
 * Robolectric tests for the interactive rewarded ad. It loads from the test server, opens
 * HZWH5Activity through an intent and loads its game page with the request id and locale. It shows
 * a title and a growing reward as main-looper time advances. Staying long enough shows the close
 * button and closes rewarded; an early close asks first and closes unrewarded. Bad loads and opens
 * map to error codes. setUp resets the SDK on the store channel and the static lastOpenTime, so
 * each page built stays open.
 */
package s.l.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import ads.web.NmAdManager;
import ads.web.WebRewardActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import s.l.R;
import s.l.Stand;
import s.l.ad.h5.HZWH5Activity;
import stub.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class InteractiveTest {
    final List<String> calls = new ArrayList<>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AdServerStub server;

    @Before
    public void setUp() throws Exception {
        server = Stand.init("store");
        WebRewardActivity.lastOpenTime = 0;
    }

    /**
     * Creates the ad with a reward delay of 2000 and reward info whose 5 later shows as $5. Each
     * listener callback is logged as text into calls.
     */
    NetInteractive interactive(String placementId) {
        NetInteractive ad = new NetInteractive(activity, placementId);
        ad.setRewardDelay(2000);
        ad.setRewardInfo(5f, "coins", "r1", "user-1", null, null);
        ad.setInteractiveAdListener(new NetInteractiveListener() {
            public void onInteractiveLoaded(String id) {
                calls.add("loaded " + id);
            }

            public void onInteractiveLoadFail(String id, NetAdError error) {
                calls.add("load fail " + id + " " + error.getErrorCode());
            }

            public void onInteractiveOpen(String id) {
                calls.add("open " + id);
            }

            public void onInteractiveOpenFailed(String id, NetAdError error) {
                calls.add("open failed " + id + " " + error.getErrorMsg());
            }

            public void onInteractiveClose(String id, boolean isComplete) {
                calls.add("close " + id + " " + isComplete);
            }
        });
        return ad;
    }

    /** Loads and opens the ad; the page activity once its media ad has loaded and its page shows. */
    ActivityController<HZWH5Activity> open(NetInteractive ad) throws Exception {
        // The ad must be loaded before open. open starts the page intent, and the activity is then
        // built from that intent.
        ad.load();
        Stand.await(() -> calls.contains("loaded interactive_1"));
        assertTrue(ad.isReady());
        ad.open();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<HZWH5Activity> controller = Robolectric.buildActivity(HZWH5Activity.class, intent).setup();
        HZWH5Activity page = controller.get();
        // The title reads loading... until the page has loaded.
        assertEquals("loading...", page.titleView.getText().toString());
        // webView is set only after the media ad's load callback, so the test waits for it.
        Stand.await(() -> page.webView != null);
        String url = shadowOf((WebView) page.webView).getLastLoadedUrl();
        // The loaded address is the game page with the intent's rid value kept and local=en-US
        // appended, with no brace left; rid=abc in the intent, for example, gives
        // game.html?rid=abc&local=en-US.
        assertEquals(server.host + "/files/game.html?rid=" + intent.getStringExtra("url").split("rid=")[1].split("&")[0] + "&local=en-US", url);
        assertFalse(url.contains("{"));
        // Page start and finish are fired by hand, so the activity reacts as it would to a
        // finished load.
        shadowOf((WebView) page.webView).getWebViewClient().onPageStarted(page.webView, url, null);
        shadowOf((WebView) page.webView).getWebViewClient().onPageFinished(page.webView, url);
        return controller;
    }

    @Test
    public void openedPageCountsTheRewardAndClosesRewarded() throws Exception {
        NetInteractive ad = interactive("interactive_1");
        ActivityController<HZWH5Activity> controller = open(ad);
        HZWH5Activity page = controller.get();
        // The WebView is the first child of the page's container.
        assertEquals(((ViewGroup) page.findViewById(R.id.net_web_container)).getChildAt(0), page.webView);
        Spanned title = (Spanned) page.titleView.getText();
        // The title shows the reward amount, with $5 covered by a ForegroundColorSpan.
        assertEquals("Play and earn $5", title.toString());
        ForegroundColorSpan span = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals("$5", title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString());
        // The close button is hidden at first. After 5 seconds half the reward, $2.50, shows and
        // the button appears, and 6 seconds later the full $5.00 shows.
        assertEquals(View.GONE, page.findViewById(R.id.btn_web_close).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("$2.50", page.rewardAddView.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_web_close).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("$5.00", page.rewardAddView.getText().toString());
        // Closing after the full reward finishes the page and, once the page is destroyed, reports
        // close with true.
        page.findViewById(R.id.btn_web_close).performClick();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(List.of("loaded interactive_1", "open interactive_1", "close interactive_1 true"), calls);
        // The shown ad is spent. open fails until the ad is loaded again, after which it starts a
        // new page.
        ad.open();
        assertEquals("open failed interactive_1 ad is not ready", calls.get(3));
        ad.load();
        Stand.await(() -> calls.size() == 5);
        assertEquals("loaded interactive_1", calls.get(4));
        ad.open();
        assertEquals(HZWH5Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void earlyCloseAsksAndIsNotRewarded() throws Exception {
        ActivityController<HZWH5Activity> controller = open(interactive("interactive_1"));
        // After one second, the close click shows a dialog instead of finishing. Its third and
        // fourth children hold the prompt and the amount, and clicking the fifth finishes the
        // page, reported as not complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.get().findViewById(R.id.btn_web_close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup content = (ViewGroup) layout.getChildAt(0);
        assertEquals("Stay to earn $5", ((TextView) content.getChildAt(2)).getText().toString());
        assertEquals("$5", ((TextView) content.getChildAt(3)).getText().toString());
        assertFalse(controller.get().isFinishing());
        content.getChildAt(4).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals("close interactive_1 false", calls.get(calls.size() - 1));
    }

    @Test
    public void loadErrors() throws Exception {
        // The unknown placement fails only once the server answers, so it is awaited first. The
        // uninitialized SDK and the empty id fail at once, as does open on an ad that was never
        // loaded.
        interactive("unknown").load();
        Stand.await(() -> calls.size() == 1);
        NmAdManager.getInstance().initDone = false;
        interactive("interactive_1").load();
        NmAdManager.getInstance().initDone = true;
        interactive("").load();
        interactive("interactive_1").open();
        assertEquals(List.of("load fail unknown 1002", "load fail interactive_1 1004", "load fail  1003",
                "open failed interactive_1 ad is not ready"), calls);
        assertNotNull(server);
    }
}
