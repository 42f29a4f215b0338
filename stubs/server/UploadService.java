// Stand-in for the upload service at https://tmpfiles.org that com.miui.lite.ChatActivity names for
// image attachments. POST /api/v1/upload (multipart part "file") keeps the file and answers
// {"status":"success","data":{"url":"https://tmpfiles.org/ID/NAME"}}; GET /dl/ID/NAME serves it.
// The host stays in the app: redirect(port) routes this JVM's https://tmpfiles.org/... connections
// to the stand-in on 127.0.0.1:port; other https addresses keep the JDK's own handler.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadService {

    public static final int PORT = 8091;
    public static final String HOST = "tmpfiles.org";
    private static final String PORT_PROPERTY = "server.upload.port";
    private static final Pattern FILE_PART = Pattern.compile(
            "Content-Disposition: form-data; name=\"file\"(?:; filename=\"([^\"]*)\")?.*?\r\n\r\n(.*)\r\n\\z",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    /** Starts the service on 127.0.0.1:port (0 picks a free port) and routes the host to it. */
    public static HttpServer start(int port) throws IOException {
        UploadService service = new UploadService();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/upload", service::upload);
        server.createContext("/dl/", x -> {
            String path = x.getRequestURI().getPath().substring(4);
            byte[] file = service.files.get(path);
            String type = URLConnection.guessContentTypeFromName(path);
            AiService.send(x, file == null ? 404 : 200, type == null ? "application/octet-stream" : type,
                    file == null ? new byte[0] : file);
        });
        server.start();
        redirect(server.getAddress().getPort());
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Upload stand-in for " + HOST + " on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void upload(HttpExchange x) throws IOException {
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        // ISO-8859-1 maps each byte to one char, so the file's bytes survive the text search.
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : b < 0 ? new String[0] : body.split("--" + Pattern.quote(type.substring(b + 9)))) {
            Matcher m = FILE_PART.matcher(part);
            if (m.find()) {
                String name = m.group(1) == null ? "file" : m.group(1).replaceAll("[^\\w.-]", "_");
                String path = ids.incrementAndGet() + "/" + name;
                files.put(path, m.group(2).getBytes(StandardCharsets.ISO_8859_1));
                String json = "{\"status\":\"success\",\"data\":{\"url\":\"https://" + HOST + "/" + path + "\"}}";
                AiService.send(x, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        AiService.send(x, 400, "application/json",
                "{\"status\":\"error\",\"message\":\"No file\"}".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Routes https://tmpfiles.org/PATH in this JVM to http://127.0.0.1:port/PATH. The JDK takes one
     * handler factory a process; a later call only moves the port.
     */
    public static void redirect(int port) {
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        try {
            // Made before the factory is set, so it keeps the JDK's https handler for other hosts.
            URL jdkHttps = new URL("https://" + HOST + "/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return (HOST.equals(u.getHost())
                            ? new URL("http", "127.0.0.1", Integer.getInteger(PORT_PROPERTY), u.getFile())
                            : new URL(jdkHttps, u.toExternalForm())).openConnection();
                }

                @Override
                protected int getDefaultPort() {
                    return 443;
                }
            });
        } catch (Error | IOException alreadySet) {
            // The factory is in place already (set by an earlier call).
        }
    }
}
