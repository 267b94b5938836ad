// Stand-in for the chat's HTTP hosts: advisor allocation (hxim_alocation_url), the multipart file
// upload (mq_uploadurl) with the download of what was uploaded (hxim_file/<name>), and advisor
// avatars (down_avatar_url/<last 4>/<id>.gif). Served by HttpStandIn on 127.0.0.1:18080.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatStandIn {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final File WEB = new File("stubs/standin/web");
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();

    public static void install() {
        HttpStandIn.addEndpoint("hxim_alocation_url", new HttpStandIn.Endpoint() {
            public String answer(Map<String, String> params) throws Exception {
                return allocate(params.get("user_id"));
            }
        });
        HttpStandIn.addHandler("mq_uploadurl", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                upload(exchange);
            }
        });
        HttpStandIn.addHandler("hxim_file", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                reply(exchange, FILES.get(path.substring(path.lastIndexOf('/') + 1)), "application/octet-stream");
            }
        });
        HttpStandIn.addHandler("down_avatar_url", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, Files.readAllBytes(new File(WEB, "hxim_avatar.png").toPath()), "image/png");
            }
        });
    }

    /** The same user always gets the same advisor of hxim_advisors.json. */
    public static String allocate(String userId) throws Exception {
        if (userId == null || userId.length() == 0) {
            return new JSONObject().put("errorcode", "-1").put("errormsg", "no user").toString();
        }
        JSONArray advisors = new JSONArray(new String(Files.readAllBytes(new File(WEB, "hxim_advisors.json").toPath()), UTF8));
        JSONObject advisor = advisors.getJSONObject(Math.abs(userId.hashCode() % advisors.length()));
        return new JSONObject().put("result", advisor).toString();
    }

    /** Keeps the "data" part of a multipart POST and answers {"url": where to get it}. */
    private static void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(UTF8);
        String text = new String(body, Charset.forName("ISO-8859-1"));
        int part = text.indexOf("name=\"data\"");
        if (part < 0) {
            reply(exchange, null, null);
            return;
        }
        int nameStart = text.indexOf("filename=\"", part) + 10;
        String name = text.substring(nameStart, text.indexOf('"', nameStart));
        int dataStart = text.indexOf("\r\n\r\n", part) + 4;
        int dataEnd = text.indexOf(new String(delimiter, Charset.forName("ISO-8859-1")), dataStart);
        FILES.put(name, Arrays.copyOfRange(body, dataStart, dataEnd));
        String url = "http://127.0.0.1:" + HttpStandIn.PORT + "/hxim_file/" + name;
        try {
            reply(exchange, new JSONObject().put("url", url).toString().getBytes(UTF8), "application/json; charset=utf-8");
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, byte[] reply, String type) throws IOException {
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

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
