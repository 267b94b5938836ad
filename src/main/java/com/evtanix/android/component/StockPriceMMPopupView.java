/*
 * Lays out a popup holding buy and sell buttons and passes their clicks to an optional
 * PopupEventListener. onFinishInflate must run first, because it looks up the child views by id,
 * registers this view as their click listener and applies the theme backgrounds. Callers then pick
 * a mode. updateView sizes and places the content block and hides the guide views. updateGuideView
 * sizes the same block and also sizes and shows the guide image and the panels around it. The
 * listener can be replaced or cleared at any time, and clicks that arrive with none set are
 * dropped.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * 买卖自定义弹窗
 */
public class StockPriceMMPopupView extends RelativeLayout implements View.OnClickListener{

    /**
     * Block holding the buy and sell buttons. Both update methods size it from parentWidth and
     * place it with margins.
     */
    private View contentLayout;
    private TextView buyView;
    private TextView saleView;
    /**
     * These panels are used only by the guide layout: updateView hides them and updateGuideView
     * shows them. applyThemeBackground gives all four the same guide color.
     */
    private View topView;
    private View bottomView;
    private View contentSpaceView;
    private View popupRightView;

    private ImageView fenshiPopupView;
    /**
     * Receives buy and sell clicks. While it is null, clicks are ignored.
     */
    private PopupEventListener eventListener;
    
    public StockPriceMMPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockPriceMMPopupView(Context context) {
        super(context);
    }

    /**
     * 点击监听事件
     */
    @Override
    public void onClick(View v){
        // Matches by identity against the two looked-up buttons, so any other view that has this
        // listener set does nothing.
        if(v == buyView){
            if(eventListener != null){
                eventListener.handleBuyEvent();
            }
        }else if(v == saleView){
            if(eventListener != null){
                eventListener.handleSellEvent();
            }
        }
    }
    
