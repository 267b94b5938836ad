/*
 * Data holder for one price warning. toString prints every field in a fixed order and uses
 * lowercase labels for some, such as "stockinfo" and "datatime".
 */
package unnamed;

public class PreWarningModel {
    public String warningId;
    public String stockInfo;
    public String stockCode;
    public String describe;
    public String dataTime;
    public String templates;
    public String value;
    public int state;
    public int type;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the int state and type are printed bare,
        // so a null string shows as 'null'.
        return "PreWarningModel{" +
                "id='" + warningId + '\'' +
                ", stockinfo='" + stockInfo + '\'' +
                ", stockCode='" + stockCode + '\'' +
                ", describe='" + describe + '\'' +
                ", datatime='" + dataTime + '\'' +
                ", templates='" + templates + '\'' +
                ", value='" + value + '\'' +
                ", state=" + state +
                ", type=" + type +
                '}';
    }
}
