package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Writes chart values as text. */
public class NumberFormatter {

    /** Appends value rounded half up to precision decimals; with trim, trailing zeros go. */
    public static void formatValue(double value, int precision, boolean trim, StringBuffer out) {
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(Math.max(precision, 0), RoundingMode.HALF_UP);
        if (trim) {
            rounded = rounded.stripTrailingZeros();
            if (rounded.scale() < 0) {
                rounded = rounded.setScale(0);
            }
        }
        out.append(rounded.toPlainString());
    }
}
