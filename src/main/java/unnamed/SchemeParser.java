package unnamed;

/**
 * Set while the app shows a page another app opened, so the first back returns to that app
 * (TabUIManager.onBackPressed consumes it).
 */
public class SchemeParser {
    public static boolean backPending;
}
