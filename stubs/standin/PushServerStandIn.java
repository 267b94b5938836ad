// Stand-in for the push server that the app's push service connects to: speaks the push framing
// of com.evtanix.android.common.net.Session on 127.0.0.1 (assets/push.properties points the app
// at it). Auth needs a certificate; bind, unbind and tag requests are kept per app id and
// answered {"CODE":0,"APPID":...}; heartbeat and feedback are recorded without a reply; push()
// sends a type-1 frame to the connections bound to an app id.
package standin;

import com.evtanix.android.common.net.ConnectionManager;
import com.evtanix.android.common.net.Session;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PacketHeader;

public class PushServerStandIn {

    public static final int PORT = 18887;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final ServerSocket serverSocket;
    private final List<Connection> connections = new ArrayList<Connection>();
    private final List<String> requests = new ArrayList<String>();

    private PushServerStandIn(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Connection connection = new Connection(serverSocket.accept());
                        synchronized (PushServerStandIn.this) {
                            connections.add(connection);
                        }
                        connection.start();
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        }, "PushServerStandIn");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static PushServerStandIn start(int port) throws IOException {
        return new PushServerStandIn(port);
    }

    public synchronized void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (Connection connection : connections) {
            connection.close();
        }
    }

    /** The requests received so far, each as "subtype:body" (0 auth ... 6 feedback). */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** Waits up to timeoutMillis for a request of that subtype; returns its body or null. */
    public synchronized String awaitRequest(int subtype, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (String request : requests) {
                if (request.startsWith(subtype + ":")) {
                    return request.substring(request.indexOf(':') + 1);
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /** Sends a pushed message (its JSON text) to every connection bound to the app id. */
    public synchronized int push(String appId, String message) throws IOException {
        int sent = 0;
        for (Connection connection : connections) {
            if (connection.apps.containsKey(appId)) {
                connection.send(Session.writeFrame(0, 1, 0, message, null));
                sent++;
            }
        }
        return sent;
    }

    private synchronized void record(int subtype, String body) {
        requests.add(subtype + ":" + body);
        notifyAll();
    }

    private class Connection extends Thread {
        private final Socket socket;
        private boolean authed;
        /** app id -> tags of the apps bound on this connection */
        private final Map<String, String> apps = Collections.synchronizedMap(new LinkedHashMap<String, String>());

        Connection(Socket socket) {
            super("PushServerStandIn-connection");
            this.socket = socket;
            setDaemon(true);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        synchronized void send(byte[] frame) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
        }

        @Override
        public void run() {
            try {
                InputStream in = socket.getInputStream();
                while (true) {
                    PacketHeader header = Session.readHeader(in);
                    byte[] data = new byte[header.getDataLength()];
                    new DataInputStream(in).readFully(data);
                    String body = new String(data, 0, Math.min(header.getTextLength(), data.length), UTF8);
                    int subtype = header.getPageId() & ~ConnectionManager.CHARSET_FLAG_UTF8;
                    String reply = answer(subtype, body);
                    record(subtype, body);
                    if (reply != null) {
                        send(Session.writeFrame(header.getId(), header.getType(), header.getPageId(), reply, null));
                    }
                }
            } catch (IOException e) {
                // the client went away
            } catch (JSONException e) {
                close();
            }
        }

        private String answer(int subtype, String body) throws JSONException {
            if (subtype == ConnectionManager.SUBTYPE_AUTH) {
                authed = new JSONObject(body).optString("CERT").length() > 0;
                return new JSONObject().put("CODE", authed ? 0 : 1).toString();
            }
            if (subtype == ConnectionManager.SUBTYPE_HEARTBEAT || subtype == ConnectionManager.SUBTYPE_FEEDBACK) {
                return null;
            }
            if (subtype == ConnectionManager.SUBTYPE_BIND && body.trim().startsWith("[")) {
                JSONArray clients = new JSONArray(body);
                JSONArray results = new JSONArray();
                for (int i = 0; i < clients.length(); i++) {
                    results.put(handle(subtype, clients.getJSONObject(i)));
                }
                return results.toString();
            }
            return handle(subtype, new JSONObject(body)).toString();
        }

        private synchronized JSONObject handle(int subtype, JSONObject request) throws JSONException {
            String appId = request.optString("APPID");
            int code = authed && appId.length() > 0 ? 0 : 1;
            if (code == 0) {
                if (subtype == ConnectionManager.SUBTYPE_BIND || subtype == ConnectionManager.SUBTYPE_ADDTAGS) {
                    apps.put(appId, request.optString("TAGS"));
                } else if (subtype == ConnectionManager.SUBTYPE_UNBIND) {
                    apps.remove(appId);
                } else if (subtype == ConnectionManager.SUBTYPE_DELTAGS && apps.containsKey(appId)) {
                    List<String> kept = new ArrayList<String>();
                    for (String tag : apps.get(appId).split(",")) {
                        if (!("," + request.optString("TAGS") + ",").contains("," + tag + ",")) {
                            kept.add(tag);
                        }
                    }
                    apps.put(appId, String.join(",", kept));
                }
            }
            return new JSONObject().put("CODE", code).put("APPID", appId);
        }
    }
}
