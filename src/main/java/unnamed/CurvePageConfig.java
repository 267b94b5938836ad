package unnamed;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.evtanix.util.HexinUtils;

/**
 * What each curve page (its rid: the landscape frame id of the page kind, which the portrait page
 * of the same kind shares) can do, and the chart's sizes in pixels.
 */
public class CurvePageConfig {
    private static final int[] FENSHI_RIDS = {2224, 2354, 2362, 2340, 2365};
    private static final int[] KLINE_RIDS = {2226, 2355, 2363, 2341, 2367};
    private static final int FIVE_DAY_FIRST = 2410;
    private static final int FIVE_DAY_LAST = 2414;
    private static final int TWO_DAY_FIRST = 2420;
    private static final int TWO_DAY_LAST = 2424;

    /** Layout sizes in dp, turned into pixels below: tech button width/height, text sizes, margins. */
    private static final float[] SIZES_DP = {48, 18, 11, 10, 11, 10, 0, 0, 0, 0, 0, 24, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 12, 4, 12, 4, 4, 11, 0, 4, 16, 2, 0, 0, 4, 4, 4};
    private static final float[] TEXT_SIZES_SP = {10, 10, 10, 10, 10, 10, 10, 9, 12, 10, 10, 20, 10, 10, 10, 10, 10,
            10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};

    public static final int[] sizes = new int[SIZES_DP.length];
    public static final int[] textSizes = new int[TEXT_SIZES_SP.length];
    /** Height percentages of the K-line page's units: candles, indicator, second indicator. */
    public static final int[] unitHeights = {62, 38, 0};
    public static final int[] bigScreenUnitHeights = {60, 40, 0};
    /** Unit weights with two indicators shown, and with the second folded. */
    public static final int[] defaultWeights = {60, 20, 20};
    public static final int[] foldWeights = {62, 38};
    /** Selection indicators with a button, by indicator id; the quote server offers none. */
    public static final SparseArray<String> XUANGU_BUTTON_TEXTS = new SparseArray<String>();
    public static final SparseArray<String> XUANGU_TECH_MAP = new SparseArray<String>();

    static {
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = Math.round(SIZES_DP[i] * DisplayConfig.density);
        }
        for (int i = 0; i < textSizes.length; i++) {
            textSizes[i] = Math.round(TEXT_SIZES_SP[i] * DisplayConfig.scaledDensity);
        }
    }

    private static boolean in(int[] rids, int rid) {
        for (int r : rids) {
            if (r == rid) {
                return true;
            }
        }
        return false;
    }

    public static boolean isKline(int rid) {
        return in(KLINE_RIDS, rid);
    }

    public static boolean isFiveDayUnit(int rid) {
        return rid >= FIVE_DAY_FIRST && rid <= FIVE_DAY_LAST;
    }

    private static boolean isTwoDay(int rid) {
        return rid >= TWO_DAY_FIRST && rid <= TWO_DAY_LAST;
    }

    /** Any intraday page: one day, five days or two days. */
    public static boolean isTimeshare(int rid) {
        return isFenshi(rid) || isFiveDayUnit(rid) || isTwoDay(rid);
    }

    /** The one-day intraday pages. */
    public static boolean isFenshi(int rid) {
        return in(FENSHI_RIDS, rid);
    }

    public static boolean canSwitchToKline(int rid) {
        return isFenshi(rid);
    }

    public static boolean canSwitchToTimeshare(int rid) {
        return isKline(rid);
    }

    public static boolean hasStockSwitcher(int rid) {
        return isKline(rid);
    }

    public static boolean supportZoom(int rid) {
        return isKline(rid);
    }

    public static boolean supportScroll(int rid) {
        return isKline(rid);
    }

    public static boolean supportsDoubleTech(int rid) {
        return isKline(rid);
    }

    /** Two indicator units show on a big screen's K-line page. */
    public static boolean isDoubleTechEnabled(int rid) {
        return isKline(rid) && HexinUtils.isBigScreen();
    }

    public static boolean needChangeWeight(int rid) {
        return isDoubleTechEnabled(rid);
    }

    public static boolean needFilterTech(int rid) {
        return isKline(rid);
    }

    public static boolean isVolumeUnit(int rid) {
        return isKline(rid);
    }

    /** The several-day pages record no indicator statistics. */
    public static boolean isStatDisabled(int rid) {
        return isFiveDayUnit(rid) || isTwoDay(rid);
    }

    /** The intraday indicator unit can expand and fold. */
    public static boolean supportsAuxiliary(int rid) {
        return isFenshi(rid);
    }

    /** K-line widths follow the zoom table; other pages use two pixels per point. */
    public static boolean isSpecialUnit(int rid) {
        return isKline(rid);
    }

    public static boolean isNarrowMarginType(int rid) {
        return isTimeshare(rid);
    }

    /** 0 one day, 1 five days, 2 two days. */
    public static int getAxisMode(int rid) {
        return isFiveDayUnit(rid) ? 1 : isTwoDay(rid) ? 2 : 0;
    }

    /** The mark drawn at rights adjustments; the app ships no such art. */
    public static Bitmap getAdjustFlagBitmap(int rid) {
        return null;
    }
}
