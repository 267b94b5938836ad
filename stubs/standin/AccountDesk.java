// Stand-in for the account server behind the quote socket: keeps the users registered through the
// H5 register page (HTTP "register") and answers password login (frame 2054/1001, name and password
// as Base64 of raw RSA under the client's public key), third-party bind (2025/1025, user "mo_" +
// open id), the account query (4210), the web session id (4301) and xcs data (4200); over HTTP
// the login-cookie request (request_cookie_base_url: a user's name and password give the cookies
// userid and uname); and, as the WeChat sign-in server (HTTP "weixin_token_url"), exchanges a
// one-time WeChat code (user "." nonce) for a token, the app's open id and the user's union id.
// QuoteServer owners call AccountDesk.install(server).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountDesk {

    /** The public key the client encrypts login fields with (AuthNetworkTask). */
    static final String CLIENT_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGhNZrhNPUGY/qKbwYn+/uV89k"
            + "oEtX/lh6D3AU85RDhzfH5Wf470BanhdrsE4LyV751wBrJTrwy0YSmbYQfjeV/gFU"
            + "BWQTg0q94Tu6h+XSPR9KruYesrbF7jxlUlYS7m627rQhVCLNpn9d78WQPisod3RE"
            + "teBvzlOOT2KTe0/hvQIDAQAB";

    static final Charset GBK = Charset.forName("GBK");

    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> USER_IDS = new ConcurrentHashMap<String, String>();
    private static final Set<String> USED_WEIXIN_CODES = ConcurrentHashMap.newKeySet();

    public static void register(String name, String password) {
        PASSWORDS.put(name, password);
        userIdOf(name);
    }

    public static void install(QuoteServer server) {
        server.addHandler(2054, 2054, AccountDesk::login);
        server.addHandler(2025, 2025, AccountDesk::bind);
        server.addHandler(4210, 4210, AccountDesk::accountQuery);
        server.addHandler(4301, 4301, AccountDesk::sessionId);
        server.addHandler(4200, 4200, AccountDesk::xcsData);
        HttpStandIn.addEndpoint("weixin_token_url", AccountDesk::weixinToken);
        HttpStandIn.addHandler("request_cookie_base_url", AccountDesk::cookie);
        HttpStandIn.addEndpoint("register", params -> {
            String name = params.get("username");
            String password = params.get("password");
            if (name == null || name.trim().isEmpty() || password == null || password.isEmpty()) {
                return "<html><body><p>Name and password are needed.</p></body></html>";
            }
            register(name.trim(), password);
            return "<html><body><p>Registered " + name.trim() + ". Log in with this name.</p></body></html>";
        });
    }

    /** The login-cookie page: with the user's name (GBK, URL-encoded) and password it sets the user's cookies. */
    static void cookie(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "GBK"));
            }
        }
        String name = params.get("uname");
        if (name != null && params.get("passwd") != null && params.get("passwd").equals(PASSWORDS.get(name))) {
            exchange.getResponseHeaders().add("Set-Cookie", "userid=" + userIdOf(name) + "; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "uname=" + URLEncoder.encode(name, "UTF-8") + "; Path=/");
        }
        byte[] page = "<html><head><title>Session</title></head><body></body></html>".getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        exchange.getResponseBody().write(page);
        exchange.close();
    }

    static synchronized String userIdOf(String name) {
        String id = USER_IDS.get(name);
        if (id == null) {
            id = String.valueOf(800001 + USER_IDS.size());
            USER_IDS.put(name, id);
        }
        return id;
    }

    /** Base64 of raw RSA (no padding) of the GBK text, as the client computes it. */
    static String clientField(String text) throws Exception {
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(CLIENT_KEY)));
        BigInteger value = new BigInteger(1, text.getBytes(GBK)).modPow(key.getPublicExponent(), key.getModulus());
        byte[] raw = value.toByteArray();
        byte[] block = new byte[(key.getModulus().bitLength() + 7) / 8];
        int skip = raw.length > block.length ? raw.length - block.length : 0;
        System.arraycopy(raw, skip, block, block.length - (raw.length - skip), raw.length - skip);
        return Base64.getEncoder().encodeToString(block);
    }

    static void login(QuoteServer.Request request, QuoteServer.Connection connection) throws IOException {
        String nameField = request.params.get("ctrlvalue_0");
        String passwordField = request.params.get("ctrlvalue_1");
        try {
            for (Map.Entry<String, String> user : PASSWORDS.entrySet()) {
                if (clientField(user.getKey()).equals(nameField)) {
                    if (clientField(user.getValue()).equals(passwordField)) {
                        accept(request, connection, user.getKey());
                    } else {
                        refuse(request, connection, "Wrong password");
                    }
                    return;
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        refuse(request, connection, "No such user");
    }

    static void bind(QuoteServer.Request request, QuoteServer.Connection connection) throws IOException {
        String openId = request.params.get("ctrlvalue_0");
        String token = request.params.get("ctrlvalue_1");
        if (openId == null || openId.isEmpty() || "null".equals(openId) || token == null || token.isEmpty()) {
            refuse(request, connection, "Sign-in not accepted");
            return;
        }
        accept(request, connection, "mo_" + openId);
    }

    static void accept(QuoteServer.Request request, QuoteServer.Connection connection, String name) throws IOException {
        String userId = userIdOf(name);
        connection.userId = userId;
        connection.userName = name;
        connection.rememberUser();
        byte[] code = ("userid=" + userId + "\r\nusername=" + name + "\r\n").getBytes(GBK);
        connection.reply(request, QuoteServer.KIND_BINARY, null,
                QuoteServer.authBuffer(0x80, connection.random, code, name, null, "sid" + userId));
    }

    static void refuse(QuoteServer.Request request, QuoteServer.Connection connection, String message) throws IOException {
        Map<String, String> text = new LinkedHashMap<String, String>();
        text.put("id", "-1");
        text.put("title", "Login");
        text.put("content", message);
        connection.reply(request, QuoteServer.KIND_TEXT, text, null);
    }

    static void accountQuery(QuoteServer.Request request, QuoteServer.Connection connection) throws IOException {
        String xml = "<root><query_account/><ret code=\"0\" msg=\"\"/><item userid=\"" + connection.userId
                + "\" ckemail=\"\" ckmobile=\"\" ckmobile_sp=\"\" ckmobile_area=\"\" online=\"1\" flag_gcx=\"0\"/></root>";
        connection.reply(request, QuoteServer.KIND_BINARY, null, xml.getBytes(GBK));
    }

    static void sessionId(QuoteServer.Request request, QuoteServer.Connection connection) throws IOException {
        String xml = "<root><get_sessionid/><ret code=\"0\" msg=\"\"/><item sessionid=\"ws" + connection.userId
                + connection.token + "\"/></root>";
        connection.reply(request, QuoteServer.KIND_BINARY, null, xml.getBytes(GBK));
    }

    static void xcsData(QuoteServer.Request request, QuoteServer.Connection connection) throws IOException {
        String url = request.params.get("Url");
        String json = "{\"userid\":\"" + connection.userId + "\",\"url\":\"" + (url == null ? "" : url.replace("\"", "")) + "\"}";
        connection.reply(request, QuoteServer.KIND_BINARY, null, json.getBytes("UTF-8"));
    }

    static String weixinToken(Map<String, String> params) {
        String appId = params.get("appid");
        String code = params.get("code");
        int dot = code == null ? -1 : code.lastIndexOf('.');
        // Only appid, grant_type, the code's form and its single use are checked. WeChat's own
        // token endpoint also requires the app's secret, and its answer also carries refresh_token
        // and scope, which this answer leaves out.
        if (appId == null || appId.isEmpty() || dot <= 0 || !"authorization_code".equals(params.get("grant_type"))
                || !USED_WEIXIN_CODES.add(code)) {
            return "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
        }
        String user = code.substring(0, dot);
        return "{\"access_token\":\"wx-" + UUID.randomUUID().toString().replace("-", "") + "\",\"expires_in\":7200,"
                + "\"openid\":\"o" + Integer.toHexString((appId + "/" + user).hashCode()) + "\","
                + "\"unionid\":\"u" + Integer.toHexString(user.hashCode()) + "\"}";
    }
}
