/*
 * Sends trade and quote requests through MiddlewareProxy for one stock and turns the replies into
 * calls on a TradeDialogCallback. receive may be called off the main thread. It posts field data
 * or dialog messages to a main-looper handler, which builds a field map or picks a dialog kind and
 * calls the callback on the UI thread. Each request carries the instance id that InstanceIdManager
 * gives for this presenter. release cancels a pending scheduled query, returns the id and drops
 * the handler, after which replies are discarded.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 交易框Presenter
 */
public class TradeDialogPresenter implements DataChannel{

    /**
     * Control ids written into request text as ctrlid values. 34565 is also the id that
     * scheduleQuery sends.
     */
    private static final String QUERY_COMMODITY_STOCK_INFO = "34563";
    private static final String QUERY_COMMODITY_TRADE_UNIT = "34564";
    private static final String QUERY_COMMODITY_PRICE_UNIT = "34565";
    private static final String QUERY_COMMODITY_COUNT_DEFAULT = "1"; //查询默认数量
    private static final String QUERY_COMMODITY_KAICANG = "34570";
    /**
     * Field ids read from a FieldDataStruct reply in handleStockInfo.
     */
    private static final int FIELD_CAED_DIETING = 2266; // 跌停
    private static final int FIELD_CAED_ZHANGTING = 2265; // 涨停
    private static final int FIELD_CAED_ZUIXINJIA = 2267;
    private static final int FIELD_CAED_KAICANG = 2268;//可开仓状态
    private static final int FIELD_CAED_BAOZHENGJINRATE = 2269;//保证金比例
    private static final int FIELD_CAED_TRADEUNIT = 2270;//交易单位
    private static final int FIELD_CAED_PRICEUNIT = 2271;//价格单位
    /**
     * Account fields, forwarded only when all three are present.
     */
    private static final int FIELD_CAED_QUANYI = 2262;
    private static final int FIELD_CAED_KEYONG = 2263;
    private static final int FIELD_CAED_USERATE = 2264;

    /* template */
    private static String requestTemplate = "ctrlcount=" + 5 +
    /*
     * first arguement: stockCode
     */
            "\n" + "ctrlid_0=" + QUERY_COMMODITY_STOCK_INFO
            + "\n" + "ctrlvalue_0=%1$s"
            + "\n" + "ctrlid_1=" + QUERY_COMMODITY_TRADE_UNIT
    /*
     * second arguement: status
     */
            + "\n" + "ctrlvalue_1=%2$s"
            + "\n" + "ctrlid_2=" + QUERY_COMMODITY_PRICE_UNIT
    /*
     * third arguement: amount
     */
            + "\n" + "ctrlvalue_2=%3$s"
            + "\n" + "ctrlid_3=" + "34566"
    /*
     * forth arguement: price
     */
            + "\n" + "ctrlvalue_3=%4$s"
            + "\r\n" + "ctrlid_4=" + QUERY_COMMODITY_KAICANG
    /*
     * fivth arguement: display name
     */
            + "\r\n" + "ctrlvalue_4=%5$s";

    /**
     * Every method is called from the main-looper handler, so implementations run on the UI
     * thread.
     */
    public interface TradeDialogCallback {
        void onStockInfoUpdated(Map<String,String> fields);
        void showMessage(String message);
        void showAlertDialog(String title, String message, String cancelText, String okText);
        void showNoticeDialog(String title, String message, String cancelText, String okText);
        void showWarningDialog(String title, String message, String cancelText, String okText);
        void showFlashDialog(int type, String title, String message, String detail, String cancelText, String okText);
    }

    /**
     * May stay null. Replies are then parsed, but nothing is shown.
     */
    private TradeDialogCallback callback;
    /**
     * Pending delayed query from scheduleQuery. Only the latest one is kept, and release cancels
     * it.
     */
    private ScheduledFuture<?> scheduledTask = null;
    private EQBasicStockInfo stockInfo;

    public void setListener(TradeDialogCallback listener) {
        callback = listener;
    }

    public TradeDialogPresenter(EQBasicStockInfo stock){
        stockInfo = stock;
    }

    /**
     * Sends the stock-info request, which is skipped when the stock code is empty, and then the
     * holdings request.
     */
    @Override
    public void request() {
        sendStockRequest();
        sendHoldingsRequest();
    }

    private void sendStockRequest() {
        String stockParams = buildStockParams();
        if (stockParams != null) {
            // The instance id obtained from InstanceIdManager for this presenter goes with the
            // request, and release gives it back.
            MiddlewareProxy.request(11606, 22316, InstanceIdManager.acquireInstanceIdQuietly(this), stockParams);
        }
    }

