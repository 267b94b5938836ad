/*
 * Paints a single divider child with the themed list divider color once inflation finishes.
 * changeBackground repeats the same coloring after later theme changes and needs inflation to have
 * run first.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

public class ViewSettingLine extends LinearLayout {

    /**
     * The only constructor takes attrs.
     */
    public ViewSettingLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View dividerLine;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dividerLine = findViewById(R.id.setting_line_xi);
        dividerLine.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.list_divide_color));
    }

    public void changeBackground() {
        dividerLine.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.list_divide_color));
    }
}
