/*
 * Maps a function id to a market and code pair, stored as a two-element array, and answers lookups
 * on it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Which stock a charged quote function (fId) belongs to; ChargeStockResolver asks it.
 */
public class QuoteModel {
    private final Map<Integer, String[]> functionStocks = new HashMap<Integer, String[]>();

    public void init() {
        functionStocks.clear();
    }

    public boolean matchesStock(int fId, int market, String code) {
        String[] stock = functionStocks.get(fId);
        // The market number is compared as text with element 0, so market 1 matches "1".
        return stock != null && String.valueOf(market).equals(stock[0]) && stock[1].equals(code);
    }

    public String findStockCode(int fId) {
        String[] stock = functionStocks.get(fId);
        return stock != null ? stock[1] : null;
    }
}