    /**
     * 正常的更新
     */
    public void updateView( int parentWidth, int popupWindowMoveY, 
            int startY, int left) {
        
        // Keeps a 72:212 height-to-width ratio in integer math, multiplying before dividing. For
        // example, parentWidth 424 gives height 144 and width 424.
        RelativeLayout.LayoutParams contentLayoutLayoutParams = (LayoutParams) contentLayout.getLayoutParams();
        contentLayoutLayoutParams.height = parentWidth * 72 / 212;
        contentLayoutLayoutParams.width = parentWidth;
        contentLayoutLayoutParams.leftMargin = left;
        // Puts the bottom of the block at startY, shifted by the contentview_fudong_height
        // dimension. With startY 600, height 144 and a 20px dimension, topMargin is 476.
        contentLayoutLayoutParams.topMargin = startY -contentLayoutLayoutParams.height
                + getResources().getDimensionPixelSize(R.dimen.contentview_fudong_height);;
        contentLayout.setLayoutParams(contentLayoutLayoutParams);
        // Re-applies the themed background on every update, so a theme change after inflation
        // shows up on the next call.
        contentLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.stock_price_mmdl_popupbg));

        
        // Hiding these returns the popup to its normal look after updateGuideView has shown them.
        fenshiPopupView.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        contentSpaceView.setVisibility(View.GONE);
        popupRightView.setVisibility(View.GONE);
        
    }
    
    /**
     * 新手引导的更新
     */
    public void updateGuideView(int parentWidth, int popupWindowMoveY, int startY, int left) {
        
        RelativeLayout.LayoutParams contentLayoutLayoutParams = (LayoutParams) contentLayout.getLayoutParams();
        contentLayoutLayoutParams.height = parentWidth * 72 / 212;
        contentLayoutLayoutParams.width = parentWidth;
        contentLayoutLayoutParams.leftMargin = left;
        contentLayoutLayoutParams.topMargin = startY -parentWidth * 72/212
                + getResources().getDimensionPixelSize(R.dimen.contentview_fudong_height);;
        contentLayout.setLayoutParams(contentLayoutLayoutParams);

        
        // Scales the content height plus popupWindowMoveY by 200/120, then subtracts
        // guideView_fudong_height. For example, parentWidth 424 and popupWindowMoveY 36 give (144
        // + 36) * 200 / 120 = 300 before the subtraction, and a width of 424 * 440 / 212 = 880.
        RelativeLayout.LayoutParams fenshiPopupViewLayoutParams = (LayoutParams) fenshiPopupView.getLayoutParams();
        fenshiPopupViewLayoutParams.height = (parentWidth * 72 / 212 + popupWindowMoveY) * 200/ 120
                        - getResources().getDimensionPixelSize(R.dimen.guideView_fudong_height);
        fenshiPopupViewLayoutParams.width = parentWidth * 440 / 212;
        fenshiPopupView.setLayoutParams(fenshiPopupViewLayoutParams);

        // Uses the same scaled height as the guide image, 300 in the example above, without the
        // subtraction.
        RelativeLayout.LayoutParams popupRightViewLayoutParams = (LayoutParams) popupRightView.getLayoutParams();
        popupRightViewLayoutParams.height = (parentWidth * 72 / 212 + popupWindowMoveY) * 200/ 120;
        popupRightView.setLayoutParams(popupRightViewLayoutParams);

        // Height is startY minus the scaled height, plus popupWindowMoveY and
        // topview_fudong_height. With startY 600 and the example values, this is 600 - 300 + 36 =
        // 336 before the dimension is added.
        RelativeLayout.LayoutParams topViewLayoutParams = (LayoutParams) topView.getLayoutParams();
        topViewLayoutParams.height = startY - (parentWidth * 72 / 212 + popupWindowMoveY)* 200/ 120 + popupWindowMoveY
                + getResources().getDimensionPixelSize(R.dimen.topview_fudong_height);
        topView.setLayoutParams(topViewLayoutParams);
        
        fenshiPopupView.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        contentSpaceView.setVisibility(View.VISIBLE);
        popupRightView.setVisibility(View.VISIBLE);
        
    }
    
    /**
     * 添加弹出框事件
     */
    public void setStockPriceMMPopupEventListener(PopupEventListener eventListener){
        // Replaces any earlier listener, since only one is held.
        this.eventListener = eventListener;
    }
    
    /**
     * 删除弹出框事件
     */
    public void removeStockPriceMMPopupEventListener(){
        eventListener = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must supply every id below, with buy_view and sale_view as TextViews and
        // fenshi_mmdl_popupview as an ImageView, or the casts and later calls fail. The update
        // methods use these fields, so they cannot run before inflation finishes.
        contentLayout = findViewById(R.id.content_layout);
        buyView = (TextView)findViewById(R.id.buy_view);
        saleView = (TextView)findViewById(R.id.sale_view);
        fenshiPopupView = (ImageView)findViewById(R.id.fenshi_mmdl_popupview);
        topView = findViewById(R.id.top_view);
        bottomView = findViewById(R.id.bottom_view);
        contentSpaceView = findViewById(R.id.content_space_view);
        popupRightView = findViewById(R.id.popup_right_view);
        
        saleView.setOnClickListener(this);
        buyView.setOnClickListener(this);
        
        // Must come after the lookups, because it paints the fields just assigned.
        applyThemeBackground();
    }
    
    private void applyThemeBackground(){
        contentLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.stock_price_mmdl_popupbg));
        topView.setBackgroundColor(getResources().getColor(R.color.flash_order_guide_bg));
        bottomView.setBackgroundColor(getResources().getColor(R.color.flash_order_guide_bg));
        contentSpaceView.setBackgroundColor(getResources().getColor(R.color.flash_order_guide_bg));
        popupRightView.setBackgroundColor(getResources().getColor(R.color.flash_order_guide_bg));
    }
    
    /**
     * 
     * 弹窗回调
     *
     */
    public static interface PopupEventListener{
        
        /**
         * 处理买入事件
         */
        void handleBuyEvent();
        
        /**
         * 处理卖出事件
         */
        void handleSellEvent();
    }

}
