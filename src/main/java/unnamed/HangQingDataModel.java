package unnamed;

import com.evtanix.middleware.data.mobile.StuffTableStruct;

/**
 * The fields of a quote block (order-book table of the intraday page): their ids, names, and the
 * values and colours of the last reply ("--" before one).
 */
public class HangQingDataModel {
    private static final int[] IDS = {7, 65, 66, 6, 13, 34818};
    private static final String[] NAMES = {"今开", "最高", "最低", "昨收", "成交量", "涨幅"};
    private static final int WHITE = 0xFFFFFFFF;

    private final int[] ids;
    private final String[] names;
    private String[][] values;
    private int[][] colors;
    protected final int tableType;

    public HangQingDataModel(int tableType) {
        this(tableType, IDS, NAMES);
    }

    protected HangQingDataModel(int tableType, int[] ids, String[] names) {
        this.tableType = tableType;
        this.ids = ids;
        this.names = names;
        clearData();
    }

    public void initDefaultData() {
        clearData();
    }

    /** Every value "--" in white. */
    public void clearData() {
        values = new String[ids.length][];
        colors = new int[ids.length][];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new String[] {"--"};
            colors[i] = new int[] {WHITE};
        }
    }

    /** Takes the first row of the reply; false when it holds none of the fields. */
    public boolean parseData(StuffTableStruct table) {
        if (table == null || table.getRowCount() <= 0) {
            return false;
        }
        boolean any = false;
        for (int i = 0; i < ids.length; i++) {
            String[] column = table.getData(ids[i]);
            if (column != null && column.length > 0) {
                values[i] = column;
                int[] columnColors = table.getDataColor(ids[i]);
                colors[i] = columnColors != null && columnColors.length > 0 ? columnColors : new int[] {WHITE};
                any = true;
            }
        }
        return any;
    }

    public int[] getIds() {
        return ids;
    }

    public String[] getNames() {
        return names;
    }

    public String[][] getValues() {
        return values;
    }

    public int[][] getColors() {
        return colors;
    }
}
