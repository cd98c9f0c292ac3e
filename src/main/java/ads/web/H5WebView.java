package ads.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The interactive page: its loading and its links go to the client, its bridge to the page. */
public class H5WebView extends WebView {
    public interface H5WebViewClient {
        void onPageStarted(String url);

        void onPageFinished();

        /** A link the page follows. */
        void onUrlMessage(String url);

        /** True when the link is taken from the page. */
        boolean handleUrl(String url);
    }

    /** How often a page that failed to load is loaded again. */
    public int count;
    public H5WebViewClient client;

    public H5WebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                client.onUrlMessage(url);
                return client.handleUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && count > 0) {
                    count--;
                    view.reload();
                }
            }
        });
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOnWebViewClient(H5WebViewClient client) {
        this.client = client;
    }

    /** The page reaches the bridge as window.HZWBridge. */
    public void setH5Bridge(WebJsBridge bridge) {
        addJavascriptInterface(bridge, "HZWBridge");
    }
}
