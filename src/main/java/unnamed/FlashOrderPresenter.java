/*
 * Handles the order page's input and trade flow for a FlashOrderView, and turns replies from a
 * TradeDialogPresenter into changes on that view. init must run first: it creates the request
 * object that submitOrder, requestOrder, onCodeChanged and destroy use. Stock updates arrive
 * through onStockInfoUpdated, which caches the deposit rate and units read by calculateDeposit and
 * the fund figures read by showFlashDialog. Price and volume buttons compute the new value from
 * the current text and write it back, rejecting results longer than 8 characters. Keyboard and
 * hide requests go to the FlashOrderManager singleton.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.HashMap;
import java.util.Map;

public class FlashOrderPresenter implements FlashOrderContract, TradeDialogPresenter.TradeDialogCallback {
    private final double tickSize = 0.01;       // 正常价格tick为1分
    private final double tickSizeAlt = 0.05;    // 部分品种价格步长为5分
    /**
     * Whole-unit step used for the AGTD code.
     */
    private final double wideTickSize = 1;
    private final int minStep = 1;

    /**
     * Bound to the main looper; destroy clears its pending messages and drops it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sets the same button status 3 that showFlashDialog uses.
     */
    private Runnable resetBtnStatusRunnable = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.setOrderBtnStatus(3);
            }
        }
    };

    /**
     * Set in the constructor and nulled by destroy. The trade callbacks check it before use.
     */
    private FlashOrderView view;
    private TradeDialogPresenter orderRequest;
    /**
     * Deposit inputs cached from the latest update that carries all three keys; they stay null
     * until such an update arrives.
     */
    private String baoZhengJinRate;
    private String tradeUnit;
    private String priceUnit;
    /**
     * Fund figures from the latest complete update; quanYi decides between dialog and toast in
     * showFlashDialog type 2.
     */
    private String quanYi;
    private String available;
    private String useRate;

    public FlashOrderPresenter(FlashOrderView view) {
        this.view = view;
    }

    @Override
    public void submitOrder(String stockCode, String price, String volume, int action) {
        if (orderRequest != null) {
            // Actions 1 to 4 map to the query, warning, notice and alert requests; any other
            // action, or a call before init, sends nothing.
            if (action == 1) {
                orderRequest.sendTradeQuery(stockCode, price, volume);
            } else if (action == 2) {
                orderRequest.sendTradeWarning(stockCode, price, volume);
            } else if (action == 3) {
                orderRequest.sendTradeNotice(stockCode, price, volume);
            } else if (action == 4) {
                orderRequest.sendTradeAlert(stockCode, price, volume);
            }
        }
    }

    @Override
    public void onTradeStatus(int action) {
        if (view != null) {
            // Button status 1 is set before a refresh is requested.
            view.setOrderBtnStatus(1);

            orderRequest.sendRefreshRequest();
        }
    }

    @Override
    public void onPriceInput(String price) {
        // Text that is not numeric is ignored, so the price field keeps its previous value.
        if (HexinUtils.isNumerical(price)) {
            view.setFlashOrderPrice(price);
        }
    }

    private boolean isAgtdStock(EQBasicStockInfo info) {
        return "AGTD".equals(info.stockCode);
    }

    private boolean isAutnStock(EQBasicStockInfo info) {
        return "AUTN1".equals(info.stockCode) || "AUTN2".equals(info.stockCode);
    }

    @Override
    public void onPriceStep(String price, int clickId, EQBasicStockInfo stockInfo) {
        // A non-numeric price or a missing stock code leaves the field untouched.
        if (!HexinUtils.isNumerical(price) || stockInfo == null || stockInfo.stockCode == null) {
            return;
        }
        // Click id 2 lowers the price and 1 raises it; any other id does nothing.
        switch (clickId) {
            case 2:
                double priceValue = Double.parseDouble(price);
                boolean isAgtdStock = isAgtdStock(stockInfo);
                if (isAgtdStock) {
                    // A step that would go below zero is skipped, so 0.5 stays 0.5.
                    if (priceValue - wideTickSize >= 0) {
                        priceValue -= wideTickSize;
                    }
                } else if (isAutnStock(stockInfo)) {
                    // The price is rounded to whole cents, then stepped down to the next lower
                    // multiple of 5. For example, 12.37 → 1237 → 1235 → 12.35, and 12.35 → 12.30.
                    double cents = Math.round(priceValue * 100);    // 整数表示以分为单位的价格
                    double originalCents = cents;
                    do {
                        cents--;
                    } while (cents >= 0 && cents % 5 != 0); // 向下找到最近的五分倍数的整数
                    // This happens only when the price was 0 cents, since any positive value
                    // reaches 0 first; the price then stays 0.
                    if (cents < 0) {
                        // 找不到非负的五分倍数时保持原价
                        cents = originalCents;
                    }
                    priceValue = cents * 0.01;
                } else {
                    // Same floor rule as above with a 0.01 step, so 0.00 stays 0.00.
                    if (priceValue - tickSize >= 0) {
                        priceValue -= tickSize;
                    }
                }
                // Formatting also hides floating error such as 1235 * 0.01 = 12.350000000000001.
                String tempPrice = formatPrice(isAgtdStock, priceValue);
                if (view != null) {
                    // If the result is too long, a toast is shown and the entered text is put
                    // back.
                    if (tempPrice == null || tempPrice.length() > 8) {
                        view.showToast(HexinApplication.getInstance().getString(R.string.flashorder_input_exceed_max_length));
                        view.setFlashOrderPrice(price);
                    } else {
                        view.setFlashOrderPrice(tempPrice);
                    }
                }
                break;
            case 1:
                double priceValueAdd = Double.parseDouble(price);
                boolean isAgtdStockAdd = isAgtdStock(stockInfo);
                if (isAgtdStockAdd) {
                    // No upper bound is applied here; a result that grows past 8 characters is
                    // caught by the length check below.
                    priceValueAdd += wideTickSize;
                } else if (isAutnStock(stockInfo)) {
                    double cents = Math.round(priceValueAdd * 100);
                    // Always moves to a strictly higher multiple of 5 cents: 12.35 → 12.40 and
                    // 12.37 → 12.40.
                    do {
                        cents++;
                    } while (cents % 5 != 0);
                    priceValueAdd = cents * 0.01;
                } else {
                    priceValueAdd += tickSize;
                }
                String tempPriceAdd = formatPrice(isAgtdStockAdd, priceValueAdd);
                if (view != null) {
                    if (tempPriceAdd == null || tempPriceAdd.length() > 8) {
                        view.showToast(HexinApplication.getInstance().getString(R.string.flashorder_input_exceed_max_length));
                        view.setFlashOrderPrice(price);
                    } else {
                        view.setFlashOrderPrice(tempPriceAdd);
                    }
                }
                break;
        }
    }

    // AGTD 只取价格的整数部分，其他品种保留小数点后2位
    private String formatPrice(boolean isAgtdStock, double priceValue) {
        // The AGTD cast drops any fraction, so 122.7 becomes "122".
        return isAgtdStock ? "" + (long) priceValue : HexinUtils.getDecimalFormat("0.01").format(priceValue);
    }

    @Override
    public void onVolumeStep(String volume, int clickId) {
        // Text that is not all digits counts as zero.
        if (!HexinUtils.isDigital(volume)) {
            volume = "0";
        }
        long volValue = Long.parseLong(volume);
        // Ratio buttons keep part of the current volume, rounded up: with 10, case 4 → 5, case 6 →
        // 7, case 5 → 4 and case 7 → 3. Cases 12 and 13 step by one, and the downward step stops
        // at zero.
        switch (clickId) {
            case 4:
                volValue = (long) Math.ceil((1 * 1.0 * volValue) / 2);
                break;
            case 6:
                volValue = (long) Math.ceil((2 * 1.0 * volValue) / 3);
                break;
            case 5:
                volValue = (long) Math.ceil((1 * 1.0 * volValue) / 3);
                break;
            case 7:
                volValue = (long) Math.ceil((1 * 1.0 * volValue) / 4);
                break;
            case 12:
                volValue++;
                break;
            case 13:
                volValue--;
                if (volValue < 0) {
                    volValue = 0;
                }
                break;
        }
        String text = volValue + "";
        // More than 8 digits brings up a toast and puts back the entered text (or "0" if it was
        // not digits).
        if (text.length() > 8) {
            view.showToast(HexinApplication.getInstance().getString(R.string.flashorder_input_exceed_max_length));
            view.setFlashOrderVolume(volume);
        } else {
            // A zero result is passed as null so the field is cleared rather than showing 0.
            view.setFlashOrderVolume(volValue > 0 ? volValue + "" : null);
        }
    }

    @Override
    public void init(Context context, int type, EQBasicStockInfo stockInfo, int displayType) {
        // Each init makes a fresh request object for the given stock and registers this presenter
        // for its replies.
        orderRequest = new TradeDialogPresenter(stockInfo);
        orderRequest.setListener(this);
    }

    @Override
    public void requestOrder() {
        if (orderRequest != null) {
            orderRequest.request();
        }
    }

    @Override
    public void showKeyboardDelayed(final Context context) {
        // A new Handler tied to the calling thread's looper; after 20 ms it tells the manager the
        // keyboard is shown.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FlashOrderManager.getInstance().setKeyboardShown(context, true);
            }
        }, 20);
    }

    @Override
    public void hideKeyboard(Context context) {
        FlashOrderManager.getInstance().setKeyboardShown(context, false);
    }

    @Override
    public void hideOrderView() {
        FlashOrderManager.getInstance().dismissOrderView();
    }

    /**
     * 资源回收
     */
    @Override
    public void destroy() {
        // Releases the request, drops queued main-thread work and the view; after this, the
        // callbacks that check view do nothing.
        if (orderRequest != null) {
            orderRequest.release();
            orderRequest = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        view = null;
    }

    @Override
    public void calculateDeposit(String price, String volume) {
        Map<String, String> data = new HashMap<String, String>();
        // Uses the cached rate and units with the raw price and volume text and shows the result
        // under the "baozhengjin" key.
        data.put("baozhengjin", GoldUtils.calcAmount(baoZhengJinRate, tradeUnit, priceUnit, price, volume));
        view.setViewData(data);
    }

    @Override
    public boolean isValidInput(String priceText, String volumeText) {
        // Valid only when the price is numeric, the volume is all digits, and both are greater
        // than zero.
        if (HexinUtils.isNumerical(priceText) && HexinUtils.isDigital(volumeText)) {
            float price = Float.valueOf(priceText);
            long volume = Long.valueOf(volumeText);
            if (price > 0 && volume > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStockInfoUpdated(Map<String, String> data) {
        // The whole map goes to the view first, then the deposit and fund fields are cached from
        // it.
        if (view != null) {
            view.setViewData(data);
        }
        updateDepositInfo(data);
        updateFundInfo(data);
    }

    private void updateDepositInfo(Map<String, String> map) {
        // All three keys must be present; a partial update leaves the cached values as they were
        // and does not trigger a recalculation.
        if (map != null
                && map.containsKey("baozhengjinrate")
                && map.containsKey("tradeunit")
                && map.containsKey("priceunit")) {
            baoZhengJinRate = map.get("baozhengjinrate");
            tradeUnit = map.get("tradeunit");
            priceUnit = map.get("priceunit");
            if (view != null) {
                view.calculateBaoZhengJin();
            }
        }
    }

    private void updateFundInfo(Map<String, String> data) {
        // All-or-nothing in the same way: a map missing any of the three keys leaves the fund
        // figures unchanged.
        if (data != null
                && data.containsKey("quanyi")
                && data.containsKey("keyong")
                && data.containsKey("userate")) {
            quanYi = data.get("quanyi");
            available = data.get("keyong");
            useRate = data.get("userate");
        }
    }

    @Override
    public void showMessage(String message) {
        if (view != null) {
            view.showToast(message);
        }
    }

    @Override
    public void showWarningDialog(String title, String content, String positive, String navigation) {
        if (view != null) {
            // The title, content and button texts are not passed on; only the confirm view is
            // shown.
            view.showConfirmView();
        }
    }

    @Override
    public void showNoticeDialog(String title, String content, String positive, String navigation) {
        if (view != null) {
            view.showToast(content);
        }
    }

    @Override
    public void showAlertDialog(String title, String content, String positive, String navigation) {
        if (view != null) {
            // An alert sets the order button to status 2 and shows nothing else.
            view.setOrderBtnStatus(2);
        }
    }

    @Override
    public void showFlashDialog(int type, String title, String content, String toast, String positive, String navigation) {
        if (view != null) {
            // Status 3 is set before any dialog or toast, whatever the type.
            view.setOrderBtnStatus(3);
            if (type == 1) {
                view.showDialog(1, title, content, positive, navigation);
            } else if (type == 2) {
                // Type 2 shows a dialog only when the cached quanYi exceeds the limit; otherwise
                // it shows the toast text.
                if (GoldUtils.exceedsLimit(quanYi)) {
                    view.showDialog(2, title, content, positive, navigation);
                } else {
                    view.showToast(toast);
                }
            } else {
                view.showToast(toast);
            }
        }
    }

    @Override
    public void backToFirst() {
        FlashOrderManager.getInstance().backToFirst();
    }

    @Override
    public void onCodeChanged(String stockCode) {
        if (orderRequest != null) {
            // Calls made before init, or after destroy, are ignored.
            orderRequest.scheduleQuery(stockCode);
        }
    }
}
