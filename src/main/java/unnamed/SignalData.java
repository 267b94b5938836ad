/*
 * Holds a signal id and a map of chart series by integer key. getSeriesMap returns the live map,
 * so callers fill it in place.
 */
package unnamed;

import java.util.HashMap;

/** Buy/sell signal series drawn over the candles. */
public class SignalData {
    private int signalId;
    private final HashMap<Integer, ChartData.GraphSeries> seriesMap = new HashMap<Integer, ChartData.GraphSeries>();

    public int getSignalId() {
        return signalId;
    }

    public HashMap<Integer, ChartData.GraphSeries> getSeriesMap() {
        return seriesMap;
    }
}
