// Stand-in for the stock code search behind stock_search_url: looks the asked code up in its
// code table (web/stock_search_url.txt, lines "code|name|pinyin|market") and answers the lines
// whose code or pinyin starts with it.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class StockSearch {

    static void install() {
        HttpStandIn.addEndpoint("stock_search_url", params -> {
            String asked = String.valueOf(params.get("code")).trim().toUpperCase(Locale.US);
            StringBuilder found = new StringBuilder();
            for (String line : Files.readAllLines(new File("stubs/standin/web/stock_search_url.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] items = line.split("\\|");
                if (asked.length() > 0 && items.length >= 4 && (items[0].toUpperCase(Locale.US).startsWith(asked) || items[2].startsWith(asked))) {
                    found.append(line).append('\n');
                }
            }
            return found.toString();
        });
    }
}
