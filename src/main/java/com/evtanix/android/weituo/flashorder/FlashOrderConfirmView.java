/*
 * Confirmation panel for a flash order: initData stores the order handler, order type, instrument
 * and containing FlashOrderBaseView, and updateConfirmData then fills the code, name, price and
 * lot texts and styles the type badge and confirm button for that order type. Both buttons hand
 * control back to the containing view with setConfirmLayoutView(false). Confirm then passes the
 * stored order type to the handler's onTradeStatus, while back records a statistics event first.
 * initData must run before any click or update, because onClick dereferences baseView and
 * orderHandler and the styling reads orderType.
 */
package com.evtanix.android.weituo.flashorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import unnamed.FlashOrderContract;
import unnamed.StatHelper;

/**
 * 闪电下单确认界面
 */
public class FlashOrderConfirmView extends RelativeLayout implements View.OnClickListener {
    /**
     * 返回按钮背景
     */
    private View backLayout;
    
    /**
     * 确认按钮背景
     */
    private View confirmLayout;
    
    /**
     * Receives onTradeStatus(orderType) when the confirm button is tapped; it is set only through
     * initData.
     */
    private FlashOrderContract orderHandler;
    
    private TextView orderTypeView;
    
    private TextView stockNameView;
    
    private TextView stockCodeView;
    
    private TextView priceLabelView;
    
    private TextView priceValueView;
    
    private TextView numberLabelView;
    
    private TextView numberValueView;
    
    private TextView confirmTextView;
    /**
     * 包含此界面的view
     */
    private FlashOrderBaseView baseView;

    /**
     * Chooses the badge and button style in updateConfirmData: 1 to 4 each map to their own string
     * and drawable set, and any other value leaves the previous styling in place. It stays 1 until
     * initData replaces it.
     */
    protected int orderType = 1;
    
    /**
     * Instrument attached to the back-button statistics record.
     */
    private EQBasicStockInfo stockInfo;
    
    public FlashOrderConfirmView(Context context) {
        super(context);
    }

    public FlashOrderConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so lookups and click wiring happen here rather
        // than in the constructors.
        initViews();
    }
    
    /**
     * 初始化布局界面
     */
    private void initViews() {
        backLayout = findViewById(R.id.back_confirm_layout);
        backLayout.setOnClickListener(this);
        
        orderTypeView = (TextView) findViewById(R.id.orderTypeTextView);
        
        stockCodeView = (TextView) findViewById(R.id.stock_code_textview);
        stockNameView = (TextView) findViewById(R.id.stock_name_textview);
        
        priceLabelView = (TextView) findViewById(R.id.order_price);
        priceValueView = (TextView) findViewById(R.id.order_price_value);
       
        numberValueView = (TextView) findViewById(R.id.order_number_value);
        numberLabelView = (TextView) findViewById(R.id.order_number);
        
        confirmLayout = findViewById(R.id.confirm_btn_layout);
        confirmLayout.setOnClickListener(this);
        
        confirmTextView = (TextView) findViewById(R.id.confirm_btn_textview);
    }

    @Override
    public void onClick(View v) {
        // Both branches first call setConfirmLayoutView(false) on the containing view. Only the
        // back button is reported to statistics, and only the confirm button submits.
        if (v == backLayout) {
            reportClick(v);
            baseView.setConfirmLayoutView(false);
        } else if (v == confirmLayout) {
            baseView.setConfirmLayoutView(false);
            // Runs after the containing view is notified, and passes the same orderType that
            // initData stored.
            orderHandler.onTradeStatus(orderType);
        }
    }
    
    private void reportClick(View v) {
        // Stays null for any view other than backLayout, and then nothing is recorded.
        String type = null;
        
        if (v == backLayout) {
            type = "weituoback";
        }
        
        if (type != null) {
            // For the back button this yields the control name "shandian_caozuo.weituoback".
            String ctrlName = String.format("shandian_caozuo.%s", type);
            StatHelper.recordStockNamed(ctrlName, stockInfo, false);
        }
    }
    
    /**
     * 更新确认按钮布局信息
     * @param info 黄金代码信息
     * @param name 黄金名称信息
     * @param priceValue 价格
     * @param numberValue 手数
     */
    public void updateConfirmData(EQBasicStockInfo info, String name, String priceValue, String numberValue) {
        // Any null argument leaves every text and style unchanged. name is only checked here; the
        // name shown comes from info.stockName.
        if (info == null || name == null || priceValue == null || numberValue == null) {
            return;
        }
        // The code is wrapped in parentheses, so a code ABC shows as "(ABC)".
        stockCodeView.setText("("+info.stockCode+")");
        stockNameView.setText(info.stockName);

        priceValueView.setText(priceValue);
        numberValueView.setText(numberValue);
        // Each branch sets the badge text, badge color, badge background, button background
        // (resolved through ThemeManager for the current theme) and button text together. Types 3
        // and 4 share the pingcang color and drawables and differ only in their strings.
        if (orderType == 1) {
            orderTypeView.setText(R.string.flashorder_maiduo);
            orderTypeView.setTextColor(getResources().getColor(R.color.transaction_maiduo_bg));
            orderTypeView.setBackgroundResource(R.drawable.shape_flashorder_ordertype_maiduo);
            confirmLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.transaction_maiduo_selector));
            confirmTextView.setText(R.string.flashorder_confirm_maiduo);
        } else if (orderType == 2) {
            orderTypeView.setText(R.string.flashorder_maikong);
            orderTypeView.setTextColor(getResources().getColor(R.color.transaction_maikong_bg));
            orderTypeView.setBackgroundResource(R.drawable.shape_flashorder_ordertype_maikong);
            confirmLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.transaction_maikong_selector));
            confirmTextView.setText(R.string.flashorder_confirm_maikong);
        } else if (orderType == 3) {
            orderTypeView.setText(R.string.flashorder_pingduo);
            orderTypeView.setTextColor(getResources().getColor(R.color.transaction_pingcang_bg));
            orderTypeView.setBackgroundResource(R.drawable.shape_flashorder_ordertype_pingcang);
            confirmLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.transaction_pingcang_selector));
            confirmTextView.setText(R.string.flashorder_confirm_pingduo);
        } else if (orderType == 4) {
            orderTypeView.setText(R.string.flashorder_pingkong);
            orderTypeView.setTextColor(getResources().getColor(R.color.transaction_pingcang_bg));
            orderTypeView.setBackgroundResource(R.drawable.shape_flashorder_ordertype_pingcang);
            confirmLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.transaction_pingcang_selector));
            confirmTextView.setText(R.string.flashorder_confirm_pingkong);
        }
    }
    
    /**
     * 初始化下单数据
     * @param iOrderHandler 下单处理
     * @param orderType 下单类型
     * @param info 代码信息
     * @param lastview 包含此界面的view
     */
    public void initData(FlashOrderContract iOrderHandler, int orderType, EQBasicStockInfo info, FlashOrderBaseView lastview) {
        orderHandler = iOrderHandler;
        this.orderType = orderType;
        stockInfo = info;
        baseView = lastview;
    }
}
