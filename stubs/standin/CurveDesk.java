// Stand-in for the quote server's curve answers (pages 1700 curve, 1701 history, as
// unnamed.ConfigLoader asks them): for each instrument of a QuoteDesk it holds a day of one-minute
// intraday points ending at the desk's live price (each minute's volume about a minute's share of
// the past days' mean, so today's candle, made from the minutes, is of their size), and daily
// candles before today (minute-period candles likewise), and answers a curve request with the
// series of the indicator asked
// (7001/7002 intraday, 7003 intraday volume, 7101 candles with averages, 7102/6011 volume,
// 6012 MACD, 6013 KDJ, 6014 RSI, 6015 WR, 6016 VR, 6017 BOLL, 6018 BIAS, 6019 DMA, 6020 CCI,
// 6021 SAR, 6029 DMI, 6030 EXPMA, 6031 ASI, 6032 ARBR, 6033 BBI, 6034 TRIX, 6035 turnover,
// 7007 open interest) in the body layout unnamed.CurveDataPacket reads, computed with the
// indicator's parameters the request carries (TechManager's names: the K-line's, volume's and
// turnover's averages PERIOD0.. or NONE, MACD DIF_S/DIF_L/DEA, KDJ K/D/J, RSI, WR, VR, CCI, SAR and
// BIAS PERIOD0.., BOLL MD/WIDTH, DMA DDD_S/DDD_L/AMA, EXPMA P1.., DMI, ASI, ARBR (M2, M3 its
// levels), BBI and TRIX M1..; the usual defaults where it carries none); a history request gets
// the candles before its endtime. Candles carry their turnover and open interest (walked from the
// price change and volume of each day).
// Intraday answers grow by one point each time they are sent again. One instrument (EX_RIGHTS_CODE) went ex-rights 20 days ago
// (a cash dividend of 5% of the day before's close): its candle answers carry that ex-rights line
// and its prices as the request's fuquan asks (0 or none plain, 10 forward, 1 backward adjusted).
package standin;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Builds one Instrument per code on the first request for which the quote desk has a price,
 * seeding its random walk from the code's hash. Each later request adds a minute at the current
 * price while fewer than 241 exist. answer sends techid 7001 to 7003 to intraday; otherwise it
 * builds candles for the period (days, groups of 5 or 21 days, or minute candles over the last 20
 * days) and cuts a window of count ending at the last candle or, for history, before the first
 * candle not earlier than endtime. kline then writes the line, legend and range header and one row
 * per candle, with a NaN written as an empty field.
 */
public class CurveDesk {
    public static final int CURVE_PAGE = 1700;
    public static final int HISTORY_PAGE = 1701;
    static final int DAY_POINTS = 241;
    static final int HISTORY_DAYS = 800;
    static final String EX_RIGHTS_CODE = "AUTD";
    static final double EX_RIGHTS_FACTOR = 0.95;
    /** The open interest at yesterday's close, from which the days before are walked back. */
    static final double OPEN_INTEREST = 300000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final QuoteDesk quotes;
    private final Map<String, Instrument> instruments = new HashMap<String, Instrument>();

    /** One instrument's series: candles oldest first (time, open, high, low, close, volume, turnover, open interest) and today's minutes. */
    static class Instrument {
        final double prevClose;
        final List<double[]> days = new ArrayList<double[]>();
        final List<double[]> minutes = new ArrayList<double[]>();
        final Random random;
        /** A minute's share of the past days' mean volume, so today's candle from its minutes is of their size. */
        final int minuteVolume;
        int exDate;

        Instrument(String code, double prevClose, double price) {
            this.prevClose = prevClose;
            this.random = new Random(code.hashCode());
            double close = prevClose;
            double interest = OPEN_INTEREST;
            Calendar day = Calendar.getInstance();
            List<double[]> back = new ArrayList<double[]>();
            while (back.size() < HISTORY_DAYS) {
                day.add(Calendar.DAY_OF_MONTH, -1);
                if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    continue;
                }
                double open = close * (1 + (random.nextDouble() - 0.5) * 0.02);
                double high = Math.max(open, close) * (1 + random.nextDouble() * 0.01);
                double low = Math.min(open, close) * (1 - random.nextDouble() * 0.01);
                double volume = 1000 + random.nextInt(90000);
                double[] candle = {dateOf(day), open, high, low, close, volume, volume * (open + high + low + close) / 4, interest};
                back.add(0, candle);
                interest /= growth(candle);
                close = open * (1 + (random.nextDouble() - 0.5) * 0.01);
            }
            days.addAll(back);
            double volume = 0;
            for (double[] d : days) {
                volume += d[5];
            }
            minuteVolume = (int) (volume / days.size() / DAY_POINTS);
            int now = 120;
            double p = prevClose;
            for (int i = 0; i < now; i++) {
                p = i == now - 1 ? price : p + (price - p) / (now - i) + p * (random.nextDouble() - 0.5) * 0.002;
                minutes.add(new double[] {slotTime(i), p, 1 + random.nextInt(2 * minuteVolume)});
            }
        }

