/*
 * Serves as the base for flash-order pages; most hooks are empty here and meant to be overridden.
 * The class itself implements result dialogs and a text-to-speech engine tied to the window
 * lifecycle. showAlertDialog picks the dialog kind and the dismiss action from a result id:
 * success closes the panel through the manager, failure refreshes the page. The speech helpers
 * build a buy or sell phrase from orderType and pass it to speakToUser, which says nothing unless
 * a subclass overrides it.
 */
package com.evtanix.android.weituo.flashorder;

import android.content.Context;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.util.Map;

import unnamed.DialogFactory;
import unnamed.SafeShowDialog;
import unnamed.FlashOrderManager;
import unnamed.FlashOrderView;
import unnamed.StatHelper;

/**
 * 闪电下单页面父类
 */
public abstract class FlashOrderBaseView extends RelativeLayout implements FlashOrderView {

    /**
     * Result ids checked in showAlertDialog: the two success ids get the check dialog and close
     * the panel, and the two fail ids refresh the page.
     */
    public static final int BUY_SUCCESS_ID = 3004;//闪电买入成功
    public static final int BUY_FAIL_ID = 3005;//闪电买入失败
    public static final int SALE_SUCCESS_ID = 3006;//闪电卖出成功
    public static final int SALE_FAIL_ID = 3007;//闪电卖出失败
    /**
     * 股票信息
     */
    protected EQBasicStockInfo stockInfo;
    /**
     * 闪电下单类型
     */
    protected int orderType = 1;
    /**
     * At most one result dialog exists at a time; a new one is built only when this is null or not
     * showing.
     */
    protected SafeShowDialog dialog;
    /**
     * Appended to getCbasPrefix() when the check button is tapped; with the default prefix "1" the
     * event name is "1ok.chedan".
     */
    protected String cbasSuffix = "ok.chedan";
    private TextToSpeech textToSpeech = null;

    public FlashOrderBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashOrderBaseView(Context context) {
        super(context);
    }

    public FlashOrderBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No-op here. The container calls it just before refreshFlashOrderView.
     */
    public void clearData() {

    }

    @Override
    public void setFlashOrderPrice(String price) {

    }

    @Override
    public void setFlashOrderVolume(String bs) {

    }

    public void setDuiShouJia(String duiShouJia) {

    }

    public void initData(int actionType, EQBasicStockInfo stockInfo, int pageType) {

    }


    @Override
    public void setViewData(Map<String, String> value) {

    }


    public void removeData() {

    }

    public void refreshFlashOrderView() {

    }

    public void changeCurrentPriceVisible(boolean visible) {

    }

    public boolean isKeyboardShow() {
        return false;
    }

    public void hideKeyboard() {

    }

    /**
     * No-op here, so setPriceSpeech and setOrderNumberSpeech stay silent unless a subclass speaks.
     */
    public void speakToUser(String strToSpeak) {

    }

    /**
     * Stops any current speech before shutting the engine down. Setting the field to null lets
     * initTextToSpeech create a new engine on the next attach.
     */
    public void stopTextToSpeech() {
        if (textToSpeech != null) {
            if (textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    /**
     * 设置撤单按钮是否显示
     * @param isFlashCancelShow
     */
    public void changeOrderBtnVisible(boolean isFlashCancelShow) {

    }

    /**
     * The container posts this right after adding the page. Each call returns a new empty
     * runnable.
     */
    public Runnable getRunnable() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    public boolean setConfirmLayoutView(boolean isShouldShow) {
        return true;
    }

    /**
     * 当前的闪电下单类型
     * @return
     *  存在返回类型
     *  不存在返回-1
     */
    public int getCurrentSupportType(){
        return -1;
    }

    /**
     * 弹出对话框
     *
     * @param result
     */
    public void showAlertDialog(String result, final int resultId) {
        if (dialog == null || !dialog.isShowing()) {
            if (resultId == BUY_SUCCESS_ID || resultId == SALE_SUCCESS_ID) {
                dialog = createCheckDialog(result);
            } else {
                dialog = createNoticeDialog(result);
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (resultId == BUY_SUCCESS_ID || resultId == SALE_SUCCESS_ID) {
                        FlashOrderManager.getInstance().dismissOrderView();
                    } else if (resultId == BUY_FAIL_ID || resultId == SALE_FAIL_ID) {
                        refreshFlashOrderView();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * The OK button dismisses the dialog, which fires the dismiss listener set in showAlertDialog.
     */
    private SafeShowDialog createNoticeDialog(String result) {
        String title = getResources().getString(R.string.notice);
        String buttonText = getResources().getString(R.string.button_ok);
        final SafeShowDialog dialog = DialogFactory.createPromptDialog(getContext(), title, result,
                buttonText);
        View confirmBtn = dialog.findViewById(R.id.ok_btn);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Both buttons dismiss the dialog. The check button also sends a stat event named prefix plus
     * suffix after dismissing.
     */
    private SafeShowDialog createCheckDialog(String result) {
        String title = getResources().getString(R.string.notice);
        String cancelText = getResources().getString(R.string.button_close);
        String checkText = getResources().getString(R.string.flash_trade_check_chengjiao);
        final SafeShowDialog dialog = DialogFactory.createConfirmDialog(getContext(), title, result, cancelText, checkText);
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String cbasfinal = getCbasPrefix() + cbasSuffix;
                StatHelper.sendStockEventFlagged(1, cbasfinal, null, false);
            }
        });
        return dialog;
    }

    public EQBasicStockInfo getStockInfo() {
        return stockInfo;
    }


    public int getFlashOrderType() {
        return orderType;
    }

    public String getCbasPrefix(){
        return "1";
    }

    /**
     * Creates the engine only once per attach. The init status is ignored.
     */
    public void initTextToSpeech() {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                }
            });
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTextToSpeech();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initTextToSpeech();
    }

    /**
     * Example: orderType 1 with s "10.5" speaks the buy_price string followed by "10.5"; any other
     * type uses sale_price.
     */
    public void setPriceSpeech(String s) {
        if (orderType == 1) {
            speakToUser(getContext().getString(R.string.buy_price) + s);
        } else {
            speakToUser(getContext().getString(R.string.sale_price) + s);
        }
    }

    public void setOrderNumberSpeech(String s) {
        if (orderType == 1) {
            speakToUser(getContext().getString(R.string.buy_number_str) + s);
        } else {
            speakToUser(getContext().getString(R.string.sale_number_str) + s);
        }
    }

    /**
     * Nulling the field makes the next showAlertDialog build a new dialog.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
