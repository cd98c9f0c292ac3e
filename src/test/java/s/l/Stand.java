package s.l;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import ads.web.CryptoUtil;
import ads.web.NmAdManager;
import ads.web.ReportManager;

import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stub.AdServerStub;

/** The stand-in server on a free port, the settings pointed at it, and waiting for the SDK. */
public final class Stand {
    public static AdServerStub server;

    public static synchronized AdServerStub server() throws Exception {
        if (server == null) {
            String[] analysis = CryptoUtil.parts("HOST_FOR_ANALYSIS");
            server = new AdServerStub(0, Paths.get("stubs/server/ads"), analysis[1], analysis[2]);
            String port = ":" + server.server.getAddress().getPort();
            System.setProperty("HOST_FOR_ADX", CryptoUtil.parts("HOST_FOR_ADX")[0].replace(":8765", port));
            System.setProperty("HOST_FOR_ANALYSIS", String.join(",", analysis).replace(":8765", port));
        }
        return server;
    }

    /** A fresh, initialized SDK with this channel, talking to the stand-in. */
    public static AdServerStub init(String channel) throws Exception {
        AdServerStub stub = server();
        ReportManager.instance = null;
        NmAdManager sdk = NmAdManager.getInstance();
        sdk.initDone = false;
        sdk.channel = null;
        sdk.setAdDebug(false);
        sdk.initialize(RuntimeEnvironment.getApplication(), "app-1");
        sdk.setChannel(channel);
        return stub;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** A tap on a link to url in the main frame. */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
