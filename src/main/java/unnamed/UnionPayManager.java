/*
 * Runs a UnionPay top-up or purchase from start to end. requestOrderInfo2 fetches a tn and an
 * order number from the server, stores the order under the user account and posts message 8 with
 * the tn to the caller's handler, and startUnionPay launches the UnionPay control with a tn
 * string. When onUnionPayResult sees success, either button of the pay dialog leads to
 * checkOrderState, which posts message 9 to one shared OrderStateHandler. That handler polls the
 * order state on the thread pool with growing delays, then toasts success (11) or failure (12),
 * and message 10 resets the shared state. The order map, the retry counter, payType and the
 * handler are static, so every instance shares them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.WebViewActivity;
import com.evtanix.util.HexinUtils;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 银联支付
 *
 */
public class UnionPayManager {

    // 订单与用户的关联
    private static ConcurrentHashMap<String, String> orderNumbers;
    /**
     * Shared by every order query; nextRetryDelay advances it and message 10 or a dropped message
     * resets it to 0.
     */
    private static AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * One handler shared by every instance and created lazily by getOrderStateHandler; poll
     * messages wait in its queue, so removeMessages(9) on it stops polling for all orders.
     */
    private static OrderStateHandler orderStateHandler;

    /**
     * payType=0 普通充值 payType=1 购买产品
     */
    private static int payType = 0;

    /**
     * Sets the static payType that buildResultText later reads to pick the success toast:
     * payParams containing sid=9101 gives plain top-up (0), any other non-empty text gives
     * purchase (1), and null or empty payParams keeps the previous value.
     */
    public void updatePayType(String payParams) {
        if (payParams != null && payParams.length() != 0) {
            if (payParams.indexOf("sid=9101") >= 0) {
                // 普通充值
                payType = 0;
            } else {
                // 购买产品
                payType = 1;
            }
        }
    }

    /**
     * Runs the network request on the calling thread and answers through the caller's handler: 23
     * when params or userAccount is null or empty, 3 when the response is empty, otherwise 8 with
     * the tn or null in obj. A good reply also stores the order number under userAccount,
     * replacing any earlier one, and checkOrderState reads it back later.
     */
    public  void requestOrderInfo2(final String params, final String userAccount, final Activity context, final Handler handler, final String payPageUrl) {
        if (params == null || params.length() == 0 || userAccount == null || userAccount.length() == 0) {
            Logger.log("AM_CHARGE", "requestOrderInfo():param is error");
            Message msg = Message.obtain();
            msg.what = 23;
            handler.sendMessage(msg);
            return;
        }
        String responseText = HexinUtils.requestJsonString(params);
        if (responseText == null || responseText.length() == 0) {
            Logger.log("AM_CHARGE", "requestOrderInfo():get jsonstring failed,no data.");
            Message msg = Message.obtain();
            msg.what = 3;
            handler.sendMessage(msg);
            return;
        }

        String tn = null;
        String orderNumber = null;
        try {
            JSONObject datajson = new JSONObject(responseText);
            String errno = datajson.getString("errno");
            // Only a non-negative errno counts as an order; a negative one leaves tn and
            // orderNumber null, so message 8 still goes out without a tn and nothing is stored or
            // reported.
            if (errno != null && Integer.parseInt(errno) >= 0) {
                tn = datajson.getString("tn");
                orderNumber = datajson.getString("orderNumber");
                getOrderNumbers().put(userAccount, orderNumber);
            }

        } catch (JSONException e) {
            Logger.log("AM_CHARGE", "requestOrderInfo():" + e.getMessage());
            // A missing tn or orderNumber key or a non-numeric errno ends up here; tn is reset
            // because it may already have been read before orderNumber failed, so a half-parsed
            // reply is sent as no tn and the map is left unchanged.
            tn = null;
        } catch (NumberFormatException e) {
            Logger.log("AM_CHARGE", "requestOrderInfo():" + e.getMessage());
            tn = null;
        }

        // 调用handler处理银联返回结果
        Message msg = handler.obtainMessage();
        msg.what = 8;
        msg.obj = tn;
        handler.sendMessage(msg);

        // Runs after message 8 is sent; reportOrder returns at once when no order number was
        // parsed.
        reportOrder(payPageUrl, orderNumber);
    }

