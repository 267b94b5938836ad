/*
 * Holds a built table for display: cells, colors and titles by column position, column IDs in ids,
 * frozen column counts and selected column positions. Cells are read by row and column ID through
 * getValue, which getRowKind uses to sort each row into a kind from 0 to 5 based on the table kind
 * and certain column values, and which saveLabels uses to save the rows' names and codes as a
 * title label list through the middleware.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;

public class TableDisplayData {
    public int[] ids;               // 列ID
    public int[] indexes;           // 请求列的序列号
    public int kind;                // 种类
    public int rowCount;            // 行
    public int colCount;            // 列
    public String[] titles;         // 表头名
    public int frozenLeft;          // 左冻结列
    public int frozenRight;         // 右冻结列
    public String[][] values;       // 表格数据
    public int[][] colors;          // 数据颜色
    /**
     * Starts as an empty list, so getSelectedPositions returns non-null unless null is set.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<Integer>();//选中列的位置集合

    /**
     * 表格数据构造函数，同时设置列ID和表头名
     */
    public TableDisplayData(int kind, int[] ids, String[] titles) {

        this.kind = kind;
        this.ids = ids;
        this.titles = titles;
    }

    /**
     * 表格数据构造函数，只设置种类
     */
    public TableDisplayData(int kind) {

        // Leaves ids and titles null; ids must be set before getValue is used on a non-empty
        // table.
        this.kind = kind;
    }

    /**
     * 获取行数据的种类
     */
    public int getRowKind(int row) {
        int rowKind = 0;

        // The table kind alone decides for 4079, 4080, 4094, 4100 and 4101; 4052 and 4095 also
        // look at cell values, and any other kind gives 0.
        if (kind == 4079) {
            rowKind = 1;
        } else if (kind == 4080) {
            rowKind = 2;
        } else if (kind == 4094 ||
                kind == 4100 || kind == 4101) {
            rowKind = 4;
        } else if (kind == 4052) {
            String extendMarket = getValue(row, 34338);

            // A missing, "--" or blank column 34338 falls back to the parity rule on column 34393:
            // an odd number gives 3, e.g. "7" gives 3 and "8" gives 0. A negative odd value leaves
            // a remainder of -1 and gives 0.
            if ((extendMarket == null) || "--".equals(extendMarket) || "".equals(extendMarket.trim())) {
                String color = getValue(row, 34393);
                if ((color != null) && !"--".equals(color) && !"".equals(color.trim())) {
                    try {
                        int result = Integer.valueOf(color) % 2;
                        if (result == 1) {
                            rowKind = 3;
                        }
                    } catch (NumberFormatException e) {

                    }
                }
            } else {
                try {
                    // Listed codes map directly, e.g. "185" gives 2, "178" gives 1, "41" gives 4
                    // and "73" gives 5; other numbers use the same 34393 parity rule.
                    int result = Integer.valueOf(extendMarket);
                    switch (result) {
                        case 169:
                        case 185:
                        case 186:
                        case 188:
                        case 189:
                        case 170:
                        case 171:
                            rowKind = 2;
                            break;
                        case 177:
                        case 178:
                            rowKind = 1;
                            break;
                        case 41:
                            rowKind = 4;
                            break;
                        case 73:
                            rowKind = 5;
                            break;
                        default:
                            // A non-numeric 34393 value here throws into the outer catch, so the
                            // row stays 0, as it does for a non-numeric 34338 value.
                            String color = getValue(row, 34393);
                            if ((color != null) && !"--".equals(color) && !"".equals(color.trim())) {
                                int colorParity = Integer.valueOf(color) % 2;
                                if (colorParity == 1) {
                                    rowKind = 3;
                                }
                            }
                            break;
                    }
                } catch (NumberFormatException e) {

                }
            }
        } else if (kind == 4095) {
            // Kind 4095 uses only the parity rule on column 34393.
            String color = getValue(row, 34393);
            if ((color != null) && !"--".equals(color) && !"".equals(color.trim())) {
                try {
                    int result = Integer.valueOf(color) % 2;
                    if (result == 1) {
                        rowKind = 3;
                    }
                } catch (NumberFormatException e) {

                }
            }
        }

        return rowKind;
    }

    // 选中位置
    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public void setSelectedPositions(ArrayList<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }

    public int[] getIds() {
        return ids;
    }

    public void setIds(int[] ids) {
        this.ids = ids;
    }

    public int[] getIndexes() {
        return indexes;
    }

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public int getKind() {
        return kind;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public String[] getTitles() {
        return titles;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public int getFrozenLeft() {
        return frozenLeft;
    }

    public void setFrozenLeft(int frozenLeft) {
        this.frozenLeft = frozenLeft;
    }

    public int getFrozenRight() {
        return frozenRight;
    }

    public void setFrozenRight(int frozenRight) {
        this.frozenRight = frozenRight;
    }

    public String[][] getValues() {
        return values;
    }

    public void setValues(String[][] values) {
        this.values = values;
    }

    public int[][] getColors() {
        return colors;
    }

    public void setColors(int[][] colors) {
        this.colors = colors;
    }

    /**
     * 根据ID获取对应的值
     */
    public String getValue(int row, int id) {
        // Unlike TableDataModel, a miss gives an empty string; a cell the builder never filled
        // returns null.
        String result = "";
        int index = -1;
        if (rowCount > 0 && colCount > 0) {
            if (row >= 0 && row < rowCount) {
                // 获取id在values里面的列号
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == id) {
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    result = values[row][index];
                }
            }
        }

        return result;
    }

    /**
     * 获取 行内容 根据行号
     */
    public String[] getRowValues(int row) {
        // Returns the stored row array itself, so changes to it alter the table; a row at or past
        // the end gives null.
        return values != null && values.length > row ? values[row] : null;
    }

    /**
     * 获取 行颜色 根据行号
     */
    public int[] getRowColors(int row) {
        return colors != null && colors.length > row ? colors[row] : null;
    }


    /**
     * One cell per column ID with the label first and "--" after, e.g. three IDs and "Total" give
     * ["Total", "--", "--"]; null ids or an empty label give null.
     */
    public String[] buildRowValues(String labelName) {
        String[] rowValues = null;
        if (ids != null && !TextUtils.isEmpty(labelName)) {
            rowValues = new String[ids.length];
            int columnCount = rowValues.length;
            for (int i = 0; i < columnCount; i++) {
                if (i == 0) {
                    rowValues[i] = labelName;
                } else {
                    rowValues[i] = "--";
                }
            }
        }
        return rowValues;
    }

    public void saveLabels(int showPosition, boolean isFrozenRight) {
        TitleLabelList labelList = new TitleLabelList();
        StringList names = new StringList();
        StringList codes = new StringList();
        // Each row contributes its column 55 value as a name and its column 4 value as a code, in
        // row order; a missing column adds an empty string.
        for (int i = 0; i < rowCount; i++) {
            names.add(getValue(i, 55));
            codes.add(getValue(i, 4));
        }
        // 需要根据冻结右数量矫正位置
        labelList.setPosition(isFrozenRight ? showPosition - frozenRight : showPosition);
        labelList.setNames(names);
        labelList.setLabels(codes);
        labelList.setExtra(null);
        labelList.setVisible(false);
        MiddlewareProxy.saveTitleLabelListStruct(labelList);
    }
}
