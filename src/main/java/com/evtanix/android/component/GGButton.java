/*
 * A stock detail page's bottom button bar: onFinishInflate binds the child buttons and routes
 * their taps to onClick, which branches by view id to order placement, a gold/silver page, an
 * introduction browser page, a price alert page, or adding or deleting the stock in the
 * self-selected list. The current stock arrives through parseRuntimeParam, which stores it in
 * stockInfo and sets button visibility through initGGButtonView. Most click paths read stockInfo,
 * so they do little or nothing until that call has happened. onForeground registers for self-stock
 * callbacks, syncs the add/delete buttons and the gold/silver label, and shows any pending flash
 * order; onRemove unregisters and onBackground dismisses popups and the order view. Order taps
 * either launch an external trading app, offer its download, or show the in-app flash order view,
 * depending on configuration flags and market type.
 */
package com.evtanix.android.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.android.component.fenshitab.component.FenShiHeadLineComponent;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.LinkItem;
import unnamed.ActionWithFlag;
import unnamed.StockActionRequest;
import unnamed.ApkDownloadManager;
import unnamed.CbasJumpPageModel;
import unnamed.DataChannel;
import unnamed.DialogFactory;
import unnamed.FlashOrderManager;
import unnamed.GoldUtils;
import unnamed.ServerMessage;
import unnamed.PageComponent;
import unnamed.RuntimeDataManager;
import unnamed.RuntimeParam;
import unnamed.SafeShowDialog;
import unnamed.SelfStockListener;
import unnamed.SharedPrefs;
import unnamed.StatHelper;
import unnamed.StockCodeUtils;
import unnamed.StringResourceManager;
import unnamed.ToastUtil;
import unnamed.UiManager;
import unnamed.UrlUtils;
import unnamed.VersionControlConfig;

/**
 * 个股底部按钮栏，包括下单、伦敦金银、品种概述、预警、自选等
 */
