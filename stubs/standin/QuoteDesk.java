// Stand-in for the quote source behind the quote/trade server: holds the instruments the app knows
// (the codes of its stock list), moves their prices a little every second, and answers quote table
// requests (frames 2201-2499: first page grid, self-stock list, market lists, rankings; page 1206:
// the float window's self-stock quotes) with rows computed from them, so real-time pushes carry new prices.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class QuoteDesk implements QuoteServer.Handler {

    public static final int CODE = 4;
    public static final int NAME = 55;
    public static final int PRICE = 10;
    public static final int CHANGE_PERCENT = 34818;
    public static final int CHANGE = 34821;
    public static final int PREV_CLOSE = 6;
    public static final int OPEN = 7;
    public static final int HIGH = 65;
    public static final int LOW = 66;
    public static final int VOLUME = 13;
    public static final int MARKET = 34338;
    public static final int PERIOD_RISE = 35292;
    public static final int PERIOD_HIGH = 35273;
    public static final int PERIOD_LOW = 35283;
    public static final int AMPLITUDE = 35277;
    static final int[] FIELDS = {CODE, NAME, PRICE, CHANGE_PERCENT, CHANGE, PREV_CLOSE, OPEN, HIGH, LOW, VOLUME, MARKET,
            PERIOD_RISE, PERIOD_HIGH, PERIOD_LOW, AMPLITUDE, 35274, 35284, 35294, 35288};
    static final int TOTAL_ROWS = 34056;
    static final int FIRST_ROW = 34055;

    static final int WHITE = 0xFFFFFFFF;
    static final int RED = 0xFFFF0000;
    static final int GREEN = 0xFF00FF00;

    static class Instrument {
        final String code;
        final String name;
        final String market;
        final double prevClose;
        double price;
        double high;
        double low;
        long volume;

        Instrument(String code, String name, String market, double prevClose) {
            this.code = code;
            this.name = name;
            this.market = market;
            this.prevClose = prevClose;
            this.price = prevClose;
            this.high = prevClose;
            this.low = prevClose;
        }

        double value(int field) {
            switch (field) {
                case PRICE:
                    return price;
                case CHANGE:
                    return price - prevClose;
                case CHANGE_PERCENT:
                case PERIOD_RISE:
                    return (price - prevClose) * 100 / prevClose;
                case PREV_CLOSE:
                case OPEN:
                    return prevClose;
                case HIGH:
                case PERIOD_HIGH:
                    return high;
                case LOW:
                case PERIOD_LOW:
                    return low;
                case AMPLITUDE:
                    return (high - low) * 100 / prevClose;
                case VOLUME:
                    return volume;
                default:
                    return volume * 100.0 / (1000000 + code.length());
            }
        }
    }

    private final Map<String, Instrument> instruments = new LinkedHashMap<String, Instrument>();
    private final Random random = new Random();
    private long lastMove = System.currentTimeMillis();

    public QuoteDesk() {
        add("AUTD", "黄金T+D", "81", 280.00);
        add("AGTD", "白银T+D", "81", 4000);
        add("mAUTD", "迷你黄金T+D", "81", 280.00);
        add("AU9999", "黄金9999", "81", 279.50);
        add("AG", "天津白银", "41", 4010);
        add("PT", "天津铂金", "41", 210.00);
        add("XAU", "伦敦金", "218", 1300.00);
        add("XAG", "伦敦银", "218", 16.50);
        add("USDIND", "美元指数", "97", 95.00);
        add("AUTN1", "黄金T+N1", "81", 281.00);
        add("AUTN2", "黄金T+N2", "81", 281.50);
    }

    private void add(String code, String name, String market, double prevClose) {
        instruments.put(code, new Instrument(code, name, market, prevClose));
    }

    public void register(QuoteServer server) {
        server.addHandler(2201, 2499, this);
        server.addPageHandler(1206, this);
    }

    @Override
    public boolean realtime() {
        return true;
    }

    /** The latest price of an instrument, or NaN. */
    public synchronized double price(String code) {
        Instrument instrument = instruments.get(code);
        return instrument == null ? Double.NaN : instrument.price;
    }

    /** Each second that passed moves every price by up to 0.3%, within 10% of the close. */
    private void move() {
        long now = System.currentTimeMillis();
        for (; lastMove + 1000 <= now; lastMove += 1000) {
            for (Instrument i : instruments.values()) {
                double next = i.price * (1 + (random.nextDouble() - 0.5) * 0.006);
                i.price = Math.max(i.prevClose * 0.9, Math.min(i.prevClose * 1.1, next));
                i.high = Math.max(i.high, i.price);
                i.low = Math.min(i.low, i.price);
                i.volume += 1 + random.nextInt(500);
            }
        }
    }

    @Override
    public void handle(QuoteServer.Request request, QuoteServer.Connection connection) throws IOException {
        QuoteServer.Table table;
        synchronized (this) {
            move();
            table = answer(request.params);
        }
        connection.replyTable(request, table);
    }

    /**
     * stocklist=a|b gives those rows in that order; else marketid (1: market 81, 3: market 41)
     * selects, sortid (a field, -1 none) and sortorder (0 descending, 1 ascending) or xuangu
     * (a ranking by period rise; ybottom ones lowest first) order, startrow and rowcount page.
     * Columns: the known fields plus any of columnorder (unknown ones "--").
     */
    public synchronized QuoteServer.Table answer(Map<String, String> params) {
        List<Instrument> rows = new ArrayList<Instrument>();
        String list = params.get("stocklist");
        if (list != null && list.trim().length() > 0) {
            for (String code : list.trim().split("\\|")) {
                Instrument instrument = instruments.get(code.trim());
                if (instrument != null) {
                    rows.add(instrument);
                }
            }
        } else {
            String market = marketOf(params.get("marketid"));
            for (Instrument i : instruments.values()) {
                if (market == null || market.equals(i.market)) {
                    rows.add(i);
                }
            }
            final int sortId = params.containsKey("xuangu") ? PERIOD_RISE : number(params.get("sortid"), -1);
            final boolean ascending = params.containsKey("xuangu") ? params.get("xuangu").startsWith("ybottom")
                    : number(params.get("sortorder"), 0) == 1;
            if (sortId != -1 && sortId != CODE && sortId != NAME && sortId != MARKET) {
                Collections.sort(rows, new Comparator<Instrument>() {
                    @Override
                    public int compare(Instrument a, Instrument b) {
                        int c = Double.compare(a.value(sortId), b.value(sortId));
                        return ascending ? c : -c;
                    }
                });
            }
        }
        int total = rows.size();
        int start = Math.max(0, Math.min(total, number(params.get("startrow"), 0)));
        int count = number(params.get("rowcount"), total);
        rows = rows.subList(start, Math.min(total, start + Math.max(0, count)));

        Set<Integer> fields = new LinkedHashSet<Integer>();
        for (int f : FIELDS) {
            fields.add(f);
        }
        String order = params.get("columnorder");
        for (String id : order == null ? new String[0] : order.split("[|,]")) {
            if (id.trim().matches("\\d+")) {
                fields.add(Integer.parseInt(id.trim()));
            }
        }
        int[] ids = new int[fields.size()];
        int n = 0;
        for (int f : fields) {
            ids[n++] = f;
        }
        String[][] values = new String[ids.length][rows.size()];
        int[][] colors = new int[ids.length][rows.size()];
        for (int r = 0; r < rows.size(); r++) {
            Instrument i = rows.get(r);
            double change = i.price - i.prevClose;
            int color = change > 0.00001 ? RED : change < -0.00001 ? GREEN : WHITE;
            for (int c = 0; c < ids.length; c++) {
                values[c][r] = text(i, ids[c]);
                colors[c][r] = ids[c] == PRICE || ids[c] == CHANGE || ids[c] == CHANGE_PERCENT || ids[c] == PERIOD_RISE ? color : WHITE;
            }
        }
        QuoteServer.Table table = new QuoteServer.Table(ids, values);
        table.colors = colors;
        table.extras.put(TOTAL_ROWS, total);
        table.extras.put(FIRST_ROW, start);
        return table;
    }

    private static String text(Instrument i, int field) {
        switch (field) {
            case CODE:
                return i.code;
            case NAME:
                return i.name;
            case MARKET:
                return i.market;
            case VOLUME:
                return String.valueOf(i.volume);
            case CHANGE_PERCENT:
            case PERIOD_RISE:
            case AMPLITUDE:
                return String.format(Locale.US, "%.2f%%", i.value(field));
            default:
                boolean known = false;
                for (int f : FIELDS) {
                    known |= f == field;
                }
                return known ? String.format(Locale.US, "%.2f", i.value(field)) : "--";
        }
    }

    private static String marketOf(String marketId) {
        if ("1".equals(marketId)) {
            return "81";
        }
        if ("3".equals(marketId)) {
            return "41";
        }
        return null;
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
