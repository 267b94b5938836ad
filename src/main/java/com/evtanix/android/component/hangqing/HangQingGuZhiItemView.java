/*
 * One quote tile showing a stock name, a price, an icon, a change amount and a change percent.
 * onFinishInflate finds the child views and applies the themed background. updateView binds every
 * field and remembers the name and code, so getStockInfo can later build an EQBasicStockInfo for
 * the tile. initTheme re-applies the themed background after a theme change.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;

public class HangQingGuZhiItemView extends LinearLayout{
    
    private DigitalTextView nameView;
    
    private DigitalTextView priceView;
    
    private ImageView imageView;
    
    private DigitalTextView riseView;
    
    private DigitalTextView riseRateView;
    
    
    /**
     * Set only by updateView, and null until it is first called.
     */
    private String stockCode;
    
    private String stockName;
    
    public HangQingGuZhiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HangQingGuZhiItemView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        nameView = (DigitalTextView)findViewById(R.id.guzhi_name);
        priceView = (DigitalTextView)findViewById(R.id.guzhi_price);
        imageView = (ImageView)findViewById(R.id.guzhi_img);
        riseView = (DigitalTextView)findViewById(R.id.riseprice);
        riseRateView = (DigitalTextView)findViewById(R.id.risepercent);
        setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.hangqing_hushen_guzhi_item_bg));
    }
    
    /**
     * The name and price colors come from the caller, while the change fields always get the
     * themed rise color. imgId is applied as the icon view's background resource, not as its
     * image.
     */
    public void updateView(String name,int nameColor,String code,String price,int priceColor,
            int imgId,String riseText,String percent){
        nameView.setText(name);
        nameView.setTextColor(nameColor);
        priceView.setText(price);
        priceView.setTextColor(priceColor);
        imageView.setBackgroundResource(imgId);
        riseView.setText(riseText);
        riseRateView.setText(percent);
        stockCode=code;
        stockName=name;
        riseView.setTextColor(ThemeManager.getColor(getContext(), R.color.stock_guzhi_riseprice));
        riseRateView.setTextColor(ThemeManager.getColor(getContext(), R.color.stock_guzhi_riseprice));
    }
    public EQBasicStockInfo getStockInfo(){
        // A new object is built on each call from the last values passed to updateView.
        return new EQBasicStockInfo(stockName, stockCode);
    }

    public void initTheme() {
        // Looks the drawable up again through ThemeManager so that the current theme's variant is
        // used.
        setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.hangqing_hushen_guzhi_item_bg));
    }
}
