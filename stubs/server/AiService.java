// Stand-in for the AI service that com.miui.lite.ChatActivity and GenerateImageActivity speak to
// (settings.api_url in assets/bot_lite.json). It is no language or image model: a chat answer is
// composed from the query and its conversation, a picture is drawn from the prompt, the style
// category and the ratio.
//   POST /v1/chat-messages  (Bearer CHAT_KEY)  blocking chat, conversation ids, not_found error
//   POST /v1/workflows/run  (Bearer IMAGE_KEY) draws a PNG, answers its path in data.outputs.files[0].url
//   GET  /files/NAME        the drawn PNG
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Serves three contexts on one HTTP server backed by a cached thread pool. Both POST endpoints go
 * through post, which checks the method, the bearer key and response_mode before calling the
 * endpoint's function. An answer object that holds code is sent with that error's status, anything
 * else with 200. Conversations, keyed by user and id, and the drawn PNGs stay in memory for the
 * life of the process. An image run's returned url is the /files/ path that serves its PNG.
 */
public class AiService {

    public static final int PORT = 8090;
    public static final String CHAT_KEY = "app-lite-chat";
    public static final String IMAGE_KEY = "app-lite-image";

    private final Map<String, List<String>> conversations = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Starts the service on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        AiService service = new AiService();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/chat-messages", x -> service.post(x, CHAT_KEY, service::chat));
        server.createContext("/v1/workflows/run", x -> service.post(x, IMAGE_KEY, service::run));
        server.createContext("/files/", x -> {
            byte[] png = service.files.get(x.getRequestURI().getPath().substring(7));
            send(x, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("AI service stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private void post(HttpExchange x, String key, Function<JsonObject, JsonObject> api) throws IOException {
        JsonObject out;
        if (!"POST".equals(x.getRequestMethod())) {
            out = error(405, "not_allowed", "Method Not Allowed");
        } else if (!("Bearer " + key).equals(x.getRequestHeaders().getFirst("Authorization"))) {
            out = error(401, "unauthorized", "Access token is invalid");
        } else {
            try {
                JsonObject body = JsonParser.parseString(
                        new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                out = "blocking".equals(text(body, "response_mode")) ? api.apply(body)
                        : error(400, "invalid_param", "response_mode must be blocking");
            } catch (RuntimeException e) {
                out = error(400, "invalid_param", "Bad request: " + e.getMessage());
            }
        }
        int status = out.has("code") ? out.get("status").getAsInt() : 200;
        send(x, status, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject error(int status, String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        e.addProperty("status", status);
        return e;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject chat(JsonObject body) {
        String query = body.get("query").getAsString().trim();
        // A conversation belongs to the user who began it.
        String user = body.get("user").getAsString() + "/";
        String id = text(body, "conversation_id");
        List<String> history = id.isEmpty() ? null : conversations.get(user + id);
        if (!id.isEmpty() && history == null) {
            return error(404, "not_found", "Conversation Not Exists.");
        }
        if (history == null) {
            id = UUID.randomUUID().toString();
            conversations.put(user + id, history = new CopyOnWriteArrayList<>());
        }
        StringBuilder answer = new StringBuilder();
        String character = text(body.getAsJsonObject("inputs"), "character_id");
        if (!character.isEmpty()) {
            answer.append("(Character ").append(character).append(") ");
        }
        if (!query.isEmpty()) {
            answer.append(query.endsWith("?") ? "You asked" : "You said").append(": **").append(query)
                    .append("** (").append(query.split("\\s+").length).append(" words).\n");
        }
        answer.append("This is message ").append(history.size() + 1).append(" of our conversation.\n");
        if (!history.isEmpty()) {
            answer.append("- Before this you said: \"").append(history.get(history.size() - 1)).append("\"\n");
        }
        JsonArray sent = body.has("files") ? body.getAsJsonArray("files") : new JsonArray();
        for (JsonElement f : sent) {
            String url = text(f.getAsJsonObject(), "url");
            answer.append("- I received your ").append(text(f.getAsJsonObject(), "type")).append(": ")
                    .append(url.substring(url.lastIndexOf('/') + 1)).append("\n");
        }
        history.add(query);

        JsonObject out = new JsonObject();
        out.addProperty("event", "message");
        out.addProperty("message_id", UUID.randomUUID().toString());
        out.addProperty("conversation_id", id);
        out.addProperty("mode", "chat");
        out.addProperty("answer", answer.toString().trim());
        out.addProperty("created_at", System.currentTimeMillis() / 1000);
        return out;
    }

    private JsonObject run(JsonObject body) {
        JsonObject inputs = body.getAsJsonObject("inputs");
        String prompt = text(inputs, "prompt").trim();
        if (prompt.isEmpty()) {
            return error(400, "invalid_param", "prompt is required");
        }
        byte[] png = draw(prompt, text(inputs, "category"), text(inputs, "ratio"),
                "true".equals(text(inputs, "optimize")));
        String name = UUID.randomUUID() + ".png";
        files.put(name, png);

        JsonObject file = new JsonObject();
        file.addProperty("type", "image");
        file.addProperty("transfer_method", "tool_file");
        file.addProperty("filename", name);
        file.addProperty("mime_type", "image/png");
        file.addProperty("size", png.length);
        file.addProperty("url", "/files/" + name);
        JsonArray list = new JsonArray();
        list.add(file);
        JsonObject outputs = new JsonObject();
        outputs.add("files", list);
        JsonObject data = new JsonObject();
        data.addProperty("id", UUID.randomUUID().toString());
        data.addProperty("status", "succeeded");
        data.add("outputs", outputs);
        JsonObject out = new JsonObject();
        out.addProperty("workflow_run_id", data.get("id").getAsString());
        out.addProperty("task_id", UUID.randomUUID().toString());
        out.add("data", data);
        return out;
    }

    /**
     * The long side is 512 px and the ratio ("w:h", 1:1 when empty) sets the other; the category
     * sets the background's hues and each word of the prompt adds a shape (two when optimized)
     * whose kind, colour, place and size come from the word.
     */
    private static byte[] draw(String prompt, String category, String ratio, boolean optimize) {
        String[] wh = ratio.matches("\\d+:\\d+") ? ratio.split(":") : new String[] {"1", "1"};
        int rw = Integer.parseInt(wh[0]), rh = Integer.parseInt(wh[1]);
        int w = rw >= rh ? 512 : 512 * rw / rh, h = rh >= rw ? 512 : 512 * rh / rw;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float hue = (category + prompt).hashCode() / (float) Integer.MAX_VALUE;
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.5f, 0.95f),
                w, h, Color.getHSBColor(hue + 0.3f, 0.6f, 0.6f)));
        g.fillRect(0, 0, w, h);
        for (String word : prompt.toLowerCase().split("\\W+")) {
            Random r = new Random(word.hashCode());
            for (int k = optimize ? 2 : 1; k > 0; k--) {
                g.setColor(Color.getHSBColor(r.nextFloat(), 0.75f, 0.95f));
                int s = 24 + r.nextInt(Math.min(w, h) / 3), x = r.nextInt(w - s), y = r.nextInt(h - s);
                switch (word.length() % 3) {
                    case 0:
                        g.fillOval(x, y, s, s);
                        break;
                    case 1:
                        g.fillRect(x, y, s, s);
                        break;
                    default:
                        g.fillPolygon(new int[] {x, x + s, x + s / 2}, new int[] {y + s, y + s, y}, 3);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
