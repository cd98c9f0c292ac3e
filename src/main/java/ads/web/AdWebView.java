/*
 * A JavaScript-enabled WebView whose client reports to the WebViewCallback host. A finished page
 * counts as a show, every navigation request as a click, and a main-frame load error as an error.
 * loaded is set when a page finishes, whether or not a host is attached.
 */
package ads.web;

import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows an ad page or HTML; a link the user follows is a click, not a navigation. */
public class AdWebView extends WebView {
    public volatile boolean loaded;
    public WebViewCallback host;

    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loaded = true;
                if (host != null) {
                    host.onShown();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (host != null) {
                    host.onClick(request.getUrl().toString());
                }
                // Returning true stops the WebView from navigating, so a followed link never
                // replaces the ad; it returns true even with no host set.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for sub-resources such as images are ignored, and so are main-frame
                // errors when no host is set.
                if (request.isForMainFrame() && host != null) {
                    host.onError(String.valueOf(error.getDescription()));
                }
            }
        });
    }

    /** Loads the page unless this view holds it already. */
    public void loadAdUrl(String url) {
        // The URL must not be null. A URL equal to the current one is not loaded again.
        if (!url.equals(getUrl())) {
            loadUrl(url);
        }
    }

    public void loadContent(String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void setWebViewHost(WebViewCallback host) {
        this.host = host;
    }
}
