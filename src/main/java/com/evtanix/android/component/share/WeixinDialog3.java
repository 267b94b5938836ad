package com.evtanix.android.component.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.SharePopWindow;

/**
 * Share panel: one button for each channel (1 WeChat friend, 2 WeChat moments, 3 Weibo, 4 QQ
 * friend, 5 QZone), the tag of each button being its channel.
 */
public class WeixinDialog3 extends LinearLayout implements View.OnClickListener {

    private SharePopWindow popWindow;

    public WeixinDialog3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void setWeiXinShowPopWindow(SharePopWindow popWindow) {
        this.popWindow = popWindow;
    }

    @Override
    public void onClick(View v) {
        if (popWindow != null && v.getTag() != null) {
            popWindow.onShareChannelSelected(Integer.parseInt(v.getTag().toString()));
        }
    }
}
