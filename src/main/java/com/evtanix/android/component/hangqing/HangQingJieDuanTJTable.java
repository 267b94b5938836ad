/*
 * Loads screening results into a ColumnDragableTable, with the dataset, columns and headers chosen
 * by the current page id. getBaseDataCollect calls showChicangDialog to set the dataset id, scene
 * id, xuangu type, columns and header names. getExtrRequestStr then adds the xuangu type to every
 * request. For the ranking scenes, periodChanged rebuilds the type from the stored prefix and the
 * new period, relabels the period column and requests the data again. Server messages are handled
 * too: table data goes to the base class, and a DialogMessage is shown as a prompt on the view's
 * Handler.
 */
package com.evtanix.android.component.hangqing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.component.ColumnDragableListView;
import com.evtanix.android.component.ColumnDragableTable;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.DialogFactory;
import unnamed.DialogMessage;
import unnamed.ServerMessage;
import unnamed.RuntimeDataManager;
import unnamed.StatHelper;
import unnamed.TableDisplayData;
import unnamed.UiManager;

public class HangQingJieDuanTJTable extends ColumnDragableTable {

    int alternatePeriod = 11;
    int defaultPeriod = 10;

    /** macd参数 */
    private static final int[] baseColumns = { 55, 10, 34818, 34821, 4 };

    /** 排行中的涨跌幅参数 */
    private static final int[] zdfColumns = { 55, 10, 35292, 35273, 35283, 35277, 34818, 4 };

    /** 流动性排行参数 */
    private static final int[] hsColumns = { 55, 10, 35274, 35284, 35294, 35288, 34818, 4 };

    /** 表列id */
    private int[] columns;

    private ColumnDragableListView listView2;
    private SimpleListAdapter adapter;
    /** 弹出提示框标题 */
    private String dialogTitle;
    /** 弹出提示框内容 */
    private String dialogMessage;

    /** 所属模块标识 */
    private int sceneId;

    /** 接口指定前缀标识 */
    private String tablePrefix;

    /**
     * This value is sent with stat event 2236 whenever the prompt dialog closes.
     */
    private int dismissCode = 0;

    /** header名称 */
    private String[] headerNames = null;

    /** 周期 */
    public static final int PERIOD_5_DATE = 10;
    public static final int PERIOD_10_DATE = 9;
    public static final int PERIOD_30_DATE = 8;
    public static final int PERIOD_60_DATE = 7;

    /** ffid及table数据属性 */
    private String xuanguType = "fund_hold";
    private int functionId = 1258;
    private int dataSetId = 4050;

    public HangQingJieDuanTJTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public View getFooterView() {
        // listView2 and adapter are assigned only here, so setListState depends on this getter
        // having run before it.
        listView2 = getListView();
        adapter = getSimpleListAdapter();
        return null;
    }

    @Override
    public void setListState() {
        super.setListState();
        TableDisplayData model = getModel();

        // Scenes 2315 and 2316 scroll to the top and cap the frozen columns at 20, then pass the
        // model to the adapter. For example, 35 becomes 20 and 12 stays 12.
        if (sceneId == 2315) {
            listView2.setSelection(0);
            model.setFrozenLeft(model.getFrozenLeft() <= 20 ? model.getFrozenLeft() : 20);
            adapter.setData(model);
        } else if (sceneId == 2316) {
            listView2.setSelection(0);
            model.setFrozenLeft(model.getFrozenLeft() <= 20 ? model.getFrozenLeft() : 20);
            adapter.setData(model);
        }
    }

