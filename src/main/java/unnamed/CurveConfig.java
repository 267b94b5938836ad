package unnamed;

/** The K-line count of the last request and the index codes drawn apart in compare mode. */
public class CurveConfig {
    private static final String[] INDEX_CODES = {"1A0001", "399001", "USDIND"};
    private static int klineCount = 75;

    public static void setKlineCount(int count) {
        klineCount = count;
    }

    public static int getRequestCount() {
        return klineCount;
    }

    public static boolean isIndexCode(String code) {
        for (String index : INDEX_CODES) {
            if (index.equals(code)) {
                return true;
            }
        }
        return false;
    }
}
