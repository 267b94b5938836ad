package unnamed;

public class UrlUtils {

    /** The page of one product: the base address followed by its code. */
    public static String buildUrl(String base, String code) {
        return base + code;
    }
}
