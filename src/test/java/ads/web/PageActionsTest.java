/*
 * Robolectric tests for an opened interactive page. Its JavaScript bridges, registered on the
 * WebView as HZWBridge and H5Ad, open deeplinks, the browser, installed apps and a single web
 * page. Its WebViewClient and handleUrl decide which links leave the page. Setup initializes the
 * SDK on the store channel, resets the static open time and builds HZWH5Activity on the test
 * server's game page. Each check reads the next started intent off the activity's shadow.
 */
package ads.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import s.l.Stand;
import s.l.ad.h5.HZWH5Activity;
import s.l.ad.h5.HZWWebActivity;

@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {
    HZWH5Activity page;
    ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        Stand.init("store");
        // lastOpenTime is static and is shared between tests, so it is cleared before the page is
        // built.
        WebRewardActivity.lastOpenTime = 0;
        Intent intent = new Intent().putExtra("url", Stand.server.host + "/files/game.html").putExtra("prel", "2");
        page = Robolectric.buildActivity(HZWH5Activity.class, intent).setup().get();
        web = shadowOf((WebView) page.webView);
    }

    /**
     * A resolved activity named after the package plus .Main; registering it with the shadow
     * package manager makes intents for that package resolve.
     */
    static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void bridgesOpenLinksPagesAndApps() {
        WebJsBridge bridge = (WebJsBridge) web.getJavascriptInterface("HZWBridge");
        // With nothing registered for the scheme, openDeeplink returns false and starts nothing.
        // Once an app resolves the view intent, it returns true and starts an intent with the same
        // data.
        assertFalse(bridge.openDeeplink("game://level/2"));
        assertNull(shadowOf(page).getNextStartedActivity());
        Intent deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/2"));
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(deeplink, app("com.game"));
        assertTrue(bridge.openDeeplink("game://level/2"));
        assertEquals("game://level/2", shadowOf(page).getNextStartedActivity().getDataString());

        // Both bridges open a link in the browser as an intent that carries the link as its data.
        assertTrue(bridge.openBrowser("https://example.org/a"));
        assertEquals("https://example.org/a", shadowOf(page).getNextStartedActivity().getDataString());
        ((BrowserJsBridge) web.getJavascriptInterface("H5Ad")).openBrowser("https://example.org/b");
        assertEquals("https://example.org/b", shadowOf(page).getNextStartedActivity().getDataString());

        // openApp needs a launcher activity in the package. It returns false before one is
        // registered and true after, and it starts that package's component.
        assertFalse(bridge.openApp("com.game"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.game");
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(launcher, app("com.game"));
        assertTrue(bridge.openApp("com.game"));
        assertEquals("com.game", shadowOf(page).getNextStartedActivity().getComponent().getPackageName());

        // openSingleWebView starts HZWWebActivity with the link, and that activity loads the link
        // into its own WebView.
        bridge.openSingleWebView(Stand.server.host + "/files/single.html");
        Intent single = shadowOf(page).getNextStartedActivity();
        assertEquals(HZWWebActivity.class.getName(), single.getComponent().getClassName());
        WebRewardActivity.lastOpenTime = 0; // a page opened within a second of another finishes at once
        HZWWebActivity web = Robolectric.buildActivity(HZWWebActivity.class, single).setup().get();
        assertEquals(Stand.server.host + "/files/single.html", shadowOf((WebView) web.webView).getLastLoadedUrl());
        WebRewardActivity.lastOpenTime = 0;
        // Built from an intent with no extras, HZWWebActivity is already finishing once setup
        // returns.
        assertTrue(Robolectric.buildActivity(HZWWebActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void linksInThePage() {
        // An ordinary page link is left to the WebView and starts nothing. A link to an .apk file
        // is taken over and handed to an outside activity.
        WebViewClient client = web.getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(page.webView, Stand.request("https://example.org/next")));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(page.webView, Stand.request("https://example.org/game.apk")));
        assertEquals("https://example.org/game.apk", shadowOf(page).getNextStartedActivity().getDataString());
        // handleUrl starts market links until closeOverrideUrlLoading is called through the
        // bridge. After that call it returns false for the same link.
        assertTrue(page.handleUrl("market://details?id=com.game"));
        assertEquals("market://details?id=com.game", shadowOf(page).getNextStartedActivity().getDataString());
        ((WebJsBridge) web.getJavascriptInterface("HZWBridge")).closeOverrideUrlLoading();
        assertFalse(page.handleUrl("market://details?id=com.game"));
        // With overriding switched back on by hand, the js close link is taken over and finishes
        // the page.
        page.overrideUrlLoading = true;
        assertFalse(page.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(page.webView, Stand.request("js://close")));
        assertTrue(page.isFinishing());
    }
}
