/*
 * Displays a fixed customer-service page whose views come from the layout and only need colors
 * applied after inflation. Apart from that, its component-container lifecycle callbacks do
 * nothing. It supplies no title struct, hides the bottom bar and handles no menu items.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.ComponentContainer;
import unnamed.TitleStruct;

public class CustomService extends LinearLayout implements ComponentContainer {

    public CustomService(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The background uses the night background resource directly rather than ThemeManager,
        // while each text color below follows the current theme. All four text views must exist in
        // the layout or these calls throw.
        setBackgroundColor(getResources().getColor(R.color.global_bg_night));
        TextView mobile = (TextView) findViewById(R.id.item_customservier_mobile);
        mobile.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
        TextView mobile2text = (TextView) findViewById(R.id.item_customservier_mobile2text);
        mobile2text.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        TextView address = (TextView) findViewById(R.id.address);
        address.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
        TextView addressDetail = (TextView) findViewById(R.id.address_detail);
        addressDetail.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public TitleStruct getTitleStruct() {
        // Returning null means this page supplies no title struct of its own.
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
}