    /**
     * Hands each message to the handler with what = 1 for field data and 2 for dialog messages,
     * matching the handler's switch. Other message types are ignored. The field is copied to a
     * local first because release can null it on the main thread between the check and the send.
     */
    @Override
    public void receive(ServerMessage msg) {
        if (msg instanceof FieldDataStruct) {
            FieldDataStruct data = (FieldDataStruct) msg;
            Message handlerMsg = Message.obtain();
            handlerMsg.what = 1;
            handlerMsg.obj = data;
            Handler h = handler;
            if (h != null) {
                h.sendMessage(handlerMsg);
            }
        } else if (msg instanceof DialogMessage) {
            DialogMessage data = (DialogMessage) msg;
            Message handlerMsg = Message.obtain();
            handlerMsg.what = 2;
            handlerMsg.obj = data;
            Handler h = handler;
            if (h != null) {
                h.sendMessage(handlerMsg);
            }
        }
    }

    /**
     * Builds a single-control query. Example: stock code "X1" gives
     * "ctrlcount=1\nctrlid_0=34563\nctrlvalue_0=X1". Returns null when there is no stock info or
     * its code is empty, and sendStockRequest then sends nothing.
     */
    private String buildStockParams() {
        String params = null;
        if (stockInfo != null) {
            String stockCode = stockInfo.stockCode;
            if (!TextUtils.isEmpty(stockCode)){
                StringBuilder sb = new StringBuilder();
                sb.append("ctrlcount=").append(QUERY_COMMODITY_COUNT_DEFAULT).append("\n")
                        .append("ctrlid_0=").append(QUERY_COMMODITY_STOCK_INFO).append("\n")
                        .append("ctrlvalue_0=").append(stockCode);
                params = sb.toString();
            }
        }
        return params;
    }

    /**
     * Values are copied in groups, and a group is added only when every member is non-null.
     * Example: with tradeUnit null, none of baozhengjinrate, tradeunit or priceunit appears,
     * though the other groups still can. The map goes to the callback even when it is empty.
     */
    private void handleStockInfo(final FieldDataStruct data) {
        if (data != null) {
            String dieTing = data.getValue(FIELD_CAED_DIETING);
            String zhangTing = data.getValue(FIELD_CAED_ZHANGTING);
            data.getValue(FIELD_CAED_ZUIXINJIA);
            String kaicang = data.getValue(FIELD_CAED_KAICANG);
            String baozhengjinrate = data.getValue(FIELD_CAED_BAOZHENGJINRATE);
            String tradeUnit = data.getValue(FIELD_CAED_TRADEUNIT);
            String priceUnit = data.getValue(FIELD_CAED_PRICEUNIT);

            String quanyi = data.getValue(FIELD_CAED_QUANYI);
            String keyong = data.getValue(FIELD_CAED_KEYONG);
            String userate = data.getValue(FIELD_CAED_USERATE);
            Map<String ,String> stockMoreFields= new HashMap<>();
            if(dieTing != null && zhangTing != null) {
                stockMoreFields.put("dieting",dieTing);
                stockMoreFields.put("zhangting",zhangTing);
            }

            if(kaicang != null) {
                stockMoreFields.put("kaicang",kaicang);
            }

            if(baozhengjinrate != null && tradeUnit != null && priceUnit != null) {
                stockMoreFields.put("baozhengjinrate", baozhengjinrate);
                stockMoreFields.put("tradeunit", tradeUnit);
                stockMoreFields.put("priceunit", priceUnit);
            }

            if(quanyi != null && keyong != null && userate != null) {
                stockMoreFields.put("quanyi",quanyi);
                stockMoreFields.put("keyong",keyong);
                stockMoreFields.put("userate",userate);
            }
            if (callback != null){
                callback.onStockInfoUpdated(stockMoreFields);
            }
        }
    }

