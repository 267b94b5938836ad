/*
 * Themed root container of the flash order screen that, after inflation, hands out its
 * FlashOrderBaseView child.
 */
package com.evtanix.android.weituo.flashorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

public class FlashOrderLayout extends LinearLayout {

    private FlashOrderBaseView baseView;
    
    public FlashOrderLayout(Context context) {
        super(context);
    }
    
    public FlashOrderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child with id flashorderview must be a FlashOrderBaseView or the cast fails. If the
        // id is absent, getFlashOrderView returns null.
        baseView = (FlashOrderBaseView) findViewById(R.id.flashorderview);
        applyBackground();
    }
    
    private void applyBackground() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_color_111314));
    }
    
    public FlashOrderBaseView getFlashOrderView() {
        return baseView;
    }
    
    public void removeData() {
    }
}
