// Stand-in for the two gateways behind the quote server that keep a user's data: the price-warning
// server (frame 4203, "host=alarm": list, add, set value, delete) and the self-stock cloud (frames 4214
// save / 4215 query, "Host=udata"). It keeps each user's alarms (stock, template a-f, value) and
// self-stock list in memory and answers with the XML replies the client parses (BinaryResponse,
// datatype 4).
package standin;

import java.io.IOException;
import java.net.URLDecoder;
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
        int id;
        final String stockName;
        final String stockCode;
        final String templates;
        String value;

        Alarm(int id, String stockName, String stockCode, String templates, String value) {
            this.id = id;
            this.stockName = stockName;
            this.stockCode = stockCode;
            this.templates = templates;
            this.value = value;
        }

        public String templates() {
            return templates;
        }

        public String value() {
            return value;
        }

        /** The condition in words, as the gateway words it for each template a-f. */
        String describe() {
            return DESCRIBE[TEMPLATES.indexOf(templates)] + value + (TEMPLATES.indexOf(templates) > 1 ? "%" : "");
        }
    }

    private static final String TEMPLATES = "abcdef";
    private static final String[] DESCRIBE = {"股价高于", "股价低于", "日涨幅超过", "日跌幅超过", "累计涨幅超过", "累计跌幅超过"};
    private static final int PAGE = 10;
    private int lastId;
    private final Map<String, List<Alarm>> alarms = new HashMap<String, List<Alarm>>();
    private final Map<String, String[]> selfCodes = new HashMap<String, String[]>();

    public void register(QuoteServer server) {
        server.addHandler(4203, 4203, this);
        server.addHandler(4214, 4215, this);
    }

    /** A user's alarms as the gateway holds them. */
    public synchronized List<Alarm> alarms(String userId) {
        return new ArrayList<Alarm>(list(userId));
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
            String templates = q.get("templates");
            boolean valued = number(q.get("value")) != null;
            // a set without an id adds the stock's alarm under its template (a-f)
            if (found == null && q.get("id") == null && "setalarmvalue".equals(type) && valued && q.get("stockcode") != null
                    && templates != null && templates.length() == 1 && TEMPLATES.contains(templates)) {
                found = new Alarm(0, decode(q.get("stockname")), q.get("stockcode"), templates, null);
                list.add(found);
            }
            if (found == null || ("setalarmvalue".equals(type) && !valued)) {
                return "<root><status>0</status></root>";
            }
            if ("deletealarm".equals(type)) {
                list.remove(found);
                return "<root><status>1</status></root>";
            }
            // a set alarm is the newest: it takes the next id, and the list puts it first
            found.id = ++lastId;
            found.value = q.get("value");
            return "<root><status>1</status><id>" + found.id + "</id></root>";
        }
        List<Alarm> sorted = new ArrayList<Alarm>(list);
        Collections.sort(sorted, (a, b) -> b.id - a.id);
        Double from = number(q.get("id"));
        StringBuilder sb = new StringBuilder("<root>");
        int n = 0;
        for (Alarm a : sorted) {
            boolean wanted = q.get("gettype") == null || from == null || ("1".equals(q.get("gettype")) ? a.id > from : a.id < from);
            if (wanted && n++ < PAGE) {
                sb.append("<item><id>").append(a.id).append("</id><stockinfo>").append(a.stockName).append('(').append(a.stockCode)
                        .append(")</stockinfo><stockcode>").append(a.stockCode).append("</stockcode><describe>")
                        .append(a.describe()).append("</describe><datatime>").append(a.id)
                        .append("</datatime><templates>").append(a.templates).append("</templates><value>").append(a.value)
                        .append("</value><state>1</state><type>0</type></item>");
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

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String decode(String s) {
        try {
            return s == null ? "" : URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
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
