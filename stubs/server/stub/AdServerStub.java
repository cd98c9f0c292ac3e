// Stand-in for the SDK's ad server, the trackers inside its ads and its report server, which can't
// be had here: JDK only, on loopback. Run: java stubs/server/stub/AdServerStub.java [port]
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * /ad answers the SDK's ad requests from the placements in ads/ (placementId.json, with {host}
 * replaced by this server's address; any other placement gets no fill, 1002). /files/ serves the
 * page, image and video those ads point at, /track/ records tracker hits and /report decrypts and
 * prints the SDK's event records.
 */
public final class AdServerStub {
    private static final Pattern PLACEMENT = Pattern.compile("\"placementId\"\\s*:\\s*\"([A-Za-z0-9_]+)\"");
    public final HttpServer server;
    public final String host;
    public final Path ads;
    public final String key;
    public final String iv;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> hits = new CopyOnWriteArrayList<>();
    public final List<String> reports = new CopyOnWriteArrayList<>();

    public AdServerStub(int port, Path ads, String key, String iv) throws IOException {
        this.ads = ads;
        this.key = key;
        this.iv = iv;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/ad", this::ad);
        server.createContext("/files/", this::file);
        server.createContext("/track/", exchange -> {
            hits.add(exchange.getRequestURI().toString());
            reply(exchange, 200, "text/plain", new byte[0]);
        });
        server.createContext("/report", this::report);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private void ad(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(request);
        Matcher matcher = PLACEMENT.matcher(request);
        Path ad = matcher.find() ? ads.resolve(matcher.group(1) + ".json") : null;
        String answer = ad == null || !Files.exists(ad) ? "{\"code\":1002,\"msg\":\"no fill\"}"
                : "{\"code\":0,\"request_id\":\"" + UUID.randomUUID() + "\",\"ad\":" + Files.readString(ad).replace("{host}", host) + "}";
        reply(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, 0xFF000000 | (name.hashCode() & 0xFFFFFF));
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            reply(exchange, 200, "image/png", png.toByteArray());
        } else if (name.endsWith(".html")) {
            String page = "<html><body><h1>" + name + "</h1><a href=\"" + host + "/files/landing.html\">Open</a></body></html>";
            reply(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 200, "video/mp4", ("placeholder video " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void report(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            String record = new String(cipher.doFinal(Base64.getDecoder().decode(body)), StandardCharsets.UTF_8);
            reports.add(record);
            System.out.println("report: " + record);
            reply(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Port, then the SDK's settings file, whose HOST_FOR_ANALYSIS gives the report key and IV. */
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        settings.load(new FileReader(args.length > 1 ? args[1] : "src/main/resources/hzw_hosts.properties"));
        String[] analysis = settings.getProperty("HOST_FOR_ANALYSIS").split(",");
        AdServerStub stub = new AdServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                Paths.get("stubs/server/ads"), analysis[1], analysis[2]);
        System.out.println("ad server stand-in at " + stub.host);
    }
}
