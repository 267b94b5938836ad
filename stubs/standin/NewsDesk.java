// Stand-in for the news and instrument-brief server: holds news items (web/news_items.txt, lines
// "page|code|seq|time|title|text") and instrument briefs (web/instrument_brief.txt, lines
// "code|text", names from the code table web/stock_search_url.txt). hs_gg_news_url answers the
// items held for the asked code (none for a code it holds none for), introduction_gjs_url makes the
// asked instrument's brief page, and each held item's page (also in the "_liejin" form the stock
// page asks for) answers its article.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDesk {

    private static final String BASE = "http://127.0.0.1:" + HttpStandIn.PORT + "/";

    static void install() throws IOException {
        HttpStandIn.addEndpoint("hs_gg_news_url", params -> {
            JSONArray data = new JSONArray();
            for (String[] item : items()) {
                if (item[1].length() > 0 && item[1].equals(params.get("code")) && "1".equals(params.get("page"))) {
                    data.put(new JSONObject().put("seq", item[2]).put("title", item[4]).put("ctime", item[3])
                            .put("url", BASE + item[0]));
                }
            }
            return new JSONObject().put("pages", data.length() > 0 ? "1" : "0").put("currentPage", params.get("page"))
                    .put("nextpage", "").put("data", data).toString();
        });
        HttpStandIn.addEndpoint("introduction_gjs_url", params -> {
            String name = find(lines("stock_search_url.txt"), params.get("code"));
            String text = find(lines("instrument_brief.txt"), params.get("code"));
            return name == null || text == null ? null : page(name + " (" + params.get("code") + ")", "品种概述", text);
        });
        for (String[] item : items()) {
            final String page = item[0];
            HttpStandIn.Endpoint article = params -> {
                for (String[] held : items()) {
                    if (held[0].equals(page)) {
                        return page(held[4], held[3], held[5]);
                    }
                }
                return null;
            };
            HttpStandIn.addEndpoint(page, article);
            HttpStandIn.addEndpoint(page + "_liejin", article);
        }
    }

    private static List<String[]> items() throws IOException {
        List<String[]> items = new ArrayList<String[]>();
        for (String line : lines("news_items.txt")) {
            String[] item = line.split("\\|", -1);
            if (!line.startsWith("#") && item.length == 6) {
                items.add(item);
            }
        }
        return items;
    }

    /** The second field of the line whose first field is code, or null. */
    private static String find(List<String> lines, String code) {
        for (String line : lines) {
            String[] fields = line.split("\\|");
            if (fields.length >= 2 && fields[0].equals(code)) {
                return fields[1];
            }
        }
        return null;
    }

    private static List<String> lines(String name) throws IOException {
        return Files.readAllLines(new File("stubs/standin/web/" + name).toPath(), StandardCharsets.UTF_8);
    }

    private static String page(String title, String line, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + line + "</p><p>" + text + "</p></body></html>";
    }
}
