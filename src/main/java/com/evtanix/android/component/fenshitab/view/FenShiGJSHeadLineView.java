/*
 * Header line drawn as text on a canvas from the data's titles, values and colors. The first three
 * cells form a block at the left: cell 0 in large text on the first line, and cells 1 and 2 side
 * by side below it. Cells 3 to 6 fill two rows of title–value pairs to the right of that block. In
 * portrait, any cells after 6 go in a bottom row across the full width in a small font. onMeasure
 * sizes the height to hold one large line and two middle lines.
 */
package com.evtanix.android.component.fenshitab.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;

public class FenShiGJSHeadLineView extends FenShiHeadLineView {

	public FenShiGJSHeadLineView(Context context) {
		super(context);
	}

	public FenShiGJSHeadLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width is taken from the spec as is. Height is padding plus one large-text ascent, two
		// middle-text ascents and two line spacings: padding 4+4, ascents 30 and 15 and spacing 5
		// give 8+30+30+10 = 78.
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = 0;

		Paint paint = getPaint();
		paint.setTextSize(largeTextSize);
		float nameheight = -paint.ascent();
		paint.setTextSize(middleTextSize);
		float seconderyHeight = -paint.ascent() * 2;

		measuredHeight = (int) (getPaddingTop() + getPaddingBottom() + nameheight + seconderyHeight + lineSpacing * 2);

		setMeasuredDimension(measuredWidth, measuredHeight);

	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn, not even the background, until data is set.
		if (data == null) {
			return;
		}
		// Reset on each draw because the bottom-row logic changes it to 3 or 4.
		columnCount = 3; // 固定为三
		
		Paint defaultBgPaint = new Paint();
		defaultBgPaint.setColor(getResources().getColor(R.color.bg_color_182125));
		Rect rect = new Rect();
		rect.set(0, 0, getWidth(), getHeight());
		RectF rectf = new RectF(rect);
		canvas.drawRect(rectf, defaultBgPaint);
		
		int startX = getPaddingLeft();
		int rightPadding = getPaddingRight();
		int startY = getPaddingTop();
		int bottomPadding = getPaddingBottom();

		// 在横屏大图状态时应对布局进行微调
		if (HexinUtils.isLandscape()) {
			startY = startY + landPaddingTopOffset;
			bottomPadding = bottomPadding + landPaddingBottomOffset;
			startX = startX + landPaddingLeftOffset;
		}

		int contentWidth = getWidth() - startX - rightPadding;
		int contentHeight = getHeight() - startY - bottomPadding;
		// The first column width is 1.1 times an equal third, so 300 px of content gives 110 px;
		// this becomes the left block's width.
		columnWidth = contentWidth * 1.1f / columnCount;

		int originalX = startX;
		float textX = originalX;
		float textY = startY;
		String[][] textArray = data.getValues();
		int[][] colorArray = data.getColors();
		String[] titles = data.getTitles();
		int dataLength = titles.length;
		// Stops if any title lacks a value row or a color row.
		if (dataLength > textArray.length || dataLength > colorArray.length) {
			return;
		}

		Paint textPaint = getPaint();
		Typeface defaultType = textPaint.getTypeface();
		// itemWidth is the left block's width and sets where the right-hand columns start.
		float itemWidth = columnWidth;
		Bitmap flagBitmap = null;
		for (int i = 0; i < columnCount; i++) {
			int[] color = colorArray[i];
			// Missing colors fall back to white in the left block.
			if (color == null) {
				color = new int[] { Color.WHITE };
			}
			String text = getCellText(textArray, i);
			textPaint.setColor(HexinUtils.getTransformedColor(color[0], getContext()));
			textPaint.setTypeface(typeface);
			if (i == 0) {
				text = trimText(text);
				float textHeight = 0.0f;
				if (HexinUtils.isLandscape()) {
					textHeight = landLargeTextSize;
				} else {
					textHeight = largeTextSize;
				}
				textPaint.setTextSize(textHeight);
				// Subtracting the ascent turns the top edge into a baseline, so the large text
				// sits just below the padding.
				textY = textY - textPaint.ascent(); // 计算绘制baseline的y坐标

				// 在横屏大图状态时应对布局进行微调
				if (HexinUtils.isLandscape()) {
					textY = textY + landPriceTextOffsetY;
				}

				// 调整文字大小以适应列宽
				fitTextSize(text, columnWidth, textPaint);
				canvas.drawText(text, textX, textY, textPaint);
				if (flagBitmap != null) {
					float textWidth = textPaint.measureText(text);
					itemWidth = 5 + textWidth + flagBitmap.getWidth() + lineSpacing;
					if (itemWidth < columnWidth) {
						itemWidth = columnWidth;
					}
					// 在横屏大图状态下特殊处理
					if (!HexinUtils.isLandscape()) {
						canvas.drawBitmap(flagBitmap, textWidth + textX + 5, textY - flagBitmap.getHeight(), textPaint);
					} else {
						// 横屏状态下图标按4/5缩放绘制
						Rect rSrc = new Rect(0, 0, flagBitmap.getWidth(), flagBitmap.getHeight());
						float left = textWidth + textX + 5;
						float top = textY - flagBitmap.getHeight() * 4 / 5;
						float right = left + flagBitmap.getWidth() * 4 / 5;
						float bottom = top + flagBitmap.getHeight() * 4 / 5;
						RectF rectF = new RectF(left, top, right, bottom);
						canvas.drawBitmap(flagBitmap, rSrc, rectF, textPaint);
					}
				}
				textY = textY + lineSpacing;
			} else if (i == 1) {
				textPaint.setTextSize(middleTextSize);
				// Moves the baseline down by one middle-text height (descent minus ascent) below
				// the large line.
				textY = textY - textPaint.ascent() + textPaint.descent();
				// Cell 1 is shrunk to fit half the block width minus half a spacing, leaving room
				// for cell 2 beside it.
				fitTextSize(text, itemWidth / 2 - lineSpacing / 2.0f, textPaint);
				canvas.drawText(text, textX, textY, textPaint);
				// Cell 2 starts one spacing after cell 1's measured width, on the same baseline
				// and at the same text size.
				textX = measureTextWidth(textPaint, text) + textX + lineSpacing;
			} else if (i == 2) {
				canvas.drawText(text, textX, textY, textPaint);
			}
		}

