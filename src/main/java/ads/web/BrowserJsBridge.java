/*
 * JavaScript bridge whose openBrowser passes a URL from the page to AdClickHandler.openInBrowser;
 * the host must be a WebRewardActivity, or the cast throws.
 */
package ads.web;

import android.webkit.JavascriptInterface;

public final class BrowserJsBridge {
    public final WebEventListener host;

    @JavascriptInterface
    public void openBrowser(String url) {
        AdClickHandler.openInBrowser((WebRewardActivity) this.host, url);
    }

    public BrowserJsBridge(WebEventListener host) {
        this.host = host;
    }
}
