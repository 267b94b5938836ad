/*
 * Builds the fixed list of six price-warning conditions for a stock. Each condition pairs a
 * localized label with a unit, a type code from 0 to 5 and a decimal count. The constructor stores
 * the stock type and context, and getConditions rebuilds the list from string resources on every
 * call, picking the price unit from the stock type. The same list object is returned each time, so
 * a caller holding an earlier result sees it cleared and refilled.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.evtanix.android.moneyshot.R;

import java.util.ArrayList;
import java.util.List;

public class PriceWarningConditions {
    private Context context;
    private String stockType;
    private List<Condition> conditions;

    /**
     * A null stock type becomes the empty string, so the equals checks in buildConditions cannot
     * throw. The context must not be null because buildConditions reads its resources.
     */
    public PriceWarningConditions(String stockType, Context context) {
        if (stockType != null) {
            this.stockType = stockType;
        } else {
            this.stockType = "";
        }
        conditions = new ArrayList<>();
        this.context = context;
    }

    /**
     * Clears the list held since construction, then calls buildConditions to refill it.
     */
    public List<Condition> getConditions() {
        conditions.clear();
        buildConditions();
        return conditions;
    }

    /**
     * Price conditions (types 0 and 1) use the chosen currency unit and 7 decimals. Percentage
     * conditions (types 2 to 5) use the percent symbol and 2 decimals. A stock type other than
     * "81", "217" or "218" leaves the price unit empty.
     */
    private void buildConditions() {
        Resources res = context.getResources();
        String unit = "";
        // 根据类型选择价格单位
        if (stockType.equals("81")) {
            unit = res.getString(R.string.price_warning_condition_unit_yuan);
        } else if (stockType.equals("218") || stockType.equals("217")) {
            unit = res.getString(R.string.price_warning_condition_unit_dollar);
        }
        Condition price_above = new Condition(res.getString(R.string.price_warning_condition_1), unit, 0, 7);
        conditions.add(price_above);

        Condition price_below = new Condition(res.getString(R.string.price_warning_condition_2), unit, 1, 7);
        conditions.add(price_below);
        Condition price_increase = new Condition(res.getString(R.string.price_warning_condition_3), res.getString(R.string.price_warning_condition_symbol_percent), 2, 2);
        conditions.add(price_increase);
        Condition price_decrease = new Condition(res.getString(R.string.price_warning_condition_4), res.getString(R.string.price_warning_condition_symbol_percent), 3, 2);
        conditions.add(price_decrease);
        Condition price_cumulative_increase = new Condition(res.getString(R.string.price_warning_condition_5), res.getString(R.string.price_warning_condition_symbol_percent), 4, 2);
        conditions.add(price_cumulative_increase);
        Condition price_cumulative_decrease = new Condition(res.getString(R.string.price_warning_condition_6), res.getString(R.string.price_warning_condition_symbol_percent), 5, 2);
        conditions.add(price_cumulative_decrease);
    }

    /**
     * Immutable description of one condition. As an inner class, each instance keeps a reference
     * to its enclosing PriceWarningConditions.
     */
    public class Condition {
        private String name;
        private String unit;
        private int type;
        private int decimals;

        public Condition(String name, String unit, int type, int decimals) {
            this.name = name;
            this.unit = unit;
            this.type = type;
            this.decimals = decimals;
        }

        public String getName() {
            return name;
        }

        public String getUnit() {
            return unit;
        }

        public int getType() {
            return type;
        }

        public int getDecimals() {
            return decimals;
        }
    }
}
