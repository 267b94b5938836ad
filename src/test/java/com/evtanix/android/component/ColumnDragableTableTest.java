/*
 * Robolectric tests of the draggable-column quote table. The first test taps a header cell twice
 * and reads back the sort state that ColumnDragableTable keeps per table kind, along with the
 * header's sort-by name. The second builds TableDisplayData from a reply with TableDataBuilder and
 * checks which columns, rows, frozen widths and selected positions survive. The third checks the
 * title and content of DialogFactory's content dialog.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.DialogFactory;
import unnamed.TableDataBuilder;
import unnamed.TableDisplayData;

@RunWith(RobolectricTestRunner.class)
public class ColumnDragableTableTest {

    @Test
    public void headerTapSavesTheSortRequestAndASecondTapReversesIt() {
        // Table kind under which ColumnDragableTable stores the sort state that this test reads
        // back.
        int kind = 9901;
        DragableListViewItemExt header = new DragableListViewItemExt(RuntimeEnvironment.getApplication());
        // Three columns: ids 55, 10 and 34818, titled 名称, 最新 and 涨幅.
        TableDisplayData model = new TableDisplayData(kind, new int[] {55, 10, 34818}, new String[] {"名称", "最新", "涨幅"});
        header.setModel(model);
        header.setValues(model.getTitles(), model.selectedPositions);

        // View id 1 in the scrollable part is the cell whose tap records sortid 34818, the 涨幅
        // column.
        TextView changeColumn = (TextView) header.getScrollableView().findViewById(1);
        changeColumn.performClick();
        // The first tap sorts with order 0; the request string joins sortorder, marketid (-1) and
        // sortid with newlines.
        assertEquals("sortorder=0\nmarketid=-1\nsortid=34818", ColumnDragableTable.getSortStateData(kind).getSortRequestStr());
        changeColumn.performClick();
        // A second tap on the same cell flips the order to 1, and the header names the sorted
        // column "zhangfu".
        assertEquals(1, ColumnDragableTable.getSortStateData(kind).getSortOrder());
        assertEquals("zhangfu", header.getSortByName());
    }

    @Test
    public void tableReplyFollowsTheHeaderColumnsAndKeepsItsPageWindow() {
        // Extra values keyed 34056 and 34055, both flagged 0x2000, reach the result as frozen-left
        // 40 and frozen-right 20.
        Map<Integer, Object> ext = new HashMap<Integer, Object>();
        Map<Integer, Integer> flags = new HashMap<Integer, Integer>();
        ext.put(34056, 40);
        flags.put(34056, 0x2000);
        ext.put(34055, 20);
        flags.put(34055, 0x2000);
        // A reply of 2 rows with columns 10, 4 and 55; each inner array holds one column's values
        // in row order.
        StuffTableStruct reply = new StuffTableStruct(2, new int[] {10, 4, 55},
                new String[][] {{"380.10", "4.51"}, {"AUTD", "AGTD"}, {"黄金T+D", "白银T+D"}},
                new int[][] {{1, 2}, {3, 4}, {5, 6}}, ext, flags, 0);
        // The request's header lists 55, 10 and 34818. Only ids in both the header and the reply
        // are kept, in header order, so 4 and 34818 drop out and the result is {55, 10}.
        ColumnDragableTable.BaseDataCollect request = new ColumnDragableTable.BaseDataCollect(4100, 2357, 4015, 0,
                new int[] {55, 10, 34818}, new String[] {"名称", "最新", "涨幅"}, null);

        // Column 10 is passed as the selected id; its index in {55, 10} gives selectedPositions
        // [1].
        TableDisplayData data = TableDataBuilder.build(reply, request, new ArrayList<Integer>(Arrays.asList(10)));

        assertArrayEquals(new int[] {55, 10}, data.getIds());
        // getValue takes a row and a column id: row 1 of column 55 is the reply's second entry,
        // 白银T+D.
        assertEquals("白银T+D", data.getValue(1, 55));
        assertEquals("4.51", data.getValue(1, 10));
        assertEquals(40, data.getFrozenLeft());
        assertEquals(20, data.getFrozenRight());
        assertEquals(Arrays.asList(1), data.selectedPositions);
    }

    @Test
    public void holdingsNoteDialogShowsItsTitleAndContent() {
        // Arguments are the context, title, content and button text.
        android.app.Dialog dialog = DialogFactory.createContentDialog(RuntimeEnvironment.getApplication(),
                "About holdings", "Floating P/L uses the last price.", "Got it");
        assertEquals("About holdings", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Floating P/L uses the last price.", ((TextView) dialog.findViewById(R.id.prompt_content)).getText().toString());
    }
}
