/*
 * Shows an account's open positions as a draggable-column table and keeps their profit figures
 * current from live quotes. request() asks the middleware for the position table, and receive()
 * turns the reply into display data for the adapter. It also posts a UI-thread step that parses
 * the rows into HoldingItem objects, reports them to the runtime store and the arrive listener,
 * and then asks RealDataRequester for quotes on the held trade codes. Each quote reply recomputes
 * holding and floating profit per item and patches those two columns in place. Clicking a row
 * toggles an edit strip whose two buttons report the last clicked item to the function listener.
 * onRemove drops all listeners and releases both instance ids.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.ColumnDragableTable;
import com.evtanix.android.component.DragableListViewItem;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.DialogFactory;
import unnamed.DialogMessage;
import unnamed.ChiCangStockInfo;
import unnamed.GoldUtils;
import unnamed.HoldingItem;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.DataChannel;
import unnamed.TableDataBuilder;
import unnamed.TableDisplayData;

public class WeiTuoChiCangColumnDragableTable extends WeiTuoBaseColumnDragableTable {
    public static final int FUNC_POS_PING = 0;
    public static final int FUNC_POS_JIA = 1;

    /**
     * Receives FUNC_POS_JIA or FUNC_POS_PING together with selectedItem when a row's edit-strip
     * button is tapped.
     */
    private FunctionBtnClickListener functionBtnClickListener;
    private ChiCangDataArriveListener chiCangDataArriveListener;
    private ZiChanChangeListener ziChanChangeListener;
    /**
     * Parsed holdings, assigned only inside the Runnable posted from receive(), so it is read and
     * replaced on the UI thread; null until the first valid reply or when a reply fails the column
     * checks.
     */
    private List<HoldingItem> chiCangList;
    /**
     * Last clicked holding; the edit-strip buttons of every row report this item, not the row they
     * belong to.
     */
    private HoldingItem selectedItem;
    private ArrayList<ItemClickStockSelectListener> itemClickStockSelectListeners;
    /**
     * Created on the first quote request and kept, so later requests reuse the same object and its
     * instance id is released in onRemove.
     */
    private RealDataRequester realDataRequester;

    private int requestCount = 10;
    private byte[] emptyBytes = new byte[0];

    private static final int[] columnIds = {2102, 4065, 4067, 4066, 4068, 4086, 4085, 4069, 4064};
    /**
     * Adapter position whose edit strip is shown; -1 means no row is expanded.
     */
    private int pressedPosition = -1;
    /**
     * Set by onBackground and cleared by onForeground; while true, quote requests are skipped and
     * quote replies are ignored.
     */
    private boolean isInBackground = false;

    public FunctionBtnClickListener getOnFunctionBtnClickListener() {
        return functionBtnClickListener;
    }

    public void setOnFunctionBtnClickListener(FunctionBtnClickListener onFunctionBtnClickListener) {
        this.functionBtnClickListener = onFunctionBtnClickListener;
    }

    public ChiCangDataArriveListener getOnChiCangDataArriveListener() {
        return chiCangDataArriveListener;
    }

    public void setOnChiCangDataArriveListener(ChiCangDataArriveListener onChiCangDataArriveListener) {
        this.chiCangDataArriveListener = onChiCangDataArriveListener;
    }

    public ZiChanChangeListener getOnZiChanChangeListener() {
        return ziChanChangeListener;
    }

    public void setOnZiChanChangeListener(ZiChanChangeListener onZiChanChangeListener) {
        this.ziChanChangeListener = onZiChanChangeListener;
    }

    public static interface ChiCangDataArriveListener {
        void notifyChiCangDataArrived(List<HoldingItem> chiCangList);
    }

    public static interface ZiChanChangeListener {
        void notifyZiChanData(String[] data);
    }

    public WeiTuoChiCangColumnDragableTable(Context context) {
        super(context);
        // Must run in both constructors because receive() returns early while titleArray is null.
        notifyDataReceive();
    }


    public WeiTuoChiCangColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        notifyDataReceive();
    }

    /**
     * Makes 4064 the only entry in fixedDataIds, so collectMatchedIndexes later marks the column
     * holding that id as selected, and loads the header titles.
     */
    private void notifyDataReceive() {
        fixedDataIds.clear();
        fixedDataIds.add(4064);
        titleArray = getResources().getStringArray(R.array.trade_chicang_table_header);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This font type is handed to every row in getListItemView.
        fontType = 4;
        header.setTopDividerColorResId(-1);
        header.setBottomDividerColorResId(R.color.color_2d3336);
        listView.setIsCanScrollY(false);
        // Runs after super.onFinishInflate because it reads header.getFixCount().
        requestLoginIfNeeded();
    }

    @Override
    protected void applyTheme() {
        int theme = ThemeManager.getCurrentTheme();
        // The cached currentTheme makes repeated calls cheap; colours are reapplied only when the
        // theme id has changed.
        if (currentTheme != theme) {
            currentTheme = theme;
            this.setBackgroundColor(getContext().getResources().getColor(R.color.transaction_bg_111314));
            if (listView != null) {
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }
            if (header != null) {
                header.initTheme();
            }
        }

    }

    @Override
    protected void computeColumnWidth() {
        // Fits five columns across the portrait width; the remaining columns are reached by
        // dragging.
        setTotalColumnCountsPortrait(5);
        this.computeColumnWidthByColumnCount();
    }

    /**
     * 采用侧边显示箭头的模式
     */
    private void requestLoginIfNeeded() {
        // Marks one header column to draw its arrow at the side, indexed from the end past the
        // fixed columns; e.g. 9 titles with a fix count of 1 sets values[7].
        boolean[] values = new boolean[titleArray.length];
        values[titleArray.length - 1 - header.getFixCount()] = true;
        header.setIsSideDrawable(values);
    }

    @Override
    protected String getNoDataTipStr() {
        return getResources().getString(R.string.nochicang);
    }

    /*
     * Functions of requesting data *
     */
    @Override
    public ColumnDragableTable.BaseDataCollect getBaseDataCollect() {
        // Sorting is turned off because chiCangList is matched to table rows by index, and a
        // reordered table would pair rows with the wrong holdings.
        this.setHeaderSortAble(false);
        // Uses the same two request ids as requestChiCangData, with requestCount 10 as the row
        // count.
        return new ColumnDragableTable.BaseDataCollect(0, 22309, 11606, requestCount, columnIds, titleArray, null);
    }

    /**
     * The display table is built and handed to tableDataHandler right away. Parsing into HoldingItem
     * objects is posted to the UI thread, so chiCangList is only assigned there.
     */
    @Override
    public void receive(ServerMessage data) {
        if (data instanceof StuffTableStruct) {
            final StuffTableStruct stuffTableStruct = (StuffTableStruct) data;
            int rowCount = stuffTableStruct.getRowCount();
            int colCount = stuffTableStruct.getColCount();
            String[] tempTitleArray = titleArray;
            int[] tempColumnIds = columnIds;
            // Without titles or ids the column layout cannot be built, so the reply is dropped and
            // no parsing is posted.
            if (tempColumnIds == null || tempTitleArray == null) {
                return;
            }
            ArrayList<Integer> posList = new ArrayList<>();
            // With fixedDataIds holding only 4064, this yields [8], the index of 4064 in
            // columnIds.
            collectMatchedIndexes(tempColumnIds, fixedDataIds, posList);

            int columnCount = tempColumnIds.length;
            int fixLeft = 0;
            int fixRight = 0;

            // Frozen column counts come from two extension fields; a value that is not all digits
            // leaves the count at 0.
            String firstColumnId = String.valueOf(stuffTableStruct.getExtData(34056));
            String lastColumnId = String.valueOf(stuffTableStruct.getExtData(34055));

            if (HexinUtils.isDigital(firstColumnId)) {
                fixLeft = Integer.valueOf(firstColumnId).intValue();
            }

            if (HexinUtils.isDigital(lastColumnId)) {
                fixRight = Integer.valueOf(lastColumnId).intValue();
            }

            int[][] tempcolors = new int[rowCount][columnCount];
            String[][] temprowValues = new String[rowCount][columnCount];
            // Cells fill only when the reply has both values and colours for a column and the row
            // is within both arrays; otherwise they stay null with colour 0. Empty values show as
            // "--".
            for (int j = 0; j < columnCount; j++) {
                int theId = tempColumnIds[j];
                String[] tempArray = stuffTableStruct.getData(theId);
                int[] colorArray = stuffTableStruct.getDataColor(theId);
                if (tempArray != null && colorArray != null) {
                    for (int k = 0; k < rowCount; k++) {
                        if (k < tempArray.length && k < colorArray.length) {
                            String value = tempArray[k];
                            temprowValues[k][j] = TextUtils.isEmpty(value) ? "--" : value;
                            tempcolors[k][j] = colorArray[k];
                        }
                    }
                }
            }
            TableDisplayData displayData = new TableDisplayData(-1);
            displayData.setIds(tempColumnIds);
            displayData.setRowCount(rowCount);
            // The row count comes from the reply, while the value and colour grids are sized to
            // columnIds.length.
            displayData.setColCount(colCount);
            displayData.setValues(temprowValues);
            displayData.setColors(tempcolors);
            displayData.setFrozenLeft(fixLeft);
            displayData.setTitles(tempTitleArray);
            displayData.setFrozenRight(fixRight);
            displayData.setSelectedPositions(posList);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = displayData;
            // Message what=1 carries the built TableDisplayData to the table handler, which shows
            // it before any holding objects exist.
            tableDataHandler.sendMessage(msg);

            // Parsing and everything that reads chiCangList happen in this posted step, in order:
            // parse, report to runtime, notify the listener, then request quotes for the new
            // codes.
            post(new Runnable() {
                @Override
                public void run() {
                    chiCangList = parseChiCangTableStruct(data);

                    reportChiCangToRuntime(chiCangList);

                    dispatchChiCangDataArrived();
                    requestHangqingData();
                }
            });
        } else if (data instanceof DialogMessage) {
            super.receive(data);
        }
    }

    /**
     * 将持仓列表通知给存储runtime的对象
     * 
     * @param chiCangList
     *            持仓列表
     */
    private void reportChiCangToRuntime(List<HoldingItem> chiCangList) {
        // A null or empty list returns before the runtime store is touched, so the store keeps its
        // previous holdings.
        if (chiCangList == null || chiCangList.size() == 0) {
            return;
        }

        List<ChiCangStockInfo> runtimeHoldingList = new ArrayList<ChiCangStockInfo>();
        Map<String, Transaction.StockType> codeMap = GoldUtils.getCodeMap();
        for (int i = 0; i < chiCangList.size(); i++) {
            HoldingItem holdingItem = chiCangList.get(i);
            // Holdings whose code has no entry in the code map are left out; if none match, the
            // store is updated with an empty list.
            Transaction.StockType stockType = codeMap.get(holdingItem.getCode());

            if (stockType != null) {
                String tradeCode = stockType.getTradeCode();
                ChiCangStockInfo chiCangStockInfo = new ChiCangStockInfo();
                chiCangStockInfo.setTradeCode(tradeCode);
                chiCangStockInfo.setOpenPrice(holdingItem.getOpenPrice());
                chiCangStockInfo.setLongPosition(holdingItem.getLongPosition());
                chiCangStockInfo.setHandNumber(holdingItem.getHandNumber());

                runtimeHoldingList.add(chiCangStockInfo);
            }
        }
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            MiddlewareProxy.getmRuntimeDataManager().updateChiCangList(runtimeHoldingList);
        }
    }

    @Override
    protected void collectMatchedIndexes(int[] ids, ArrayList<Integer> gouXuanDataIds, ArrayList<Integer> outPutIndexArray) {
        int idCount = 0;
        if (ids != null) {
            idCount = ids.length;
            for (int i = 0; i < idCount; i++) {
                int theId = ids[i];
                if (gouXuanDataIds != null) {
                    if (gouXuanDataIds.contains(theId)) {
                        outPutIndexArray.add(i);
                    }
                }
            }
        }
    }

    @Override
    public void showTipsDialog(String title, String message) {
        // Any dialog still showing is dismissed first, so at most one prompt is open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) message, getResources().getString(R.string.button_ok));
        if (dialog != null) {
            View view = dialog.findViewById(R.id.ok_btn);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /* 以下为持仓表格专用操作 */
    @Override
    public void request() {
        requestChiCangData();
    }

    private void requestChiCangData() {
        // Clears the expanded row so no edit strip stays open across a reload.
        this.pressedPosition = -1;
        int instanceID = InstanceIdManager.acquireInstanceIdQuietly(this);
        MiddlewareProxy.request(11606, 22309, instanceID, "");
    }

    public void refreshChiCangTable() {
        // Rebinds all rows with nothing expanded, which hides every edit strip.
        this.pressedPosition = -1;
        getSimpleListAdapter().notifyDataSetChanged();
    }

    public void refreshChiCangTableWithNewData() {
        // Patches the adapter's own value and colour arrays in place rather than building new
        // display data.
        TableDisplayData tbDisplayData = getSimpleListAdapter().getData();
        // Rows are paired with holdings by index, so the patch runs only when the displayed row
        // count equals the holding count.
        if (tbDisplayData != null && this.chiCangList != null && tbDisplayData.getRowCount() == this.chiCangList.size()) {
            String[][] values = tbDisplayData.getValues();
            int[][] colors = tbDisplayData.getColors();
            int rowCount = tbDisplayData.getRowCount();
            int colCount = columnIds.length;
            String[] newHoldingProfits = new String[rowCount];
            String[] newFloatProfits = new String[rowCount];
            for (int k = 0; k < rowCount; k++) {
                newHoldingProfits[k] = this.chiCangList.get(k).getNewHoldingProfit();
                newFloatProfits[k] = this.chiCangList.get(k).getNewFloatProfit();
            }
            for (int i = 0; i < colCount; i++) {
                int theId = columnIds[i];
                // Column 4069 takes each holding's recomputed holding profit; a cell changes only
                // when the new value is numeric and differs from the shown text.
                if (theId == 4069) {
                    String[] zichanData = new String[rowCount];
                    for (int j = 0; j < rowCount; j++) {
                        String newHoldingProfit = newHoldingProfits[j];
                        // 为数字
                        if (HexinUtils.isNumerical(newHoldingProfit)) {
                            // 有变化
                            if (!TextUtils.equals(newHoldingProfit, values[j][i])) {
                                values[j][i] = newHoldingProfit;
                                colors[j][i] = getChangeColor(newHoldingProfit);
                            }
                        }
                        // Every row's value goes to the asset listener, including non-numeric or
                        // null ones that were not written into the table.
                        zichanData[j] = newHoldingProfit;
                    }
                    notifyZiChanChange(zichanData);
                }
                // Column 4086 is patched in the same way with the recomputed floating profit.
                if (theId == 4086) {
                    for (int j = 0; j < rowCount; j++) {
                        String newFloatProfit = newFloatProfits[j];
                        // 为数字
                        if (HexinUtils.isNumerical(newFloatProfit)) {
                            // 有变化
                            if (!TextUtils.equals(newFloatProfit, values[j][i])) {
                                values[j][i] = newFloatProfit;
                                colors[j][i] = getChangeColor(newFloatProfit);
                            }
                        }
                    }
                }

            }
            getSimpleListAdapter().notifyDataSetChanged();
        }

    }

    public void notifyZiChanChange(String[] data) {
        if (ziChanChangeListener != null) {
            ziChanChangeListener.notifyZiChanData(data);
        }
    }

    /**
     * Maps a sign to a colour int: positive gives -65536 (0xFFFF0000, opaque red), negative gives
     * -16711936 (0xFF00FF00, opaque green), and zero or non-numeric text gives -1 (0xFFFFFFFF,
     * opaque white).
     */
    private int getChangeColor(String value) {
        int color = -1;
        if (HexinUtils.isNumerical(value)) {
            double dvalue = Double.parseDouble(value);
            if (dvalue > 0) {
                color = -65536;
            }
            else if (dvalue < 0) {
                color = -16711936;
            }
        }
        return color;

    }

    @Override
    public void performOnItemClickFunctionView(AdapterView<?> parent, View view, int position, long id, EQBasicStockInfo info) {

        // Positions come from the adapter, so any position outside the parsed holdings is ignored.
        if (chiCangList == null || position < 0 || position >= chiCangList.size()) {
            return;
        }

        selectedItem = chiCangList.get(position);

        if (selectedItem != null) {
            Transaction.StockType type = GoldUtils.getCodeMap().get(selectedItem.getCode());
            // Fills in the display name from the code map before listeners see the item; unknown
            // codes get "--".
            selectedItem.setName(type == null ? "--" : type.getName());
            // isFirstClick is true when this row's edit strip is hidden at click time, checked
            // before the strip is toggled below.
            notifyOnItemClicked(selectedItem, view.findViewById(R.id.editLayout).getVisibility() != View.VISIBLE);
        }
        else {
            return;
        }

        // A second click on the expanded row toggles its strip directly and clears
        // pressedPosition, so the next click on it takes the else branch again.
        if (pressedPosition == position) {
            pressedPosition = -1;
            RelativeLayout editLayout = (RelativeLayout) view.findViewById(R.id.editLayout);
            if (editLayout.getVisibility() == View.VISIBLE) {
                editLayout.setVisibility(View.GONE);
                setRowBackground(view, position);
            }
            else {
                editLayout.setVisibility(View.VISIBLE);
                view.setBackgroundColor(getContext().getResources().getColor(R.color.chicang_listview_item_bg_pressed_color));
            }

        }
        else {
            // A click on a different row only records the position; the rebind in getListItemView
            // then shows this row's strip and collapses the old one.
            this.pressedPosition = position;
            getSimpleListAdapter().notifyDataSetChanged();
        }
    }

    public void notifyOnItemClicked(HoldingItem item, boolean isFirstClick) {
        // Listeners are called in the order they were added; a listener added twice is called
        // twice.
        if (itemClickStockSelectListeners != null && itemClickStockSelectListeners.size() > 0) {
            for (ItemClickStockSelectListener listener : itemClickStockSelectListeners) {
                listener.notifySelectStock(item, isFirstClick);
            }
        }
    }

    public List<HoldingItem> getChiCangListModlesByMetalCode(String code) {

        return getChiCangListModlesByMetalCode(chiCangList, code);
    }

    /**
     * Returns null when the source list is null or the code is empty; otherwise returns a new
     * list, possibly empty, of the holdings whose code equals metalCode.
     */
    public static List<HoldingItem> getChiCangListModlesByMetalCode(List<HoldingItem> sourceList, String metalCode) {
        List<HoldingItem> results = null;
        if (sourceList != null && !TextUtils.isEmpty(metalCode)) {
            Iterator<HoldingItem> iterator = sourceList.iterator();
            results = new ArrayList<>();
            while (iterator.hasNext()) {
                HoldingItem item = iterator.next();
                if (TextUtils.equals(item.getCode(), metalCode)) {
                    results.add(item);
                }
            }
        }
        return results;
    }

    public boolean isHasChiCangData() {
        return chiCangList != null && chiCangList.size() > 0;
    }

    @Override
    public View getListItemView(int pos, View layout, final ViewGroup parent, TableDisplayData rowData, String[] columnIds, int[] colors) {
        int rightFrozenColumnCount = rowData.getFrozenRight();
        int theLineIndex = 0;

        // The data row index is the adapter position shifted back by the right-frozen count; e.g.
        // with 2 right-frozen columns, position 1 gives -1 and is drawn as a loading row.
        if (rightFrozenColumnCount <= 0) {
            /*
             * (1)正常表格无后冻列: 计算 theLineIndex
             */
            theLineIndex = pos;

        }
        else {
            /*
             * (2)拥有后冻列的表格: 计算 theLineIndex
             */
            theLineIndex = pos - rightFrozenColumnCount;
        }

        if (rowData instanceof TableDisplayData) {
            final DragableListViewItem item;
            if (layout == null) {
                layout = inflater.inflate(R.layout.chicang_column_dragable_list_item, null);
                item = (DragableListViewItem) layout;
            }
            else {
                item = (DragableListViewItem) layout;
            }
            RelativeLayout editLayout = (RelativeLayout) item.findViewById(R.id.editLayout);
            TextView jiacangTextView = (TextView) layout.findViewById(R.id.jiacangTextView);
            TextView pingcangTextView = (TextView) layout.findViewById(R.id.pingcangTextView);
            // Click handlers are reinstalled on every bind, including recycled views; they read
            // selectedItem at click time.
            jiacangTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (functionBtnClickListener != null) {
                        functionBtnClickListener.onFunctionClick(FUNC_POS_JIA, selectedItem);
                    }
                }
            });
            pingcangTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (functionBtnClickListener != null) {
                        functionBtnClickListener.onFunctionClick(FUNC_POS_PING, selectedItem);
                    }
                }
            });

            // The strip's visibility is set from pressedPosition on each bind, because recycled
            // views may still show the previous row's state.
            if (pressedPosition == pos) {
                editLayout.setVisibility(View.VISIBLE);
                layout.setBackgroundColor(getContext().getResources().getColor(R.color.chicang_listview_item_bg_pressed_color));
            }
            else {
                editLayout.setVisibility(View.GONE);
                setRowBackground(layout, pos);
            }

            item.setFontType(fontType);

            // Index -1 or any index past the row count gets a placeholder row built from
            // loadingText.
            if (theLineIndex < 0 || theLineIndex >= rowData.getRowCount()) {

                String[] rowKind = rowData.buildRowValues(loadingText);
                setLoadingItemValues(item, rowData, rowKind, colors);
            }
            else {
                setItemValues(item, theLineIndex, rowData);
            }

        }

        return layout;
    }

    private void setRowBackground(View layout, int pos) {
        // Even positions use bg_color0 and odd positions use bg_color1; the click handler also
        // uses this to restore a collapsed row.
        if (pos % 2 == 0) {
            layout.setBackgroundColor(getContext().getResources().getColor(R.color.chicang_listview_item_bg_color0));
        }
        else {
            layout.setBackgroundColor(getContext().getResources().getColor(R.color.chicang_listview_item_bg_color1));
        }
    }

    @Override
    protected void setItemValues(DragableListViewItem item, int theLineIndex, TableDisplayData rowData) {

        if (rowData == null) {
            return;
        }

        int[] columnIds = rowData.getIds();

        // Throws if theLineIndex is outside the values array; getListItemView only calls this with
        // an index inside the row count.
        String[] rowValues = rowData.getValues()[theLineIndex];

        if (columnIds == null || rowValues == null) {
            return;
        }
        // Every column is drawn bold.
        byte[] boldFonts = new byte[columnIds.length];
        for (int i = 0; i < boldFonts.length; i++) {
            boldFonts[i] = 1;
        }
        // Colours go through toOpaqueColors before drawing, and the column grouping is rebuilt
        // from getGroupIndexes on every call.
        item.setValuesWithOneLine(rowValues, TableDataBuilder.toOpaqueColors(rowData.getColors()[theLineIndex]), mColumnWidth, mColumnFixWidth, null, rowData.selectedPositions, boldFonts,
                null, getGroupIndexes());
    }

    private ArrayList<ArrayList<Integer>> getGroupIndexes() {
        // With the nine column ids this yields eight groups: [0], [1], [2, 3], [4], [5], [6], [7],
        // [8]. The i++ skips index 3 so it is not also listed on its own.
        ArrayList<ArrayList<Integer>> groupIndexes = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < columnIds.length; i++) {
            ArrayList<Integer> groupIndex = new ArrayList<Integer>();
            groupIndex.add(i);
            // columns 2 and 3 are shown together in one group
            if (i == 2) {
                groupIndex.add(i + 1);
                i++;
            }
            groupIndexes.add(groupIndex);
        }
        return groupIndexes;
    }

    @Override
    public void onForeground() {
        super.onForeground();
        this.isInBackground = false;
    }

    @Override
    public void onBackground() {
        super.onBackground();
        isInBackground = true;
    }

    @Override
    public void onRemove() {
        super.onRemove();
        this.functionBtnClickListener = null;
        chiCangDataArriveListener = null;
        ziChanChangeListener = null;
        if (itemClickStockSelectListeners != null) {
            itemClickStockSelectListeners.clear();
        }
        // Releases the quote requester's id as well as this view's own id, so neither request
        // channel keeps delivering after removal.
        InstanceIdManager.releaseInstanceId(realDataRequester);

        InstanceIdManager.releaseInstanceId(this);
    }

    public static interface ItemClickStockSelectListener {
        void notifySelectStock(HoldingItem item, boolean isFirstClick);
    }

    public void addItemClickStockSelectListener(ItemClickStockSelectListener listener) {
        if (itemClickStockSelectListeners == null) {
            itemClickStockSelectListeners = new ArrayList<WeiTuoChiCangColumnDragableTable.ItemClickStockSelectListener>();
        }
        itemClickStockSelectListeners.add(listener);
    }

    public void removeItemClickStockSelectListener(ItemClickStockSelectListener listener) {
        if (itemClickStockSelectListeners != null) {
            itemClickStockSelectListeners.remove(listener);
        }
    }

    private void dispatchChiCangDataArrived() {
        if (chiCangDataArriveListener != null) {
            chiCangDataArriveListener.notifyChiCangDataArrived(chiCangList);
        }
    }

    private void requestHangqingData() {
        // While in background no quote request is made; the next table reply after returning to
        // foreground triggers one.
        if (isInBackground) {
            return;
        }
        String requestHangqingText = getRequestHangqingText();
        if (realDataRequester == null) {
            realDataRequester = new RealDataRequester();
        }
        // The text is replaced on every call; a null or empty text makes RealDataRequester.request
        // a no-op.
        realDataRequester.requestText = requestHangqingText;
        realDataRequester.request();
    }

    private String getRequestHangqingText() {
        String text = null;
        // Returns null for a null or empty holding list. When no holding code is in the code map,
        // it returns an empty string instead.
        if (chiCangList != null && chiCangList.size() > 0) {
            Iterator<HoldingItem> iterator = chiCangList.iterator();
            List<String> tradeCodeList = new ArrayList<String>();
            while (iterator.hasNext()) {
                HoldingItem item = iterator.next();
                Transaction.StockType type = GoldUtils.getCodeMap().get(item.getCode());
                if (type != null) {
                    String tradeCode = type.getTradeCode();
                    // Trade codes are deduplicated in first-seen order; e.g. holdings mapping to
                    // A, B, A produce "stocklist=A|B".
                    if (!tradeCodeList.contains(tradeCode)) {
                        tradeCodeList.add(tradeCode);
                    }
                }

            }
            int codeCount = tradeCodeList.size();
            StringBuffer buffer = new StringBuffer();
            if (codeCount > 0) {
                buffer.append("stocklist=");
                for (int i = 0; i < codeCount; i++) {
                    buffer.append(tradeCodeList.get(i)).append("|");

                }

                // Removes the trailing "|" after the last code.
                buffer.deleteCharAt(buffer.length() - 1);
            }

            text = buffer.toString();
        }
        return text;
    }

    /**
     * Returns null unless the data is a StuffTableStruct with at least one row and the nine
     * checked columns are all present with exactly that many rows.
     */
    public static List<HoldingItem> parseChiCangTableStruct(ServerMessage data) {
        List<HoldingItem> result = null;

        if (!(data instanceof StuffTableStruct)) {
            return result;
        }

        StuffTableStruct struct = (StuffTableStruct) data;

        int rows = struct.getRowCount();
        String[] baodanhaoArray = struct.getData(2102);
        String[] hangshuArray = struct.getData(4065);
        String[] kIArray = struct.getData(4066);
        String[] jccjArray = struct.getData(4067);
        String[] cjsjArray = struct.getData(4085);
        String[] jjgzArray = struct.getData(4069);
        String[] kPArray = struct.getData(4068);
        String[] fyArray = struct.getData(4086);
        String[] zxjArray = struct.getData(4064);

        // All nine columns must be present with exactly rows entries; a zero-row reply also fails,
        // so an empty position table makes chiCangList null rather than an empty list.
        if (!isAllColumnsValid(rows, baodanhaoArray, hangshuArray, kIArray, jccjArray, cjsjArray, jjgzArray, kPArray, fyArray, zxjArray)) {
            return result;
        }
        result = new ArrayList<HoldingItem>();
        for (int i = 0; i < rows; i++) {
            String code = baodanhaoArray[i];
            Transaction.StockType stockType = GoldUtils.getCodeMap().get(code);
            String metalName = stockType == null ? "--" : stockType.getName();
            String jjgz = jjgzArray[i];
            // A numeric value from column 4069 is rounded to a whole number; e.g. "12.5" becomes
            // "13" and "-12.5" becomes "-12", because Math.round rounds half up.
            if (HexinUtils.isNumerical(jjgz)) {
                jjgz = String.valueOf(Math.round(Double.parseDouble(jjgz)));
            }

            // Constructor order is the code from 2102, the mapped name, then columns 4085, 4066
            // and 4067 and the rounded 4069 value; the remaining columns are set through setters
            // below.
            HoldingItem item = new HoldingItem(baodanhaoArray[i], metalName, cjsjArray[i], kIArray[i], jccjArray[i], jjgz);
            item.setLongPosition(hangshuArray[i]);
            item.setLatestPrice(zxjArray[i]);
            item.setOpenPrice(kPArray[i]);
            item.setFloatProfit(fyArray[i]);
            result.add(item);

        }

        return result;
    }

    private static boolean isAllColumnsValid(int rows, String[]... arrays) {
        // Returns true only when rows is positive and every array is non-null with exactly rows
        // entries; with rows 0 it returns false even if all arrays are empty.
        if (rows > 0) {
            for (String[] strings : arrays) {
                if (strings == null || strings.length != rows) {
                    return false;
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

    private void onHangqingReceived(StuffTableStruct data) {
        // Runs on the UI thread from the posted Runnable, so chiCangList is read on the same
        // thread that assigns it.
        if (isInBackground) {
            return;
        }
        if (chiCangList == null) {
            return;
        }
        int rows = data.getRowCount();
        String[] tradeCodeArray = data.getData(4);
        String[] priceArray = data.getData(10);
        String[] zsArray = data.getData(6);
        String[] kpArray = data.getData(34338);

        // The reply must have all four columns, 4, 10, 6 and 34338, sized to its row count;
        // otherwise holdings are not updated and the table is not patched.
        if (isAllColumnsValid(rows, tradeCodeArray, priceArray, zsArray, kpArray)) {
            for (int i = 0; i < rows; i++) {
                String tradeCode = tradeCodeArray[i];
                String latestPrice = priceArray[i];
                // Every quote row is compared with every holding, so several holdings sharing a
                // trade code all take the same latest price.
                for (HoldingItem holdingItem : chiCangList) {
                    if (holdingItem != null && holdingItem.getCode() != null) {
                        Transaction.StockType type = GoldUtils.findByCode(holdingItem.getCode());
                        if (type != null && TextUtils.equals(tradeCode, type.getTradeCode())) {
                            calculateNewYingKui(holdingItem, latestPrice, type);
                        }
                    }
                }
            }

            // The items are updated first, but the table is patched only if its row count still
            // matches the holding count.
            refreshChiCangTableWithNewData();
        }
    }

    public static void calculateNewYingKui(HoldingItem item, String latestPrice, Transaction.StockType type) {
        if (item == null || TextUtils.isEmpty(latestPrice) || type == null) {
            return;
        }
        String holdingAverage = item.getHoldingAverage();
        String openPrice = item.getOpenPrice();
        String handNumber = item.getHandNumber();

        // The average price, opening price, latest price and hand number must all be numeric;
        // otherwise the item keeps its previous new-profit values.
        if (HexinUtils.isNumerical(holdingAverage, openPrice, latestPrice, handNumber)) {
            double jcjgDouble = Double.parseDouble(holdingAverage);
            double kcjgDouble = Double.parseDouble(openPrice);
            double latestPriceDouble = Double.parseDouble(latestPrice);
            int hangshu = Integer.parseInt(handNumber);

            int lotSize = type.getLotSize();
            float tickSize = type.getTickSize();
            boolean isLong = item.isLong();
            String holdingProfit = "";
            String floatProfit = "";
            // An unchanged price gives "0" directly. Otherwise a long holding measures from its
            // reference price up to the latest price, and a short holding is measured the other
            // way round, so a falling price is a profit.
            if (latestPriceDouble == jcjgDouble) {
                holdingProfit = "0";
            }
            else {
                if (isLong) {
                    holdingProfit = calcYingKuiValue(jcjgDouble, latestPriceDouble, hangshu, lotSize, tickSize);
                }
                else {
                    holdingProfit = calcYingKuiValue(latestPriceDouble, jcjgDouble, hangshu, lotSize, tickSize);
                }
            }
            if (latestPriceDouble == kcjgDouble) {
                floatProfit = "0";
            }
            else {
                if (isLong) {
                    floatProfit = calcYingKuiValue(kcjgDouble, latestPriceDouble, hangshu, lotSize, tickSize);
                }
                else {
                    floatProfit = calcYingKuiValue(latestPriceDouble, kcjgDouble, hangshu, lotSize, tickSize);
                }
            }
            
            item.setNewHoldingProfit(holdingProfit);
            item.setNewFloatProfit(floatProfit);
        }
    }

    /**
     * Computes (now - open) * hangshu * lotSize * tickSize and rounds to a whole number; e.g. open
     * 100, now 102, 3 hands, lot 10, tick 1.0 gives "60", and swapping open and now gives "-60".
     */
    private static String calcYingKuiValue(double open, double now, int hangshu, int lotSize, float tickSize) {
        return String.valueOf(Math.round(((now - open) * hangshu * lotSize * tickSize)));
    }

    class RealDataRequester implements DataChannel {
        public String requestText = "";

        @Override
        public void request() {
            // A null or empty request text sends nothing.
            if (!TextUtils.isEmpty(requestText)) {
                int instanceID = InstanceIdManager.acquireInstanceIdQuietly(this);
                // The request is added to the real-data buffer before it is sent.
                MiddlewareProxy.justAddRequestToBufferForRealdata(2250, 1307, instanceID, requestText);
                MiddlewareProxy.request(2250, 1307, instanceID, requestText, false, false);
            }

        }

        @Override
        public void receive(ServerMessage data) {
            if (data instanceof StuffTableStruct) {
                // Quote replies are handed to the UI thread before they touch chiCangList or the
                // adapter.
                post(new Runnable() {

                    @Override
                    public void run() {
                        onHangqingReceived((StuffTableStruct) data);

                    }
                });
            }
        }
    }

    public static interface FunctionBtnClickListener {
        void onFunctionClick(int position, Object obj);
    }
}
