// Stand-in for the two gateways behind the quote server that keep a user's data: the price-warning
// server (frame 4203, "host=alarm": list, set value, delete) and the self-stock cloud (frames 4214
// save / 4215 query, "Host=udata"). It keeps each user's alarms and self-stock list in memory and
// answers with the XML replies the client parses (BinaryResponse, datatype 4).
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetalCloudDesk implements QuoteServer.Handler {

    /** One price warning: the fields of an &lt;item&gt; of the selectalarm list. */
    public static class Alarm {
        final int id;
        final String stockName;
        final String stockCode;
        final String describe;
        final int type;
        String value;

        public Alarm(int id, String stockName, String stockCode, String describe, int type, String value) {
            this.id = id;
            this.stockName = stockName;
            this.stockCode = stockCode;
            this.describe = describe;
            this.type = type;
            this.value = value;
        }
    }

    private static final int PAGE = 10;
    private final Map<String, List<Alarm>> alarms = new HashMap<String, List<Alarm>>();
    private final Map<String, String[]> selfCodes = new HashMap<String, String[]>();

    public void register(QuoteServer server) {
        server.addHandler(4203, 4203, this);
        server.addHandler(4214, 4215, this);
    }

    /** Gives a user's alarm list (newest id first once sorted). */
    public synchronized void addAlarm(String userId, Alarm alarm) {
        list(userId).add(alarm);
    }

    /** Keeps a user's self-stock list ("A|B") in the cloud under a version, as a save does. */
    public synchronized void putSelfCodes(String userId, String codes, String version) {
        selfCodes.put(userId, new String[] {Base64.getEncoder().encodeToString(codes.getBytes(StandardCharsets.UTF_8)), version});
    }

    /** A user's saved self-stock list ("A|B"), or null. */
    public synchronized String selfCodes(String userId) {
        String[] saved = selfCodes.get(userId);
        return saved == null ? null : new String(Base64.getDecoder().decode(saved[0]), StandardCharsets.UTF_8);
    }

    private List<Alarm> list(String userId) {
        List<Alarm> list = alarms.get(userId);
        if (list == null) {
            list = new ArrayList<Alarm>();
            alarms.put(userId, list);
        }
        return list;
    }

    @Override
    public synchronized void handle(QuoteServer.Request request, QuoteServer.Connection connection) throws IOException {
        Map<String, String> lines = new HashMap<String, String>();
        for (Map.Entry<String, String> e : request.params.entrySet()) {
            lines.put(e.getKey().toLowerCase(), e.getValue());
        }
        String url = lines.get("url") == null ? "" : lines.get("url");
        Map<String, String> q = query(url.substring(url.indexOf('?') + 1));
        String xml = request.frameId == 4203 ? alarm(q) : cloud(q);
        Map<String, String> head = new LinkedHashMap<String, String>();
        head.put("datatype", "4");
        connection.reply(request, QuoteServer.KIND_BINARY, head, xml.getBytes("UTF-8"));
    }

    private String alarm(Map<String, String> q) {
        List<Alarm> list = list(String.valueOf(q.get("userid")));
        String type = q.get("reqtype");
        if ("setalarmvalue".equals(type) || "deletealarm".equals(type)) {
            Alarm found = null;
            for (Alarm a : list) {
                if (String.valueOf(a.id).equals(q.get("id"))) {
                    found = a;
                }
            }
            if (found == null) {
                return "<root><status>0</status></root>";
            }
            if ("deletealarm".equals(type)) {
                list.remove(found);
                return "<root><status>1</status></root>";
            }
            found.value = q.get("value");
            return "<root><status>1</status><id>" + found.id + "</id></root>";
        }
        List<Alarm> sorted = new ArrayList<Alarm>(list);
        Collections.sort(sorted, (a, b) -> b.id - a.id);
        int from = number(q.get("id"));
        StringBuilder sb = new StringBuilder("<root>");
        int n = 0;
        for (Alarm a : sorted) {
            boolean wanted = q.get("gettype") == null || ("1".equals(q.get("gettype")) ? a.id > from : a.id < from);
            if (wanted && n++ < PAGE) {
                sb.append("<item><id>").append(a.id).append("</id><stockinfo>").append(a.stockName)
                        .append("</stockinfo><stockcode>").append(a.stockCode).append("</stockcode><describe>")
                        .append(a.describe).append("</describe><datatime>").append(a.id)
                        .append("</datatime><templates></templates><value>").append(a.value)
                        .append("</value><state>1</state><type>").append(a.type).append("</type></item>");
            }
        }
        return sb.append("</root>").toString();
    }

    private String cloud(Map<String, String> q) {
        String user = String.valueOf(q.get("userid"));
        if ("cc_save_zxgth".equals(q.get("reqtype"))) {
            selfCodes.put(user, new String[] {q.get("content"), q.get("ver")});
            return "<root><cc_save_zxgth/><ret code=\"0\" msg=\"\"/><item version=\"" + q.get("ver") + "\"/></root>";
        }
        String[] saved = selfCodes.get(user);
        String item = saved == null ? "" : "<item version=\"" + saved[1] + "\" max_version=\"" + saved[1] + "\">" + saved[0] + "</item>";
        return "<root><cc_query_zxgth/><ret code=\"0\" msg=\"\"/>" + item + "</root>";
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> query(String text) {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return q;
    }
}
