/*
 * A grid view that draws divider lines between its cells after its children are drawn: a vertical
 * line right of every cell except the last in each row, and a horizontal line under every cell
 * outside the last row. The line color comes from the first styled attribute, from the color given
 * to the two-argument constructor, or from the theme's list divider color.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.HexinAbsGridView;

import unnamed.AppResources;

/**
 * 平铺型的表格
 */
public class LineGridView extends HexinAbsGridView {
	
	private final int dividerColor = ThemeManager.getColor(getContext(), R.color.list_divide_color);
	/**
	 * Field initializers run before constructor bodies, so the two-argument constructor and
	 * readStyle overwrite this default.
	 */
	private int lineColor = dividerColor;

	public LineGridView(Context context) {
		super(context);
	}

	public LineGridView(Context context, int bgColor) {
		super(context);
		lineColor = bgColor;
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readStyle(context,attrs);
	}

	public LineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readStyle(context,attrs);
	}
	
	private void readStyle(Context context,AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.LineGridView);
		lineColor = a.getColor(0, dividerColor);
        // A TypedArray object is a shared resource and must be recycled after use.
        a.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		super.dispatchDraw(canvas);
		
		View childView = getChildAt(0);
		// 没有子项或子项尚未布局时无需画线
		if (childView == null || childView.getWidth() == 0) {
			return;
		}
		// The column count is inferred from sizes: a 720 px wide grid with 240 px cells has 3
		// columns.
		int numColumn = (getWidth() / childView.getWidth());
		
		// Draw vertical and horizontal divider lines
        int numCells = getChildCount();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);
        
        int cellMargin = 0;
        int firstColumn = 0;
        for (int i = 0; i < numCells; i++) {
			View cell = getChildAt(i);
			// vertical
			if ((i + 1) % numColumn != 0) { 
				float left = cell.getRight();
				float top = cell.getTop() + firstColumn;
				float right = cell.getRight();
				float bottom = cell.getBottom() - firstColumn;
				canvas.drawLine(left, top, right, bottom, paint);
			}	
			// horizontal
			if((i / numColumn) + 1 < (numCells + numColumn - 1) / numColumn){
				float left = cell.getLeft() + cellMargin;
				float top = cell.getBottom();
				float right = cell.getRight();
				float bottom = cell.getBottom();
				canvas.drawLine(left, top, right, bottom, paint);
			}
		}
	}
	
}
