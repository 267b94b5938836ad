/*
 * Turns a curve reply's text body into a ChartData with one series per column, a GraphModel of
 * lines bound to that data, legend models and the reply's flags. decode passes each header line to
 * header up to the first empty line, then reads the column ids and rows, applies the colours
 * gathered from the header and builds the ex-rights series. mergeHistory puts an older-history
 * reply in front of the previous packet's data so the units keep one continuous window. The
 * getters expose what decoding set.
 */
package unnamed;

import com.evtanix.android.component.curve.CurveLineParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One curve reply as the units read it: the data, the lines to draw, legends and the reply's
 * kind (new, an update of the last data, older history).
 * <p>
 * Body (UTF-8 text): header lines "key=value" — techid, precision, nodecount, scalecount,
 * hiddenindex, scaletype, divider, period, rightstype, stockcode, new/update/history/historyend (0|1),
 * dayinfo=earlier days' point counts (|-separated), notice=kind|text,
 * line=id,type,dataIds(|),colours(|),rangeId,flags, range=rangeId,seriesIds(|)[,centreSeriesId],
 * seriescolors=seriesId:colour per value(|),
 * legend=slot,label,seriesId,colourName (slot 0-4 floaters/legend by floater type, 9 head text),
 * exrights=yyyyMMdd|text (an ex-rights date and its text, series 36865)
 * (line, range, legend, exrights repeated) — then an empty line, a line of comma-separated series ids and
 * one comma-separated row per point (an empty value is a missing one). Series 1 holds the times
 * (yyyyMMdd for day K-lines, yyyyMMddHHmm for minute K-lines, HHmm for intraday points).
 */
public class CurveDataPacket {
    private ChartData chartData;
    private GraphModel graphModel;
    /**
     * Indexed by legend slot; only slots 0 to 4 fit here, and slot 9 goes to headTextModel.
     */
    private final CurveLegend[] floaterLegends = new CurveLegend[5];
    private CurveLegend headTextModel;
    private Notice notice;
    private int techId;
    /**
     * Stays 2 unless the header gives a precision; it is copied to the data at the end of decode.
     */
    private int decimal = 2;
    private int scaleCount;
    /**
     * -1 means the header gave no hidden index.
     */
    private int hiddenIndex = -1;
    private int scaleType;
    private int divider = 1;
    /**
     * A reply counts as new unless its header says new=0; mergeHistory also sets it back to true.
     */
    private boolean isNew = true;
    private boolean isUpdate;
    private boolean isPartial;
    private boolean historyEnd;
    /**
     * Colours wait here until the series exist, because header lines come before the rows.
     */
    private final Map<Integer, String[]> seriesColors = new HashMap<Integer, String[]>();
    /**
     * Each entry is the date and text, split at the first bar only.
     */
    private final List<String[]> exRights = new ArrayList<String[]>();

    /** A message the server puts instead of or beside the data: kinds 0, 1 a toast, 2 text in place of the curve. */
    public static class Notice {
        public int kind;
        public String text;
    }

