/*
 * Row view for the drag-sort self list. When inflated, it themes a remove flag, the stock name and
 * code, a to-top image and a drag handle, and setEqModel shows one stock's name and code.
 * SelfcodeSetting's adapter inflates this row and attaches its own click handlers to the to-top
 * and remove-flag children.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.SelfStockInfo;

public class SelfstockSettingItemView extends LinearLayout {
    protected String description = "SelfstockSettingItem";
    private boolean editable = false;
    private TextView removeFlagView;
    private Drawable removeDrawable;

    private SelfStockInfo eqModel;

    public SelfstockSettingItemView(Context context) {
        super(context);
    }

    public SelfstockSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Every child looked up here must exist in the row layout, since each result is used
        // without a null check. The same remove and to-top view IDs are later found again by the
        // adapter in SelfcodeSetting.
        removeDrawable = getContext().getResources().getDrawable(ThemeManager.getDrawableRes(getContext(), R.drawable.hangqing_selfstock_remove));
        removeFlagView = (TextView) findViewById(R.id.view_touchinterceptor_removeflag);
        removeFlagView.setBackgroundDrawable(removeDrawable);
        TextView stockNameColorView = (TextView) findViewById(R.id.view_touchinterceptor_stockname);
        stockNameColorView.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
        TextView stockCodeColorView = (TextView) findViewById(R.id.view_touchinterceptor_stockcode);
        stockCodeColorView.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_table_stockcode_color));
        ImageView imageview_totop = (ImageView) findViewById(R.id.view_selfcode_totop);
        imageview_totop.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.selfcode_edit_totop));
        ImageView drag_imageview = (ImageView) findViewById(R.id.dragImageView);
        drag_imageview.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.hangqing_selfstock_drag_icon));
        super.onFinishInflate();
    }

    public String getDescription() {
        return description;
    }


    /**
     * Holds whatever the adapter last passed to setEqModel for this row's position.
     */
    public SelfStockInfo getEqModel() {
        return eqModel;
    }

    public String getReqStr() {
        return null;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public View getClickView() {
        return null;
    }

    /**
     * 给当前对象填充一个模型数据
     */
    public void setEqModel(SelfStockInfo eqModel) {
        // The model is stored even when null, but the texts change only for a non-null model, so a
        // null leaves the earlier stock's name and code visible. Name and code are mirrored into
        // content descriptions, which accessibility services read.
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
