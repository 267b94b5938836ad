/*
 * Cancel-order table: it queries the order list with function 22306, shows it, and cancels an
 * order when a cancellable row is clicked. receive copies the columns listed in columnIds from a
 * StuffTableStruct into a TableDisplayData and sends it to the base handler as message 1. A row
 * click records stockCode and openCloseType, then sends function 22303 with the row's 2945 value
 * if its 3001 flag is "1". The server's replies arrive as DialogMessages. Code 3141 opens a
 * confirm dialog whose OK sends 22304. Codes 3143 and 3144 show a result dialog, and dismissing it
 * queries the list again. The stat tag sent on 3143 reads stockCode and openCloseType from the
 * last clicked row, so a row click has to come first.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.evtanix.android.component.DragableListViewItem;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import unnamed.ActionRequest;
import unnamed.CbasJumpPageModel;
import unnamed.DialogFactory;
import unnamed.DialogMessage;
import unnamed.GoldUtils;
import unnamed.KeyValueTable;
import unnamed.ServerMessage;
import unnamed.StatHelper;
import unnamed.TableDisplayData;
import unnamed.TitleBarViews;
import unnamed.TitleStruct;

/**
 * 撤单
 * 
 * 规则列命名的表格
 * 
 */
public class WeiTuoCheDanColumnDragableTable extends WeiTuoBaseColumnDragableTable {
    /*
     * 列ID：2102 证券代码，4056 开平，3001 是否可撤单，2945 委托号
     */
    private static final int[] columnIds = new int[] { 2102, 4059, 3000, 2110, 4056, 4058, 4062, 2140, 2111, 2139, 4091,
            3001, 2945 };

    /**
     * Default page id; getBaseDataCollect replaces it with the current page id, and every request
     * in this class sends it.
     */
    private int pageId = 11607;

    /**
     * Function id of the order list query, used by both refreshRequest and the base data collect.
     */
    private int requestFunctionId = 22306;

    /**
     * Set from column 2102 of the last clicked row; read when a 3143 reply records its stat tag.
     */
    private String stockCode;

    /**
     * 0 until a row is clicked; then 1 for 开多, 2 for 开空, 3 for 平, and otherwise unchanged from the
     * previous click.
     */
    private int openCloseType = 0;

    /**
     * Time of the last accepted refresh click; it starts at 0, so the first click always passes
     * the throttle.
     */
    private long lastRefreshTime = 0;

    /**
     * Minimum gap of 3000 ms between accepted title-bar refresh clicks.
     */
    private final long refreshIntervalMs = 3 * 1000;