    /**
     * Needs the application context for button texts. It returns quietly without that context,
     * without a callback, or when the title or message is null. Types 3137, 3138 and 3139 choose
     * the warning, notice and alert dialogs, 3140 a flash dialog, and any other type only shows
     * the message text.
     */
    private void handleTradeDialog(final DialogMessage msg) {
        if (msg != null) {
            Context context = HexinApplication.getInstance();
            if (context == null) return;
            int dialogType = msg.getType();
            String title = msg.getTitle();
            String message = msg.getContent();
            String cancelText =  context.getResources().getString(R.string.transaction_button_cancel);
            String okText =  context.getResources().getString(R.string.button_ok);
            if (title != null && message != null) {
                if (callback == null) return;
                if (dialogType == 3137) {
                    callback.showWarningDialog(title,message,cancelText,okText);
                } else if (dialogType == 3138) {
                    callback.showNoticeDialog(title,message,cancelText,okText);
                } else if (dialogType == 3139) {
                    callback.showAlertDialog(title,message,cancelText,okText);
                } else if (dialogType == 3140) {
                    // Checked in this order, so a message containing both resource texts gets
                    // flash type 1. Type 2 follows the second text. Otherwise type 0 uses the
                    // server's own title, and the message is passed both as content and as detail.
                    if (message.contains(context.getString(R.string.trade_info_zijinbugou))) {
                        String flashTitle = context.getResources().getString(R.string.flashorder_zijinbuzu_title);
                        String flashContent = context.getResources().getString(R.string.flashorder_zijinbuzu_content);
                        String flashConfirm = context.getResources().getString(R.string.trade_kuaisurujin);
                        callback.showFlashDialog(1,flashTitle,flashContent,message,cancelText,flashConfirm);
                    } else if (message.contains(context.getString(R.string.trade_info_chaoxiane))) {
                        String flashTitle = context.getResources().getString(R.string.flashorder_xiancang_title);
                        String flashContent = context.getResources().getString(R.string.flashorder_xiancang_content);
                        String flashConfirm = context.getResources().getString(R.string.flashorder_qiangdan);
                        callback.showFlashDialog(2,flashTitle,flashContent,message,cancelText,flashConfirm);
                    } else {
                        callback.showFlashDialog(0,title,message,message,cancelText,okText);
                    }
                } else {
                    callback.showMessage(message);
                }
            }
        }
    }

    /**
     * The four senders differ only in the status string placed in the template's second slot. The
     * display name comes from GoldUtils for the same key.
     */
    public void sendTradeQuery(String key, String amount, String price) {
        sendTradeRequest(key, "4041", amount, price, GoldUtils.getDisplayNameByName(key));
    }

    public void sendTradeWarning(String key, String amount, String price) {
        sendTradeRequest(key, "4042", amount, price, GoldUtils.getDisplayNameByName(key));
    }

    public void sendTradeNotice(String key, String amount, String price) {
        sendTradeRequest(key, "4043", amount, price, GoldUtils.getDisplayNameByName(key));
    }

    public void sendTradeAlert(String key, String amount, String price) {
        sendTradeRequest(key, "4044", amount, price, GoldUtils.getDisplayNameByName(key));
    }

    /**
     * The key is turned into a code with GoldUtils, and an empty result sends nothing.
     */
    private void sendTradeRequest(String key, String status, String amount, String price, String cName) {
        String name = GoldUtils.getCodeByName(key);
        if(!TextUtils.isEmpty(name)) {
            // Fills the template's positional slots %1$s to %5$s with code, status, amount, price
            // and display name, in that order.
            String request = String.format(requestTemplate, name, status, amount, String.valueOf(price), cName);
            MiddlewareProxy.request(11606, 22301, InstanceIdManager.acquireInstanceIdQuietly(this), request);
        }

    }

    /**
     * Carries no parameters; only the request ids and the instance id go with it.
     */
    public void sendRefreshRequest() {
        MiddlewareProxy.request(11606, 22302, InstanceIdManager.acquireInstanceIdQuietly(this), "");
    }

    /**
     * Debounces requests: each call cancels the pending query and schedules a new one 200 ms
     * ahead, so only the last call in a burst is sent. Example: calls at 0 ms and 100 ms produce
     * one request at about 300 ms, for the second code.
     */
    public void scheduleQuery(final String stockCode) {
        final String query = "ctrlcount=1\n" +
                "ctrlid_0=34565\n" +
                "ctrlvalue_0=" + stockCode;
        Runnable task = new Runnable() {
            public void run() {
                MiddlewareProxy.request(11606, 22317, InstanceIdManager.acquireInstanceIdQuietly(TradeDialogPresenter.this), query, true, false);
            }
        };
        ThreadPool.cancel(scheduledTask, true);
        scheduledTask = ThreadPool.getScheduler().schedule(task, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * Cancels first so a pending query does not fire after release. Removing callbacks and
     * messages drops replies already queued, and nulling the handler makes later receive calls do
     * nothing.
     */
    public void release() {
        ThreadPool.cancel(scheduledTask, true);
        InstanceIdManager.releaseInstanceId(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 发起持仓查询请求
     */
    public void sendHoldingsRequest() {
        MiddlewareProxy.request(11606, 22315, InstanceIdManager.acquireInstanceIdQuietly(this), "");
    }

    /**
     * Runs on the main looper. Each case casts obj to the type receive put there for that what
     * value, and unknown codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleStockInfo((FieldDataStruct) msg.obj);
                    break;
                case 2:
                    handleTradeDialog((DialogMessage) msg.obj);
                    break;
            }
        }
    };
}