public class GGButton extends LinearLayout implements PageComponent, DataChannel, SelfStockListener,
        View.OnClickListener {

    public static final String GCX_NO_OPEN = "0";

    public static final int[] DATAIDS_INDUSTRY = new int[]{55, 34818, 4};
    public static final int[] DATAIDS_DP_PRICE = new int[]{55, 10, 34318, 34315, 4};

    private String pendingText = "";
    private String pendingTitle = "";
    private String pendingMessage = "";
    private String apkFileName = "";

    private View orderButton;
    private View openAccountButton;
    private View introductionButton;
    private View prewarningButton;
    private View lunjintangButton;
    private View addButton;
    private View moreButton;
    private PopupWindow firstPopup;
    private PopupWindow secondPopup;
    private PopupWindow thirdPopup;
    private PopupWindow fourthPopup;

    private Dialog tradeClosedDialog;
    private FenShiHeadLineComponent headLineComponent;

    /* 伦敦金银 */
    private String lgtTitleName;  //标题名
    /**
     * A code in lunjinCodes selects the gold label and page title, one in lunyinCodes the silver
     * ones, and a code in neither keeps the defaults.
     */
    private List lunjinCodes = Arrays.asList(GoldUtils.auCodes); // 伦敦金代码
    private List lunyinCodes = Arrays.asList(GoldUtils.agCodes); // 伦敦银代码

    public static final String DEFAULT_APP_NAME = "TianJinGuiJinShu";
    public static final String TAG = "baojia";

    /**
     * Set only by parseRuntimeParam, so it is null until the page passes a stock, and click
     * branches that need it then do nothing.
     */
    private EQBasicStockInfo stockInfo;

    /**
     * Created only by the two-argument constructor used for inflation; showToast skips sending
     * while it is null.
     */
    protected ToastHandler messageHandler;

    public GGButton(Context context) {
        super(context);
    }

    public GGButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        messageHandler = new ToastHandler();
    }


    @Override
    public void onClick(View v) {
        // Code and name are read once up front, so branches that tolerate a null stockInfo see
        // empty strings instead.
        String stockCode = "";
        String stockName = "";
        if (stockInfo != null) {
            stockCode = stockInfo.stockCode;
            stockName = stockInfo.stockName;
        }
        switch (v.getId()) {
            case R.id.xiadan:// 下单
                handleOrder(v);
                break;
            case R.id.lunjintang:// 伦敦金、银
                if (stockInfo == null) {
                    break;
                }
                // The statistics key becomes "fenshi.lunjin" for a gold code or "fenshi.lunyin"
                // for a silver code; for any other code it stays "fenshi." and lgtTitleName keeps
                // the value it last held.
                String cbasId = "fenshi.";
                if (lunjinCodes.contains(stockCode)) {
                    cbasId += "lunjin";
                    lgtTitleName = getResources().getString(R.string.lgt_lunjin_title_name);
                } else if (lunyinCodes.contains(stockCode)) {
                    cbasId += "lunyin";
                    lgtTitleName = getResources().getString(R.string.lgt_lunyin_title_name);
                }
                StatHelper.sendStockEventFlagged(1, cbasId, stockInfo, false);
                final ActionRequest actionRequest = new ActionRequest(1, 2993, true);
                final ActionParam actionParam = new ActionParam(1, stockInfo);
                final HashMap<String, String> moreParams = new HashMap<String, String>();
                // The title reaches the opened page through the stock's extra-params map, so it is
                // attached to stockInfo before the request is executed.
                moreParams.put("lgt_title_name_key", lgtTitleName);
                stockInfo.setMoreParams(moreParams);
                actionRequest.setParam(actionParam);
                MiddlewareProxy.executorAction(actionRequest);
                break;

            case R.id.introduction:// 品种概述
                if (stockInfo != null) {
                    // The browser URL is built from a configured base address plus the stock code
                    // and opened inside a common browser page passed as an ActionParam of type 19.
                    String prxyAddress = StringResourceManager.getString(R.string.introduction_gjs_url);
                    String title = getResources().getString(R.string.introduction_gjs);
                    String url = UrlUtils.buildUrl(prxyAddress, stockInfo.stockCode);
                    StatHelper.recordStockEvent(1, "pinzhonggaishu", true, null, stockInfo, new CbasJumpPageModel(String.valueOf(2804), null, "metals_pingzhong"));
                    ActionRequest request = new ActionRequest(1, 2804);
                    LinkItem commonBrowserEnity = CommonBrowserLayout.createCommonBrowserEnity(title, url);
                    request.setParam(new ActionParam(19, commonBrowserEnity));
                    MiddlewareProxy.executorAction(request);
                }
                break;
            case R.id.stock_prewarning:// 预警
                showPrewarning(false);
                break;
            case R.id.add:// 加自选
                // A temporary user gets the same action used elsewhere to switch to a logged-in
                // user, and nothing is added.
                if (MiddlewareProxy.isUserInfoTemp()) {
                    //临时用户,需要切换为登录用户
                    MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
                    return;
                }
                // An empty code is skipped so no blank entry is sent to the self-selected list.
                if (stockCode != null && !"".equals(stockCode)) {
                    StatHelper.sendStockEvent(1, "jiazixuan", stockInfo);
                    MiddlewareProxy.addSelfcode(stockCode, stockName);
                }
                break;
            // onForeground and selfStockChange show this button only while the stock is already in
            // the list, so a tap here removes it.
            case R.id.more:// 删自选

                if (MiddlewareProxy.isUserInfoTemp()) {
                    //临时用户,需要切换为登录用户
                    MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
                    return;
                }
                StatHelper.sendStockEvent(1, "shanzixuan", stockInfo);
                if (stockCode != null && !"".equals(stockCode)) {
                    MiddlewareProxy.deleteSelfcode(stockCode);
                }
                break;

            default:
                break;
        }
    }

    /**
     * With the trade flag on, a type-B market goes to startJGSApp, and a type-C market whose code
     * passes GoldUtils.containsName gets the flash order view; any other market, or a null stock,
     * does nothing. With the flag off, tryOpenTradeApp runs whatever the market.
     */
    private void handleOrder(View v) {
        StatHelper.recordStockNamed("fenshi.xiadan", stockInfo, false);

        if (VersionControlConfig.isShenHuangJinTradeOn()) {
            if (stockInfo != null) {
                String market = stockInfo.market;
                if (StockCodeUtils.containsTypeB(market)) {
                    startJGSApp(market);
                } else {
                    if (StockCodeUtils.containsTypeC(market) && GoldUtils.containsName(stockInfo.stockCode)) {
                        FlashOrderManager.getInstance().tryShowOrderView(getContext(), stockInfo, this);
                    }
                }
            }
        } else {
            tryOpenTradeApp();
        }

    }

    /**
     * Launches the external app when it is installed; otherwise shows a confirm dialog whose OK
     * button dismisses it and then either downloads the APK, if external storage is usable, or
     * shows the SD-card dialog.
     */
    private void startJGSApp(String market) {
        String stockTrade_jgs = "com.llbt.tmbs";
        if (HexinUtils.isAppInstalled(getContext(), stockTrade_jgs)) {
            HexinUtils.startApp(getContext(), stockTrade_jgs);
        } else {
            final Context context = getContext();
            String title = context.getResources().getString(R.string.notice);
            String content = context.getResources().getString(R.string.msg_download_jgs_app);
            String leftBtn = context.getResources().getString(R.string.button_ok);
            String rightBtn = context.getResources().getString(R.string.button_cancel);
            final SafeShowDialog dialog = DialogFactory.createConfirmDialog(context, title, content, rightBtn, leftBtn);
            if (dialog != null) {
                Button okButton = (Button) dialog.findViewById(R.id.ok_btn);
                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (HexinUtils.isCanUseSdcard()) {
                            String stockJGSDownloadUrl = StringResourceManager
                                    .getString(R.string.download_url_jgs_app);
                            // 先定义appname
                            String downloadAppName = DEFAULT_APP_NAME;
                            // 再尝试从url中解析出来
                            String tempFileName = stockJGSDownloadUrl.substring(
                                    stockJGSDownloadUrl.lastIndexOf('/') + 1,
                                    stockJGSDownloadUrl.lastIndexOf('.'));
                            // The name is the URL's last path segment without its extension, e.g.
                            // a URL ending in /dl/app.apk gives "app"; an empty result keeps
                            // DEFAULT_APP_NAME.
                            if (!TextUtils.isEmpty(tempFileName)) {
                                downloadAppName = tempFileName;
                            }
                            // The same name is used for the saved .apk file and for the title
                            // passed with the download.
                            EQSiteInfoBean infoBean = HexinUtils.buildEQSiteInfoBean(stockJGSDownloadUrl,
                                    downloadAppName + ".apk", downloadAppName, "");
                            if (infoBean != null) {
                                ApkDownloadManager.getInstance().download(context, infoBean);
                            }
                        } else {
                            HexinUtils.showNeedSDCardDialog(context);
                        }
                    }
                });
                Button cancelButton = (Button) dialog.findViewById(R.id.cancel_btn);
                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                // Both listeners are attached before the dialog is shown, and each one dismisses
                // it.
                dialog.show();
            }
        }
    }

    /**
     * The default-trade flag picks which of two package ids to look for. If that app is installed,
     * the dialog appears unless the don't-prompt preference is set, in which case the app starts
     * at once. If it is not installed, an action with id 11603 is executed.
     */
    private void tryOpenTradeApp() {
        boolean isUseShdHjTrade = VersionControlConfig.isShenHuangJinTradeDefault();
        String appId = isUseShdHjTrade ? "com.eno.android.hj.page" : "com.sh.android.EGold.activity";
        if (HexinUtils.isAppInstalled(getContext(), appId)) {
            // The OK button of showTradeClosedDialog writes this same preference file and key.
            boolean notPrompt = SharedPrefs.getBoolean("sp_not_prompt", "sp_key_not_prompt", false);
            if (!notPrompt) {
                showTradeClosedDialog();
            } else {
                HexinUtils.startApp(getContext(), appId);
            }
        } else {
            MiddlewareProxy.executorAction(new ActionRequest(1, 11603));
        }
    }

    private void showTradeClosedDialog() {
        // Any earlier instance is dismissed first, so tradeClosedDialog holds only the dialog
        // being shown.
        if (tradeClosedDialog != null) {
            tradeClosedDialog.dismiss();
        }
        String info = getResources().getString(VersionControlConfig.isShenHuangJinTradeDefault() ? R.string.trade_closed_open_jyzx : R.string.trade_closed_open_yjt);
        String cancel = getResources().getString(R.string.trade_closed_btn_cancel);
        String confirm = getResources().getString(R.string.trade_closed_btn_open);
        tradeClosedDialog = DialogFactory.createDownloadDialog(getContext(),
                info, cancel,
                confirm);
        final CheckBox checkBox = (CheckBox) tradeClosedDialog.findViewById(R.id.checkBox);
        // The checkbox starts from the stored preference, so a user who ticked it before sees it
        // ticked.
        checkBox.setChecked(SharedPrefs.getBoolean("sp_not_prompt", "sp_key_not_prompt", false));
        tradeClosedDialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.recordNamed("szhj.quxiao", false);
                if (tradeClosedDialog != null) {
                    tradeClosedDialog.dismiss();
                }
            }
        });
        tradeClosedDialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which statistic applies depending on whether the box is ticked, then
                // stores the box state so later taps in tryOpenTradeApp skip the dialog when it is
                // ticked.
                if (checkBox.isChecked()) {
                    StatHelper.recordNamed("szhj.butishi", false);
                } else {
                    StatHelper.recordNamed("szhj.dakai", false);
                }
                if (tradeClosedDialog != null) {
                    tradeClosedDialog.dismiss();
                }
                SharedPrefs.putBoolean("sp_not_prompt", "sp_key_not_prompt", checkBox.isChecked());
                // The package id is chosen from the flag again at click time, using the same
                // choice as tryOpenTradeApp.
                boolean isUseShdHjTrade = VersionControlConfig.isShenHuangJinTradeDefault();
                String appId = isUseShdHjTrade ? "com.eno.android.hj.page" :  "com.sh.android.EGold.activity";
                HexinUtils.startApp(getContext(), appId);
            }
        });
        tradeClosedDialog.show();
    }

    /**
     * isZDFWarning only changes which statistic is recorded. Both paths open the alert page with a
     * new stock info built from the name, code and resolved market id. Nothing happens when
     * stockInfo is null or the code is empty.
     */
    private void showPrewarning(boolean isZDFWarning) {
        if (stockInfo != null) {
            String code = stockInfo.stockCode;
            String name = stockInfo.stockName;
            if (!TextUtils.isEmpty(code)) {
                // 优先使用本地查到的市场id，查不到时使用个股自带的市场
                String marketId;
                String tempMarketId = MiddlewareProxy.getStockMarket(code);
                // Null and empty both count as not found here.
                if (tempMarketId == null || "".equals(tempMarketId)) {
                    marketId = stockInfo.market;
                } else {
                    marketId = tempMarketId;
                }

                if (isZDFWarning) {
                    StatHelper.recordStockEvent(1, "fenshi_tixing.yujing", false, null, stockInfo, new CbasJumpPageModel(String.valueOf(2104)));
                } else {
                    StatHelper.recordStockEvent(1, "yujing", true, null, stockInfo, new CbasJumpPageModel(String.valueOf(2104)));
                }
                StockActionRequest actionRequest = new StockActionRequest(1, 2104, (byte) 1, 0);
                // 进入预警主画面
                EQBasicStockInfo eqBasicStockInfo = new EQBasicStockInfo(name, code, marketId);
                ActionParam ap = new ActionParam(21, eqBasicStockInfo);
                actionRequest.setParam(ap);
                MiddlewareProxy.executorAction(actionRequest);
            }
        }
    }

    /**
     * 显示toast消息
     *
     * @param text               显示的文本
     * @param isToastLengthShort 是否短时间显示
     * @param isToastInCenter    是否居中显示
     */

    public void showToast(String text, boolean isToastLengthShort, boolean isToastInCenter) {
        // Packs the text and flags into a Bundle on a message with what 2, the only code
        // ToastHandler handles, so the toast is shown on the thread whose looper the handler was
        // created on.
        Message m = new Message();
        Bundle mBundle = new Bundle();
        mBundle.putString("toastBody", text);
        mBundle.putBoolean("toastLengthShort", isToastLengthShort);
        mBundle.putBoolean("toastInCenter", isToastInCenter);
        m.obj = mBundle;
        m.what = 2;
        if (messageHandler != null) {
            messageHandler.sendMessage(m);
        }
    }

    /**
     * Shows a toast only for a non-empty body, with 2000 ms for short and 4000 ms for long passed
     * straight to ToastUtil. A NullPointerException, such as from a null UI manager, is caught and
     * printed, so the message is dropped without a crash.
     */
    static class ToastHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Bundle mBundle = (Bundle) msg.obj;

                    String toastBody = mBundle.getString("toastBody");
                    if (toastBody != null && !toastBody.equals("")) {
                        boolean isToastLengthShort = mBundle.getBoolean("toastLengthShort", false);
                        int duration;
                        if (isToastLengthShort) {
                            duration = 2000;
                        } else {
                            duration = 4000;
                        }
                        try {
                            ToastUtil.show(MiddlewareProxy.getUiManager().getActivity(), toastBody, duration, 0);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only once inflation finishes, which is why binding happens here rather
        // than in a constructor.
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Each lookup is null-checked because a layout may leave out any button. This view itself is
     * the click listener for every button found.
     */
    private void bindViews() {
        setBackgroundColor(getResources().getColor(R.color.bg_color_182125));
        orderButton = findViewById(R.id.xiadan);
        if (orderButton != null) {
            orderButton.setOnClickListener(this);
        }

        openAccountButton = findViewById(R.id.openaccount);
        if (openAccountButton != null) {
            openAccountButton.setOnClickListener(this);
        }

        lunjintangButton = findViewById(R.id.lunjintang);
        if (lunjintangButton != null) {
            lunjintangButton.setOnClickListener(this);
        }

        introductionButton = findViewById(R.id.introduction);
        if (introductionButton != null) {
            introductionButton.setOnClickListener(this);
        }

        addButton = findViewById(R.id.add);
        if (addButton != null) {
            addButton.setOnClickListener(this);
        }

        moreButton = findViewById(R.id.more);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }

        prewarningButton = findViewById(R.id.stock_prewarning);
        if (prewarningButton != null) {
            prewarningButton.setOnClickListener(this);
        }
    }

    public int OnNotifyProcess(String response) {
        return 0;
    }

    @Override
    public void onPageFinishInflate() {
    }

    /**
     * Dismisses whichever popups are showing, along with the flash order view, so none stay on
     * screen while the page is hidden.
     */
    @Override
    public void onBackground() {
        if (fourthPopup != null && fourthPopup.isShowing() == true) {
            fourthPopup.dismiss();
        }
        if (secondPopup != null && secondPopup.isShowing() == true) {
            secondPopup.dismiss();
        }
        if (thirdPopup != null && thirdPopup.isShowing() == true) {
            thirdPopup.dismiss();
        }
        if (firstPopup != null && firstPopup.isShowing() == true) {
            firstPopup.dismiss();
        }
        FlashOrderManager.getInstance().dismissOrderView();
    }

    @Override
    public void onForeground() {
        String code = "";
        if (stockInfo != null) {
            // Registering only when a stock is set pairs with the removal in onRemove.
            MiddlewareProxy.addSelfStockChangeListener(this);
            code = stockInfo.stockCode;
            if (code != null && !"".equals(code)) {
                if (addButton != null && moreButton != null) {
                    boolean isUserInfoTemp = MiddlewareProxy.isUserInfoTemp();
                    // A temporary user always sees the add button, because isSelfStock is forced
                    // false for them before the list is consulted.
                    boolean isSelfStock = !isUserInfoTemp && MiddlewareProxy.isSelfStock(code);
                    if (isSelfStock) {
                        addButton.setVisibility(View.GONE);
                        moreButton.setVisibility(View.VISIBLE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                        moreButton.setVisibility(View.GONE);
                    }
                }
            }
        }
        if (lunjintangButton != null) {
            // The label starts as the gold text and switches to silver only for a code in
            // lunyinCodes; with no stock, code stays empty and the gold text is used.
            String buttonText = getContext().getResources().getString(R.string.gcx_lunjin);
            if (lunjinCodes.contains(code)) {
                buttonText = getContext().getResources().getString(R.string.gcx_lunjin);
            } else if (lunyinCodes.contains(code)) {
                buttonText = getContext().getResources().getString(R.string.gcx_lunyin);
            }
            TextView textView = (TextView) lunjintangButton.findViewById(R.id.lunjintang_text);
            textView.setText(buttonText);
        }
        updateButtonBackgrounds();
        checkAndShowPending();
    }

    /**
     * Consumes the runtime pending-order flag: when it is set, the flash order view is shown for
     * the current stock and the flag is cleared, so a later foreground does not show it again.
     * Returns whether a pending order was found.
     */
    private boolean checkAndShowPending() {
        boolean isHasPending = false;
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null && runtimeDataManager.hasPendingOrder()) {
            FlashOrderManager.getInstance().tryShowOrderView(getContext(), stockInfo, this);
            runtimeDataManager.setPendingOrder(false);
            isHasPending = true;
        }
        return isHasPending;
    }


    /**
     * Both self-list buttons get the same clickable background every time the page comes to the
     * foreground.
     */
    private void updateButtonBackgrounds() {
        if (addButton != null) {
            addButton.setBackgroundResource(R.drawable.bg_stockbottom_click);
        }
        if (moreButton != null) {
            moreButton.setBackgroundResource(R.drawable.bg_stockbottom_click);
        }
    }

    @Override
    public void onRemove() {
        // Undoes the registration made in onForeground, so this view gets no further self-stock
        // callbacks.
        MiddlewareProxy.removeSelfStockChangeListener(this);
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam arg0) {
        // Only an EQBasicStockInfo value is taken; any other value leaves the previous stock and
        // button states as they were.
        Object object = arg0.getValue();
        if (object instanceof EQBasicStockInfo) {
            stockInfo = (EQBasicStockInfo) object;
            initGGButtonView();
        }
    }


    /**
     * 根据个股信息动态设置按钮显示、隐藏状态。
     */
    public void initGGButtonView() {
        // Needs stockInfo to be non-null. The type-C check runs first, so a market matching both
        // types is treated as type C, where the order button also needs a code accepted by
        // GoldUtils.containsName. Type B shows both buttons, and any other market hides both.
        // Afterwards the code "PT9995" hides the gold/silver button whatever the market.
        boolean isLunjintangShow = false;
        boolean isOrderButtonVisible = false;
        if (StockCodeUtils.containsTypeC(stockInfo.market)) {
            isLunjintangShow = true;
            if (GoldUtils.containsName(stockInfo.stockCode)) {
                isOrderButtonVisible = true;
            }
        } else {
            if (StockCodeUtils.containsTypeB(stockInfo.market)) {
                isLunjintangShow = true;
                isOrderButtonVisible = true;
            }
        }
        if (orderButton != null) {
            orderButton.setVisibility(isOrderButtonVisible ? VISIBLE : GONE);
        }
        if (lunjintangButton != null) {
            lunjintangButton.setVisibility(isLunjintangShow ? VISIBLE : GONE);
        }
        if ("PT9995".equals(stockInfo.stockCode) && lunjintangButton != null) {
            lunjintangButton.setVisibility(GONE);
        }
    }


    @Override
    public void selfStockChange(final boolean isSelfStock, final String code) {
        if (stockInfo != null) {
            // The current code is captured before posting and compared with the changed code
            // inside the Runnable, so changes for other stocks are ignored. Posting runs the
            // visibility change on the view's UI thread.
            final String currentCode = stockInfo.stockCode;
            post(new Runnable() {
                @Override
                public void run() {
                    if (code != null && code.equals(currentCode) && addButton != null && moreButton != null) {
                        if (isSelfStock) {
                            addButton.setVisibility(View.GONE);
                            moreButton.setVisibility(View.VISIBLE);
                        } else {
                            addButton.setVisibility(View.VISIBLE);
                            moreButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }


    public void clear() {

    }

    @Override
    public void request() {

    }

    @Override
    public void syncSelfStockSuccess() {

    }

    @Override
    public void receive(ServerMessage msg2) {

    }

    /**
     * Needs an external cache directory; without one, a short toast asks for an SD card instead.
     * Exceptions thrown while showing the confirm dialog are caught and printed.
     */
    public void startDownloadApk(String des) {

        if (HexinUtils.getExternalCacheDir() != null) {
            EQSiteInfoBean infoBean = new EQSiteInfoBean();
            String title = getContext().getResources().getString(R.string.mtitle_download);
            infoBean = HexinUtils.buildEQSiteInfoBean(des, apkFileName, title, null);
            try {
                showDownloadConfirm(getContext(), infoBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), R.string.needSdcard, Toast.LENGTH_SHORT).show();
        }
    }

    private void showDownloadConfirm(final Context context, final EQSiteInfoBean eqSiteInfoBean) {
        // Network type 1 selects the Wi-Fi message, 2 the other network message, and any other
        // value the no-network message.
        final int iNetType = HexinUtils.currentNetworkType(context);
        int tempId = R.string.dialog_loading_nonetwork;
        switch (iNetType) {
            case 1:
                tempId = R.string.dialog_loading_message_wifi;
                break;
            case 2:
                tempId = R.string.dialog_loading_message;
                break;
            default:
                break;
        }
        // The dialog appears only when the host activity exists and can show dialogs. OK starts
        // the download through UiManager unless the network type was 0, and cancel only closes the
        // dialog.
        if (MiddlewareProxy.getHexin() != null && MiddlewareProxy.getHexin().canShowDialog()) {
            new AlertDialog.Builder(MiddlewareProxy.getHexin())
                    .setTitle(R.string.revise_notice).setMessage(tempId)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 无网络时不下载
                            if (iNetType != 0) {
                                UiManager uiManager = MiddlewareProxy.getUiManager();
                                if (uiManager != null) {
                                    uiManager.startDownload(eqSiteInfoBean);
                                }
                            }
                        }
                    }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        }
    }

    /**
     * 设置头部资讯零件
     */
    public void setHeadLineComponent(FenShiHeadLineComponent headLineComponent) {
        this.headLineComponent = headLineComponent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press goes to the flash order manager first; if it returns true, the event is
        // consumed here. Other keys, and back presses it does not take, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && FlashOrderManager.getInstance().onBackKey(keyCode)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
