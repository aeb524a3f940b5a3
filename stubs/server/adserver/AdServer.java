/*
 * Stand-in for the ad server, which is an outside service: it answers the SDK's own requests on
 * this machine and is not that server. GET /adm and /advast look the placement p up in
 * stubs/placements.properties and reply with an html, image or vast ad sized by the request's w and
 * h, or with the error NO_AD for a placement it does not know. It serves the image, the video and
 * the burl and click URLs that its replies name, and prints one line per request it receives.
 *
 * Start: java -cp target/test-classes adserver.AdServer PORT
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

public final class AdServer {
    /** Every request received, as "METHOD /path?query", in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final Properties placements = new Properties();
    private final String base;

    public AdServer(int port) throws IOException {
        try (InputStream in = new FileInputStream("stubs/placements.properties")) {
            placements.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        requests.add(line);
        System.out.println("adserver: " + line);
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        switch (path) {
            case "/adm":
            case "/advast":
                reply(exchange, "application/json", ad(query).getBytes(StandardCharsets.UTF_8));
                break;
            case "/image.png":
                reply(exchange, "image/png", image());
                break;
            case "/video.mp4":
                reply(exchange, "video/mp4", Files.readAllBytes(Paths.get("src/main/assets/placeholder.mp4")));
                break;
            case "/burl":
            case "/click":
                reply(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
        }
    }

    private String ad(Map<String, String> query) {
        String placement = query.getOrDefault("p", "");
        String type = placements.getProperty(placement);
        if (type == null) {
            return "{\"type\":\"error\",\"errorCode\":\"NO_AD\",\"subErrorCode\":\"UNKNOWN_PLACEMENT\"}";
        }
        String width = query.getOrDefault("w", "320");
        String height = query.getOrDefault("h", "50");
        String click = base + "/click?p=" + placement;
        String common = ",\"width\":" + width + ",\"height\":" + height
                + ",\"price\":1,\"currency\":\"EUR\",\"cid\":\"campaign-" + placement
                + "\",\"crid\":\"creative-" + placement + "\"";
        String burl = ",\"burl\":\"" + base + "/burl?p=" + placement + "\"";
        switch (type) {
            case "html":
                String page = "<html><body><a href='" + click + "'>Ad " + placement + "</a></body></html>";
                return "{\"type\":\"html\",\"adm\":\"" + page + "\"" + common + burl + "}";
            case "image":
                return "{\"type\":\"image\",\"adm\":\"" + base + "/image.png\",\"clickUrl\":\"" + click
                        + "\",\"imageWidth\":" + width + ",\"imageHeight\":" + height + common + burl + "}";
            default:
                String vast = "<VAST version='3.0'><Ad id='" + placement + "'><InLine><AdSystem>stand-in</AdSystem>"
                        + "<AdTitle>Ad " + placement + "</AdTitle><Creatives><Creative><Linear><Duration>00:00:01</Duration>"
                        + "<VideoClicks><ClickThrough>" + click + "</ClickThrough></VideoClicks><MediaFiles>"
                        + "<MediaFile delivery='progressive' type='video/mp4' width='160' height='90'>" + base
                        + "/video.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
                return "{\"type\":\"vast\",\"adm\":\"" + vast + "\"" + common + "}";
        }
    }

    private static byte[] image() throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0xFB8C00);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Integer.parseInt(args[0]));
        System.out.println("adserver: listening on " + server.baseUrl());
    }
}
