/*
 * Keeps one shared, static set of curve-page statistics state: the current, previous and cached
 * CurveMarketData and the sub-chart records, and sorts page ids by fixed id tables. setCurrentData
 * moves the old current page into lastData only when a different object arrives. The restore
 * methods write a "gj_"-prefixed cbas id and the stock name into the current data, and do nothing
 * while no current data is set. The tab variants set the tab id before restoring, so the tab id
 * sticks even when restoreFromCbas skips the restore.
 */
package unnamed;

import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The curve statistics state across pages: the data of the current, previous and cached curve
 * page, the sub-chart records, and which pages are intraday (fenshi), K-line (tech), tabbed or
 * overlay pages.
 */
public class CurveStateManager {
    private static final int[] FENSHI_PAGES = {2205, 2351};
    private static final int[] TECH_PAGES = {2210, 2215, 2354};
    private static final int[] OVERLAY_PAGES = {2354};
    private static CurveMarketData currentData;
    private static CurveMarketData lastData;
    private static CurveMarketData cachedData;
    private static HashMap subChartRecords;

    private static boolean contains(int[] ids, int id) {
        for (int value : ids) {
            if (value == id) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFenshiPage(int pageId) {
        return contains(FENSHI_PAGES, pageId);
    }

    public static boolean isTechPage(int pageId) {
        return contains(TECH_PAGES, pageId);
    }

    public static boolean isOverlayPage(int pageId) {
        return contains(OVERLAY_PAGES, pageId);
    }

    /** Pages with the fenshi tabs (given by id as text, as CurveMarketData keeps it). */
    public static boolean isTabPage(String pageId) {
        try {
            // A null id gives false; text that is not a number, such as "abc", gives false through
            // the catch; "2205" gives true.
            return pageId != null && isFenshiPage(Integer.parseInt(pageId));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static CurveMarketData getCurrentData() {
        return currentData;
    }

    public static void setCurrentData(CurveMarketData data) {
        // Setting the same object again leaves lastData alone, so after A, A, B the previous page
        // is A, not A again.
        if (currentData != data) {
            lastData = currentData;
        }
        currentData = data;
    }

    public static CurveMarketData getLastData() {
        return lastData;
    }

    public static void setCachedData(CurveMarketData data) {
        cachedData = data;
    }

    public static void setSubChartRecords(HashMap records) {
        subChartRecords = records;
    }

    public static boolean isAverageLineVisible() {
        return SharedPrefs.getBoolean("sp_kline_average_open", "sp_key_kline_average_open", true);
    }

    public static String getTechCbasName(int techId) {
        // An id of 0 yields the literal text "null" instead of an indicator name.
        return techId != 0 ? StatHelper.getIndicatorName(techId) : "null";
    }

    public static String formatTechCbas(int techId) {
        return getTechCbasName(techId);
    }

    /** The page shows its default curve: the statistics keep the page's own cbas id. */
    public static void restoreDefault(String cbas, EQBasicStockInfo stock) {
        restore(cbas, stock);
    }

    public static void restoreFromCbas(String cbas, EQBasicStockInfo stock, boolean force) {
        // Without force, a cbas id already set is kept; only missing data or a missing cbas id is
        // filled in.
        if (force || currentData == null || currentData.getCurveCbas() == null) {
            restore(cbas, stock);
        }
    }

    public static void restoreTabDefault(int tabId, String cbas, EQBasicStockInfo stock) {
        // The tab id is written even if restore later changes nothing else.
        if (currentData != null) {
            currentData.tabId = tabId;
        }
        restore(cbas, stock);
    }

    public static void restoreTabFromCbas(int tabId, String cbas, EQBasicStockInfo stock, boolean force) {
        if (currentData != null) {
            currentData.tabId = tabId;
        }
        restoreFromCbas(cbas, stock, force);
    }

    private static void restore(String cbas, EQBasicStockInfo stock) {
        if (currentData == null) {
            return;
        }
        if (cbas != null) {
            // A cbas of "x" is stored as "gj_x"; a null cbas keeps the old id.
            currentData.setCurveCbas("gj_" + cbas);
        }
        if (stock != null) {
            currentData.setStockName(stock.stockName);
        }
    }
}
