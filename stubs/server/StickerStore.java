// Stand-in for the sticker store server, which cannot be had. It serves every pack's banner
// (/PACK/banner.png) and stickers (/PACK/N.png), drawn on request from the pack name and number.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Binds an HttpServer to the loopback address, answers 404 with no body for any path the pattern
 * rejects, and otherwise renders the banner or sticker in memory with headless AWT and sends it as
 * PNG bytes.
 */
public class StickerStore {

    /** The port the app's stickers.json names. */
    public static final int PORT = 18640;

    private static final Pattern PATH = Pattern.compile("/([a-z0-9_]+)/(banner|[1-9][0-9]*)\\.png");

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("sticker store on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
    }

    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StickerStore::serve);
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        if (!m.matches()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] png = m.group(2).equals("banner") ? banner(m.group(1)) : sticker(m.group(1), Integer.parseInt(m.group(2)));
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    private static float hue(String pack) {
        return (pack.hashCode() & 0xff) / 255f;
    }

    /** A band in the pack's colour with one dot per letter of the name. */
    private static byte[] banner(String pack) throws IOException {
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(hue(pack), 0.5f, 0.95f));
        g.fillRect(0, 0, 600, 400);
        g.setColor(Color.WHITE);
        for (int i = 0; i < pack.length(); i++) {
            g.fillOval(40 + i * 60, 170, 50, 50);
        }
        return png(image, g);
    }

    /** Sticker N: a disc in the pack's colour, its shade turning with N, holding N white dots. */
    private static byte[] sticker(String pack, int number) throws IOException {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(hue(pack) + number * 0.07f, 0.8f, 0.9f));
        g.fillOval(10, 10, 180, 180);
        g.setColor(Color.WHITE);
        for (int i = 0; i < number; i++) {
            double a = 2 * Math.PI * i / number;
            g.fillOval(92 + (int) (55 * Math.cos(a)), 92 + (int) (55 * Math.sin(a)), 16, 16);
        }
        return png(image, g);
    }

    private static byte[] png(BufferedImage image, Graphics2D g) throws IOException {
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