    /**
     * 报表统计-银联支付
     * 
     * @param payPageUrl
     * @param orderNumber
     */
    private  void reportOrder(String payPageUrl, String orderNumber) {
        // Builds a stats key from the pay page's query string and reports it with the order
        // number; an empty order number or URL means no report.
        if (TextUtils.isEmpty(orderNumber) || TextUtils.isEmpty(payPageUrl)) {
            return;
        }
        JSONObject paramsKv = null;
        // Without a ? the index is -1, so the whole URL from index 0 is parsed as the query; a URL
        // ending in ? leaves paramsKv null, and then nothing is reported.
        int beginIndex = payPageUrl.indexOf("?");
        String activityId = null;
        if (beginIndex + 1 < payPageUrl.length()) {
            paramsKv = UrlParamParser.parseParams(payPageUrl.substring(beginIndex + 1), "&");
        }
        String postParams = null;
        if (paramsKv != null) {
            StringBuilder p = new StringBuilder("order_");
            String priceKv = paramsKv.optString("price");
            String sidKv = paramsKv.optString("sid");
            String ptypeKv = paramsKv.optString("ptype");
            activityId = paramsKv.optString("activityid");
            String monthKv = paramsKv.optString("month");
            String paytypeKv = paramsKv.optString("paytype");
            // Keys missing from the query become empty strings through optString; for example, a
            // parsed price 6 and sid 9101 alone give
            // order_op:SDKUNION_price:6_sid:9101_ptype:_month:_paytype:.
            p.append("op").append(":").append("SDKUNION").append("_");
            p.append("price").append(":").append(priceKv).append("_");
            p.append("sid").append(":").append(sidKv).append("_");
            p.append("ptype").append(":").append(ptypeKv).append("_");
            p.append("month").append(":").append(monthKv).append("_");
            p.append("paytype").append(":").append(paytypeKv);

            postParams = p.toString();
        }
        if (activityId == null) {
            activityId = "";
        }
        if (!TextUtils.isEmpty(postParams)) {
            // 统计服务端请求成功的数据
            HttpStatManager.reportActivity(postParams, orderNumber, activityId);
        }
    }

