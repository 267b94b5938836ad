/*
 * Fills the title bar once inflation ends: it finds the title view, sets the app name and applies
 * theme colors. The logo methods swap the drawable left of the title, and they need
 * onFinishInflate to have run first.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;

import com.evtanix.android.theme.ThemeManager;

/** Title bar of the first and serve pages: app title with a VIP or plain logo, and the message icon. */
public class FirstPageNaviBar extends RelativeLayout {
    private TextView titleView;

    public FirstPageNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The title view must be found before setActionBarTitle and changeBackground use it.
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.navi_title);
        setActionBarTitle();
        changeBackground();
    }

    public void showLogoVip() {
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_vip_bg_img, 0, 0, 0);
    }

    public void showLogoNotVip() {
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.about_logo, 0, 0, 0);
    }

    /**
     * Reads the theme colors again on each call, so calling it again repaints the bar in the
     * current theme.
     */
    public void changeBackground() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.titlebar_color_black));
        titleView.setTextColor(ThemeManager.getColor(getContext(), R.color.titlebar_title_color));
    }

    public void setActionBarTitle() {
        titleView.setText(R.string.app_name);
    }
}