		textPaint.setTextSize(middleTextSize);
		// The right side splits what the block leaves: 300 px of content and a 110 px block give
		// two columns of 95 px.
		columnWidth = (contentWidth - itemWidth) / (columnCount - 1);
		textX = originalX + itemWidth;
		// The right rows start back at the top padding, not below the left block.
		textY = startY - textPaint.ascent();
		textY += textPaint.descent();
		int defaultColor = ThemeManager.getColor(getContext(), R.color.text_dark_color);
		for (int i = 3; i < dataLength; i++) {
			int[] color = colorArray[i];
			if (color == null) {
				// Missing colors use the theme's dark text color in this part.
				color = new int[] { defaultColor };
			}
			String valueText = getCellText(textArray, i);
			valueText = trimText(valueText);
			int realColor = color[0];
			textPaint.setColor(defaultColor);
			textPaint.setTypeface(defaultType);
			// Each pair draws its title in the default color and the paint's original typeface.
			// The value follows one spacing after the title, in its own color and the view's
			// typeface.
			canvas.drawText(titles[i], textX, textY, textPaint);

			textPaint.setColor(HexinUtils.getTransformedColor(realColor, getContext()));
			textPaint.setTypeface(typeface);
			float titleWidth = textPaint.measureText(titles[i]);
			titleWidth += lineSpacing;
			float diff = columnWidth - titleWidth;
			float valueTextWidth = textPaint.measureText(valueText);
			// If the value is wider than what the column has left after the title, it is drawn
			// with a paint from getPaint() whose size HexinUtils.getFitTextSize sets from that
			// remaining width.
			if (diff < valueTextWidth) {
				Paint tmpPaint = getPaint();
				tmpPaint.setColor(HexinUtils.getTransformedColor(realColor, getContext()));
				tmpPaint.setTypeface(typeface);
				tmpPaint.setTextSize(middleTextSize);
				int validWidth = (int) (columnWidth - titleWidth);
				// 计算文字大小
				HexinUtils.getFitTextSize(validWidth, valueText, middleTextSize, tmpPaint);
				canvas.drawText(valueText, textX + titleWidth, textY, tmpPaint);
			} else {
				canvas.drawText(valueText, textX + titleWidth, textY, textPaint);
			}
			textX = columnWidth + textX;

			if (i == 4) {
				// 换行
				textY = 2 * lineSpacing + textY - textPaint.ascent() + textPaint.descent();
				textX = originalX + itemWidth;
			}
			if (i == 6) {
				// 在横屏状态下不绘制剩余项
				if (HexinUtils.isLandscape()) {
					// In landscape the draw ends after cell 6, so the bottom row and the bottom
					// line are skipped.
					return;
				}
				textX = originalX;
				// The bottom row starts at the left edge, with its baseline at the content's
				// bottom edge minus the descent and 3 px.
				textY = startY + contentHeight - textPaint.descent() - 3;
				textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.weituo_font_size_small));
				// Exactly three cells after 6 (dataLength 10) get three wider columns; any other
				// count gets four columns at 0.9 of an equal quarter.
				if (dataLength - i == 4) {
					// 显示剩余的3个
					columnCount = 3;
					columnWidth = contentWidth * 1.1f / columnCount;
				} else {
					columnCount = 4;
					columnWidth = contentWidth * 0.9f / columnCount;
				}
			}

			if (i == 7 && columnCount == 3) {
				// With three bottom cells, cell 7 takes the left block's width, and cells 8 and 9
				// switch to the right-side width so they line up with the rows above. With 300 px
				// of content and a 110 px block, they start at 110 and 205.
				columnWidth = (contentWidth - itemWidth) / (columnCount - 1);
			}
		}
		// This bottom-edge line in the grid color is drawn unless a landscape draw stopped at cell
		// 6.
		textPaint.setColor(ThemeManager.getColor(getContext(), R.color.curve_grid));
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), textPaint);
	}
}
