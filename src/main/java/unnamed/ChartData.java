package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The data of one curve reply: series of values keyed by field id (1 time, 7 open, 8 high, 9 low,
 * 11 close, 10 price, 13 volume, 19 amount, 36865 dates), their value ranges, and the reply's
 * display facts (precision, stock, rights type).
 */
public class ChartData {

    /** A value the server did not give. */
    public static final double MISSING = Double.NaN;

    private final HashMap<Integer, GraphSeries> series = new HashMap<Integer, GraphSeries>();
    private final HashMap<Integer, MaxMin> ranges = new HashMap<Integer, MaxMin>();
    private final HashMap<Integer, int[]> rangeSeries = new HashMap<Integer, int[]>();
    private final HashMap<Integer, Integer> rangeCentres = new HashMap<Integer, Integer>();
    private int windowStart;
    private int windowEnd;
    private final HashMap<Integer, Object> extraData = new HashMap<Integer, Object>();
    private int dataCount;
    private int nodeCount;
    private int precision = 2;
    private int xyMode;
    private int rightsType;
    private String stockCode;
    private boolean compareMode;
    private boolean needPay;
    private boolean needCover;
    private boolean cqAdjust;
    private SignalData overlay;
    private DayInfo dayInfo;

    public static boolean isMissingValue(double value) {
        return Double.isNaN(value);
    }

    public static boolean isNullValue(double value) {
        return Double.isNaN(value) || Double.isInfinite(value);
    }

    public GraphSeries getSeries(int id) {
        return series.get(id);
    }

    public void putSeries(int id, GraphSeries graphSeries) {
        series.put(id, graphSeries);
        dataCount = Math.max(dataCount, graphSeries.getSize());
        ranges.clear();
    }

    public int getDataCount() {
        return dataCount;
    }

    /** The number of places on the x axis: the data count, or more for an intraday day not yet over. */
    public int getNodeCount() {
        return Math.max(nodeCount, dataCount);
    }

    public void setNodeCount(int nodeCount) {
        this.nodeCount = nodeCount;
    }

    /** The last index that holds data, not past index. */
    public int getAdjustedIndex(int index) {
        return Math.min(index, dataCount);
    }

    /**
     * Says which series a range id spans, and optionally a series whose first value the range is
     * centred on (an intraday price range is centred on the previous close).
     */
    public void defineRange(int rangeId, int[] seriesIds, int centreId) {
        rangeSeries.put(rangeId, seriesIds);
        if (centreId != 0) {
            rangeCentres.put(rangeId, centreId);
        }
        ranges.clear();
    }

    /** The data window [start, end) shown; ranges cover only it (end 0: all the data). */
    public void setWindow(int start, int end) {
        if (start != windowStart || end != windowEnd) {
            windowStart = start;
            windowEnd = end;
            ranges.clear();
        }
    }

    /**
     * The range of the series a range id spans in the window: the series defined for it, else the
     * series of that id, else (id 0) the price series.
     */
    public MaxMin getMaxMin(int rangeId) {
        MaxMin range = ranges.get(rangeId);
        if (range == null) {
            range = new MaxMin();
            int[] ids = rangeSeries.get(rangeId);
            if (ids == null) {
                ids = series.containsKey(rangeId) ? new int[] {rangeId} : new int[] {7, 8, 9, 11, 10};
            }
            int end = windowEnd > 0 ? Math.min(windowEnd, dataCount) : dataCount;
            for (int id : ids) {
                if (series.get(id) != null) {
                    range.include(series.get(id).getValues(), windowStart, end);
                }
            }
            Integer centreId = rangeCentres.get(rangeId);
            GraphSeries centre = centreId == null ? null : series.get(centreId);
            if (centre != null && centre.getSize() > 0 && range.getMax() >= range.getMin()) {
                double mid = centre.getValues()[0];
                double half = Math.max(range.getMax() - mid, mid - range.getMin());
                range.setMax(mid + half);
                range.setMin(mid - half);
            }
            ranges.put(rangeId, range);
        }
        return range;
    }

    /** The range of the price series. */
    public MaxMin getYRange() {
        return getMaxMin(0);
    }

    public HashMap<Integer, Object> getExtraData() {
        return extraData;
    }

