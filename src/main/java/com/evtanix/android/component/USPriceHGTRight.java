/*
 * Colors a relative-layout panel and three of its child border views from the current theme. Once
 * inflation finishes, the borders are looked up by id and painted. setBgStyle can be called again
 * later to repaint after a theme change, but only after the borders have been found.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

public class USPriceHGTRight extends RelativeLayout {

    private View leftBorder;
    private View rightBorder;
    private View bottomBorder;


    public USPriceHGTRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USPriceHGTRight(Context context) {
        super(context);
    }

    /**
     * Must run after inflation, because findViewById only finds the children once the layout's XML
     * has been inflated.
     */
    private void initViews() {
        leftBorder = findViewById(R.id.left_border);
        rightBorder = findViewById(R.id.right_border);
        bottomBorder = findViewById(R.id.bottom_border);

        setBgStyle();
    }

    public void setBgStyle() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.curve_bg));

        int gridColor = ThemeManager.getColor(getContext(), R.color.curve_grid);
        leftBorder.setBackgroundColor(gridColor);
        rightBorder.setBackgroundColor(gridColor);
        bottomBorder.setBackgroundColor(gridColor);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