    @Override
    public void receive(final ServerMessage message) {
        if (message == null) {
            return;
        }
        // Any message that is neither table data nor a DialogMessage is dropped.
        if (message instanceof StuffTableStruct) {
            super.receive(message);
        } else if (message instanceof DialogMessage) {
            DialogMessage dialogMsg = (DialogMessage) message;
            dialogTitle = dialogMsg.getTitle();
            dialogMessage = dialogMsg.getMessage();
            final String promptTitle = dialogTitle;
            final String promptMessage = dialogMessage;
            // The dialog is built on the Handler's thread, which is the thread that created this
            // view. The runnable uses the title and message captured when it is posted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog =
                        DialogFactory.createPromptDialog(getContext(),
                                promptMessage, (CharSequence) promptTitle, "确定");
                    View view = dialog.findViewById(R.id.ok_btn);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The dismiss listener fires however the dialog closes, including the back
                    // key, so the stat is recorded even when the OK button is not used.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            StatHelper.trackPair(2236, dismissCode);
                        }
                    });
                    dialog.show();
                }
            });
        }
    }
    
    /**
     * The Handler binds to the Looper of the thread that constructs this view.
     */
    private Handler handler = new Handler();

    /**
     * 选股入口
     */
    public void gotoXuanguPage() {
        // For any scene other than 2315 or 2316, both strings stay empty, so the URL gets an empty
        // tech name and the page gets an empty title.
        String techName = "";
        String title = "";
        if (sceneId == 2315) {
            techName = "macd";
            title = "MACD云参数";
        } else if (sceneId == 2316) {
            techName = "kdj";
            title = "KDJ云参数";
        }
        ActionRequest actionRequest = new ActionRequest(1, 2400);
        ActionParam ap = new ActionParam(35, null);
        // The formatted URL and the title become the two values of param 35 on action 2400.
        String url = String.format(HexinApplication.getInstance().getString(R.string.xuangu_tech_url), techName);
        ap.setValue(new String[] {url, title });
        actionRequest.setParam(ap);
        MiddlewareProxy.executorAction(actionRequest);
    }

    /**
     * 选股排行周期 改变
     * @param period 周期
     */
   public void periodChanged(int period) {
        // The header label follows the period stored in RuntimeDataManager, not the argument, and
        // scene 2320 keeps its header. Both headerNames and tablePrefix come from
        // showChicangDialog, so base data must have been collected first.
        if (sceneId == 2317) {
            headerNames[2] = getPeriodLabel(R.array.select_stock_zf_peroid);
        } else if (sceneId == 2318) {
            headerNames[2] = getPeriodLabel(R.array.select_stock_df_peroid);
        } else if (sceneId == 2319) {
            headerNames[2] = getPeriodLabel(R.array.select_stock_hs_peroid);
        }
        setHeaderValues(headerNames);
        // For example, prefix "ybottom50_" with period 7 gives "ybottom50_7", which
        // getExtrRequestStr sends as "xuangu=ybottom50_7".
        xuanguType = tablePrefix + period;
        reductionListPosition();
        MiddlewareProxy.request(sceneId, functionId, getInstanceId(), createRequestStr(0, 20, "", false));
    }

    /**
     * 获得周期的label
     * @return 当前周期对应的名称
     */
    private String getPeriodLabel(int peroidSourceArray) {
        // 获取周期
    	RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        // Without a manager, the fallback of 10 (PERIOD_5_DATE) selects label index 0.
        int peroid = 10;
        if (runtimeDataManager != null) {
        	peroid = runtimeDataManager.getSelectPeriod();
        }

        String[] peroidLabel = getContext().getResources().getStringArray(peroidSourceArray);
        String label = "";
        // Each resource array lists the labels in the order five, ten, thirty and sixty days. Any
        // other period returns an empty label.
        switch (peroid) {
        case PERIOD_5_DATE:
            label = peroidLabel[0];
            break;
        case PERIOD_10_DATE:
            label = peroidLabel[1];
            break;
        case PERIOD_30_DATE:
            label = peroidLabel[2];
            break;
        case PERIOD_60_DATE:
            label = peroidLabel[3];
            break;
        }
        return label;
    }

    private void showChicangDialog() {
        // Header sorting is switched off for every scene this table serves.
        setHeaderSortAble(false);
        // 获取周期
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        int peroid = 10;
        if (runtimeDataManager != null) {
        	peroid = runtimeDataManager.getSelectPeriod();
        }
        
        UiManager uiManager = MiddlewareProxy.getUiManager();
        // When there is no current page, the method returns before changing anything, so the
        // earlier or default dataset, type, columns and headers stay.
        if (uiManager == null || uiManager.getCurrentPage() == null) {
            return;
        }
        
        sceneId = uiManager.getCurrentPage().getPageId();
        // Scenes 2315, 2316 and 2321 use a fixed type, and 2317 to 2320 append the period to a
        // prefix. For example, 2319 with period 9 gives "mexchange50_9". Only 2317 to 2319 relabel
        // header column 2.
        switch (sceneId) {
        case 2315:
            dataSetId = 4083;
            xuanguType = "macd";
            columns = baseColumns;
            headerNames = getContext().getResources().getStringArray(R.array.select_stock_incommon_tablenames);
            break;
        case 2316:
            dataSetId = 4084;
            xuanguType = "kdj";
            columns = baseColumns;
            headerNames = getContext().getResources().getStringArray(R.array.select_stock_incommon_tablenames);
            break;
        case 2317:
            dataSetId = 4085;
            tablePrefix = "ytop50_";
            xuanguType = tablePrefix + peroid;
            columns = zdfColumns;
            headerNames = getContext().getResources().getStringArray(R.array.select_stock_zdf_tablenames);
            headerNames[2] = getPeriodLabel(R.array.select_stock_zf_peroid);
            break;
        case 2318:
            dataSetId = 4086;
            tablePrefix = "ybottom50_";
            xuanguType = tablePrefix + peroid;
            columns = zdfColumns;
            headerNames = getContext().getResources().getStringArray(R.array.select_stock_zdf_tablenames);
            headerNames[2] = getPeriodLabel(R.array.select_stock_df_peroid);
            break;
        case 2319:
            dataSetId = 4087;
            tablePrefix = "mexchange50_";
            xuanguType = tablePrefix + peroid;
            columns = hsColumns;
            headerNames = getContext().getResources().getStringArray(R.array.select_stock_zdf_tablenames);
            headerNames[2] = getPeriodLabel(R.array.select_stock_hs_peroid);
            break;
        case 2320:
            dataSetId = 4088;
            tablePrefix = "ynewhigh_";
            xuanguType = tablePrefix + peroid;
            columns = baseColumns;
            headerNames = getContext().getResources().getStringArray(R.array.select_stock_incommon_tablenames);
            break;
        case 2321:
            dataSetId = 4092;
            xuanguType = "brown";
            columns = baseColumns;
            headerNames = getContext().getResources().getStringArray(R.array.select_stock_incommon_tablenames);
            break;
        default:

        }
    }

    @Override
    public String getExtrRequestStr(boolean isReload) {
        StringBuffer sb = new StringBuffer();
        // For scene 2315 this yields "xuangu=macd".
        sb.append("xuangu=").append(xuanguType);
        return sb.toString();
    }

    @Override
    public BaseDataCollect getBaseDataCollect() {
        // The scene setup runs again on every call, so the collect always reflects the page shown
        // at that moment.
        showChicangDialog();
        BaseDataCollect baseData =
            new BaseDataCollect(dataSetId, functionId, sceneId, 4, columns, headerNames, "");
        return baseData;
    }
}