    /**
     * Older data put in front of this one (a history reply): every series of both that both hold
     * gets the older values first; the ranges are worked out anew.
     */
    public void prepend(ChartData older) {
        for (Map.Entry<Integer, GraphSeries> entry : series.entrySet()) {
            GraphSeries old = older.getSeries(entry.getKey());
            if (old != null) {
                entry.getValue().prepend(old);
            }
        }
        dataCount += older.getDataCount();
        if (series.get(1) != null) {
            extraData.put(1, series.get(1).getValues());
        }
        ranges.clear();
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /** The K-line period of the data (PeriodConfig ids: 5 day, 6 week, 0-4 minutes...). */
    public int getXyMode() {
        return xyMode;
    }

    public void setXyMode(int xyMode) {
        this.xyMode = xyMode;
    }

    public int getRightsType() {
        return rightsType;
    }

    public void setRightsType(int rightsType) {
        this.rightsType = rightsType;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public boolean isCompareMode() {
        return compareMode;
    }

    public boolean needPay() {
        return needPay;
    }

    public boolean needCover() {
        return needCover;
    }

    public boolean isCqAdjust() {
        return cqAdjust;
    }

    public SignalData getOverlay() {
        return overlay;
    }

    /** The earlier days of a several-day intraday curve; one-day data has none. */
    public DayInfo getDayInfo() {
        return dayInfo;
    }

    public void setDayInfo(DayInfo dayInfo) {
        this.dayInfo = dayInfo;
    }

    /** The points each earlier day of a several-day intraday curve has, oldest first. */
    public static class DayInfo {
        private final int[] dayPointCounts;

        public DayInfo(int[] dayPointCounts) {
            this.dayPointCounts = dayPointCounts;
        }

        public int[] getDayPointCounts() {
            return dayPointCounts;
        }

        /** The points of all earlier days. */
        public int getHistoryPointCount() {
            int sum = 0;
            for (int count : dayPointCounts) {
                sum += count;
            }
            return sum;
        }

        /** The days shown: the earlier ones and today. */
        public int getDayCount() {
            return dayPointCounts.length + 1;
        }
    }

    /** The days put together on a several-day intraday curve; one-day data has none. */
    public CombineData getCombineData() {
        return null;
    }

    /** Several intraday days on one axis: the days' series, how many and where each day starts. */
    public static class CombineData {
        private final HashMap<Integer, Object> extras = new HashMap<Integer, Object>();
        private final HashMap<Integer, double[]> values = new HashMap<Integer, double[]>();
        private int[] dayStarts = new int[0];

        public Object getExtra(int id) {
            return extras.get(id);
        }

        public int getCombineCount() {
            return dayStarts.length;
        }

        public double[] getValueArray(int id) {
            return values.get(id);
        }

        /** The axis index where day number day starts. */
        public int getAxisIndex(int day) {
            return day >= 0 && day < dayStarts.length ? dayStarts[day] : 0;
        }

        /** Whether a day starts at axis slot x. */
        public boolean isBreakPoint(int x) {
            for (int start : dayStarts) {
                if (start == x) {
                    return true;
                }
            }
            return false;
        }
    }

    /** One series: its values, per-value colours, and what the values stand for. */
    public static class GraphSeries {
        private double[] values;
        private String[] colors;
        private Object source;
        private Object data;

        public GraphSeries(double[] values) {
            this.values = values;
        }

        public double[] getValues() {
            return values;
        }

        public String[] getColors() {
            return colors;
        }

        public void setColors(String[] colors) {
            this.colors = colors;
        }

        public int getSize() {
            return values == null ? 0 : values.length;
        }

        public Object getSource() {
            return source;
        }

        public void setSource(Object source) {
            this.source = source;
        }

        public Object getData() {
            return data;
        }

        void prepend(GraphSeries older) {
            double[] joined = new double[older.getSize() + getSize()];
            if (older.values != null) {
                System.arraycopy(older.values, 0, joined, 0, older.values.length);
            }
            if (values != null) {
                System.arraycopy(values, 0, joined, older.getSize(), values.length);
            }
            values = joined;
            if (colors != null && older.colors != null) {
                String[] names = new String[older.colors.length + colors.length];
                System.arraycopy(older.colors, 0, names, 0, older.colors.length);
                System.arraycopy(colors, 0, names, older.colors.length, colors.length);
                colors = names;
            }
            if (source instanceof GraphDateSource && older.source instanceof GraphDateSource) {
                source = ((GraphDateSource) older.source).join((GraphDateSource) source);
            }
        }
    }

    /** The dates (yyyyMMdd) of a K-line series and their display strings. */
    public static class GraphDateSource {
        private final int[] dates;
        private final String[] timeStrings;

        public GraphDateSource(int[] dates, String[] timeStrings) {
            this.dates = dates;
            this.timeStrings = timeStrings;
        }

        public int[] getDates() {
            return dates;
        }

        public String[] getTimeStrings() {
            return timeStrings;
        }

        GraphDateSource join(GraphDateSource later) {
            int[] d = new int[dates.length + later.dates.length];
            String[] s = new String[d.length];
            System.arraycopy(dates, 0, d, 0, dates.length);
            System.arraycopy(later.dates, 0, d, dates.length, later.dates.length);
            System.arraycopy(timeStrings, 0, s, 0, timeStrings.length);
            System.arraycopy(later.timeStrings, 0, s, timeStrings.length, later.timeStrings.length);
            return new GraphDateSource(d, s);
        }
    }

    /** A price gap between two candles: the candle it starts at and its bounds. */
    public static class KlineGap {
        private int index;
        private double upper;
        private double lower;

        public int getIndex() {
            return index;
        }

        public double getUpper() {
            return upper;
        }

        public double getLower() {
            return lower;
        }
    }

    /** A value range; empty while max is below min. */
    public static class MaxMin {
        private double max = -Double.MAX_VALUE;
        private double min = Double.MAX_VALUE;

        public double getMax() {
            return max;
        }

        public double getMin() {
            return min;
        }

        public void setMax(double max) {
            this.max = max;
        }

        public void setMin(double min) {
            this.min = min;
        }

        /** Puts the bounds in order. */
        public void refresh() {
            if (min > max) {
                double t = min;
                min = max;
                max = t;
            }
        }

        void include(double[] values, int start, int end) {
            for (int i = Math.max(start, 0); values != null && i < Math.min(end, values.length); i++) {
                if (!isNullValue(values[i])) {
                    max = Math.max(max, values[i]);
                    min = Math.min(min, values[i]);
                }
            }
        }
    }
}
