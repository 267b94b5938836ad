/*
 * Runs WeChat payments through a single shared instance. requestPay fetches pay parameters from
 * the pay page URL on the calling thread, keeps out_trade_no and posts the JSON to a main-looper
 * handler, and sendWeChatPay then builds a PayReq and sends it to the WeChat client. After
 * payment, scheduleFinish posts to the same handler, and onPayFinished refreshes the passport and
 * queries the order once on the thread pool, toasting success or failure. isRequesting, outTradeNo
 * and activity are shared instance state, so requestPay has to run before the finish step for the
 * query to have an order number.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 */
public class WeChatPayManager {
    private final String keyAppId = "appid";
    private final String keyPartnerId = "partnerid";
    private final String keyPrepayId = "prepayid";
    private final String keyNonceStr = "noncestr";
    private final String keyTimestamp = "timestamp";
    private final String keyPackage = "package";
    private final String keySign = "sign";
    private final String keyOutTradeNo = "out_trade_no";

    /**
     * Handler message codes: 1 carries the pay JSON, 2 carries text to toast, 3 finishes a
     * payment.
     */
    private final int stateOk = 1;
    private final int stateDefault = 1;
    private final int stateShowMessage = 2;
    private final int statePayFinished = 3;

    private IWXAPI wxApi;
    private Activity activity = null;

    private static WeChatPayManager instance;

    private WeChatPayManager() {

    }

    public static WeChatPayManager getInstance() {
        if (instance == null) {
            instance = new WeChatPayManager();
        }
        return instance;
    }

    /**
     * Set while a pay request is in flight so repeated requestPay calls are ignored; cleared on a
     * parse error or when the handler receives the pay JSON.
     */
    private boolean isRequesting = false;
    /**
     * out_trade_no of the latest request; queryOrder builds its status URL from it.
     */
    private String outTradeNo;

    /**
     * An empty URL only posts the error toast and does not set isRequesting. A reply that is not
     * valid JSON or lacks out_trade_no posts the same toast, clears the flag and skips the report.
     */
    public void requestPay(String payPageUrl) {
        if (isRequesting) {
            return;
        }
        if (TextUtils.isEmpty(payPageUrl)) {
            // 错误信息提示
            Message msg = handler.obtainMessage();
            msg.what = stateShowMessage;
            msg.obj = HexinApplication.getInstance().getString(R.string.order_error_msg);
            handler.sendMessage(msg);
            return;
        }
        isRequesting = true;
        String responseText = HexinUtils.requestJsonString(payPageUrl);
        try {
            JSONObject payInfo = new JSONObject(responseText);
            if (payInfo != null) {
                outTradeNo = payInfo.getString(keyOutTradeNo);
                Message msg = handler.obtainMessage();
                msg.what = stateDefault;
                msg.obj = payInfo;
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            isRequesting = false;
            // 错误信息提示
            Message msg = handler.obtainMessage();
            msg.what = stateShowMessage;
            msg.obj = HexinApplication.getInstance().getString(R.string.order_error_msg);
            handler.sendMessage(msg);
            return;
        }
        reportPayOrder(payPageUrl, outTradeNo);
    }

    public void scheduleFinish() {
        handler.sendEmptyMessage(statePayFinished);
    }

    /**
     * Shows the pay dialog with no callback, refreshes the passport, then queries the order;
     * activity is cleared so the next sendWeChatPay falls back to the UI manager's current
     * Activity.
     */
    public void onPayFinished() {
        PayDialogManager.getInstance().showDialog((PayDialogManager.PayDialogCallback) null);
        MiddlewareProxy.refreshPassportAndDeleteCountTime(HexinApplication
                .getInstance());
        queryOrder();
        activity = null;
    }

    /**
     * Shows the querying toast first. Without user info, or when the account or outTradeNo is
     * null, buildPayUrl returns null and no query runs, so only that toast appears.
     */
    private void queryOrder() {
        showMessage(HexinApplication.getInstance().getString(
                R.string.order_querying));
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            String userAccount = userInfo.getAccount();
            String payUrl = buildPayUrl(userAccount, outTradeNo);
            if (!TextUtils.isEmpty(payUrl)) {
                queryPayResult(payUrl);
            }
        }
    }

    /**
     * The values are appended as given after the base_pay_url string: base +
     * op=SDKAuth&reqtype=submitPayment&account=A&paymode=WxPAY_APP_RETURN&orderNumber=N.
     */
    private String buildPayUrl(String userAccount, String orderNumber) {
        if (userAccount == null || orderNumber == null) {
            return null;
        }
        StringBuilder buffer = new StringBuilder(HexinApplication.getInstance()
                .getString(R.string.base_pay_url));
        buffer.append("op=SDKAuth").append("&")
                .append("reqtype=submitPayment").append("&").append("account")
                .append("=").append(userAccount).append("&")
                .append("paymode=WxPAY_APP_RETURN").append("&")
                .append("orderNumber").append("=").append(orderNumber);

        return buffer.toString();
    }

