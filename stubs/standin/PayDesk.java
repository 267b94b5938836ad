// Stand-in for the pay server (HTTP "base_pay_url"): op=SDKAuth makes an order for UnionPay
// (tn, orderNumber) or WeChat Pay (prepay fields); reqtype=submitPayment answers an order's state,
// which stays unpaid (errno 0) unless a test's own call marks it paid.
package standin;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PayDesk {

    private static final AtomicInteger NEXT_ORDER = new AtomicInteger(1);
    private static final Set<String> ORDERS = ConcurrentHashMap.newKeySet();
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();

    public static void install() {
        HttpStandIn.addEndpoint("base_pay_url", PayDesk::answer);
    }

    /** For tests only: the order counts as paid from now on. */
    public static void markPaid(String orderNumber) {
        PAID.add(orderNumber);
    }

    static String answer(Map<String, String> params) {
        if ("submitPayment".equals(params.get("reqtype"))) {
            String order = params.get("orderNumber");
            if (order == null || !ORDERS.contains(order)) {
                return "{\"errno\":-1}";
            }
            return "{\"errno\":" + (PAID.contains(order) ? 1 : 0) + "}";
        }
        if (!"SDKAuth".equals(params.get("op")) || params.get("price") == null) {
            return "{\"errno\":-1}";
        }
        String order = "ON" + (100000 + NEXT_ORDER.getAndIncrement());
        ORDERS.add(order);
        if ("WxPAY_APP".equals(params.get("paymode"))) {
            return "{\"errno\":0,\"appid\":\"YOUR_WECHAT_APP_ID\",\"partnerid\":\"1900000000\",\"prepayid\":\"wx" + order
                    + "\",\"noncestr\":\"" + Long.toHexString(System.nanoTime()) + "\",\"timestamp\":\""
                    + System.currentTimeMillis() / 1000 + "\",\"package\":\"Sign=WXPay\",\"sign\":\"standin\",\"out_trade_no\":\""
                    + order + "\"}";
        }
        return "{\"errno\":0,\"tn\":\"TN" + order + "\",\"orderNumber\":\"" + order + "\"}";
    }
}
