/*
 * Holds one certificate icon; the image child is found in onFinishInflate, so an instance must be
 * inflated from a layout, as UserInfoView does.
 */
package com.evtanix.hximclient.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanix.android.moneyshot.R;

/**
 * 证书view
 */
public class ZhengShuItemView extends RelativeLayout {
    private ImageView mImageView;

    public ZhengShuItemView(Context context) {
        super(context);
    }

    public ZhengShuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView = (ImageView) findViewById(R.id.img_zhengshu);
    }

    /**
     * Ids of zero or below are ignored, and the current image stays in place.
     */
    public void setData(int resId) {
        if (resId > 0) {
            mImageView.setImageResource(resId);
        }
    }
}
