/*
 * Custom view that draws a list of two-field string entries in a grid of four equal-width columns,
 * one text row per four entries. The constructor picks a fill colour from a styleable boolean.
 * setValues swaps the data and triggers a new measure and redraw. onMeasure sizes the height to
 * the row count, and onDraw paints each cell.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import java.util.Vector;

import unnamed.AppResources;

public class Queue extends View {
	private Vector<String[]> values = new Vector<String[]>();
	private Paint textPaint;
	private Paint rectPaint;
	private int queueColorRes;
	private int textColor;

	public Queue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint = new Paint();
		textPaint.setTextSize(this.getResources().getDimension(
				R.dimen.font_smaller));
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setAntiAlias(true);

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		TypedArray tArray = context.obtainStyledAttributes(attrs,
				AppResources.Styleable.Queue);
		// 根据买入卖出属性来设置颜色
		boolean isSell = tArray.getBoolean(2, false);
		if (isSell) { // 卖出
			queueColorRes = R.color.mmdl_sell_queue_color;
		} else { // 买入
			queueColorRes = R.color.mmdl_buy_queue_color;
		}
		// The TypedArray must be recycled once the boolean is read; the colour is kept as a
		// resource id and resolved through the theme at each draw.
		tArray.recycle();
	}

	public Queue(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Queue(Context context) {
		this(context, null);
	}

	// 根据主题获取颜色值
	private int getThemeColor(int resId) {
		return ThemeManager.getColor(getContext(), resId);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int pl = getPaddingLeft();
		int pt = getPaddingTop();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int textheight = 0 + getTextHeight(textPaint);
		int cellWidth = w / 4;
		// A null or empty list draws nothing beyond what super.onDraw painted.
		if (values == null || values.size() < 1) {
			return;
		}
		textColor = ThemeManager.getColor(getContext(),
				R.color.text_dark_color);
		textPaint.setColor(textColor);
		for (int i = 0; i < values.size(); i++) {
			// Entries fill left to right: entry i = 5 gives 5 % 4 + 1 = 2, so it lands in column 2
			// of the second row.
			int col = i % 4 + 1;
			String[] items = values.get(i);

			int queue = 0;
			try {
				// items[1] is read as a count; a missing or non-numeric value leaves it 0, and the
				// cell then gets text but no filled box.
				queue = Integer.parseInt(items[1]);
			} catch (Exception e) {
			}
			if (queue > 0) {
				// draw rect
				rectPaint.setStyle(Paint.Style.FILL);
				rectPaint.setColor(getThemeColor(queueColorRes));
				canvas.drawRect(pl + cellWidth * (col - 1), pt, pl + cellWidth
						* col, pt + textheight, rectPaint);
				rectPaint.setStyle(Paint.Style.STROKE);
				rectPaint.setColor(textColor);
				// The outline is inset half a pixel at the top-left and one pixel at the
				// bottom-right so the stroke stays inside the filled cell.
				canvas.drawRect((float) pl + cellWidth * (col - 1) + 0.5f,
						(float) pt + 0.5f, (float) pl + cellWidth * (col)
								- 1.0f, (float) pt + textheight - 1.0f,
						rectPaint);
			}
			// draw text
			canvas.drawText(items[0],
					pl + (col - 1) * w / 4 + 2, pt
							+ textheight + 0 - 4, textPaint);
			// Moves down one row only after the fourth column has been drawn.
			pt += col == 4 ? textheight : 0;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = 0;

		if (values != null) {
			h = 0 + getTextHeight(textPaint);
			h = h
					* (values.size() % 4 == 0 ? values.size() / 4
							: values.size() / 4 + 1);
			h = 0 + getPaddingTop() + getPaddingBottom() + h;
			// With a null list the size from super.onMeasure is kept.
			setMeasuredDimension(w, h);
		}
	}

	private int getTextHeight(Paint paint) {
		Paint.FontMetrics f = paint.getFontMetrics();
		// Height from the top of the tallest glyph to the lowest descent, rounded up to whole
		// pixels; it sets both the row height and the filled box height.
		return (int) Math.ceil(f.descent - f.top);
	}

	/**
	 * Keeps the given Vector itself. Can be called off the UI thread: requestLayout is posted, so
	 * the height is measured again for the new row count, and postInvalidate redraws.
	 */
	public void setValues(Vector<String[]> newValues) {
		values = newValues;
		this.post(this::requestLayout);
		this.postInvalidate();
	}
}
