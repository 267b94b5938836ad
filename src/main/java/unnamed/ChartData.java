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

    /** The range of the series of the given id; an id without a series spans all price series. */
    public MaxMin getMaxMin(int rangeId) {
        MaxMin range = ranges.get(rangeId);
        if (range == null) {
            range = new MaxMin();
            GraphSeries one = series.get(rangeId);
            if (one != null) {
                range.include(one.getValues());
            } else {
                for (int id : new int[] {7, 8, 9, 11, 10}) {
                    if (series.get(id) != null) {
                        range.include(series.get(id).getValues());
                    }
                }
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
        ranges.clear();
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getXyMode() {
        return xyMode;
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

        void include(double[] values) {
            if (values == null) {
                return;
            }
            for (double v : values) {
                if (!isNullValue(v)) {
                    max = Math.max(max, v);
                    min = Math.min(min, v);
                }
            }
        }
    }
}