    /**
     * Tells a hosting WebViewActivity about the payment before anything is verified, then starts
     * polling for the current user's stored order. A missing user or account stops here; a missing
     * order number is dropped by scheduleOrderStateQuery.
     */
    private  void checkOrderState(Context context) {
        notifyWebViewPaySuccess(context);
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            String userAccount = userInfo.getAccount();
            if (userAccount != null) {
                String orderNumber = getOrderNumbers().get(userAccount);
                scheduleOrderStateQuery(userAccount, orderNumber, context);
            }
        }
    }
    /**
     * The handler is created on first use with the default constructor, so it binds to the Looper
     * of the thread that first calls this; each later call only replaces the weakly held context
     * with the newest one.
     */
    private static OrderStateHandler getOrderStateHandler(Context context) {
        if (orderStateHandler == null) {
            orderStateHandler = new OrderStateHandler();
        }
        orderStateHandler.attachContext(context);
        return orderStateHandler;
    }

    /**
     * Runs the polling steps: message 9 queries the server, 10 tears down, 11 reports success and
     * 12 reports failure. It holds the context through a WeakReference, so a pending poll does not
     * keep an Activity reachable.
     */
    static class OrderStateHandler extends Handler {
        WeakReference<Context> contextRef;
        /**
         * Opened only by a message 9 whose arg1 is 1, and dismissed by message 10 or when a poll
         * has no order URL.
         */
        LoadingDialog loadingDialog;

        public OrderStateHandler() {
        }

        public void attachContext(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        public Context getContext() {
            return contextRef != null ? contextRef.get() : null;
        }

        /**
         * Picks the success text from the payType set by updatePayType; a null context or a
         * payType other than 0 or 1 gives null, and message 11 then shows no toast.
         */
        private String buildResultText(Context context) {
            String result = null;
            if (context != null) {
                Resources res = context.getResources();
                if (payType == 0) {
                    // 自定义金额充值
                    result = res.getString(R.string.gold_recharge_success);
                } else if (payType == 1) {
                    // 购买产品
                    result = res.getString(R.string.product_success);
                }
            }
            return result;
        }

        /**
         * Returns null when any input is null, and message 9 treats that as no order. Otherwise
         * the values are appended as given after the base_pay_url string: base +
         * op=SDKAuth&reqtype=submitPayment&account=A&paymode=UNIONPAY_MOB&orderNumber=N.
         */
        private String buildPayUrl(String userAccount, String orderNumber, Resources res) {
            if (userAccount == null || orderNumber == null || res == null) {
                return null;
            }
            StringBuilder buffer = new StringBuilder(res.getString(R.string.base_pay_url));
            buffer.append("op=SDKAuth").append("&")
                    .append("reqtype=submitPayment").append("&")
                    .append("account").append("=").append(userAccount).append("&")
                    .append("paymode=UNIONPAY_MOB").append("&")
                    .append("orderNumber").append("=").append(orderNumber);

            return buffer.toString();
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the context is collected, every message is dropped. Pending polls then stop
            // without dismissing the dialog; retryCount is reset for the next order.
            if (msg == null || getContext() == null) {
                retryCount.set(0);
                return;
            }
            switch (msg.what) {
                // The dialog opens only for the first poll, then the query runs on the thread
                // pool. The worker posts 11 when the order is paid, reposts 9 after the next
                // backoff delay while retries remain, and posts 10 and then 12 once nextRetryDelay
                // returns -1.
                case 9: {
                    // 1、弹出loading提示
                    // 2、异步查询订单状态，未支付则延时重试
                    if (msg.arg1 == 1 && getContext() instanceof Activity) {
                        // A finishing Activity gets no dialog, but the poll below still runs.
                        if (!((Activity) getContext()).isFinishing()) {
                            loadingDialog = new LoadingDialog(getContext());
                            loadingDialog.setMessage(getContext().getResources().getString(R.string.order_state_query));
                            loadingDialog.show();
                        }
                    }

                    final String userAccount = msg.getData().getString("account");
                    final String orderNumber = msg.getData().getString("orderNumber");
                    final String payUrl = buildPayUrl(userAccount, orderNumber, getContext().getResources());
                    if (payUrl != null) {
                        ThreadPool.getInstance().execute(
                                new Runnable() {
                                    public void run() {
                                        // The reply is checked on the pool thread; sendMessage
                                        // from there queues onto this handler's Looper, so dialog
                                        // and toast work happens on that thread.
                                        if (isOrderPaid(HexinUtils.requestJsonString(payUrl))) {
                                            // 由内部发送
                                            Message msg = buildMessageWithObject(11, orderNumber);
                                            sendMessage(msg);
                                        } else {
                                            long delay = nextRetryDelay();
                                            if (delay > 0) {
                                                Bundle data = new Bundle();
                                                data.putString("account", userAccount);
                                                data.putString("orderNumber", orderNumber);
                                                // The retry message leaves arg1 at its pooled
                                                // default of 0, so a later poll opens no second
                                                // dialog.
                                                Message msg = buildMessageWithData(9, data);
                                                sendMessageDelayed(msg, delay);
                                            } else {
                                                // 结束轮询
                                                // 1、取消LoadingDialog
                                                Message msg1 = buildMessageWithObject(10, orderNumber);
                                                sendMessage(msg1);
                                                // 2、弹出提示
                                                Message msg2 = buildMessage(12);
                                                sendMessage(msg2);
                                            }
                                        }
                                    }
                                });
                    } else {
                        // 订单号不存在，直接关闭
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                    break;
                }
                case 10: {
                    // 取消LoadingDialog
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Removing queued 9s stops any retry already waiting. Clearing the map drops
                    // the orders of every account, not only the polled one, and resetting
                    // retryCount gives the next order the full backoff again.
                    removeMessages(9);
                    getOrderNumbers().clear();
                    retryCount.set(0);
                    break;
                }
                case 11: {
                    // 构造提示文本
                    String result = buildResultText(getContext());
                    // 提示购买成功
                    if (result != null) {
                        // The toast goes through the application context, not the weakly held one.
                        ToastUtil.showToast(HexinApplication.getInstance(), result, 2 * 1000, 1);
                    }
                    // Teardown goes through message 10, so the dialog, pending retries, order map
                    // and counter are reset in one place.
                    sendMessage(buildMessage(10));
                    MiddlewareProxy.refreshPassportAndDeleteCountTime(getContext());
                    break;
                }
                case 12: {
                    // Uses the application context like message 11; the dialog was already closed
                    // by the message 10 queued just before this one.
                    Context appContext = HexinApplication.getInstance();
                    CustomToast ct = ToastUtil.makeToast(appContext,
                            appContext.getResources().getString(R.string.unpay_valid_failed), 4 * 1000,
                            3, 17, 50);
                    ct.show();
                    break;
                }
            }
        }
    }

    /**
     * Lazily creates the map from account to its latest order number; it keeps one entry per
     * account, so a new order replaces the old one.
     */
    public static Map<String, String> getOrderNumbers() {
        if (orderNumbers == null) {
            orderNumbers = new ConcurrentHashMap<String, String>();
        }
        return orderNumbers;
    }

    /**
     * Advances the shared counter and doubles the wait: counts 0 to 4 give 2000, 4000, 8000, 16000
     * and 32000 ms, then -1. scheduleOrderStateQuery uses the first value, so an order that never
     * shows as paid is queried five times, the last after 62 seconds of total delay, before
     * message 10 resets the count.
     */
    private static long nextRetryDelay() {
        long delay = -1;
        if (retryCount.get() >= 0 && retryCount.get() < 5) {
            retryCount.getAndIncrement();
            delay = (1 << retryCount.get()) * 1000;
        }
        return delay;
    }

    /**
     * Only a WebViewActivity host is told; any other context is ignored.
     */
    private void notifyWebViewPaySuccess(Context context) {
        if (context instanceof WebViewActivity) {
            ((WebViewActivity) context).notifyPaySuccess();
        }
    }

    /**
     * Each builder takes a pooled Message, so fields left unset, such as arg1, start at 0.
     */
    private static Message buildMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }

    private static Message buildMessageWithObject(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }

    private static Message buildMessageWithData(int what, Bundle data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.setData(data);
        return msg;
    }
    /**
     * Returns true only when errno parses to 1; empty text, bad JSON, a missing errno or any other
     * number count as unpaid and lead to another retry.
     */
    private static boolean isOrderPaid(String responseText) {
        boolean invalid = false;
        if (responseText == null || responseText.length() == 0) {
            return invalid;
        }

        String errorno = null;
        try {
            JSONObject datajson = new JSONObject(responseText);
            errorno = datajson.getString("errno");
            if (errorno != null && Integer.parseInt(errorno) == 1) {
                invalid = true;
            }
        } catch (JSONException e) {
            Logger.log("AM_CHARGE", "PaySupport__ requestOrderInfo:" + e.getMessage());
        } catch (NumberFormatException e) {
            Logger.log("AM_CHARGE", "PaySupport__ requestOrderInfo:" + e.getMessage());
        }

        return invalid;
    }

    /**
     * Drops the request with a log when the account or order is null or empty. Otherwise it queues
     * the first poll with arg1 = 1, which makes message 9 open the loading dialog, after the first
     * backoff delay (2000 ms when the counter starts at 0).
     */
    private void scheduleOrderStateQuery(String userAccount, String orderNumber, Context context) {
        if (userAccount == null || userAccount.length() <= 0 || orderNumber == null || orderNumber.length() <= 0) {
            Logger.log("AM_CHARGE", "requestOrderState_parameter is invalide, userAccount = " + userAccount
                    + ", orderNumber = " + orderNumber);
            return;
        }

        Message msg = Message.obtain();
        msg.what = 9;
        msg.arg1 = 1;

        Bundle data = new Bundle();
        data.putString("account", userAccount);
        data.putString("orderNumber", orderNumber);
        msg.setData(data);

        getOrderStateHandler(context).sendMessageDelayed(msg, nextRetryDelay());
    }

    /**
     * 启动银联支付控件
     * 
     * @param msg
     * @param context
     */
    public  void startUnionPay(Message msg, Activity context) {
        // A null or empty msg.obj shows an error dialog with one OK button and launches nothing;
        // otherwise the string goes to UPPayAssistEx.startPayByJAR, and the stat runtime values
        // are updated after the launch.
        if (context == null || msg == null) {
            Logger.log("AM_CHARGE", "PaySupport_startUnionPay: context=" + context
                    + ", msg=" + msg);
            return;
        }
        if (msg.obj == null || ((String) msg.obj).length() == 0) {

            Resources res = context.getResources();
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                    context);
            builder.setTitle(res.getString(R.string.error));
            builder.setMessage(res.getString(R.string.order_generate_error));
            builder.setNegativeButton(res.getString(R.string.button_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
            return;
        }
        UPPayAssistEx.startPayByJAR(context, PayActivity.class, null, null, (String) msg.obj, "00");
        StatHelper.putRuntimeValue("from_frameid", "exit");
        StatHelper.removeRuntimeValue("from_resourcesid");
    }
    /**
     * 处理银联返回结果
     * 
     * @param str
     * @param context
     */
    public  void onUnionPayResult(String str, final Activity context) {
        // Does nothing for a missing or finishing Activity or for any result other than success
        // (ignoring case); on success, both dialog buttons lead to checkOrderState, so the order
        // is checked whichever button is pressed.
        if (context == null || context.isFinishing()) {
            return;
        }
        if (str != null && str.equalsIgnoreCase("success")) {
            PayDialogManager.getInstance().showDialog(new PayDialogManager.PayDialogCallback() {
                @Override
                public void onConfirm() {
                    checkOrderState(context);
                }

                @Override
                public void onCancel() {
                    checkOrderState(context);
                }
            });
        }
    }
}