        /** Adds the next minute at the live price, until the day is full. */
        void tick(double price) {
            if (minutes.size() < DAY_POINTS && !Double.isNaN(price)) {
                minutes.add(new double[] {slotTime(minutes.size()), price, 1 + random.nextInt(2 * minuteVolume)});
            }
        }

        /** A day candle's prices in a rights mode; the generated ones are the forward adjusted. */
        double[] adjusted(double[] day, int fuquan) {
            boolean scaled = exDate > 0 && (fuquan == 0 && day[0] < exDate || fuquan == 1 && day[0] >= exDate);
            if (!scaled) {
                return day;
            }
            double s = 1 / EX_RIGHTS_FACTOR;
            return new double[] {day[0], day[1] * s, day[2] * s, day[3] * s, day[4] * s, day[5], day[6], day[7]};
        }

        /** The header of the ex-rights line: its date, the dividend per 10 shares from the plain close before it. */
        String exRights() {
            int at = days.size() - 20;
            double plainClose = days.get(at - 1)[4] / EX_RIGHTS_FACTOR;
            return "exrights=" + exDate + "|每10股派" + fmt(plainClose * (1 - EX_RIGHTS_FACTOR) * 10) + "元\n"
                    + "line=8110,102,1|36865,white,0,0\n";
        }

