/*
 * Turns a server table message into a TableDisplayData: it keeps only the requested columns the
 * server actually sent, in the requested order, copies their values and colors into row-major
 * arrays, and records which kept columns are selected plus left and right frozen counts read from
 * extension data. Anything other than a StuffTableStruct, or a request without column IDs, yields
 * null.
 */
package unnamed;

import com.evtanix.android.component.ColumnDragableTable;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.Arrays;

public class TableDataBuilder {
    /**
     * 构建页面显示需要的数据模型
     *
     * @param message       服务器返回的数据
     * @param dataCollect   请求的数据结构
     * @param selectedFid  已选中的数据ID
     * @return 页面显示需要的数据模型
     */
    public static TableDisplayData build(ServerMessage message, ColumnDragableTable.BaseDataCollect dataCollect, ArrayList<Integer> selectedFid) {
        TableDisplayData data = null;
        // Returns null when the message or request is null, the message is not a StuffTableStruct,
        // or the request has no secondLineIds.
        if (message != null) {
            if (dataCollect == null) {
                return data;
            }

            if (!(message instanceof StuffTableStruct)) {
                return data;
            }

            int[] defaultTitles = dataCollect.secondLineIds;
            if (defaultTitles == null) {
                return data;
            }
            int functionId = dataCollect.functionId;
            String[] titles = dataCollect.headerNames;
            StuffTableStruct table = (StuffTableStruct) message;

            int rows = table.getRowCount();
            int currentCols = table.getColCount();

            ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

            int[] indexs = filterColumns(table.getDataIds(), defaultTitles, selectedFid, selectedPositions);

            // 重新构造数据，按表头排序
            int cols = indexs.length;
            int[][] colors = new int[rows][cols];
            String[][] values = new String[rows][cols];
            // indexs holds column IDs rather than positions, and each column is fetched by ID;
            // cells with no data stay null in values and 0 in colors.
            for (int i = 0; i < cols && i < indexs.length; i++) {
                int column = indexs[i];

                // 读取每一列的数据，为了避免列数不统一导致越界
                String[] columnValues = table.getColumnValues(column);
                int[] columnColors = table.getColumnColors(column);

                if ((columnValues != null) && (columnColors != null)) {
                    for (int j = 0; j < rows && j < columnValues.length && j < columnColors.length; j++) {
                        values[j][i] = columnValues[j];
                        colors[j][i] = columnColors[j];
                    }
                }
            }

            data = new TableDisplayData(functionId);
            data.ids = indexs;
            data.rowCount = rows;
            // colCount is the server table's column count, while the arrays are sized to the kept
            // columns.
            data.colCount = currentCols;
            data.values = values;
            data.colors = colors;
            data.titles = titles;
            data.selectedPositions = selectedPositions;

            // 获取左冻结指令
            int hide = table.getExtDataFlag(34056) & 0x7000;
            // Read only when the flag for that extension ID, masked with 0x7000, equals 8192;
            // otherwise the field stays 0, as it does for a null value.
            if (hide == 8192) {
                Object value = table.getExtData(34056);
                data.frozenLeft = value != null ? (Integer) value : 0;
            }

            // 获取右冻结指令
            hide = table.getExtDataFlag(34055) & 0x7000;
            if (hide == 8192) {
                Object value = table.getExtData(34055);
                data.frozenRight = value != null ? (Integer) value : 0;
            }
        }

        return data;
    }

    /**
     * 处理列数据
     */
    private static int[] filterColumns(int[] currentList, int[] defaultList, ArrayList<Integer> selectedFid, ArrayList<Integer> selectedPositions) {
        // 待处理的数据
        int[] sorts;
        // Without server IDs the requested list is returned as is, with selections matched against
        // it. Example: server IDs {10, 4, 55}, requested {55, 7, 4}, selected [4]: sorting gives
        // {4, 10, 55}, 7 is dropped, the result is {55, 4} and selectedPositions gets 1.
        if (currentList != null && defaultList != null && defaultList.length > 0) {
            // 对数据进行排序
            Arrays.sort(currentList);

            ArrayList<Integer> ids = new ArrayList<Integer>();
            // 与取列相比，剔除不支持的列 同时保持与取的列一致的顺序
            for (int aDefList : defaultList) {
                if (Arrays.binarySearch(currentList, aDefList) >= 0) {
                    ids.add(aDefList);
                }
            }

            sorts = new int[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                sorts[i] = ids.get(i);
                // 计算当前选中的位置
                if (selectedFid != null && selectedFid.contains(sorts[i])) {
                    selectedPositions.add(i);
                }
            }
        } else {
            sorts = defaultList;
            for (int i = 0; i < sorts.length; i++) {
                // 计算当前选中的位置
                if (selectedFid != null && selectedFid.contains(sorts[i])) {
                    selectedPositions.add(i);
                }
            }
        }

        return sorts;
    }

    /**
     * int颜色转为不带透明的Int颜色
     */
    public static int[] toOpaqueColors(int[] values) {
        int[] colors = new int[values.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = 0xff000000 | values[i];
        }
        return colors;
    }
}