    /**
     * Both results post what = 2, the value of stateShowMessage, so either text reaches
     * showMessage on the main looper.
     */
    private void queryPayResult(final String url) {
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String result = HexinUtils.requestJsonString(url);
                if (isPaySuccess(result)) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = HexinApplication.getInstance().getString(
                            R.string.order_paysuccess);
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = HexinApplication.getInstance().getString(
                            R.string.order_payfail);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Only errno equal to 1 counts as paid; empty text, bad JSON, or a missing or non-numeric
     * errno gives false.
     */
    private boolean isPaySuccess(String responseText) {
        if (TextUtils.isEmpty(responseText)) {
            return false;
        }
        try {
            JSONObject dataJson = new JSONObject(responseText);
            int errno = dataJson.getInt("errno");
            if (errno == 1) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void showMessage(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    /**
     * Toasts on the UI manager's current Activity; nothing is shown when there is no UI manager or
     * the Activity is missing or finishing.
     */
    private void showToast(String msg, int duration) {
        if (MiddlewareProxy.getUiManager() != null) {
            Activity activity = MiddlewareProxy.getUiManager().getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                Toast.makeText(activity, msg, duration).show();
            }
        }
    }

    /**
     * Bound to the main Looper, so toasts and the WeChat request run on the UI thread. It
     * overrides dispatchMessage, so only codes 1 to 3 are acted on and every other code is
     * dropped.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case stateDefault:
                    if (msg.obj instanceof JSONObject) {
                        // The flag is cleared only once the JSON arrives here, so a new requestPay
                        // is accepted from this point on.
                        isRequesting = false;
                        sendWeChatPay((JSONObject) msg.obj);
                    }
                    break;
                case stateShowMessage:
                    if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                        showMessage((String) msg.obj);
                    }
                    break;
                case statePayFinished:
                    onPayFinished();
                    break;
            }
        }
    };

    /**
     * Falls back to the current Activity when the stored one is null or finishing, and returns
     * without a message if neither can be used. A new IWXAPI is created and registered on each
     * call; a missing one of the seven required keys shows order_msg_error and sends nothing.
     */
    protected void sendWeChatPay(JSONObject obj) {
        if (activity == null || activity.isFinishing()) {
            if (MiddlewareProxy.getUiManager() != null) {
                activity = MiddlewareProxy.getUiManager().getCurrentActivity();
            }
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        wxApi = createWXAPI(activity);
        PayReq req = new PayReq();
        try {
            req.appId = obj.getString(keyAppId);
            req.partnerId = obj.getString(keyPartnerId);
            req.prepayId = obj.getString(keyPrepayId);
            req.nonceStr = obj.getString(keyNonceStr);
            req.timeStamp = obj.getString(keyTimestamp);
            req.packageValue = obj.getString(keyPackage);
            req.sign = obj.getString(keySign);
            req.extData = "app data"; // optional
            if (wxApi != null) {
                // 微信客户端支持支付所需的最低版本
                if (wxApi.getWXAppSupportAPI() < 570425345) {
                    showMessage(activity
                            .getString(R.string.weixinpay_version_not_support));
                } else {
                    wxApi.sendReq(req);
                    StatHelper.putRuntimeValue("from_frameid", "exit");
                    StatHelper.removeRuntimeValue("from_resourcesid");
                }
            }
        } catch (JSONException e) {
            showMessage(HexinApplication.getInstance().getString(
                    R.string.order_msg_error));
            e.printStackTrace();
        }
    }

    /**
     * Creates the API with the app id string and registers the same id before returning it.
     */
    public IWXAPI createWXAPI(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context,
                "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        return api;
    }

    /**
     * 报表统计-微信支付
     *
     * @param payPageUrl
     * @param orderNumber
     */
    private void reportPayOrder(String payPageUrl, String orderNumber) {
        // Builds the same stats key as the UnionPay report but with op:SDKWXPAY; for example, a
        // parsed price 6 and sid 9101 alone give
        // order_op:SDKWXPAY_price:6_sid:9101_ptype:_month:_paytype:. A URL without ? is parsed
        // from index 0, while one ending in ? is not parsed and nothing is reported.
        if (TextUtils.isEmpty(orderNumber) || TextUtils.isEmpty(payPageUrl)) {
            return;
        }
        JSONObject paramsKv = null;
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
            p.append("op").append(":").append("SDKWXPAY").append("_");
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
}
