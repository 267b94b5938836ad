/*
 * Holds a self-stock entry's code, name, pinyin, market and star. Two entries count as equal by
 * code alone, so a set or list lookup finds an entry whatever its other fields hold.
 */
package unnamed;

public class SelfStockInfo {
    private String code;
    private String name;
    private String pinyin;
    private String market;
    private String star;

    public SelfStockInfo(String code, String name, String market) {
        this.code = code;
        this.name = name;
        this.market = market;
    }

    public SelfStockInfo(String code, String name, String pinyin, String market, String star) {
        this(code, name, market);
        this.pinyin = pinyin;
        this.star = star;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getMarket() {
        return market;
    }

    @Override
    public boolean equals(Object o) {
        // A null code makes equals false for any argument, and hashCode maps it to 0.
        return o instanceof SelfStockInfo && code != null && code.equals(((SelfStockInfo) o).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
