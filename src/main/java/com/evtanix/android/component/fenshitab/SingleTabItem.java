/*
 * Plain tab item with one text view. It keeps the same background and white text in every state
 * and has no red tip.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * 分时tabbar的item
 */
public class SingleTabItem extends BaseTabItem {

    private TextView titleView;

    public SingleTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleTabItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.textview);
        // The theme is applied during inflation, so the layout must contain R.id.textview.
        initTheme();
    }

    public void initTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.bg_color_182125));
        titleView.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
    }

    @Override
    public void setDefaultBg() {
        // The default state just reapplies the theme colors. setSelectedBg changes nothing, so
        // this item looks the same whether selected or not.
        initTheme();
    }

    @Override
    public void setSelectedBg() {
    }

    @Override
    public void showNewTip(boolean visiable) {
    }

    @Override
    public void setTabName(String tabName) {
        // Guards calls made before inflation. A null name is passed straight to setText.
        if (titleView != null) {
            titleView.setText(tabName);
        }
    }
}
