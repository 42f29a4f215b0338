// Stand-in for the upscale service of com.quateto.activity.DisplayActivity, whose host is not
// known. POST /upscale.php {"url","scale","face_enhance"} fetches the image at url (http or file),
// scales it by scale and answers {"status":"success","output":<url>}; GET /output/N.png serves
// that result. A face model is not rebuilt: face_enhance is read past. Any failure answers
// {"status":"error","message":...}.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Handles requests on a cached thread pool, keeps each result PNG in an in-memory map keyed by a
 * running count, builds the output URL from the request's Host header, and reports failures as an
 * error JSON with status 200 rather than as an HTTP error code.
 */
public class Upscale {
    private static final Map<String, byte[]> outputs = new ConcurrentHashMap<>();
    private static final AtomicInteger count = new AtomicInteger();

    /** Listens on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upscale.php", Upscale::upscale);
        server.createContext("/output/", exchange -> {
            byte[] png = outputs.get(exchange.getRequestURI().getPath().substring("/output/".length()));
            send(exchange, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090).getAddress().getPort();
        System.out.println("Upscale stand-in on http://127.0.0.1:" + port);
    }

    private static void upscale(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int scale = Integer.parseInt(field(request, "scale", "(\\d+)"));
            if (scale < 1 || scale > 8) throw new IllegalArgumentException("scale must be 1 to 8");
            String url = field(request, "url", "\"((?:[^\"\\\\]|\\\\.)*)\"").replaceAll("\\\\(.)", "$1");
            BufferedImage source = ImageIO.read(new URL(url));
            if (source == null) throw new IOException("not an image");
            BufferedImage result = new BufferedImage(source.getWidth() * scale, source.getHeight() * scale,
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = result.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            graphics.drawImage(source, 0, 0, result.getWidth(), result.getHeight(), null);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(result, "png", png);
            String name = count.incrementAndGet() + ".png";
            outputs.put(name, png.toByteArray());
            answer = "{\"status\":\"success\",\"output\":\"http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/output/" + name + "\"}";
        } catch (Exception e) {
            answer = "{\"status\":\"error\",\"message\":\"" + String.valueOf(e).replaceAll("[\"\\\\]", "'") + "\"}";
        }
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** The value of a top-level JSON field, as the group of valuePattern matches it. */
    private static String field(String json, String name, String valuePattern) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*" + valuePattern).matcher(json);
        if (!matcher.find()) throw new IllegalArgumentException("no " + name);
        return matcher.group(1);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
