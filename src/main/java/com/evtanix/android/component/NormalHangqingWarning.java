/*
 * Shows a stock's name, price, change and change percent as a warning row, shrinking the text so
 * each label/value pair fits its share of the screen width. display binds the condition's values,
 * then resizes, then colors the values, and this order matters because sizing reads the text just
 * set. The labels keep the theme's white, and the values start with the theme's light text color
 * until display sets the caller's colors.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.hangqing.DigitalTextView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.WarningDisplay;

/**
 * 管家自选股加预警一般预警类型显示对象
 *
 */
public class NormalHangqingWarning extends LinearLayout implements
        WarningDisplay {

    private TextView nameView;

    private DigitalTextView priceView;

    private TextView changeLabel;

    private DigitalTextView changeView;

    private TextView percentLabel;

    private DigitalTextView percentView;

    public NormalHangqingWarning(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
        applyTextColors();

    }

    /**
     * Public, but onFinishInflate already calls it; every id must exist in the layout or the later
     * setters fail.
     */
    public void init() {
        nameView = (TextView) findViewById(R.id.stock_name);
        priceView = (DigitalTextView) findViewById(R.id.stock_price_value);
        changeLabel = (TextView) findViewById(R.id.stock_zd_name);
        changeView = (DigitalTextView) findViewById(R.id.stock_zd_value);
        percentLabel = (TextView) findViewById(R.id.stock_zdf_name);
        percentView = (DigitalTextView) findViewById(R.id.stock_zdf_value);
    }

    private void applyTextColors() {
        int white = ThemeManager.getColor(getContext(), R.color.color_white);
        int black = ThemeManager.getColor(getContext(), R.color.text_light_color);
        nameView.setTextColor(white);
        priceView.setTextColor(black);
        changeLabel.setTextColor(white);
        changeView.setTextColor(black);
        percentLabel.setTextColor(white);
        percentView.setTextColor(black);
    }

    /**
     * The usable width is the screen width minus twice the layout padding. The name/price pair
     * gets 1.4 of 3.5 parts minus the title padding, divided by the name length plus half the
     * price length (rounded down), and is capped at 15dp.
     */
    private void adjustTextSize() {
        // 计算文字大小
        Resources res = getResources();
        float scrWidth = res.getDisplayMetrics().widthPixels - res.getDimension(R.dimen.stock_add_warning_layout_paddingleft) * 2;
        // priceView和nameView占3.5等份
        float flexTextSize = (1.4f * scrWidth / 3.5f - res
                .getDimension(R.dimen.stock_add_warning_type_title_paddingleft));
        String nametext = nameView.getText().toString();
        String pricetext = priceView.getText().toString();
        if (!"".equals(nametext) && !"".equals(pricetext)) {
            // Example: usable width 1000 px and title padding 20 give 400-20=380; a 4-character
            // name and price "12.5" (4/2=2) give 380/6, about 63 px, which the 15dp cap then
            // lowers.
            float nameNewSize = flexTextSize
                    / (nametext.length() + pricetext.length() / 2);
            float defaultNameSize = res.getDimension(R.dimen.dimen_15dp);

            if (nameNewSize > defaultNameSize) {
                nameNewSize = defaultNameSize;
            }

            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameNewSize);
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameNewSize);
        }

        // 设置这个字段的初始大小是因为,要防止出现出现涨跌,涨跌幅一个为空,另一个不为空的情况，
        // 保证这两个字段字号一致
        float changeTextSize = res.getDimension(R.dimen.dimen_15dp); // 默认为15

        // changeView和changeLabel占3.5等份
        flexTextSize = 1f * scrWidth / 3.5f - res
                .getDimension(R.dimen.stock_add_warning_type_title_paddingleft);
        String changeLabelText = changeLabel.getText().toString();
        String changeValueText = changeView.getText().toString();

        // Change and percent share one size. It starts at 15dp, shrinks to fit the change pair in
        // 1 part, then shrinks further if the percent pair in 1.1 parts needs it. A pair with any
        // empty text puts no limit on the size.
        if (!"".equals(changeLabelText) && !"".equals(changeValueText)) {
            changeTextSize = flexTextSize
                    / (changeLabelText.length() + changeValueText.length() / 2);
            if (changeTextSize > res.getDimension(R.dimen.dimen_15dp)) {
                changeTextSize = res.getDimension(R.dimen.dimen_15dp);
            }
        }

        // percentLabel占3.5等份
        flexTextSize = 1.1f * scrWidth / 3.5f - res
                .getDimension(R.dimen.stock_add_warning_type_title_paddingleft);
        String zdfLabelText = percentLabel.getText().toString();
        String zdfValueText = percentView.getText().toString();

        if (!"".equals(zdfLabelText) && !"".equals(zdfValueText)) {
            float zdfNewSize = flexTextSize
                    / (zdfLabelText.length() + zdfValueText.length() / 2);
            // This step can only lower the shared size, so the percent pair never makes the change
            // text larger.
            if (changeTextSize > zdfNewSize) {
                changeTextSize = zdfNewSize;
            }
        }
        changeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, changeTextSize);
        changeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, changeTextSize);
        percentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, changeTextSize);
        percentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, changeTextSize);
    }

    /**
     * Values are shown by string concatenation, so a null Double appears as "null" and numbers use
     * Double's default form, e.g. "3.0" rather than "3". A null condition leaves the earlier texts
     * in place.
     */
    private void bindCondition(PrewarningAddCondition.WarningCondition pwac) {
        if (pwac != null) {
            String name = pwac.getName();
            Double price = pwac.getPrice();
            Double zdf = pwac.getChangePercent();
            Double zd = pwac.getChange();
            nameView.setText(name);
            priceView.setText(price + "");
            percentView.setText(zdf
                    + getResources().getString(R.string.price_warning_condition_symbol_percent));
            changeView.setText(zd + "");
        }

    }

    /**
     * Even with a null condition, the existing texts are still resized and recolored.
     */
    @Override
    public void display(PrewarningAddCondition.WarningCondition condition, int nameColor, int changeColor, int percentColor) {
        bindCondition(condition);
        adjustTextSize();
        applyValueColors(nameColor, changeColor, percentColor);
    }

    /**
     * nameColor goes to the price value, not the name view, which keeps the theme white.
     */
    private void applyValueColors(int nameColor, int changeColor, int percentColor) {
        priceView.setTextColor(nameColor);
        changeView.setTextColor(changeColor);
        percentView.setTextColor(percentColor);
    }
}
