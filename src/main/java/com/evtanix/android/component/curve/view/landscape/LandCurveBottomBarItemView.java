/*
 * A centred horizontal row of a name label and an arrow image, built in code. The arrow starts
 * hidden and pointing down; callers show it with setIvLogoVisiable and flip it with
 * setSubItemOpenStatus. setItemSelectStatus sets the view's selected state and the name's theme
 * colour together.
 */
package com.evtanix.android.component.curve.view.landscape;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * One period item of the landscape chart page's bottom bar: its name, highlighted when chosen,
 * and for the minutes item an arrow that points up while its list of periods is open.
 */
public class LandCurveBottomBarItemView extends LinearLayout {
    private final TextView nameView;
    private final ImageView logoView;

    public LandCurveBottomBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        nameView = new TextView(context);
        logoView = new ImageView(context);
        logoView.setImageResource(R.drawable.land_curve_page_arrow_down);
        logoView.setVisibility(GONE);
        addView(nameView);
        addView(logoView);
        // Applies the unselected theme colour at creation, so the name starts in the normal colour
        // rather than the TextView default.
        setItemSelectStatus(false);
    }

    public void setItemName(String name) {
        nameView.setText(name);
    }

    public void setIvLogoVisiable(int visibility) {
        // Any value other than VISIBLE, INVISIBLE included, becomes GONE, so a hidden arrow takes
        // no space.
        logoView.setVisibility(visibility == View.VISIBLE ? VISIBLE : GONE);
    }

    public void setItemSelectStatus(boolean selected) {
        // The view's selected state is set along with the text colour, so the two always agree.
        setSelected(selected);
        nameView.setTextColor(ThemeManager.getColor(getContext(),
                selected ? R.color.land_curve_hightlight_text_color : R.color.land_curve_normal_text_color));
    }

    public void setSubItemOpenStatus(boolean open) {
        // Only the image changes; whether the arrow shows is left to setIvLogoVisiable.
        logoView.setImageResource(open ? R.drawable.land_curve_page_arrow_up : R.drawable.land_curve_page_arrow_down);
    }
}
