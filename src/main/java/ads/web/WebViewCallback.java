package ads.web;

/** What an AdWebView tells its host; each host overrides what it needs. */
public abstract class WebViewCallback {
    /** The page has loaded. */
    public void onShown() {
    }

    /** The user followed a link in the page. */
    public void onClick(String url) {
    }

    public void onError(String message) {
    }
}
