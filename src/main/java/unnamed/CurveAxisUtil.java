package unnamed;

import android.graphics.Paint;

import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.util.List;
import java.util.Locale;

/**
 * Helpers of the curve pages: indicator labels, text fitting, the saved indicator of each kind of
 * unit, axis label formats and searches in sorted series.
 */
public class CurveAxisUtil {
    private static final String TECH_PREFS = "curve_tech";
    private static final int[] VOLUME_TECHS = {7003, 7102, 7108, 6011, 6035};

    /**
     * The indicators' names (display names when display is true).
     */
    public static String[] buildLabels(List<Integer> techIds, boolean display) {
        String[] labels = new String[techIds.size()];
        for (int i = 0; i < labels.length; i++) {
            TechManager.TechStructChild child = TechManager.getInstance().getAllTechStructs().get(techIds.get(i));
            labels[i] = child == null || display ? getTechName(techIds.get(i)) : child.getKey();
        }
        return labels;
    }

    /**
     * The display name of an indicator; intraday indicators, which TechManager doesn't hold, by
     * their short name.
     */
    public static String getTechName(int techId) {
        TechManager.TechStructChild child = TechManager.getInstance().getAllTechStructs().get(techId);
        return child != null ? child.getName() : StatHelper.getIndicatorName(techId);
    }

    /**
     * Shrinks the paint's text size until text fits in width (not below 1 px).
     */
    public static void fitTextSize(Paint paint, String text, float width) {
        while (paint.getTextSize() > 1 && paint.measureText(text) > width) {
            paint.setTextSize(paint.getTextSize() - 1);
        }
    }

    /** Saves the indicator last shown in the intraday or K-line unit, main or secondary. */
    public static void saveTechIdByFenshi(int techId, boolean fenshi, boolean secondary) {
        SharedPrefs.putInt(TECH_PREFS, techKey(fenshi, secondary), techId);
    }

    /** The indicator saved for the kind of unit, 0 none. */
    public static int getSavedTechId(int unitType, boolean secondary) {
        return SharedPrefs.getInt(TECH_PREFS, techKey(CurvePageConfig.isFenshi(unitType), secondary), 0);
    }

    private static String techKey(boolean fenshi, boolean secondary) {
        return (fenshi ? "fenshi" : "kline") + (secondary ? "_second" : "_main");
    }

    /** The x places of an intraday curve (0 without data). */
    public static int getHorizontalPoints(ChartData data) {
        return data == null ? 0 : data.getNodeCount();
    }

    /**
     * Axis labels of an indicator: volumes in 万/亿 above ten thousand, other values with the
     * reply's decimals.
     */
    public static CurveScale.Formatter createFormatter(int unitType, int techId, final int decimal,
            EQBasicStockInfo stockInfo, ChartData data) {
        boolean volume = false;
        for (int id : VOLUME_TECHS) {
            volume |= id == techId;
        }
        final boolean shorten = volume;
        return new CurveScale.Formatter() {
            @Override
            public String format(double value) {
                if (shorten && Math.abs(value) >= 1e8) {
                    return String.format(Locale.US, "%.2f亿", value / 1e8);
                }
                if (shorten && Math.abs(value) >= 1e4) {
                    return String.format(Locale.US, "%.2f万", value / 1e4);
                }
                return String.format(Locale.US, "%." + (shorten ? 0 : Math.max(decimal, 0)) + "f", value);
            }
        };
    }

    /** The index in [start, end] of key in ascending values, -1 when absent. */
    public static int findIndex(int start, int end, double[] values, int key) {
        int low = start;
        int high = end;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (values[mid] < key) {
                low = mid + 1;
            } else if (values[mid] > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    /** The index in [start, end] of the ascending value nearest to key (the earlier one on a tie). */
    public static int findNearestIndex(int start, int end, double[] values, int key) {
        int best = start;
        for (int i = start; i <= end; i++) {
            if (Math.abs(values[i] - key) < Math.abs(values[best] - key)) {
                best = i;
            }
        }
        return best;
    }
}