        /** Today's candle from the minutes. */
        double[] today() {
            double high = -Double.MAX_VALUE;
            double low = Double.MAX_VALUE;
            double volume = 0;
            double amount = 0;
            for (double[] m : minutes) {
                high = Math.max(high, m[1]);
                low = Math.min(low, m[1]);
                volume += m[2];
                amount += m[1] * m[2];
            }
            double[] today = {dateOf(Calendar.getInstance()), minutes.get(0)[1], high, low, minutes.get(minutes.size() - 1)[1], volume,
                    amount, days.get(days.size() - 1)[7]};
            today[7] *= growth(today);
            return today;
        }
    }

    /** How a candle changes the open interest: it grows with a rise and its volume, shrinks with a fall. */
    static double growth(double[] candle) {
        return 1 + (candle[4] - candle[1]) / candle[1] * candle[5] / 50000;
    }

    static double dateOf(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /** HHmm of minute slot i of a 09:30-11:30, 13:00-15:00 day. */
    static int slotTime(int i) {
        int minute = i <= 120 ? 9 * 60 + 30 + i : 13 * 60 + (i - 120);
        return minute / 60 * 100 + minute % 60;
    }

    CurveDesk(QuoteDesk quotes) {
        this.quotes = quotes;
    }

    public static void install(QuoteServer server, QuoteDesk quotes) {
        final CurveDesk desk = new CurveDesk(quotes);
        server.addPageHandler(CURVE_PAGE, new QuoteServer.Handler() {
            public void handle(QuoteServer.Request request, QuoteServer.Connection connection) throws IOException {
                connection.reply(request, QuoteServer.KIND_BINARY, null, desk.answer(request.params, false).getBytes(UTF8));
            }

            public boolean realtime() {
                return true;
            }
        });
        server.addPageHandler(HISTORY_PAGE, (request, connection) ->
                connection.reply(request, QuoteServer.KIND_BINARY, null, desk.answer(request.params, true).getBytes(UTF8)));
    }

    private synchronized Instrument instrument(String code) {
        Instrument instrument = instruments.get(code);
        double price = quotes.price(code);
        if (instrument == null && !Double.isNaN(price)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("stocklist", code);
            QuoteServer.Table row = quotes.answer(params);
            double prevClose = price;
            for (int c = 0; c < row.ids.length; c++) {
                if (row.ids[c] == QuoteDesk.PREV_CLOSE && row.values[c].length > 0) {
                    prevClose = Double.parseDouble(row.values[c][0]);
                }
            }
            instrument = new Instrument(code, prevClose, price);
            if (EX_RIGHTS_CODE.equals(code)) {
                instrument.exDate = (int) instrument.days.get(instrument.days.size() - 20)[0];
            }
            instruments.put(code, instrument);
        } else if (instrument != null) {
            instrument.tick(price);
        }
        return instrument;
    }

    /** The body of the answer to one curve request (params as the request's lines). */
    synchronized String answer(Map<String, String> params, boolean history) {
        int techId = number(params.get("techid"), 0);
        String code = params.get("stockcode");
        Instrument instrument = code == null ? null : instrument(code);
        StringBuilder body = new StringBuilder("techid=" + techId + "\nstockcode=" + code + "\n");
        if (instrument == null) {
            return body.append("notice=2|").append(code).append(" 暂无数据\n").toString();
        }
        int fuquan = number(params.get("fuquan"), 0);
        body.append("precision=2\nrightstype=").append(fuquan).append('\n');
        if (techId == 7001 || techId == 7002 || techId == 7003) {
            intraday(body, instrument, techId);
            return body.toString();
        }
        int period = number(params.get("period"), 5);
        body.append("period=").append(period).append('\n');
        List<double[]> candles = candles(instrument, period, fuquan);
        int end = candles.size();
        if (history) {
            long endTime = Long.parseLong(params.containsKey("endtime") ? params.get("endtime") : "0");
            end = 0;
            while (end < candles.size() && candles.get(end)[0] < endTime) {
                end++;
            }
            body.append("history=1\n");
        }
        int count = number(history ? params.get("count") : params.get("klinecount"), 75);
        int start = Math.max(0, end - count);
        body.append("historyend=").append(start == 0 ? 1 : 0).append('\n');
        return kline(body, candles, start, end, techId, params, !history && techId == 7101 && instrument.exDate > 0 ? instrument.exRights() : "");
    }

    private static void intraday(StringBuilder body, Instrument instrument, int techId) {
        int n = instrument.minutes.size();
        double[] price = new double[n];
        double[] average = new double[n];
        double[] volume = new double[n];
        StringBuilder colors = new StringBuilder();
        double amount = 0;
        double shares = 0;
        for (int i = 0; i < n; i++) {
            double[] m = instrument.minutes.get(i);
            price[i] = m[1];
            volume[i] = m[2];
            amount += m[1] * m[2];
            shares += m[2];
            average[i] = amount / shares;
            colors.append(i > 0 ? "|" : "").append(i == 0 || price[i] >= price[i - 1] ? "red" : "green");
        }
        body.append("nodecount=").append(DAY_POINTS).append('\n');
        if (techId == 7003) {
            body.append("line=8007,104,13,red|green,13,0\nrange=13,13\nseriescolors=13:").append(colors).append('\n');
            body.append("legend=0,VOL,13,white\n\n1,13\n");
            for (int i = 0; i < n; i++) {
                body.append((int) instrument.minutes.get(i)[0]).append(',').append((long) volume[i]).append('\n');
            }
            return;
        }
        body.append("line=8001,100,10,fenshi_line_color,10,0\nline=8002,100,40,yellow,10,0\nrange=10,10|40|6,6\n");
        body.append("legend=0,价格,10,fenshi_line_color\nlegend=0,均价,40,yellow\n");
        body.append("legend=9,时间,1,white\nlegend=9,价格,10,white\nlegend=9,均价,40,yellow\nlegend=9,成交量,13,white\n");
        body.append("\n1,10,40,6,13\n");
        for (int i = 0; i < n; i++) {
            body.append((int) instrument.minutes.get(i)[0]).append(',').append(fmt(price[i])).append(',').append(fmt(average[i]))
                    .append(',').append(fmt(instrument.prevClose)).append(',').append((long) volume[i]).append('\n');
        }
    }

    /** Candles of a period: 5 day, 6 week, 7 month (grouped days); minute periods from a walk by the day's minutes. */
    private static List<double[]> candles(Instrument instrument, int period, int fuquan) {
        List<double[]> days = new ArrayList<double[]>();
        for (double[] day : instrument.days) {
            days.add(instrument.adjusted(day, fuquan));
        }
        days.add(instrument.adjusted(instrument.today(), fuquan));
        if (period == 5) {
            return days;
        }
        if (period == 6 || period == 7) {
            int group = period == 6 ? 5 : 21;
            List<double[]> grouped = new ArrayList<double[]>();
            for (int i = days.size() % group == 0 ? 0 : -(group - days.size() % group); i < days.size(); i += group) {
                double[] g = null;
                for (int k = Math.max(i, 0); k < i + group; k++) {
                    double[] d = days.get(k);
                    g = g == null ? d.clone() : new double[] {d[0], g[1], Math.max(g[2], d[2]), Math.min(g[3], d[3]), d[4], g[5] + d[5], g[6] + d[6], d[7]};
                }
                grouped.add(g);
            }
            return grouped;
        }
        int minutes = period == 0 ? 1 : period == 1 ? 5 : period == 2 ? 15 : period == 3 ? 30 : period == 4 ? 60 : period == 10 ? 120 : 240;
        List<double[]> result = new ArrayList<double[]>();
        for (int d = Math.max(0, days.size() - 20); d < days.size(); d++) {
            double[] day = days.get(d);
            int slots = DAY_POINTS / minutes;
            double p = day[1];
            double interest = day[7] / growth(day);
            Random random = new Random((long) day[0] * 31 + minutes);
            for (int s = 0; s < slots; s++) {
                double close = s == slots - 1 ? day[4] : p + (day[4] - p) / (slots - s) + p * (random.nextDouble() - 0.5) * 0.004;
                double time = day[0] * 10000 + slotTime(Math.min((s + 1) * minutes, DAY_POINTS - 1));
                result.add(new double[] {time, p, Math.max(p, close) * 1.001, Math.min(p, close) * 0.999, close, day[5] / slots, day[6] / slots,
                        interest + (day[7] - interest) * (s + 1) / slots});
                p = close;
            }
        }
        return result;
    }

    private static String kline(StringBuilder body, List<double[]> candles, int start, int end, int techId, Map<String, String> params,
            String exRights) {
        int n = end - start;
        double[] open = new double[n];
        double[] close = new double[n];
        double[] high = new double[n];
        double[] low = new double[n];
        double[] volume = new double[n];
        double[] turnover = new double[n];
        double[] interest = new double[n];
        StringBuilder colors = new StringBuilder();
        for (int i = 0; i < n; i++) {
            double[] c = candles.get(start + i);
            open[i] = c[1];
            high[i] = c[2];
            low[i] = c[3];
            close[i] = c[4];
            volume[i] = c[5];
            turnover[i] = c[6];
            interest[i] = c[7];
            colors.append(i > 0 ? "|" : "").append(c[4] >= c[1] ? "red" : "green");
        }
        Map<Integer, double[]> series = new java.util.LinkedHashMap<Integer, double[]>();
        String[] averageColors = {"white", "yellow", "purple", "green", "fenshi_line_color", "price_line_color"};
        if (techId == 7101) {
            body.append("line=8101,105,7|8|9|11,red|green|white,0,0\nrange=0,7|8|9|11\n");
            int[] periods = periods(params, 5, 10, 20, 30);
            for (int k = 0; k < periods.length; k++) {
                series.put(101 + k, average(close, periods[k]));
                body.append("line=").append(8102 + k).append(",100,").append(101 + k).append(',').append(averageColors[k]).append(",0,0\n");
                body.append("legend=0,MA").append(periods[k]).append(',').append(101 + k).append(',').append(averageColors[k]).append('\n');
            }
            for (String item : new String[] {"1,时间", "7,开盘", "8,最高", "9,最低", "11,收盘", "13,成交量"}) {
                body.append("legend=9,").append(item.substring(item.indexOf(',') + 1)).append(',').append(item, 0, item.indexOf(','))
                        .append(",white\n");
            }
        } else if (techId == 7102 || techId == 6011 || techId == 6035) {
            int[] periods = periods(params, 5, 10);
            int bars = techId == 6035 ? 370 : 13;
            double[] values = techId == 6035 ? turnover : volume;
            if (techId == 6035) {
                series.put(bars, turnover);
            }
            StringBuilder ids = new StringBuilder().append(bars);
            body.append("line=8107,104,").append(bars).append(",red|green,").append(bars).append(",0\nlegend=0,")
                    .append(techId == 6035 ? "AMO," : "VOL,").append(bars).append(",white\n");
            for (int k = 0; k < periods.length; k++) {
                series.put(111 + k, average(values, periods[k]));
                ids.append('|').append(111 + k);
                body.append("line=").append(8108 + k).append(",100,").append(111 + k).append(',').append(averageColors[k]).append(',')
                        .append(bars).append(",0\n");
                body.append("legend=0,MA").append(periods[k]).append(',').append(111 + k).append(',').append(averageColors[k]).append('\n');
            }
            body.append("range=").append(bars).append(',').append(ids).append("\nseriescolors=").append(bars).append(':').append(colors).append('\n');
        } else if (techId == 6012) {
            double[] dif = subtract(ema(close, number(params.get("DIF_S"), 12)), ema(close, number(params.get("DIF_L"), 26)));
            double[] dea = ema(dif, number(params.get("DEA"), 9));
            double[] bar = new double[n];
            for (int i = 0; i < n; i++) {
                bar[i] = 2 * (dif[i] - dea[i]);
            }
            lines(body, series, 200, new String[] {"DIF", "DEA"}, new double[][] {dif, dea}, averageColors, 203);
            series.put(203, bar);
            body.append("line=8203,112,203,red|green,200,1\n");
        } else if (techId == 6013) {
            double[] k = new double[n];
            double[] d = new double[n];
            double[] j = new double[n];
            int kn = number(params.get("K"), 9);
            int dn = number(params.get("D"), 3);
            int jn = number(params.get("J"), 3);
            for (int i = 0; i < n; i++) {
                double hh = -Double.MAX_VALUE;
                double ll = Double.MAX_VALUE;
                for (int x = Math.max(0, i - kn + 1); x <= i; x++) {
                    hh = Math.max(hh, high[x]);
                    ll = Math.min(ll, low[x]);
                }
                double rsv = hh == ll ? 50 : (close[i] - ll) * 100 / (hh - ll);
                k[i] = ((i == 0 ? 50 : k[i - 1]) * (dn - 1) + rsv) / dn;
                d[i] = ((i == 0 ? 50 : d[i - 1]) * (jn - 1) + k[i]) / jn;
                j[i] = 3 * k[i] - 2 * d[i];
            }
            lines(body, series, 210, new String[] {"K", "D", "J"}, new double[][] {k, d, j}, averageColors);
        } else if (techId == 6014) {
            int[] p = periods(params, 6, 12, 24);
            String[] names = new String[p.length];
            double[][] values = new double[p.length][];
            for (int r = 0; r < p.length; r++) {
                names[r] = "RSI" + p[r];
                values[r] = rsi(close, p[r]);
            }
            lines(body, series, 220, names, values, averageColors);
        } else if (techId == 6015) {
            double[] wr = new double[n];
            int wn = number(params.get("PERIOD0"), 10);
            for (int i = 0; i < n; i++) {
                double hh = -Double.MAX_VALUE;
                double ll = Double.MAX_VALUE;
                for (int x = Math.max(0, i - wn + 1); x <= i; x++) {
                    hh = Math.max(hh, high[x]);
                    ll = Math.min(ll, low[x]);
                }
                wr[i] = hh == ll ? 50 : (hh - close[i]) * 100 / (hh - ll);
            }
            lines(body, series, 230, new String[] {"WR" + wn}, new double[][] {wr}, averageColors);
        } else if (techId == 6018) {
            int[] periods = periods(params, 6, 12, 24);
            double[][] bias = new double[periods.length][];
            String[] names = new String[periods.length];
            for (int b = 0; b < periods.length; b++) {
                names[b] = "BIAS" + periods[b];
                double[] ma = average(close, periods[b]);
                bias[b] = new double[n];
                for (int i = 0; i < n; i++) {
                    bias[b][i] = Double.isNaN(ma[i]) ? Double.NaN : (close[i] - ma[i]) * 100 / ma[i];
                }
            }
            lines(body, series, 240, names, bias, averageColors);
        } else if (techId == 6016) {
            int vn = number(params.get("PERIOD0"), 26);
            double[] vr = new double[n];
            for (int i = 0; i < n; i++) {
                double up = 0;
                double down = 0;
                for (int x = Math.max(1, i - vn + 1); x <= i; x++) {
                    double half = close[x] == close[x - 1] ? volume[x] / 2 : 0;
                    up += close[x] > close[x - 1] ? volume[x] : half;
                    down += close[x] < close[x - 1] ? volume[x] : half;
                }
                vr[i] = i < vn ? Double.NaN : up * 100 / down;
            }
            lines(body, series, 250, new String[] {"VR" + vn}, new double[][] {vr}, averageColors);
        } else if (techId == 6017) {
            int md = number(params.get("MD"), 20);
            int width = number(params.get("WIDTH"), 2);
            double[] mid = average(close, md);
            double[] upper = new double[n];
            double[] lower = new double[n];
            for (int i = 0; i < n; i++) {
                double squares = 0;
                for (int x = Math.max(0, i - md + 1); x <= i; x++) {
                    squares += (close[x] - mid[i]) * (close[x] - mid[i]);
                }
                upper[i] = mid[i] + width * Math.sqrt(squares / md);
                lower[i] = mid[i] - width * Math.sqrt(squares / md);
            }
            body.append("line=8260,103,7|8|9|11,red|green,260,0\n");
            lines(body, series, 260, new String[] {"MID", "UPPER", "LOWER"}, new double[][] {mid, upper, lower}, averageColors, 8, 9);
        } else if (techId == 6019) {
            double[] ddd = subtract(average(close, number(params.get("DDD_S"), 10)), average(close, number(params.get("DDD_L"), 50)));
            lines(body, series, 280, new String[] {"DDD", "AMA"}, new double[][] {ddd, average(ddd, number(params.get("AMA"), 10))}, averageColors);
        } else if (techId == 6020) {
            int cn = number(params.get("PERIOD0"), 14);
            double[] typical = new double[n];
            for (int i = 0; i < n; i++) {
                typical[i] = (high[i] + low[i] + close[i]) / 3;
            }
            double[] ma = average(typical, cn);
            double[] cci = new double[n];
            for (int i = 0; i < n; i++) {
                double deviation = 0;
                for (int x = Math.max(0, i - cn + 1); x <= i; x++) {
                    deviation += Math.abs(typical[x] - ma[i]);
                }
                cci[i] = (typical[i] - ma[i]) / (0.015 * deviation / cn);
            }
            lines(body, series, 290, new String[] {"CCI" + cn}, new double[][] {cci}, averageColors);
        } else if (techId == 6021) {
            int sn = number(params.get("PERIOD0"), 10);
            double[] sar = new double[n];
            StringBuilder sides = new StringBuilder();
            boolean up = true;
            double step = 0;
            double extreme = -Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                double hh = -Double.MAX_VALUE;
                double ll = Double.MAX_VALUE;
                for (int x = Math.max(0, i - sn + 1); x <= i; x++) {
                    hh = Math.max(hh, high[x]);
                    ll = Math.min(ll, low[x]);
                }
                sar[i] = i == 0 ? ll : sar[i - 1] + step * (extreme - sar[i - 1]);
                if (up ? low[i] < sar[i] : high[i] > sar[i]) {
                    up = !up;
                    sar[i] = up ? ll : hh;
                    extreme = up ? high[i] : low[i];
                    step = 0.02;
                } else if (up ? high[i] > extreme : low[i] < extreme) {
                    extreme = up ? high[i] : low[i];
                    step = Math.min(step + 0.02, 0.2);
                }
                sides.append(i > 0 ? "|" : "").append(up ? "red" : "green");
            }
            series.put(301, sar);
            body.append("line=8300,103,7|8|9|11,red|green,300,0\nline=8301,111,8|9|301,red|green,300,0\nrange=300,8|9|301\n");
            body.append("seriescolors=301:").append(sides).append("\nlegend=0,SAR").append(sn).append(",301,white\n");
        } else if (techId == 6029) {
            int[] m = numbers(params, "M", 14, 6);
            double[] range = new double[n];
            double[] rise = new double[n];
            double[] fall = new double[n];
            Arrays.fill(range, Double.NaN);
            for (int i = 1; i < n; i++) {
                range[i] = Math.max(high[i] - low[i], Math.max(Math.abs(high[i] - close[i - 1]), Math.abs(low[i] - close[i - 1])));
                double hd = high[i] - high[i - 1];
                double ld = low[i - 1] - low[i];
                rise[i] = hd > 0 && hd > ld ? hd : 0;
                fall[i] = ld > 0 && ld > hd ? ld : 0;
            }
            double[] pdi = percent(average(rise, m[0]), average(range, m[0]));
            double[] mdi = percent(average(fall, m[0]), average(range, m[0]));
            double[] dx = new double[n];
            for (int i = 0; i < n; i++) {
                dx[i] = Math.abs(mdi[i] - pdi[i]) * 100 / (mdi[i] + pdi[i]);
            }
            double[] adx = average(dx, m[1]);
            double[] adxr = new double[n];
            for (int i = 0; i < n; i++) {
                adxr[i] = i < m[1] ? Double.NaN : (adx[i] + adx[i - m[1]]) / 2;
            }
            lines(body, series, 310, new String[] {"+DI", "-DI", "ADX", "ADXR"}, new double[][] {pdi, mdi, adx, adxr}, averageColors);
        } else if (techId == 6030) {
            int[] p = numbers(params, "P", 5, 10, 20, 60);
            String[] names = new String[p.length];
            double[][] values = new double[p.length][];
            for (int k = 0; k < p.length; k++) {
                names[k] = "EXP" + p[k];
                values[k] = ema(close, p[k]);
            }
            lines(body, series, 320, names, values, averageColors);
        } else if (techId == 6031) {
            int[] m = numbers(params, "M", 26, 10);
            double[] si = new double[n];
            Arrays.fill(si, Double.NaN);
            for (int i = 1; i < n; i++) {
                double lc = close[i - 1];
                double aa = Math.abs(high[i] - lc);
                double bb = Math.abs(low[i] - lc);
                double cc = Math.abs(high[i] - low[i - 1]);
                double dd = Math.abs(lc - open[i - 1]);
                double r = aa > bb && aa > cc ? aa + bb / 2 + dd / 4 : bb > cc && bb > aa ? bb + aa / 2 + dd / 4 : cc + dd / 4;
                si[i] = 16 * (close[i] - lc + (close[i] - open[i]) / 2 + lc - open[i - 1]) / r * Math.max(aa, bb);
            }
            double[] asi = average(si, m[0]);
            for (int i = 0; i < n; i++) {
                asi[i] *= m[0];
            }
            lines(body, series, 330, new String[] {"ASI", "ASIT"}, new double[][] {asi, average(asi, m[1])}, averageColors);
        } else if (techId == 6032) {
            int[] m = numbers(params, "M", 26, 70, 150);
            double[][] sides = new double[4][n];
            for (int i = 0; i < n; i++) {
                sides[0][i] = high[i] - open[i];
                sides[1][i] = open[i] - low[i];
                sides[2][i] = i == 0 ? Double.NaN : Math.max(0, high[i] - close[i - 1]);
                sides[3][i] = i == 0 ? Double.NaN : Math.max(0, close[i - 1] - low[i]);
            }
            double[] ar = percent(average(sides[0], m[0]), average(sides[1], m[0]));
            double[] br = percent(average(sides[2], m[0]), average(sides[3], m[0]));
            lines(body, series, 340, new String[] {"AR", "BR"}, new double[][] {ar, br}, averageColors, 343, 344);
            for (int k = 1; k <= 2; k++) {
                double[] level = new double[n];
                Arrays.fill(level, m[k]);
                series.put(342 + k, level);
                body.append("line=").append(8342 + k).append(",100,").append(342 + k).append(",grey,340,2\n");
            }
        } else if (techId == 6033) {
            int[] m = numbers(params, "M", 3, 6, 12, 24);
            double[] bbi = new double[n];
            for (int p : m) {
                double[] ma = average(close, p);
                for (int i = 0; i < n; i++) {
                    bbi[i] += ma[i] / m.length;
                }
            }
            lines(body, series, 350, new String[] {"BBI"}, new double[][] {bbi}, averageColors);
        } else if (techId == 6034) {
            int[] m = numbers(params, "M", 12, 20);
            double[] tr = ema(ema(ema(close, m[0]), m[0]), m[0]);
            double[] trix = new double[n];
            Arrays.fill(trix, Double.NaN);
            for (int i = 1; i < n; i++) {
                trix[i] = (tr[i] - tr[i - 1]) * 100 / tr[i - 1];
            }
            lines(body, series, 360, new String[] {"TRIX", "MATRIX"}, new double[][] {trix, average(trix, m[1])}, averageColors);
        } else if (techId == 7007) {
            lines(body, series, 380, new String[] {"CCL"}, new double[][] {interest}, averageColors);
        } else {
            return body.append("notice=2|").append(techId).append(" 暂无数据\n").toString();
        }
        body.append(exRights).append("\n1,7,8,9,11,13");
        for (int id : series.keySet()) {
            body.append(',').append(id);
        }
        body.append('\n');
        for (int i = 0; i < n; i++) {
            double[] c = candles.get(start + i);
            body.append((long) c[0]).append(',').append(fmt(c[1])).append(',').append(fmt(c[2])).append(',').append(fmt(c[3]))
                    .append(',').append(fmt(c[4])).append(',').append((long) c[5]);
            for (double[] values : series.values()) {
                body.append(',').append(Double.isNaN(values[i]) ? "" : fmt(values[i]));
            }
            body.append('\n');
        }
        return body.toString();
    }

    /** Lines (and legend items) for series firstId+1.. and a range firstId over them and the series more. */
    private static void lines(StringBuilder body, Map<Integer, double[]> series, int firstId, String[] names, double[][] values,
            String[] colors, int... more) {
        StringBuilder ids = new StringBuilder();
        for (int k = 0; k < names.length; k++) {
            int id = firstId + 1 + k;
            series.put(id, values[k]);
            ids.append(k > 0 ? "|" : "").append(id);
            body.append("line=").append(8000 + id).append(",100,").append(id).append(',').append(colors[k]).append(',').append(firstId).append(",0\n");
            body.append("legend=0,").append(names[k]).append(',').append(id).append(',').append(colors[k]).append('\n');
        }
        for (int id : more) {
            ids.append('|').append(id);
        }
        body.append("range=").append(firstId).append(',').append(ids).append('\n');
    }

    /** Moving averages; a missing value (NaN) starts them again after it. */
    static double[] average(double[] values, int period) {
        double[] result = new double[values.length];
        double sum = 0;
        int from = 0;
        for (int i = 0; i < values.length; i++) {
            if (Double.isNaN(values[i])) {
                sum = 0;
                from = i + 1;
                result[i] = Double.NaN;
                continue;
            }
            sum += values[i];
            if (i - from >= period) {
                sum -= values[i - period];
            }
            result[i] = i - from >= period - 1 ? sum / period : Double.NaN;
        }
        return result;
    }

    static double[] ema(double[] values, int period) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = i == 0 ? values[0] : (values[i] * 2 + result[i - 1] * (period - 1)) / (period + 1);
        }
        return result;
    }

    /** a * 100 / b, value by value. */
    private static double[] percent(double[] a, double[] b) {
        double[] result = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] * 100 / b[i];
        }
        return result;
    }

    private static double[] subtract(double[] a, double[] b) {
        double[] result = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] - b[i];
        }
        return result;
    }

    static double[] rsi(double[] close, int period) {
        double[] result = new double[close.length];
        double up = 0;
        double all = 0;
        for (int i = 0; i < close.length; i++) {
            double change = i == 0 ? 0 : close[i] - close[i - 1];
            up = (up * (period - 1) + Math.max(change, 0)) / period;
            all = (all * (period - 1) + Math.abs(change)) / period;
            result[i] = all == 0 ? 50 : up * 100 / all;
        }
        return result;
    }

    private static String fmt(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** The periods PERIOD0, PERIOD1, ... a request carries (none with NONE), else the defaults. */
    private static int[] periods(Map<String, String> params, int... defaults) {
        if (params.containsKey("NONE")) {
            return new int[0];
        }
        if (!params.containsKey("PERIOD0")) {
            return defaults;
        }
        List<Integer> periods = new ArrayList<Integer>();
        for (int i = 0; params.containsKey("PERIOD" + i); i++) {
            periods.add(number(params.get("PERIOD" + i), defaults[0]));
        }
        int[] result = new int[periods.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = periods.get(i);
        }
        return result;
    }

    /** The parameters prefix1, prefix2, ... (TechManager's M1.., P1..) a request carries, else the defaults. */
    private static int[] numbers(Map<String, String> params, String prefix, int... defaults) {
        int[] result = new int[defaults.length];
        for (int k = 0; k < result.length; k++) {
            result[k] = number(params.get(prefix + (k + 1)), defaults[k]);
        }
        return result;
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
