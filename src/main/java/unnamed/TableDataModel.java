/*
 * Table of string cells and int colors addressed by row and column ID; ids gives the ID of each
 * column position, and both getters find the column by a linear search that takes the first match.
 */
package unnamed;

import java.util.Arrays;

public class TableDataModel {
    public int rowCount;            // 行
    public int colCount;            // 列
    public String[][] values;       // 表格数据
    public int[][] colors;          // 数据颜色
    public int totalSize;           // 总数
    public int[] ids;               // 列ID

    /**
     * 根据ID获取对应的值
     */
    public String getValue(int row, int id) {
        String result = "--";
        int index = -1;
        // An empty table, an out-of-range row or an unknown ID gives "--"; ids must be set
        // whenever both counts are positive.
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
     * 根据ID获取对应的颜色
     */
    public int getColor(int row, int id) {
        int result = 0;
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
                    // Adds full alpha, so a stored 0x336699 comes back as 0xFF336699; a found cell
                    // therefore never returns 0, which only means not found.
                    result = 0xff000000 | colors[row][index];
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return "HQDataModel{" +
                "rows=" + rowCount +
                ", cols=" + colCount +
                ", values=" + Arrays.deepToString(values) +
                ", colors=" + Arrays.deepToString(colors) +
                ", totalSize=" + totalSize +
                ", ids=" + Arrays.toString(ids) +
                '}';
    }
}
