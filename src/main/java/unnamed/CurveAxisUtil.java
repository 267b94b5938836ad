package unnamed;

import android.graphics.Paint;

import java.util.List;

/**
 * Helpers of the curve pages: indicator labels and text fitting.
 */
public class CurveAxisUtil {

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
}
