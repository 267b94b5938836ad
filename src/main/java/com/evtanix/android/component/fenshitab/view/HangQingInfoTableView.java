/*
 * Draws a table of market fields in rows of three, each cell a name drawn left-aligned with its
 * value right-aligned at the cell's right edge, and a divider after every second row. setData
 * stores a HangQingDataModel and schedules a redraw; onDraw requires its names, ids, values and
 * colors arrays to have equal lengths, otherwise it draws nothing. onMeasure derives the height
 * from the number of ids, the text height and the row spacing.
 */
package com.evtanix.android.component.fenshitab.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;

import unnamed.HangQingDataModel;

public class HangQingInfoTableView extends View {
	
	public final static String TAG = "HangQingInfoTableView";
	
	private HangQingDataModel data;
	
	/**
	 * Row spacing from resources; onDraw declares a local of the same name holding the text
	 * height.
	 */
	private int rowHeight = 10;
	
	private int contentFontSize;

	private float columnWidth;
	
	public HangQingInfoTableView(Context context) {
		super(context);
		initDimensions();
	}

	public HangQingInfoTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDimensions();
	}
	
	private void initDimensions() {
		rowHeight = getResources().getDimensionPixelSize(R.dimen.pankou_hangqing_view_item_rowheight);
		contentFontSize = getResources().getDimensionPixelSize(R.dimen.pankou_hangqing_content_fontsize);
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	public void setData(HangQingDataModel data) {
		this.data = data;
		postInvalidate();
	}
	
	public void clearData() {
		if (data != null) {
			data.clearData();
			postInvalidate();
		}
	}
	
	protected void onDraw(Canvas canvas) {
		// Any exception while drawing is printed and ends this draw.
		try {
			if (data == null) {
				return;
			}
			String[][] strings = data.getValues();
			int[][] colors = data.getColors();
			if (strings == null || colors == null) {
				return;
			}
			
			int stringsLen = strings.length;
			int colorLen = colors.length;
			
			int[] keys = data.getIds();
			String[] ids = data.getNames();
			
			int keysLen = keys.length;
			
			// All four arrays must line up one entry per field, otherwise nothing is drawn.
			if(ids == null || stringsLen != colorLen || keysLen != ids.length || stringsLen != keysLen){
				return;
			}
			
			int idLen = ids.length;
			
			int bottomLineColor = ThemeManager.getColor(getContext(), R.color.weituo_firstpage_font_light_color);
			int innerLineColor = ThemeManager.getColor(getContext(), R.color.pankou_hangqing_divider_color);
			
			float paddingLeft = getPaddingLeft();
			float totalPadding = getPaddingLeft() + getPaddingRight();
			float currentX = paddingLeft;
			float currentY = getPaddingTop();
			// 控件宽度减去padding
			float totalWidth = getWidth() - totalPadding;
			
			int columnCount = 3;
			// Rounds up: 7 fields give 3 rows.
			int rowCount = keysLen % columnCount == 0 
							? keysLen / columnCount
							: keysLen / columnCount + 1;
			// 减去两个paddingleft
			columnWidth = (totalWidth - paddingLeft * 2) / columnCount;
			
			Paint paint = getPaint();
			float rowHeight = getTextHeight(paint);

			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			
			// 画多行
			for(int i = 0; i < rowCount; i ++){
				currentX = paddingLeft;
				// Baseline is placed so the text's top sits at the current Y.
				currentY = currentY + (rowHeight - fontMetrics.bottom);
				// 画一行
				for(int j = 0; j < columnCount; j ++){
					int realIndex = i * columnCount + j;
					// An incomplete last row ends the whole draw here, so no divider follows it.
					if(realIndex >= idLen){
						return;
					}
					// 字段名
					String id = ids[realIndex];
					// 字段内容
					String[] strs = strings[realIndex];
					strs = strs == null? new String[]{"--"} : strs;
					// 字段颜色
					int[] color = colors[realIndex];
					color = color == null ? new int[]{Color.WHITE} : color;
					int col = color[0];

					String value = strs[0] == null? "--" : strs[0];
					
					value = trimValue(value);

					paint.setColor(bottomLineColor);
					paint.setTextAlign(Align.LEFT);
					// Reset for each cell because fitTextSize may have shrunk the previous value.
					paint.setTextSize(contentFontSize);
					// 画字段名
					canvas.drawText(id, currentX, currentY, paint);
					
					// 画字段值
					currentX = currentX + columnWidth;
					// Values are right-aligned at the column's right edge.
					paint.setTextAlign(Align.RIGHT);
					paint.setColor(HexinUtils.getTransformedColor(col, getContext()));
					// Value must fit in the column minus the name width and 10 px.
					fitTextSize(value, columnWidth - paint.measureText(id) - 10, paint);
					canvas.drawText(value, currentX, currentY, paint);
					// 加一个paddingleft
					currentX = currentX + paddingLeft;
				}
				// 一行画完 y + 字体bottom
				currentY = currentY + fontMetrics.bottom;
				
				// 加一个rowheight
				currentY = currentY + this.rowHeight;
				// 每两行画一条分隔线
				if(((i + 1) % 2 == 0)){
					// 分隔线颜色
					paint.setColor(innerLineColor);
					float stopY = currentY + 1;
					// stopX = paddingLeft + width
					float stopX = paddingLeft + totalWidth;
					canvas.drawLine(paddingLeft, stopY, stopX, currentY, paint);
					// 加一个空线
					currentY = currentY + this.rowHeight + 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void fitTextSize(String text, float requestMinWidth, Paint paint) {
		if (text == null || "".equals(text) || requestMinWidth <= 0) {
			return;
		}
		float textSize = paint.getTextSize();
		// Lowers the size in 0.2 steps until the text is strictly narrower than the limit; null,
		// empty text or a non-positive limit leave the paint unchanged.
		while (paint.measureText(text) >= requestMinWidth) {
			textSize = textSize - 0.2f;
			paint.setTextSize(textSize);
		}

	}

	/**
	 * Caps values at 8 characters and drops a trailing '.'; e.g. "1234567." gives "1234567" and
	 * "123456.789" gives "123456.7".
	 */
	private String trimValue(String str){
		String s = str;

		int len = s.length();
		if (len == 8 && s.endsWith(".")) {
			// 末尾是“.”时去掉
			s = s.substring(0, 7);
		} else if (len > 8) {
			s = s.substring(0, 8);
			if (s.endsWith(".")) {
				s = s.substring(0, 7);
			}
		}
		
		return s;
	}
	
	private Paint getPaint(){
		Paint defaultPaint = new Paint();
		defaultPaint.setColor(ThemeManager.getColor(getContext(), R.color.weituo_firstpage_font_dark_color));
		defaultPaint.setTextSize(contentFontSize);
		defaultPaint.setTextAlign(Align.LEFT);
		defaultPaint.setAntiAlias(true);
		return defaultPaint;
	}
	/**
	 * 获取文字的高度
	 * 
	 * @return
	 */
	private float getTextHeight(Paint paint) {
		float rowHeight = 0;
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Full line height from the font's top to bottom metrics.
		rowHeight = fontMetrics.bottom - fontMetrics.top;
		return rowHeight;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without data the size from super.onMeasure is kept.
		if(data != null){
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int[] data_array = data.getIds();
			int length = data_array.length;
			// 每行3项，计算行数
			int lineCount = length % 3 == 0 ? length / 3 : length / 3 + 1;
			// 计算字符串一行高度
			int textHeight = (int)getTextHeight(getPaint());
			// 文字高度加上padding和行间距
			int height = textHeight * lineCount + getPaddingTop() + getPaddingBottom() 
							+ (lineCount - 1) * 2 * this.rowHeight;
			// 再减去一个行间距
			height -= this.rowHeight;
			// E.g. text height 20, 4 rows, no padding, row spacing 10: 80 + 60 - 10 gives 130.
			setMeasuredDimension(width, height);
		}
	}
}
