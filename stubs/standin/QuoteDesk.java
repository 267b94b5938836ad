// Stand-in for the quote source behind the quote/trade server: holds a few instruments whose prices
// move a little every second and answers quote table requests (frames 2201-2499, e.g. the first
// page's 2350) with their rows, so real-time pushes carry new prices.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class QuoteDesk implements QuoteServer.Handler {

    public static final int CODE = 4;
    public static final int NAME = 55;
    public static final int PRICE = 10;
    public static final int CHANGE_PERCENT = 34818;
    public static final int CHANGE = 264648;
    public static final int PREV_CLOSE = 6;
    public static final int OPEN = 7;
    public static final int HIGH = 8;
    public static final int LOW = 9;
    public static final int VOLUME = 13;
    static final int[] FIELDS = {CODE, NAME, PRICE, CHANGE_PERCENT, CHANGE, PREV_CLOSE, OPEN, HIGH, LOW, VOLUME};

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
    }

    private final Map<String, Instrument> instruments = new LinkedHashMap<String, Instrument>();
    private final Random random = new Random();
    private long lastMove = System.currentTimeMillis();

    public QuoteDesk() {
        add(new Instrument("AUTD", "Au(T+D)", "74", 280.00));
        add(new Instrument("AGTD", "Ag(T+D)", "74", 4000));
        add(new Instrument("MAUTD", "mAu(T+D)", "74", 280.00));
        add(new Instrument("600000", "PFYH", "17", 10.50));
        add(new Instrument("000001", "PAYH", "33", 12.30));
    }

    private void add(Instrument instrument) {
        instruments.put(instrument.code, instrument);
    }

    public void register(QuoteServer server) {
        server.addHandler(2201, 2499, this);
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
            table = table(rows(request.params));
        }
        connection.replyTable(request, table);
    }

    private List<Instrument> rows(Map<String, String> params) {
        List<Instrument> rows = new ArrayList<Instrument>();
        String list = params.get("stocklist");
        if (list != null && list.length() > 0) {
            for (String code : list.split("\\|")) {
                Instrument instrument = instruments.get(code);
                if (instrument != null) {
                    rows.add(instrument);
                }
            }
            return rows;
        }
        int start = number(params.get("startrow"), 0);
        int count = number(params.get("rowcount"), instruments.size());
        List<Instrument> all = new ArrayList<Instrument>(instruments.values());
        for (int i = Math.max(0, start); i < all.size() && rows.size() < count; i++) {
            rows.add(all.get(i));
        }
        return rows;
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private QuoteServer.Table table(List<Instrument> rows) {
        String[][] values = new String[FIELDS.length][rows.size()];
        int[][] colors = new int[FIELDS.length][rows.size()];
        for (int r = 0; r < rows.size(); r++) {
            Instrument i = rows.get(r);
            double change = i.price - i.prevClose;
            int color = change > 0.00001 ? RED : change < -0.00001 ? GREEN : WHITE;
            String[] row = {i.code, i.name, fmt(i.price), String.format(Locale.US, "%.2f%%", change * 100 / i.prevClose),
                    fmt(change), fmt(i.prevClose), fmt(i.prevClose), fmt(i.high), fmt(i.low), String.valueOf(i.volume)};
            for (int c = 0; c < FIELDS.length; c++) {
                values[c][r] = row[c];
                colors[c][r] = FIELDS[c] == PRICE || FIELDS[c] == CHANGE || FIELDS[c] == CHANGE_PERCENT ? color : WHITE;
            }
        }
        QuoteServer.Table table = new QuoteServer.Table(FIELDS, values);
        table.colors = colors;
        return table;
    }

    private static String fmt(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
