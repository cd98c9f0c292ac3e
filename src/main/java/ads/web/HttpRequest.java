/*
 * Runs one HTTP GET or POST with 10-second timeouts and hands the UTF-8 body of a 200 answer, or
 * the exception, to an optional ResponseCallback. While async is true, run() hands itself to
 * ThreadUtils.execute and returns; the second run, now synchronous, makes the call. readAll drains
 * and closes a stream.
 */
package ads.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP call: method 1 is GET, 2 is POST with body. The answer, or the failure, goes to
 * callback on the thread that ran it.
 */
public final class HttpRequest implements Runnable {
    public interface ResponseCallback {
        void onResponse(String result);

        void onFailure(int code, Throwable error);
    }

    public final String url;
    public final int method;
    public String body;
    public String contentType;
    public boolean async = true;
    public ResponseCallback callback;

    public HttpRequest(String url, int method) {
        this.url = url;
        this.method = method;
    }

    @Override
    public void run() {
        if (async) {
            // Clearing the flag first is what stops the executor's run from handing the request
            // off again.
            async = false;
            ThreadUtils.execute(this);
            return;
        }
        // Stays 0 when the failure comes before a status is read, as with a bad URL or a connect
        // timeout.
        int code = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any method other than 2 uses the default GET and sends no body.
            if (method == 2) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes a failure that carries
            // that code.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http " + code);
            }
            String result = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
            if (callback != null) {
                callback.onResponse(result);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(code, e);
            }
        }
    }

    public static byte[] readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Stops at the end of the stream, when read returns -1.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
