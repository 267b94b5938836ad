/*
 * Holds a launch screen with an ad image and a skip button. After inflation it sets a white
 * background, finds the ad image and moves the skip button up by the status bar height. Callers
 * hand in a bitmap and an ad-showing flag through setters. recycleBitmap frees both the ad image's
 * background bitmap and the stored bitmap, so it belongs after the view is no longer drawn.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.util.HexinUtils;

/**
 * 启动页view
 */

public class LaunchView extends RelativeLayout {
	//页面广告是否正在显示
	private boolean showAd = false;
	/**
	 * Nulled by recycleBitmap once its drawable has been released, so later calls skip it.
	 */
	private ImageView adImage = null;
	private Bitmap bitmap;
	public LaunchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public LaunchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LaunchView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setBackgroundColor(getContext().getResources().getColor(R.color.color_white));
		adImage = (ImageView) findViewById(R.id.launch_ad);
		adjustSkipButton();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		this.getMeasuredHeight();
		this.getMeasuredWidth();
	}
	
	public void setBitmap(Bitmap input) {
		this.bitmap = input;
	}
	
	public void setIsShowAd(boolean isShowAd) {
		this.showAd = isShowAd;
	}
	
	/**
	 * Clears the background before recycling so the view never draws a recycled bitmap. The cast
	 * assumes the background is a BitmapDrawable. The isRecycled check lets the stored bitmap
	 * survive repeated calls.
	 */
	public void recycleBitmap() {
		if (adImage != null) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable)adImage.getBackground();
			adImage.setBackgroundResource(0); // 先置空
			if (bitmapDrawable != null) {
				bitmapDrawable.setCallback(null);
				if (bitmapDrawable.getBitmap() != null) {
					bitmapDrawable.getBitmap().recycle(); // 再recycle
				}
				adImage = null;
			}
		}
		
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * launch页的跳过按钮，底部边距应该设成:实际底部边距－状态栏高度
	 */
	private void adjustSkipButton() {
		// Only on KitKat and later. The bottom margin is the dimen minus the status bar, for
		// example 120 − 72 = 48, and it goes negative if the status bar is taller. Left and top
		// are reset to 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Context context = getContext();
			RelativeLayout skipView = (RelativeLayout) findViewById(R.id.skip_view);
			if (skipView != null) {
				int oriBottom = getResources().getDimensionPixelOffset(R.dimen.skip_button_marginBottom);
				int statusbarHeight = HexinUtils.getStatusBarHeight(context);
				int marginBottom = oriBottom - statusbarHeight;
				
				int marginRight = getResources().getDimensionPixelOffset(R.dimen.skip_button_marginRight);
				LayoutParams layoutParams = (LayoutParams) skipView.getLayoutParams();
				int marginLeft = 0;
				int marginTop = 0;
				layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
				skipView.setLayoutParams(layoutParams);
			} 
		}
	}
}