    public WeiTuoCheDanColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs in the constructor, so the fixed columns and titles are ready before any server
        // reply is parsed.
        initColumnConfig();
    }

    public WeiTuoCheDanColumnDragableTable(Context context) {
        super(context);
        initColumnConfig();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Does not call super.applyTheme, so the background, divider and header are only reapplied
     * when the current theme differs from the cached one.
     */
    @Override
    protected void applyTheme() {
        if (currentTheme != ThemeManager.getCurrentTheme()) {
            currentTheme = ThemeManager.getCurrentTheme();
            setBackgroundColor(getContext().getResources().getColor(R.color.transaction_bg_111314));
            if (null != listView) {
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }
            if (header != null) {
                header.initTheme();
            }
        }
    }

    private void initColumnConfig() {
        // Cleared first so the set holds exactly these five ids, which receive maps to column
        // indexes.
        fixedDataIds.clear();

        fixedDataIds.add(Integer.valueOf(2111));
        fixedDataIds.add(Integer.valueOf(2139));
        fixedDataIds.add(Integer.valueOf(4091));
        fixedDataIds.add(Integer.valueOf(3001));
        fixedDataIds.add(Integer.valueOf(2945));

        // Header titles come from a string-array resource, and receive uses them as the model's
        // titles.
        titleArray = getContext().getResources().getStringArray(R.array.weituo_chedan_title);
    }

    @Override
    public BaseDataCollect getBaseDataCollect() {
        // Keeps pageId in step with the page currently shown, for the requests that follow.
        pageId = MiddlewareProxy.getCurrentPageId();
        setHeaderSortAble(false);
        return new BaseDataCollect(-1, requestFunctionId, pageId,
                pageSize, null, titleArray, "");
    }

    @Override
    protected String getNoDataTipStr() {
        return getResources().getString(R.string.weituo_list_no_data_tip);
    }

    @Override
    public void request() {
        // No query is sent unless checkLogin passes; otherwise checkLogin may instead fire the
        // login action.
        if (checkLogin()) {
            refreshRequest();
        }
    }

    public void refreshRequest() {
        // Sends an empty request string, with the instance id as the message number.
        MiddlewareProxy.request(pageId, requestFunctionId, getInstanceId(), "");
    }

    @Override
    public void receive(ServerMessage message) {
        if (message instanceof StuffTableStruct) {
            StuffTableStruct stuffTableStruct = (StuffTableStruct) message;
            // The row count comes from the struct. The column count stored in the model is the
            // struct's own count, not the length of columnIds.
            int rows = stuffTableStruct.getRowCount();
            int columns = stuffTableStruct.getColumnCount();
            String[] titleArray = WeiTuoCheDanColumnDragableTable.this.titleArray;
            int[] titleIds = WeiTuoCheDanColumnDragableTable.columnIds;
            if (titleIds != null && titleArray != null) {
                ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
                // With the current columnIds, the five fixed ids sit at indexes 8 to 12, so
                // selectedPositions becomes [8, 9, 10, 11, 12].
                collectMatchedIndexes(titleIds, fixedDataIds, selectedPositions);
                int requestSize = titleIds.length;
                String frzeee = String.valueOf(stuffTableStruct.getExtraData(34056));
                String frzeeetop = String.valueOf(stuffTableStruct.getExtraData(34055));
                // Both frozen counts stay 0 unless the matching extra value passes isDigital.
                int frozenLeft = 0;
                int frozenRight = 0;
                if (HexinUtils.isDigital(frzeee)) {
                    frozenLeft = Integer.valueOf(frzeee);
                }

                if (HexinUtils.isDigital(frzeeetop)) {
                    frozenRight = Integer.valueOf(frzeeetop);
                }
                // Cells are laid out in columnIds order. A column the struct lacks, or one shorter
                // than rows, leaves null values and 0 colours in those cells.
                int[][] colors = new int[rows][requestSize];
                String[][] values = new String[rows][requestSize];
                for (int m = 0; m < requestSize; m++) {
                    int id = titleIds[m];

                    String[] data = stuffTableStruct.getColumnValues(id);

                    int[] dataColor = stuffTableStruct.getColumnColors(id);

                    if (data != null && dataColor != null) {
                        // Bounded by rows and by both array lengths, so uneven columns cannot
                        // index past their ends.
                        for (int row = 0; row < rows && row < data.length && row < dataColor.length; row++) {
                            values[row][m] = data[row];
                            colors[row][m] = dataColor[row];
                        }
                    }
                }

                TableDisplayData model = new TableDisplayData(-1);
                model.setIds(titleIds);
                model.setRowCount(rows);
                model.setColCount(columns);
                model.setValues(values);
                model.setColors(colors);
                model.setFrozenLeft(frozenLeft);
                model.setTitles(titleArray);
                model.setFrozenRight(frozenRight);
                model.setSelectedPositions(selectedPositions);

                Message msg = new Message();
                // What value 1 is the only case the base handler acts on.
                msg.what = 1;
                msg.obj = model;
                // The model is built on the calling thread and handed to the UI thread through
                // tableDataHandler.
                tableDataHandler.sendMessage(msg);
            }

        }
        else {
            if (message instanceof DialogMessage) {
                DialogMessage dm = ((DialogMessage) message);
                int dialogCode = dm.getCode();
                switch (dialogCode) {
                    // 3141 asks the user to confirm; only its OK button sends the 22304 request.
                    case 3141:// 弹出确认框
                        showDialog(dm.getTitle(), dm.getContent());
                        break;
                    case 3144: // 弹出撤单结果框
                    case 3143:
                        // Both 3143 and 3144 show the result dialog, but only 3143 records the
                        // stat tag first.
                        if (dialogCode == 3143) {
                            sendMarketCommand(openCloseType);
                        }
                        showResultDialog(dm.getTitle(), dm.getContent(), dialogCode);
                        break;
                    default:
                        // Other dialog codes fall back to the base receive: 3000 issues the action
                        // request, and anything else opens a tip dialog.
                        super.receive(message);
                        break;
                }
            }
        }
    }

    private void sendMarketCommand(int tag) {
        // The stat tag is a letter from the stock type's GoldUtils index, followed by
        // openCloseType. Index 0 gives 'a', so index 2 with type 1 gives "c1". An index of -1
        // records nothing.
        int jiaohuType = GoldUtils.indexOf(new Transaction.StockType(stockCode));
        if (jiaohuType != -1) {
            jiaohuType += 97;
            char c = (char) jiaohuType;
            String cbasTag = c + "" + tag;
            StatHelper.recordNamed(cbasTag, true);
        }
    }

    /**
     * Builds a new local dialog on the UI thread; the shared base dialog field is not touched.
     */
    private void showResultDialog(final String title, final String content, final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                String okBtnStr = getResources().getString(R.string.button_ok);
                final Dialog dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) content, okBtnStr);
                Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
                okBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                });
                //监听弹框消失的事件
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Its only caller passes 3143 or 3144, so dismissing the dialog in any way
                        // queries the list again.
                        if (3143 == code || 3144 == code){
                            refreshRequest();
                        }
                    }
                });

                dialog.show();
            }
        });

    }

    /**
     * Posted so that a reply arriving off the UI thread can still open the dialog.
     */
    public void showDialog(final String title, final String content) {
        post(new Runnable() {

            @Override
            public void run() {
                // 信息对话框
                String okBtnStr = getResources().getString(R.string.button_ok);
                String cancelStr = getResources().getString(R.string.button_cancel);
                final Dialog dialog = DialogFactory.createConfirmDialog(getContext(), title,
                        content, cancelStr, okBtnStr);
                Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
                okBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // The confirm request is sent before the dialog is dismissed; Cancel only
                        // dismisses and sends nothing.
                        sendConfirmRequest();
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                });
                Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
                cancelBtn.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                dialog.show();
            }
        });

    }

    private void sendConfirmRequest() {
        // Confirmation carries no payload, only the page id and this table's instance id.
        int cancelFunctionId = 22304;
        String requestStr = "";
        int msgNo = getInstanceId();
        MiddlewareProxy.request(pageId, cancelFunctionId, msgNo, requestStr);
    }

    private void sendEntrustCancel(String entrustNo) {
        // 2945委托号
        int cancelFunctionId = 22303;
        // Builds CRLF-separated key=value lines. Entrust number 123 gives
        // "ctrlcount=1\r\nctrlid_0=34567\r\nctrlvalue_0=123".
        String requestStr = "ctrlcount=1\r\n" +
                "ctrlid_0=34567\r\n" +
                "ctrlvalue_0=" + entrustNo;
        int msgNo = getInstanceId();
        MiddlewareProxy.request(pageId, cancelFunctionId, msgNo, requestStr);

    }

    @Override
    public void performOnItemClickUserDefined(AdapterView<?> parent, View view, int position, long id,
            EQBasicStockInfo info) {
        // A click before any model has arrived does nothing.
        if (model != null) {

            KeyValueTable kvt = new KeyValueTable();
            // Pairs the model's column ids with the clicked row's values, so each lookupName below
            // reads a cell by column id.
            kvt.setTable(model.getIds(), model.getRowValues(position), model.getRowColors(position));

            String isNeedCancel = kvt.lookupName(3001);
            String kaiping = kvt.lookupName(4056);
            stockCode = kvt.lookupName(2102);
            if (!TextUtils.isEmpty(kaiping)) {
                // 开 is checked before 平, so text that contains both sets 1 or 2, not 3.
                if (kaiping.contains("开")) {
                    if (kaiping.contains("多")) {
                        openCloseType = 1;
                    }
                    else if (kaiping.contains("空")) {
                        openCloseType = 2;
                    }
                }
                else if (kaiping.contains("平")) {
                    openCloseType = 3;
                }
            }
            // A cancel goes out only when the 3001 flag is "1" and the 2945 entrust number passes
            // isDigital. Otherwise the click only updates stockCode and openCloseType.
            if (!TextUtils.isEmpty(isNeedCancel) && isNeedCancel.equals("1")) {
                String entrustNoStr = kvt.lookupName(2945);// 委托号
                if (HexinUtils.isDigital(entrustNoStr)) {
                    sendEntrustCancel(entrustNoStr);
                }
            }
        }
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct weituoTitleStructModel = new TitleStruct();
        weituoTitleStructModel.setTitleBarView(TitleBarViews.createTwoImageTitleBarWithListener(getContext(),
                R.drawable.trade_refresh, R.drawable.trade_setting, new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int resId = view.getId();
                        if (resId == R.id.rl_leftImageView) {
                            // Example: with the last accepted refresh at 8000 ms, a click at 10000
                            // ms (a gap of 2000) is ignored, and a click at 11000 ms is accepted.
                            if (System.currentTimeMillis() - lastRefreshTime >= refreshIntervalMs) {
                                lastRefreshTime = System.currentTimeMillis();
                                sendRefreshCommand();
                                // An accepted click records its stat first; request() then still
                                // needs checkLogin to pass before it queries the list.
                                request();
                            }
                        }
                        else if (resId == R.id.rl_rightImageView) {
                            // Records the page stat before issuing action 10002.
                            openManagePage();
                            showManagePage();
                        }
                    }
                }));
        weituoTitleStructModel.setBottomView(null);
        return weituoTitleStructModel;
    }

    protected void showManagePage() {
        MiddlewareProxy.executorAction(new ActionRequest(1, 10002));
    }

    private void sendRefreshCommand() {
        StatHelper.recordNamed("shuaxin", true);
    }

    private void openManagePage() {
        CbasJumpPageModel cbasModel = new CbasJumpPageModel("10002");
        StatHelper.recordPageFlagged("guanli", cbasModel, true);
    }

    /**
     * Same as the base version, with an alternating row background added.
     */
    @Override
    public View getListItemView(final int Cposition, View convertView, ViewGroup parent, final TableDisplayData model,
            String[] keys, int[] ids) {
        int position = Cposition;
        int frozenRows = model.getFrozenRight();
        if (frozenRows > 0) {
            position = position - frozenRows;
        }
        if (model instanceof TableDisplayData) {
            DragableListViewItem view;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.column_dragable_list_item, null);
                view = (DragableListViewItem) convertView;
            }
            else {
                view = (DragableListViewItem) convertView;
            }
            view.setFontType(fontType);

            // 正常数据
            if (position >= 0 && position < model.getRowCount()) {
                setItemValues(view, position, model);
            }
            else { // loading

                String[] rowValues = model.buildRowValues(loadingText);
                setLoadingItemValues(view, model, rowValues, ids);
            }
        }
        // Applied even to loading rows, using the frozen-shifted position.
        setRowBackground(convertView, position);

        return convertView;
    }

    private void setRowBackground(View convertView, int position) {
        // Even positions get colour 0 and odd positions colour 1. In Java, -1 % 2 is -1, so a
        // negative shifted position also gets colour 1.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(getContext().getResources()
                    .getColor(R.color.chicang_listview_item_bg_color0));
        }
        else {
            convertView.setBackgroundColor(getContext().getResources()
                    .getColor(R.color.chicang_listview_item_bg_color1));
        }
    }

}
