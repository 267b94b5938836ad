package unnamed;

/**
 * Market ids (EQBasicStockInfo.market) by kind, as StockCodeUtils tests them: A the exchange's
 * spot metals, B the regional metal exchanges, E the US markets, G the around-the-clock markets
 * (international gold and currencies) whose K-line has 2h and 4h periods.
 */
public class MarketTypeGroups {
    public static final int[] groupA = {81};
    public static final int[] groupB = {42, 43};
    public static final int[] groupE = {168, 169, 170};
    public static final int[] groupG = {16, 32, 48};
}
