// Stand-in for the app's HTTP hosts (H5 pages, JSON feeds, pay and comment servers): a local
// com.sun.net.httpserver on 127.0.0.1 serving the files of stubs/standin/web by the last part of
// the path, plus handlers that parts add for the few endpoints that answer from what they receive.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpStandIn {

    public static final int PORT = 18080;

    /** Answers one request: query and body parameters in, reply text out (null gives 404). */
    public interface Endpoint {
        String answer(Map<String, String> params) throws Exception;
    }

    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<String, Endpoint>();

    private static final Map<String, HttpHandler> HANDLERS = new ConcurrentHashMap<String, HttpHandler>();

    private static HttpServer server;

    private static File root = new File("stubs/standin/web");

    public static void addEndpoint(String name, Endpoint endpoint) {
        ENDPOINTS.put(name, endpoint);
    }

    /** A raw handler for every path whose first segment is name, checked before endpoints and files. */
    public static void addHandler(String name, HttpHandler handler) {
        HANDLERS.put(name, handler);
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        PayDesk.install();
        CommentBoard.install();
        StockSearch.install();
        NewsDesk.install();
        PushBindDesk.install();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String first = path.replaceFirst("^/+", "");
        HttpHandler handler = HANDLERS.get(first.indexOf('/') < 0 ? first : first.substring(0, first.indexOf('/')));
        if (handler != null) {
            handler.handle(exchange);
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] reply = null;
        String type = "application/json; charset=utf-8";
        try {
            Endpoint endpoint = ENDPOINTS.get(name);
            if (endpoint != null) {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
                String text = endpoint.answer(params);
                reply = text == null ? null : text.getBytes("UTF-8");
                type = text != null && text.startsWith("<html") ? "text/html; charset=utf-8" : type;
            } else {
                File file = find(name);
                if (file != null) {
                    reply = Files.readAllBytes(file.toPath());
                    if (file.getName().endsWith(".html")) {
                        type = "text/html; charset=utf-8";
                    } else if (file.getName().endsWith(".png")) {
                        type = "image/png";
                    }
                }
            }
        } catch (Exception e) {
            reply = null;
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static File find(String name) {
        for (String suffix : new String[] {"", ".html", ".json", ".xml", ".txt"}) {
            File file = new File(root, name + suffix);
            if (name.length() > 0 && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query == null || query.length() == 0) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
