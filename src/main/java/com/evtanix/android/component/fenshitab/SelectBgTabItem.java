/*
 * Tab item that shows its name in a red-tip text view above a bottom indicator bar. Selection
 * changes the text color and shows the bar; the background is the same in both states.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.RedTipTextView;

/**
 * 分时tabbar的item
 */
public class SelectBgTabItem extends BaseTabItem{

    protected RedTipTextView redTipText;
    private View bottomBar; // 底部标识条
    
    /**
     * 构造函数
     */
    public SelectBgTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数
     */
    public SelectBgTabItem(Context context) {
        super(context);
    }
    
    /**
     * 布局加载完毕
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        redTipText = (RedTipTextView) findViewById(R.id.redtiptext);
        // setDefaultBg and setSelectedBg dereference both views without checks, so the item layout
        // must contain them.
        bottomBar = findViewById(R.id.bottomBar);
    }
    
    
    /**
     * tabbar中每个item在默认状态的显示效果
     */
    @Override
    public void setDefaultBg(){
        // The same background color as the selected state; only text color and bar visibility
        // differ.
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.bg_color_182125));
        redTipText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_cccccc));
        bottomBar.setVisibility(View.INVISIBLE);
    }
    
    /**
     * tabbar中每个item在选中状态的显示效果
     */
    @Override
    public void setSelectedBg(){
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.bg_color_182125));
        redTipText.setTextColor(ThemeManager.getColor(getContext(), R.color.bg_ffc600));
        bottomBar.setVisibility(View.VISIBLE);
    }
    
    
    
    /**
     * 显示红点提示
     */
    @Override
    public void showNewTip(boolean visiable){
        if(visiable){
            // The red tip is shown with View.VISIBLE.
            redTipText.setRedTipVisibility(View.VISIBLE);
        }else{
            redTipText.setRedTipVisibility(1);
        }
    }
    
    /**
     * 设置tab名称
     */
    @Override
    public void setTabName(String tabName) {
        // A null name, or a call before inflation, leaves the current text unchanged.
        if(redTipText != null && tabName != null){
            redTipText.setText(tabName);
        }
    }
    
    
}
