// Stand-in for the quote server's stock-page answers: the five- and ten-level order book (pages
// 1269, 1275, 1211), the stock's quote row (1255), trade ticks (1214) and the price-warning quote
// check (1260), built around the moving prices of a QuoteDesk; and it installs the MetalCloudDesk
// gateways (4203, 4214/4215).
package standin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StockDesk {

    /** Price/volume id pairs from sell 10 down to buy 10; the 5-level book uses the middle ten. */
    static final int[] BOOK10 = {120, 121, 116, 117, 112, 113, 108, 109, 104, 105, 156, 157, 152, 153, 34, 35, 32, 33, 30, 31,
            24, 25, 26, 27, 28, 29, 150, 151, 154, 155, 102, 103, 106, 107, 110, 111, 114, 115, 118, 119};
    private static final int MAX_TICKS = 50;

    private final QuoteDesk quotes;
    private final Map<String, List<String[]>> ticks = new HashMap<String, List<String[]>>();

    StockDesk(QuoteDesk quotes) {
        this.quotes = quotes;
    }

    public static void install(QuoteServer server, QuoteDesk quotes) {
        final StockDesk desk = new StockDesk(quotes);
        QuoteServer.Handler book = new QuoteServer.Handler() {
            public void handle(QuoteServer.Request request, QuoteServer.Connection connection) throws IOException {
                connection.replyTable(request, desk.book(request.params.get("stockcode"), request.pageId == 1275 ? 10 : 5));
            }

            public boolean realtime() {
                return true;
            }
        };
        server.addPageHandler(1269, book);
        server.addPageHandler(1211, book);
        server.addPageHandler(1275, book);
        server.addPageHandler(1214, new QuoteServer.Handler() {
            public void handle(QuoteServer.Request request, QuoteServer.Connection connection) throws IOException {
                connection.replyTable(request, desk.ticks(request.params.get("stockcode")));
            }

            public boolean realtime() {
                return true;
            }
        });
        server.addPageHandler(1255, (request, connection) -> connection.replyTable(request, desk.row(request.params.get("stockcode"))));
        server.addPageHandler(1260, (request, connection) -> connection.replyTable(request, desk.check(request.params.get("stockcode"))));
        new MetalCloudDesk().register(server);
    }

    /** The QuoteDesk row of one code (every field, one row; none for an unknown code). */
    QuoteServer.Table row(String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("stocklist", code == null ? "" : code.trim());
        return quotes.answer(params);
    }

    private static String value(QuoteServer.Table row, int id) {
        for (int c = 0; c < row.ids.length; c++) {
            if (row.ids[c] == id && row.values[c].length > 0) {
                return row.values[c][0];
            }
        }
        return null;
    }

    private Map<Integer, String> quote(String code) {
        QuoteServer.Table row = row(code);
        Map<Integer, String> quote = new HashMap<Integer, String>();
        for (int c = 0; c < row.ids.length; c++) {
            if (row.values[c].length > 0) {
                quote.put(row.ids[c], row.values[c][0]);
            }
        }
        return quote;
    }

    /** Levels a tick (a ten-thousandth of the price, at least 0.01) apart around the latest price,
     *  followed by the stock's quote fields (price, code, name, change, open, high, low, ...). */
    synchronized QuoteServer.Table book(String code, int levels) {
        QuoteServer.Table row = row(code);
        if (row.values.length == 0 || row.values[0].length == 0) {
            return row;
        }
        double price = number(value(row, QuoteDesk.PRICE));
        double prevClose = number(value(row, QuoteDesk.PREV_CLOSE));
        // The book here is computed, not read from resting orders. Levels sit one tick apart
        // around the latest price. The tick is the rounded price over 10000, but never below 0.01.
        // For a price of 50, round(50)/10000 = 0.005, so the tick is 0.01, the asks are 50.01,
        // 50.02, … and the bids 49.99, 49.98, …. A live book shows the prices at which orders
        // actually wait.
        double tick = Math.max(0.01, Math.round(price) / 10000.0);
        int from = (10 - levels) * 2;
        int[] ids = new int[levels * 4 + row.ids.length];
        String[][] values = new String[ids.length][];
        int[][] colors = new int[ids.length][];
        for (int i = 0; i < levels * 2; i++) {
            int level = i < levels ? levels - i : i - levels + 1;
            double p = i < levels ? price + level * tick : price - level * tick;
            ids[i * 2] = BOOK10[from + i * 2];
            ids[i * 2 + 1] = BOOK10[from + i * 2 + 1];
            values[i * 2] = new String[] {String.format(Locale.US, "%.2f", p)};
            // Volumes in this stub are 1 plus the hash of code, level and index modulo 200, so
            // they fall in 1..200 and stay the same for a code on every request. A live book's
            // volumes change as orders arrive and leave.
            values[i * 2 + 1] = new String[] {String.valueOf(1 + Math.abs((code + level + i).hashCode()) % 200)};
            colors[i * 2] = new int[] {p > prevClose ? QuoteDesk.RED : p < prevClose ? QuoteDesk.GREEN : QuoteDesk.WHITE};
            colors[i * 2 + 1] = new int[] {QuoteDesk.WHITE};
        }
        System.arraycopy(row.ids, 0, ids, levels * 4, row.ids.length);
        System.arraycopy(row.values, 0, values, levels * 4, row.values.length);
        System.arraycopy(row.colors, 0, colors, levels * 4, row.colors.length);
        QuoteServer.Table table = new QuoteServer.Table(ids, values);
        table.colors = colors;
        return table;
    }

    /** Every request adds the latest trade; the reply holds the last ones, oldest first. */
    synchronized QuoteServer.Table ticks(String code) {
        List<String[]> held = ticks.get(code);
        if (held == null) {
            held = new ArrayList<String[]>();
            ticks.put(code, held);
        }
        String price = quote(code).get(QuoteDesk.PRICE);
        // Here each request itself adds a trade, stamped with the current time and the current
        // quote price, with a hash-derived volume of 1..100. On a live tick page, trades come from
        // the market whether or not anyone asks.
        held.add(new String[] {new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()), price,
                String.valueOf(1 + Math.abs((code + held.size()).hashCode()) % 100)});
        if (held.size() > MAX_TICKS) {
            held.remove(0);
        }
        String[][] values = new String[3][held.size()];
        for (int r = 0; r < held.size(); r++) {
            for (int c = 0; c < 3; c++) {
                values[c][r] = held.get(r)[c];
            }
        }
        return new QuoteServer.Table(new int[] {1, QuoteDesk.PRICE, 49}, values);
    }

    /** Price, change (34318), change percent (34315) and name, with the code as extra 4. */
    QuoteServer.Table check(String code) {
        Map<Integer, String> quote = quote(code);
        QuoteServer.Table table = new QuoteServer.Table(new int[] {QuoteDesk.PRICE, 34318, 34315, QuoteDesk.NAME},
                new String[][] {{quote.get(QuoteDesk.PRICE)}, {quote.get(QuoteDesk.CHANGE)},
                        {quote.get(QuoteDesk.CHANGE_PERCENT)}, {quote.get(QuoteDesk.NAME)}});
        table.extras.put(QuoteDesk.CODE, code);
        return table;
    }

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
