/*
 * A ViewScroller whose page width follows its own measured width instead of the base window width,
 * and which shifts the page indicator by the gap between the two. onMeasure records the last
 * positive measured width, and the getWindowWidth override returns it, falling back to the
 * superclass until one exists. drawPageIndex creates the PageIndex on first use, updates its count
 * and current page, then translates the canvas, draws it and translates back.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import unnamed.AppResources;
import unnamed.Logger;

/**
 *
 * 页面宽充满屏，底部按钮，右对齐或者左对齐的页面切换控件
 */
public class AdapterWidthViewScroller extends ViewScroller {
	/**
	 * Last positive measured width; 0 before the first measure, when getWindowWidth falls back to
	 * the superclass.
	 */
	private int contentWidth;
	/**
	 * With 1 the indicator shifts left by half the width gap; with any other value it shifts right
	 * by the same amount.
	 */
	private int alignDirection = 1;//按钮偏右还是偏左
	public AdapterWidthViewScroller(Context context) {
		super(context);
	}

	public AdapterWidthViewScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.ViewScroller,
				0, 0);
		// Index 3 of the styleable array; 1 when the attribute is absent.
		alignDirection = a.getInt(3, 1);
		a.recycle();
	}

	public AdapterWidthViewScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.ViewScroller,
				defStyle, 0);
		// The constructor without attributes keeps the default of 1.
		alignDirection = a.getInt(3, 1);
		a.recycle();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A zero measurement keeps the earlier width, so a pass that measures 0 does not reset the
		// page width.
		if(getMeasuredWidth() > 0){
			contentWidth = getMeasuredWidth();
		}
		Logger.d("AutoAdppterWidthViewScroller", "onMeasure:"+contentWidth+" getWindowWidth():"+getWindowWidth());
	}

	@Override
	protected int getWindowWidth() {
		return contentWidth <= 0 ? super.getWindowWidth() : contentWidth;
	}

	@Override
	protected void drawPageIndex(Canvas canvas) {
		if(showPageIndex){
			int count = getChildCount();
			if (count > 1) {
				if (pageIndex == null) {
					pageIndex = new PageIndex(getContext());
					pageIndex.setPosition(1);
					pageIndex.setType(1);
					pageIndex.setCurrentColor(Color.RED);
				}
				pageIndex.setCount(count);
				pageIndex.setCurrentIndex(getPageIndex(currentScreen));
				int canvasWidth = canvas.getWidth();
				// Calling the superclass skips the override, so this is the base width rather than
				// contentWidth.
				int windowWidth = super.getWindowWidth();
				int offeset = 0;
				// The shift applies only when the canvas spans the full base width; otherwise the
				// indicator is drawn at the scroll position.
				if(canvasWidth == windowWidth){
					int alignViewWidth = windowWidth - contentWidth;
					if(alignDirection == 1){
						offeset = -alignViewWidth;
					}else{
						offeset = alignViewWidth;
					}
					Logger.d("AutoAdppterWidthViewScroller", "alignViewWidth:"+alignViewWidth+"offeset:"+offeset);
				}
				// With base width 1080 and contentWidth 720, the gap is 360; direction 1 gives
				// offset -360 and x = getScrollX() - 180.
				int x =  offeset/2 + getScrollX();
				int y = getHeight();
				// Places the indicator at 99.5% of the view height, e.g. 800 becomes 796.
				y = (int) (y*0.995);
				Logger.d("AutoAdppterWidthViewScroller", "getScrollX():"+getScrollX() + " x:"+x+"y:"+y);
				canvas.translate(x, y);
				Logger.d("AutoAdppterWidthViewScroller", "canvas width::"+canvas.getWidth()+" height::"+canvas.getHeight());

				pageIndex.draw(canvas);
				// Undoes the translation so later drawing on this canvas uses the original origin.
				canvas.translate(-x, -y);
			}
		}
	}
}
