package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Indicator groups of the indicator list page, by id of TechManager.
 */
public class TechNameRegistry {

    /** Level-2 data indicators (BBD, DDJL, DDJE, ZLJG). */
    public static final List<Integer> LEVEL2_TECH_IDS = Arrays.asList(7030, 7031, 7032, 7033);
    public static final List<String> techNames = Arrays.asList("BBD", "DDJL", "DDJE", "ZLJG");
    /** Indicators that can't be removed: K-line and volume. */
    public static final List<Integer> FIXED_TECH_IDS = Arrays.asList(6010, 6011);
    /** Indicators without parameters: volume, turnover, open interest. */
    public static final List<Integer> NO_SETTING_TECH_IDS = Arrays.asList(6011, 6035, 7007);
}
