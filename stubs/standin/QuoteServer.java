// Stand-in for the quote/trade server the app reaches through assets/address.xml (127.0.0.1:9528).
// It speaks the app's TCP protocol: requests are a 28-byte head (u16 head length, i32 package id,
// i32 type, u16 page id, i32 data length, i32 frame id, i32 text length, i32 trace) then text and
// data; replies a 24-byte head (the same without trace) then text and data, all little-endian.
// Request text is CRLF key=value lines (frameid, pageList, then per request instanceid, pageid and
// its own lines); reply bodies are laid out as unnamed.KeyManager decodes them. It answers the
// session auth, frame-only queries (2200 user id, 2699 token), config groups (frame 6000) and hands
// every other request to the handler added for its frame (QuoteDesk for quote tables, the trading
// desk for 11601-11999), re-sending the answers of real-time handlers until the page stops them
// or a request on another page-list frame (flags=pagelist in the app's nodes.txt) replaces them.
// QuoteServer.cbas(port) is the behaviour-log (CBAS) server of the same framing; announceCbas names
// it in the auth replies, as main does.
// Start: java standin.QuoteServer [port]
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class QuoteServer {

    public static final int DEFAULT_PORT = 9528;

    public static final int KIND_TABLE = 0;
    public static final int KIND_FIELDS = 1;
    public static final int KIND_TEXT = 2;
    public static final int KIND_BINARY = 9;

    static final int TYPE_NORMAL = 0x10000;
    static final int TYPE_PAGE_LIST = 0x60000;
    static final int TYPE_AUTH = 0x70000;
    static final int TYPE_NO_REPLY = 0x80000;
    static final int TYPE_FRAME_ONLY = 0xF0000;
    static final int FLAG_SINGLE_BYTE_TEXT = 0x01000000;
    static final int FLAG_ENCRYPTED = 0x10000000;
    static final int FLAG_KEY_EXCHANGE = 0x40000000;
    static final int FLAG_SNAPPY = 0x1000;
    static final int AUTH_INSTANCE = 8890;
    static final int PUSH_PACKAGE = Integer.MAX_VALUE;
    static final int SNAPPY_FROM = 512;

    static final Charset UTF16 = Charset.forName("UTF-16LE");
    static final Charset GBK = Charset.forName("GBK");

    /** Answers one request: a block of a text packet, or a frame-only or binary packet. */
    public interface Handler {
        void handle(Request request, Connection connection) throws IOException;

        /** Whether the page keeps getting this handler's answer until it stops real-time data. */
        default boolean realtime() {
            return false;
        }
    }

    /** Turns the RSA block of a key exchange into u16 random and the 16-byte DES key. */
    public interface KeyDecryptor {
        byte[] decrypt(byte[] rsaText) throws Exception;
    }

    public static class Request {
        public final int packageId;
        public final int type;
        public final int frameId;
        /** The page id of the request block; -1 for frame-only and binary requests. */
        public final int pageId;
        /** Where the reply goes. */
        public final int instanceId;
        public final Map<String, String> params;
        public final byte[] data;

        public Request(int packageId, int type, int frameId, int pageId, int instanceId, Map<String, String> params, byte[] data) {
            this.packageId = packageId;
            this.type = type;
            this.frameId = frameId;
            this.pageId = pageId;
            this.instanceId = instanceId;
            this.params = params;
            this.data = data;
        }

        /** The id a reply names in its frame id field: the page id, else the frame id. */
        public int replyFrameId() {
            return pageId > 0 && pageId != 0xFF00 ? pageId : frameId;
        }

        Request asPush() {
            return new Request(PUSH_PACKAGE, type, frameId, pageId, instanceId, params, data);
        }
    }

    /** A table reply: column field ids, values[column][row], colours likewise (null: white). */
    public static class Table {
        public int[] ids;
        public String[][] values;
        public int[][] colors;
        /** Integer values are sent as numbers (flag 0x2000), others as text. */
        public final Map<Integer, Object> extras = new LinkedHashMap<Integer, Object>();

        public Table(int[] ids, String[][] values) {
            this.ids = ids;
            this.values = values;
        }
    }

    private static class Range {
        final int first;
        final int last;
        final Handler handler;

        Range(int first, int last, Handler handler) {
            this.first = first;
            this.last = last;
            this.handler = handler;
        }
    }

    private final int requestedPort;
    private final boolean cbas;
    static final int UPLOAD_INTERVAL_SECONDS = 60;
    private final List<Range> handlers = new CopyOnWriteArrayList<Range>();
    private final Map<Integer, Handler> pageHandlers = new ConcurrentHashMap<Integer, Handler>();
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private final Map<String, String> configGroups = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private volatile KeyDecryptor keyDecryptor;
    private volatile long pushIntervalMs = 3000;
    private volatile ServerSocket serverSocket;
    private int nextUser = 1;
    /** The user (id, name) each device (udid) was last signed in as: a passport refresh keeps it. */
    private final Map<String, String[]> deviceUsers = new ConcurrentHashMap<String, String[]>();
    private volatile String cbasInfo;
    private final List<String> uploads = new CopyOnWriteArrayList<String>();
    /** Frames flagged pagelist in the app's nodes.txt: a request on one ends the real-time data of the others. */
    private final Set<Integer> pageListFrames = ConcurrentHashMap.newKeySet();

    public QuoteServer(int port) {
        this(port, false);
    }

    /**
     * The behaviour-log (CBAS) server: same framing; it accepts the session auth with a type 6
     * reply of page id 0, sets the upload interval (type 0x09000000, frame id = seconds) and takes
     * the uploads without answering.
     */
    public static QuoteServer cbas(int port) {
        return new QuoteServer(port, true);
    }

    private QuoteServer(int port, boolean cbas) {
        this.requestedPort = port;
        this.cbas = cbas;
        configGroups.put("liejin_tag_adapp", "{\"valid\":1}");
        configGroups.put("liejin_tag_home", "{\"valid\":1}");
        configGroups.put("liejin_tag_server", "{\"valid\":1}");
        if (cbas) {
            addHandler(2200, 2200, (request, connection) -> uploads.add(new String(request.data, "UTF-8")));
            return;
        }
        addHandler(2200, 2200, (request, connection) ->
                connection.reply(request, KIND_BINARY, null, connection.userId.getBytes("UTF-8")));
        addHandler(2699, 2699, (request, connection) ->
                connection.reply(request, KIND_BINARY, null, connection.token.getBytes("UTF-8")));
        addHandler(6000, 6000, this::answerConfig);
        File nodes = new File("src/main/assets/nodes.txt");
        try {
            for (String line : nodes.exists() ? Files.readAllLines(nodes.toPath()) : new ArrayList<String>()) {
                String[] fields = line.split(" ");
                if (fields[0].equals("page") && line.matches(".* flags=\\S*pagelist.*")) {
                    pageListFrames.add(Integer.parseInt(fields[1]));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Handlers added later for the same frames win. */
    public void addHandler(int firstFrame, int lastFrame, Handler handler) {
        handlers.add(0, new Range(firstFrame, lastFrame, handler));
    }

    /** A handler for one page id, whatever frame its request rides on; it comes before frame handlers. */
    public void addPageHandler(int pageId, Handler handler) {
        pageHandlers.put(pageId, handler);
    }

    public void setKeyDecryptor(KeyDecryptor decryptor) {
        keyDecryptor = decryptor;
    }

    public void setPushInterval(long ms) {
        pushIntervalMs = ms;
    }

    /**
     * Names a behaviour-log server in the auth replies (after the SID: an empty server identity,
     * then "SessId=..;GPInt=..;Addr=..;Port=.."); an interval of 0 asks for uploads at once.
     */
    public void announceCbas(QuoteServer cbasServer, String sessionId, int intervalSeconds) {
        cbasInfo = "SessId=" + sessionId + ";GPInt=" + intervalSeconds + ";Addr=127.0.0.1;Port=" + cbasServer.getPort() + ";";
    }

    /** The behaviour logs a CBAS server took (frame 2200 bodies, UTF-8). */
    public List<String> uploads() {
        return uploads;
    }

    public synchronized QuoteServer start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "QuoteServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        Thread pusher = new Thread(this::pushLoop, "QuoteServer-push");
        pusher.setDaemon(true);
        pusher.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        ServerSocket s = serverSocket;
        serverSocket = null;
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            // closing
        }
        for (Connection connection : connections) {
            connection.close();
        }
    }

    public int connectionCount() {
        return connections.size();
    }

    public List<Connection> connections() {
        return connections;
    }

    private void acceptLoop() {
        ServerSocket s = serverSocket;
        while (s != null && !s.isClosed()) {
            try {
                Socket socket = s.accept();
                Connection connection = new Connection(socket);
                connections.add(connection);
                Thread reader = new Thread(connection::readLoop, "QuoteServer-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void pushLoop() {
        while (serverSocket != null) {
            try {
                Thread.sleep(pushIntervalMs);
            } catch (InterruptedException e) {
                return;
            }
            for (Connection connection : connections) {
                connection.push();
            }
        }
    }

    private Handler handlerFor(Request request) {
        Handler byPage = request.pageId > 0 ? pageHandlers.get(request.pageId) : null;
        if (byPage != null) {
            return byPage;
        }
        int frameId = request.frameId;
        for (Range range : handlers) {
            if (frameId >= range.first && frameId <= range.last) {
                return range.handler;
            }
        }
        return null;
    }

    private void answerConfig(Request request, Connection connection) throws IOException {
        StringBuilder groups = new StringBuilder();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            if (param.getKey().startsWith("ctrlid_")) {
                String json = configGroups.get(param.getValue());
                if (json != null) {
                    groups.append(groups.length() > 0 ? "," : "").append('"').append(param.getValue()).append("\":").append(json);
                }
            }
        }
        byte[] body = ("{\"groupdata\":{" + groups + "}}").getBytes(GBK);
        connection.reply(request, KIND_BINARY, null, body);
    }

    /**
     * The auth reply's buffer: u8 validity (0x80: a GBK user name follows), i16 random, i16
     * length and the auth code, [i16 length and name], i16 notice length and UTF-16LE notice,
     * i16 skipped length, u8 zipped, i16 skipped length, i16 length and SID.
     */
    public static byte[] authBuffer(int validity, int random, byte[] code, String userName, String notice, String sid) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] name = userName == null ? new byte[0] : userName.getBytes(GBK);
        out.write(userName == null ? validity & ~0x80 : validity | 0x80);
        writeShort(out, random);
        writeShort(out, code.length);
        out.write(code, 0, code.length);
        if (userName != null) {
            writeShort(out, name.length);
            out.write(name, 0, name.length);
        }
        String n = notice == null ? "" : notice;
        writeShort(out, n.length());
        byte[] noticeBytes = n.getBytes(UTF16);
        out.write(noticeBytes, 0, noticeBytes.length);
        writeShort(out, 0);
        out.write(0);
        writeShort(out, 0);
        byte[] sidBytes = sid == null ? new byte[0] : sid.getBytes(GBK);
        writeShort(out, sidBytes.length);
        out.write(sidBytes, 0, sidBytes.length);
        return out.toByteArray();
    }

    /** Parses "k=v" lines. */
    public static Map<String, String> parseLines(String text) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String line : text.split("\r?\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1));
            }
        }
        return values;
    }

    static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >>> 8) & 0xFF);
    }

    static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, v);
        writeShort(out, v >>> 16);
    }

    static int intAt(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    static int shortAt(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    static byte[] des(byte[] key, byte[] data, int off, int len) throws IOException {
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, 16);
        System.arraycopy(key, 0, k, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return cipher.doFinal(data, off, len - len % 8);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String textOf(byte[] text, int type) {
        return new String(text, (type & FLAG_SINGLE_BYTE_TEXT) != 0 ? Charset.forName("UTF-8") : UTF16);
    }

    /** One client: its session (user, token, random, DES key) and its real-time requests. */
    public class Connection {
        private final Socket socket;
        private final OutputStream out;
        private final Map<String, Object> states = new ConcurrentHashMap<String, Object>();
        private final Map<Integer, Request> subscriptions = new ConcurrentHashMap<Integer, Request>();
        public volatile String userId = "";
        public volatile String userName;
        private volatile String udid;
        public final String token;
        public final int random;
        private boolean snappy;
        private byte[] desKey;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.random = 1 + QuoteServer.this.random.nextInt(0x7FFE);
            this.token = Long.toHexString(QuoteServer.this.random.nextLong());
        }

        /**
         * Records this connection's user as its device's. A device names itself (udid) only when it
         * has no passport; a reconnect with one is the device its user was last recorded on.
         */
        public void rememberUser() {
            if (udid == null) {
                for (Map.Entry<String, String[]> device : deviceUsers.entrySet()) {
                    if (device.getValue()[0].equals(userId)) {
                        udid = device.getKey();
                    }
                }
            }
            if (udid != null) {
                deviceUsers.put(udid, new String[] {userId, userName});
            }
        }

        /** Per-connection state of a handler (e.g. a trading session), made on first use. */
        @SuppressWarnings("unchecked")
        public <T> T state(String key, Supplier<T> maker) {
            return (T) states.computeIfAbsent(key, k -> maker.get());
        }

        public void reply(Request request, int kind, Map<String, String> text, byte[] data) throws IOException {
            StringBuilder lines = new StringBuilder();
            if (text != null) {
                for (Map.Entry<String, String> line : text.entrySet()) {
                    lines.append(line.getKey()).append('=').append(line.getValue()).append("\r\n");
                }
            }
            send(request, kind, lines.toString().getBytes(UTF16), data == null ? new byte[0] : data);
        }

        public void replyTable(Request request, Table table) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int rows = table.values.length == 0 ? 0 : table.values[0].length;
            writeInt(body, rows);
            writeInt(body, table.ids.length);
            writeInt(body, 0); // flags: 1 the rows continue the last reply's, 2 dirty; neither here
            for (int c = 0; c < table.ids.length; c++) {
                writeInt(body, table.ids[c]);
                for (int r = 0; r < rows; r++) {
                    writeInt(body, table.colors == null ? 0xFFFFFFFF : table.colors[c][r]);
                    writeString(body, table.values[c][r]);
                }
            }
            writeInt(body, table.extras.size());
            for (Map.Entry<Integer, Object> extra : table.extras.entrySet()) {
                writeInt(body, extra.getKey());
                if (extra.getValue() instanceof Integer) {
                    writeInt(body, 0x2000);
                    writeInt(body, (Integer) extra.getValue());
                } else {
                    writeInt(body, 0);
                    writeString(body, String.valueOf(extra.getValue()));
                }
            }
            send(request, KIND_TABLE, new byte[0], body.toByteArray());
        }

        private void writeString(ByteArrayOutputStream body, String s) {
            String v = s == null ? "" : s;
            writeShort(body, v.length());
            byte[] chars = v.getBytes(UTF16);
            body.write(chars, 0, chars.length);
        }

        private void send(Request request, int type, byte[] text, byte[] data) throws IOException {
            if ((request.type & 0xF0000) == TYPE_NO_REPLY) {
                return;
            }
            if (text.length == 0 && data.length >= SNAPPY_FROM && snappy) {
                data = org.xerial.snappy.Snappy.compress(data);
                type |= FLAG_SNAPPY;
            }
            sendPacket(request.packageId, type, request.instanceId, request.replyFrameId(), text, data);
        }

        synchronized void sendPacket(int packageId, int type, int instanceId, int frameId, byte[] text, byte[] data) throws IOException {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            writeShort(packet, 24);
            writeInt(packet, packageId);
            writeInt(packet, type);
            writeShort(packet, instanceId);
            writeInt(packet, data.length);
            writeInt(packet, frameId);
            writeInt(packet, text.length);
            packet.write(text, 0, text.length);
            packet.write(data, 0, data.length);
            out.write(packet.toByteArray());
            out.flush();
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // closing
            }
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int b0 = in.read();
                    if (b0 < 0) {
                        break;
                    }
                    int headLength = b0 | in.readUnsignedByte() << 8;
                    if (headLength < 24) {
                        throw new IOException("head length " + headLength);
                    }
                    byte[] head = new byte[headLength];
                    in.readFully(head, 2, headLength - 2);
                    int dataLength = intAt(head, 12);
                    int textLength = intAt(head, 20);
                    if (dataLength < 0 || textLength < 0 || dataLength + textLength > 1 << 24) {
                        throw new IOException("lengths " + textLength + "/" + dataLength);
                    }
                    byte[] text = new byte[textLength];
                    byte[] data = new byte[dataLength];
                    in.readFully(text);
                    in.readFully(data);
                    onPacket(intAt(head, 2), intAt(head, 6), intAt(head, 16), text, data);
                }
            } catch (IOException e) {
                // the client went away or sent a bad packet
            } finally {
                close();
            }
        }

        private void onPacket(int packageId, int type, int frameId, byte[] text, byte[] data) throws IOException {
            if ((type & FLAG_KEY_EXCHANGE) != 0) {
                KeyDecryptor decryptor = keyDecryptor;
                if (decryptor == null) {
                    return;
                }
                byte[] key;
                try {
                    key = decryptor.decrypt(text);
                } catch (Exception e) {
                    return;
                }
                if (key.length < 18 || shortAt(key, 0) != random) {
                    return;
                }
                desKey = new byte[16];
                System.arraycopy(key, 2, desKey, 0, 16);
                byte[] plain = des(desKey, data, 0, data.length);
                text = new byte[0];
                data = new byte[Math.max(0, plain.length - 6)];
                System.arraycopy(plain, plain.length - data.length, data, 0, data.length);
            } else if ((type & FLAG_ENCRYPTED) != 0) {
                if (desKey == null) {
                    return;
                }
                byte[] all = new byte[text.length + data.length];
                System.arraycopy(text, 0, all, 0, text.length);
                System.arraycopy(data, 0, all, text.length, data.length);
                byte[] plain = des(desKey, all, 0, all.length);
                if (plain.length < 6 + text.length || shortAt(plain, 2) != random) {
                    return;
                }
                byte[] t = new byte[text.length];
                System.arraycopy(plain, 6, t, 0, t.length);
                data = new byte[plain.length - 6 - t.length];
                System.arraycopy(plain, 6 + t.length, data, 0, data.length);
                text = t;
            }
            int kind = type & 0xF0000;
            if (kind == TYPE_AUTH) {
                onAuth(packageId, type, data);
                return;
            }
            if (kind == TYPE_FRAME_ONLY) {
                dispatch(new Request(packageId, type, frameId, -1, frameId, new LinkedHashMap<String, String>(), data));
                return;
            }
            if (text.length == 0) {
                dispatch(new Request(packageId, type, frameId, -1, -1, new LinkedHashMap<String, String>(), data));
                return;
            }
            onText(packageId, type, frameId, textOf(text, type), data);
        }

        /**
         * Auth data: u16 version length, the version (UTF-16LE), u16 code length, the auth code
         * a former reply issued ("userid=..\r\nusername=..\r\n", GBK) or nothing.
         */
        private void onAuth(int packageId, int type, byte[] data) throws IOException {
            if (cbas) {
                sendPacket(packageId, 6, 0, 0, new byte[0], new byte[0]);
                sendPacket(PUSH_PACKAGE, 0x09000000, 0, UPLOAD_INTERVAL_SECONDS, new byte[0], new byte[0]);
                return;
            }
            if (data.length < 4) {
                return;
            }
            int verLength = shortAt(data, 0);
            if (2 + verLength * 2 + 2 > data.length) {
                return;
            }
            String version = new String(data, 2, verLength * 2, UTF16);
            snappy = version.matches("(?s).*FunClientSupport=\\d{4}1.*");
            int codeLength = shortAt(data, 2 + verLength * 2);
            int codeStart = 4 + verLength * 2;
            Map<String, String> code = codeLength > 0 && codeStart + codeLength <= data.length
                    ? parseLines(new String(data, codeStart, codeLength, GBK)) : new LinkedHashMap<String, String>();
            String user = code.get("userid");
            udid = parseLines(version).get("udid");
            String[] known = udid == null ? null : deviceUsers.get(udid);
            synchronized (QuoteServer.this) {
                userId = user != null && user.length() > 0 ? user : known != null ? known[0] : "9" + (100000 + nextUser++);
            }
            userName = user != null && user.length() > 0 || known == null ? code.get("username") : known[1];
            rememberUser();
            byte[] newCode = ("userid=" + userId + "\r\n" + (userName != null ? "username=" + userName + "\r\n" : "")).getBytes(GBK);
            Request request = new Request(packageId, type, 0, -1, AUTH_INSTANCE, code, data);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(authBuffer(0, random, newCode, userName, null, "sid" + userId));
            String cbasText = cbasInfo;
            if (cbasText != null) {
                byte[] info = cbasText.getBytes(GBK);
                writeShort(body, 0);
                writeShort(body, info.length);
                body.write(info, 0, info.length);
            }
            reply(request, KIND_BINARY, null, body.toByteArray());
        }

        /** frameid, pageList, then blocks each starting with instanceid and pageid lines. */
        private void onText(int packageId, int type, int frameId, String text, byte[] data) throws IOException {
            List<Integer> pageList = new ArrayList<Integer>();
            List<Request> blocks = new ArrayList<Request>();
            Map<String, String> params = null;
            int instanceId = -1;
            int pageId = -1;
            for (String line : text.split("\r?\n")) {
                int eq = line.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (params == null && key.equals("frameid")) {
                    continue;
                }
                if (params == null && key.equals("pageList")) {
                    for (String id : value.split(",")) {
                        if (id.trim().matches("-?\\d+")) {
                            pageList.add(Integer.parseInt(id.trim()));
                        }
                    }
                    continue;
                }
                if (key.equals("instanceid")) {
                    if (params != null) {
                        blocks.add(new Request(packageId, type, frameId, pageId, instanceId, params, data));
                    }
                    params = new LinkedHashMap<String, String>();
                    instanceId = Integer.parseInt(value);
                    pageId = -1;
                    continue;
                }
                if (params == null) {
                    params = new LinkedHashMap<String, String>();
                    instanceId = pageList.isEmpty() ? -1 : pageList.get(0);
                }
                if (key.equals("pageid") && pageId == -1 && value.matches("-?\\d+")) {
                    pageId = Integer.parseInt(value);
                } else {
                    params.put(key, value);
                }
            }
            if (params != null) {
                blocks.add(new Request(packageId, type, frameId, pageId, instanceId, params, data));
            }
            if ((type & 0xF0000) == TYPE_PAGE_LIST || (type & 0xF0000) == TYPE_NORMAL) {
                for (Iterator<Request> it = subscriptions.values().iterator(); it.hasNext(); ) {
                    Request sub = it.next();
                    if (sub.frameId == frameId ? !pageList.contains(sub.instanceId)
                            : pageListFrames.contains(frameId) && pageListFrames.contains(sub.frameId)) {
                        it.remove();
                    }
                }
            }
            for (Request block : blocks) {
                Handler handler = dispatch(block);
                if (handler != null && handler.realtime() && pageList.contains(block.instanceId)) {
                    subscriptions.put(block.instanceId, block.asPush());
                }
            }
        }

        private Handler dispatch(Request request) throws IOException {
            Handler handler = handlerFor(request);
            if (handler != null) {
                handler.handle(request, this);
            }
            return handler;
        }

        void push() {
            for (Request sub : subscriptions.values()) {
                try {
                    dispatch(sub);
                } catch (IOException e) {
                    close();
                    return;
                }
            }
        }

        /** Real-time requests this client still holds, by instance id. */
        public Map<Integer, Request> subscriptions() {
            return subscriptions;
        }
    }

    /** The server with every desk added; a desk registers its frames here in one line. */
    public static QuoteServer standard(int port) {
        QuoteServer server = new QuoteServer(port);
        QuoteDesk quotes = new QuoteDesk();
        quotes.register(server);
        StockDesk.install(server, quotes);
        CurveDesk.install(server, quotes);
        TradeDesk.demo().register(server);
        AccountDesk.install(server);
        return server;
    }

    public static void main(String[] args) throws Exception {
        QuoteServer server = standard(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.announceCbas(cbas(0).start(), "standin", UPLOAD_INTERVAL_SECONDS);
        server.start();
        System.out.println("quote/trade stand-in on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