    public static CurveDataPacket decode(String body) {
        CurveDataPacket packet = new CurveDataPacket();
        ChartData data = new ChartData();
        GraphModel model = new GraphModel();
        // The -1 limit keeps trailing empty strings, so the empty line after the header is still
        // seen; both \n and \r\n line ends are accepted.
        String[] lines = body.split("\r?\n", -1);
        int i = 0;
        // Lines with no '=' or with '=' first are skipped.
        for (; i < lines.length && lines[i].length() > 0; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0) {
                packet.header(lines[i].substring(0, eq), lines[i].substring(eq + 1), data, model);
            }
        }
        // Steps past the empty line; a body with no empty line leaves i past the end, and no
        // series are read.
        i++;
        if (i < lines.length && lines[i].length() > 0) {
            String[] ids = lines[i].split(",");
            List<String[]> rows = new ArrayList<String[]>();
            for (i++; i < lines.length; i++) {
                if (lines[i].length() > 0) {
                    // Limit -1 keeps trailing empty fields, so a row ending in commas still counts
                    // its missing columns; blank lines between rows are dropped.
                    rows.add(lines[i].split(",", -1));
                }
            }
            for (int c = 0; c < ids.length; c++) {
                double[] values = new double[rows.size()];
                for (int r = 0; r < values.length; r++) {
                    // A column past a row's end reads as missing. Example: ids "1,7,13" and row
                    // "0930,10.5" give series 13 MISSING at that point.
                    String v = c < rows.get(r).length ? rows.get(r)[c] : "";
                    // Text that is not a number makes parseDouble throw, and decode fails.
                    values[r] = v.length() == 0 ? ChartData.MISSING : Double.parseDouble(v);
                }
                int id = Integer.parseInt(ids[c].trim());
                data.putSeries(id, new ChartData.GraphSeries(values));
                // The time series is also kept in the extra data under key 1.
                if (id == 1) {
                    data.getExtraData().put(1, values);
                }
            }
            // Colours for an id that is not among the columns are ignored.
            for (Map.Entry<Integer, String[]> colors : packet.seriesColors.entrySet()) {
                if (data.getSeries(colors.getKey()) != null) {
                    data.getSeries(colors.getKey()).setColors(colors.getValue());
                }
            }
        }
        // The ex-rights entries become series 36865: the values hold the dates as numbers, and the
        // date source keeps the dates with their texts.
        if (!packet.exRights.isEmpty()) {
            int[] dates = new int[packet.exRights.size()];
            String[] texts = new String[dates.length];
            double[] values = new double[dates.length];
            for (int k = 0; k < dates.length; k++) {
                // Each entry needs digits only before the bar and a text after it for these two
                // reads.
                dates[k] = Integer.parseInt(packet.exRights.get(k)[0]);
                texts[k] = packet.exRights.get(k)[1];
                values[k] = dates[k];
            }
            ChartData.GraphSeries dateSeries = new ChartData.GraphSeries(values);
            dateSeries.setSource(new ChartData.GraphDateSource(dates, texts));
            data.putSeries(36865, dateSeries);
        }
        // Set after all header lines, so the precision line may come anywhere in the header.
        data.setPrecision(packet.decimal);
        model.setChartData(data);
        packet.chartData = data;
        packet.graphModel = model;
        return packet;
    }

    private void header(String key, String value, ChartData data, GraphModel model) {
        if ("techid".equals(key)) {
            techId = Integer.parseInt(value);
        } else if ("precision".equals(key)) {
            decimal = Integer.parseInt(value);
        } else if ("nodecount".equals(key)) {
            data.setNodeCount(Integer.parseInt(value));
        } else if ("scalecount".equals(key)) {
            scaleCount = Integer.parseInt(value);
        } else if ("hiddenindex".equals(key)) {
            hiddenIndex = Integer.parseInt(value);
        } else if ("scaletype".equals(key)) {
            scaleType = Integer.parseInt(value);
        } else if ("divider".equals(key)) {
            divider = Integer.parseInt(value);
        } else if ("range".equals(key)) {
            String[] f = value.split(",");
            // The third field, the centre series, is 0 when absent.
            data.defineRange(Integer.parseInt(f[0]), ids(f[1]), f.length > 2 ? Integer.parseInt(f[2]) : 0);
        } else if ("seriescolors".equals(key)) {
            int colon = value.indexOf(':');
            // Everything after the first colon is split at bars, one colour per value.
            seriesColors.put(Integer.parseInt(value.substring(0, colon)), value.substring(colon + 1).split("\\|"));
        } else if ("dayinfo".equals(key)) {
            data.setDayInfo(new ChartData.DayInfo(ids(value)));
        } else if ("period".equals(key)) {
            data.setXyMode(Integer.parseInt(value));
        } else if ("rightstype".equals(key)) {
            data.setRightsType(Integer.parseInt(value));
        } else if ("stockcode".equals(key)) {
            data.setStockCode(value);
        } else if ("new".equals(key)) {
            isNew = "1".equals(value);
        } else if ("update".equals(key)) {
            isUpdate = "1".equals(value);
        } else if ("history".equals(key)) {
            isPartial = "1".equals(value);
        } else if ("historyend".equals(key)) {
            historyEnd = "1".equals(value);
        } else if ("notice".equals(key)) {
            // Split at the first bar only, so the text may itself contain bars; a notice with no
            // bar gets empty text.
            String[] parts = value.split("\\|", 2);
            notice = new Notice();
            notice.kind = Integer.parseInt(parts[0]);
            notice.text = parts.length > 1 ? parts[1] : "";
        } else if ("line".equals(key)) {
            String[] f = value.split(",", -1);
            // Fields are line id, type, data ids, colours, range id and flags; all six must be
            // present.
            model.addLine(new CurveLineParser.EQCurveLineDesc(Integer.parseInt(f[0]), Integer.parseInt(f[1]), ids(f[2]),
                    f[3].split("\\|"), Integer.parseInt(f[4]), Integer.parseInt(f[5])));
        } else if ("exrights".equals(key)) {
            exRights.add(value.split("\\|", 2));
        } else if ("legend".equals(key)) {
            String[] f = value.split(",", -1);
            int slot = Integer.parseInt(f[0]);
            // Legend lines with the same slot add items to one legend, which is made on first use.
            CurveLegend legend = slot == 9 ? headTextModel : floaterLegends[slot];
            if (legend == null) {
                legend = new CurveLegend();
                if (slot == 9) {
                    headTextModel = legend;
                } else {
                    floaterLegends[slot] = legend;
                }
            }
            legend.addItem(new CurveTextItem(f[1], Integer.parseInt(f[2]), colorOf(f[3])));
        }
    }

    private static int[] ids(String list) {
        String[] texts = list.split("\\|");
        int[] ids = new int[texts.length];
        for (int k = 0; k < ids.length; k++) {
            ids[k] = Integer.parseInt(texts[k]);
        }
        return ids;
    }

    /**
     * Any RuntimeException from the theme lookup gives 0xFFFFFFFF, opaque white.
     */
    private static int colorOf(String name) {
        try {
            return com.evtanix.android.theme.ThemeManager.getCurveColor(name);
        } catch (RuntimeException e) {
            return 0xFFFFFFFF;
        }
    }

    /**
     * This reply's history put in front of the data of the last reply: the older points of this
     * one, then all of last's; the window keeps last's lines.
     */
    public CurveDataPacket mergeHistory(CurveDataPacket last) {
        // After these steps both packets refer to the same ChartData object, the one last held.
        ChartData older = chartData;
        chartData = last.chartData;
        chartData.prepend(older);
        graphModel = last.graphModel;
        graphModel.setChartData(chartData);
        // The slots are copied one by one into this packet's own array, because that field is
        // final.
        System.arraycopy(last.floaterLegends, 0, floaterLegends, 0, floaterLegends.length);
        headTextModel = last.headTextModel;
        techId = last.techId;
        // Reset so the merged packet is handled as a new full window, not as another history
        // piece.
        isNew = true;
        isPartial = false;
        return this;
    }

    public ChartData getChartData() {
        return chartData;
    }

    public GraphModel getGraphModel() {
        return graphModel;
    }

    public CurveLegend getLegend() {
        return floaterLegends[0];
    }

    public CurveLegend getHeadTextModel() {
        return headTextModel;
    }

    /**
     * Out-of-range types give null instead of throwing.
     */
    public CurveLegend getFloaterLegend(int type) {
        return type >= 0 && type < floaterLegends.length ? floaterLegends[type] : null;
    }

    public CurveLegend getLeftTextModel() {
        return floaterLegends[0];
    }

    public CurveLegend getBottomTextModel() {
        return floaterLegends[1];
    }

    public CurveLegend getRightTextModel() {
        return floaterLegends[2];
    }

    /**
     * Slot 3 has no named getter; it is reachable only through getFloaterLegend.
     */
    public CurveLegend getTopTextModel() {
        return floaterLegends[4];
    }

    public Notice getNotice() {
        return notice;
    }

    public int getTechId() {
        return techId;
    }

    public int getDecimal() {
        return decimal;
    }

    public int getDivider() {
        return divider;
    }

    public int getScaleType() {
        return scaleType;
    }

    public int getScaleCount() {
        return scaleCount;
    }

    public int getHiddenIndex() {
        return hiddenIndex;
    }

    /**
     * 0 when no data is held.
     */
    public int getDataCount() {
        return chartData == null ? 0 : chartData.getDataCount();
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public boolean isPartial() {
        return isPartial;
    }

    public boolean isHistoryEnd() {
        return historyEnd;
    }

    /**
     * Same value as isHistoryEnd: the data is full once the server says the history has ended.
     */
    public boolean isFullData() {
        return historyEnd;
    }

    /** Selection conditions of the indicator; the quote server gives none. */
    public Object getConditionInfo() {
        return null;
    }

    public boolean isXuanguEnabled() {
        return false;
    }
}
