/*
 * Row view that shows a stock's name and code beside an add control. The add background and the
 * text colors come from ThemeManager when the view inflates, and setEqModel binds a stock to the
 * row.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.SelfStockInfo;

public class SelfstockSettingCommonItemView extends LinearLayout {
    protected String description = "SelfstockSettingItem";


    private SelfStockInfo eqModel;
    private TextView addText;


    public SelfstockSettingCommonItemView(Context context) {
        super(context);
    }

    public SelfstockSettingCommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children are themed before super.onFinishInflate. All three views must exist in the
        // inflated layout, because each lookup is used without a null check.
        addText = (TextView) findViewById(R.id.view_add_text);
        addText.setBackgroundDrawable(getContext().getResources().getDrawable(ThemeManager.getDrawableRes(getContext(), R.drawable.selector_hangqing_selfstock_add)));
        TextView stockNameColorView = (TextView) findViewById(R.id.view_touchinterceptor_stockname);
        stockNameColorView.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
        TextView stockCodeColorView = (TextView) findViewById(R.id.view_touchinterceptor_stockcode);
        stockCodeColorView.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_table_stockcode_color));
        super.onFinishInflate();
    }


    public String getDescription() {
        return description;
    }


    public SelfStockInfo getEqModel() {
        return eqModel;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * 给当前对象填充一个模型数据
     */
    public void setEqModel(SelfStockInfo eqModel) {
        // The model is stored even when null, but the texts are rewritten only for a non-null
        // model, so a null leaves the previous stock's name and code on screen. Name and code also
        // become the views' content descriptions, which accessibility services read.
        this.eqModel = eqModel;
        if (eqModel != null) {
            TextView stockNameView = (TextView) findViewById(R.id.view_touchinterceptor_stockname);
            stockNameView.setText(eqModel.getName());
            stockNameView.setContentDescription(eqModel.getName());
            TextView codeView = (TextView) findViewById(R.id.view_touchinterceptor_stockcode);
            codeView.setText(eqModel.getCode());
            codeView.setContentDescription(eqModel.getCode());
        }

    }


    public int getClassType() {
        return 0;
    }

}
