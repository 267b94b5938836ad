/*
 * Draws one row of a stock quote table on a canvas, in either the fixed left column or the
 * scrollable content columns. Callers hand the row its data through one of the setData overloads,
 * choose a layout with setFontType and setOption, and Android then calls onDraw. onDraw picks a
 * layout branch from displayMode, fontType and textMode. Each branch right-aligns its text in
 * fixed-width slots and shrinks the text, shortens it or splits it into lines when it is too wide.
 * The paints and currentPaint are shared between branches, so each branch sets its text size and
 * color before it draws.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HangQingTableItem  extends View {

	// 代替数据的默认值
	public final static String DEFAULTVALUE = "--";

	/**
	 * Option bits for setOption are tested with a mask. Bit 0 lets text that still overflows start
	 * at cellPaddingRight, and bit 1 turns on ellipsis truncation.
	 */
	public final static byte ALIGN_CENTER = 1;
	public final static byte DRAW_OPTION_UNCOVER = 1;
	public final static byte DRAW_OPTION_ELIPSIS = 1<<1;
	
	/**
	 * displayMode values: FIX_VIEW draws only element 0 (the name/code cell), and CONTENT_VIEW
	 * draws elements 1 and up.
	 */
	public final static int FIX_VIEW = 1;
	public final static int CONTENT_VIEW = 2;
	
	public final static int STYLE_NORMAL = 0;
	public final static int STYLE_BUTTON = 1;
	
	// 数据
	private String[] cellTexts;
	/**
	 * cellTexts and cellColors are parallel arrays. Index 0 feeds the fixed column, and index i (i
	 * ≥ 1) feeds content column i. onDraw skips positional layouts unless both arrays have the
	 * same length and at least 3 entries.
	 */
	private int[] cellColors;
	
	/**
	 * These are used by the key-value layout (fontType 3). Colors are looked up by the same
	 * integer key as the text, and a missing color falls back to white.
	 */
	private HashMap<Integer,String> valueMap;
	private HashMap<Integer,Integer> valueColorMap;
	/**
	 * Index 0 of each key array is drawn in the fixed column; index i ≥ 1 is drawn in content slot
	 * i-1. leftKeys supplies the upper line and rightKeys the lower line.
	 */
	private int[] leftKeys;
	private int[] rightKeys;
	
	// text size、scale ratio related
	private float textSize = 18.0f;
	private float codeTextSize = 16.0f;
	private float stockNameTextSize = 19.0f;
	protected float stockNameSmallSize;
	/**
	 * This is set as a side effect by fitTextSize and fitText, and drawDoubleRow reads it
	 * afterwards. If neither has run yet it is null, and drawDoubleRow then falls back to
	 * textPaint.
	 */
	private Paint currentPaint = null;
	
	/**
	 * This holds groups of cellTexts indices for fontType 4. Group i's data index is the sum of
	 * the sizes of groups 0..i-1.
	 */
	private ArrayList<ArrayList<Integer>> columnGroups;

	private byte drawOption;
	
	/**
	 * Each column's pixel width. Content column slot n starts at x = n * columnWidth.
	 */
	private int columnWidth;
	private int displayMode = CONTENT_VIEW;
	/**
	 * Indexed like cellTexts. A value of 1 puts a rounded outline around that cell's text.
	 */
	private int[] highlightFlags;
	private int marketType = 0;// 1:HK; 2:US; 3:rzrq; 5:hgt，其他不画标志

	private Paint namePaint;
	private Paint textPaint;
	private Paint smallPaint;

	// 股票代码距离股票名称基线的距离
	private int codePaddingTop = 10;
	private int namePaddingX = 30;
	protected int cellPaddingRight = 30;
	//小的边距，比如单元格中有两行字时
	protected int cellPaddingRightSmall = 10;
	private int codePaddingLeft = 4;
	private float logoWidth;

	/**
	 * 股票代码内容
	 */
	private String stockCode;
	// 1:普通列; 3:键值数据; 4:分组列; 其他:委托样式
	private int fontType = 1;
	/**
	 * fontType 2 and 4 subtract this from every base text size. It is replaced from a dimension
	 * resource in initPaints.
	 */
	private float fontSizeDiff = 5.0f;
	/**
	 * Each shrink step lowers the text size by this many pixels; for example, three steps take 18
	 * down to 12.
	 */
	private float shrinkStep = 2.0f;
	/**
	 * Compared against 2.0f in onDraw. 2 selects the two-line fixed cell, and any other value
	 * selects the single-line name.
	 */
	private float textMode = 2.0f;

	/**
	 * A per-index alignment. ALIGN_CENTER halves the right-aligned x offset, and every other value
	 * keeps right alignment.
	 */
	private byte[] columnAlignPatterns;
	/**
	 * Indices listed here are skipped. Each skip shifts the later columns one slot left, because x
	 * uses i - hideColumnCount - 1.
	 */
	private ArrayList<Integer> hiddenColumns;

	private final int defaultMargin;

	public HangQingTableItem(Context context) {
		super(context);
		defaultMargin = 10;
		initPaints();
	}

	//获取当前项的代码及名称
	public EQBasicStockInfo getStockInfo() {
		if(null != cellTexts && cellTexts.length>2){
			String code = stockCode;
			String name = cellTexts[0];
			if(TextUtils.isEmpty(code) || "--".equals(code.trim())){
				return null;
			}
			return new EQBasicStockInfo(name,code);			
		} else {
			if(null != valueMap && fontType == 3) {
				String code = valueMap.get(4);
				String name = valueMap.get(55);
				if(TextUtils.isEmpty(code) || "--".equals(code.trim())){
					return null;
				}
				return new EQBasicStockInfo(name,code);	
			}
		}
		return null;
	}

	/**
	 * For example, with fontSizeDiff 5 a base size of 18 becomes 13 for fontType 2 or 4 and stays
	 * 18 for every other type.
	 */
	private float adjustByFontType(float f){
		if(fontType == 2 || fontType == 4) {
			return f - fontSizeDiff;
		}
		return f;
	}

	/**
	 * Sizes and paddings come from dimension resources, so they scale with screen density.
	 * namePaddingX reuses the cell right-padding dimension. Only textPaint gets the custom
	 * typeface; namePaint and smallPaint keep the default one.
	 */
	private void initPaints() {
		textSize = getContext().getResources().getDimension(
				R.dimen.dragablelist_textsize);
		stockNameTextSize = getContext().getResources().getDimension(
				R.dimen.dragablelist_stockname_textsize);
		stockNameSmallSize = getContext().getResources().getDimension(
				R.dimen.dragablelist_stockname_smallsize);
		codeTextSize = getContext().getResources().getDimension(
				R.dimen.dragablelist_code_textsize);
		cellPaddingRight = (int)getResources().getDimension(
				R.dimen.dragablelist_cell_padding_right);
		cellPaddingRightSmall = (int)getResources().getDimension(
				R.dimen.dragablelist_cell_padding_right_small);
		namePaddingX = (int)getResources().getDimension(
				R.dimen.dragablelist_cell_padding_right);
		logoWidth = getResources().getDimension(
				R.dimen.hangqing_stock_logo_width);
		codePaddingTop = (int)getResources().getDimension(
				R.dimen.hangqing_stock_code_paddingtop);
		codePaddingLeft = (int)getResources().getDimension(
				R.dimen.hangqing_stock_code_paddingleft);
		
		fontSizeDiff = getResources().getDimension(R.dimen.rzrq_column_dragable_item_fontdiff_size);
		namePaint = new Paint();
		namePaint.setAntiAlias(true);
		smallPaint = new Paint();
		smallPaint.setAntiAlias(true);
		// 字体缓存在Application中，没有时从assets加载
		Typeface typeface = ((HexinApplication)getContext().getApplicationContext()).getFontTypeface();
        if(typeface == null) {
			typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/digital.ttf");
			((HexinApplication)getContext().getApplicationContext()).setFontTypeface(typeface);
		}
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
        if(typeface != null) {
            textPaint.setTypeface(typeface);
        }
	}

    /**
     * Returns the x at which text ends exactly at maxWidth. For example, maxWidth 100 and text
     * width 60 give 40. A negative result means the text is wider than the slot, and null text
     * counts as width 0.
     */
    private float getRightAlignedX(String text, Paint currentPaint, int maxWidth) {
        float textWidth = 0;
        if (text != null) {
            textWidth = currentPaint.measureText(text);
        }
        return maxWidth - textWidth;
    }

	/**
	 * 适应宽度
	 * 
	 * @param maxWidth
	 * @param text
	 * @param mainPaint
	 * @param smallerPaint
	 * @return 文字大小
	 */
	private float fitTextSize(int maxWidth, String text, Paint mainPaint,
			Paint smallerPaint) {
		// The chosen paint is left in currentPaint for the caller, which then applies the returned
		// size to it. If the text fits namePaint, that paint's size is returned. If it only fits
		// smallPaint, smallPaint's size is returned. Otherwise a size computed to fit maxWidth
		// with smallPaint is returned.
		currentPaint = mainPaint;
		if (text != null && currentPaint.measureText(text) > maxWidth) {
			currentPaint = smallerPaint;
			if (currentPaint.measureText(text) > maxWidth) {
				return HexinUtils.getFitTextSize(maxWidth, text,
						currentPaint.getTextSize(), currentPaint);
			}
		}
		return currentPaint.getTextSize();
	}

	/**
	 * 按照最大宽度显示，多余的显示成省略号
	 * 
	 * @param text 要处理的字符串
	 */
	private String ellipsizeText(String text, Paint paint, float maxWidth) {
		// A negative maxWidth or a null paint returns the text untouched.
		if (text != null && paint != null && !(maxWidth < 0)) {
			if (paint.measureText(text) > maxWidth) {
				int length = text.length();
				// Decimal strings are handled before truncation. One ending in 万 or 亿 is kept
				// whole. One made only of digits and dots is rounded to at most two decimals, for
				// example "123.4567" becomes "123.46". Either way it returns at once, even if the
				// result is still too wide.
				if(text.indexOf(".")>0){
					String temp = text.substring(length-1, length);
					if("万".equals(temp)||"亿".equals(temp)){
						return text;
					}
					Pattern p = Pattern.compile("[\\d.]+");
					Matcher m = p.matcher(text);
					if(m.matches()){
						DecimalFormat decimalFormat=new DecimalFormat("#.##");
						text =  decimalFormat.format(Double.valueOf(text));
						return text;
					}
				}
				// Other overflowing text is cut only when the ellipsis bit of drawOption is set.
				// Without that bit the text comes back unchanged and may run past the slot.
				if((drawOption&DRAW_OPTION_ELIPSIS) == DRAW_OPTION_ELIPSIS) {
					text = truncateWithEllipsis(text, paint, maxWidth, true);
				}
			}
		}
		return text;
	}

	/**
	 * 处理文字，如果超过宽度，先换用小字体，仍超出时截断或简化小数
	 * 
	 * @param text 要处理的字符串
	 */
	private String fitText(String text, Paint paintStandard, Paint paintSmaller,
			int maxWidth, boolean elipsis) {
		// currentPaint ends as paintSmaller whenever the standard paint overflows, even if the
		// text is later changed. drawColumns passes the same paint twice, so there the
		// smaller-paint step changes nothing.
		currentPaint = paintStandard;
		if (text != null && paintStandard.measureText(text) > maxWidth) {
			// 先尝试调用更小的字大小
			currentPaint = paintSmaller;
			if (paintSmaller.measureText(text) > maxWidth) {
				int length = text.length();
				if(elipsis) {
					text = truncateWithEllipsis(text, paintSmaller, maxWidth, false);
				} else {
					//处理小数情况
					int posPoint = text.indexOf(".");
					if(posPoint>0){
						String temp = text.substring(length-1, length);
						if("万".equals(temp)||"亿".equals(temp)){
							text= text.substring(0, posPoint)+temp;
						} else {
							Pattern p = Pattern.compile("[\\d.]+");
							Matcher m = p.matcher(text);
							if(m.matches()){
								DecimalFormat decimalFormat=new DecimalFormat("#.##");
								text =  decimalFormat.format(Double.valueOf(text));
							}
						}
					}
				}
			}
		}
		return text;
	}
	
	/**
	 * 从尾部截断文字，末尾加省略号
	 * @param text 要处理的字符串
	 * @param paint 画笔
	 * @param maxWidth 最大宽度
	 * @param reserveDot 测量时是否为省略号预留一个"."的宽度
	 * @return 截断后的文字
	 */
	private String truncateWithEllipsis(String text, Paint paint, float maxWidth, boolean reserveDot) {
		// Searches from the longest proper prefix down and keeps the first one that fits, then
		// appends "…". With reserveDot the measurement includes one extra "." as room for the
		// ellipsis. If even the empty prefix does not fit, the text is returned unchanged.
		for (int i = text.length() - 1; i >= 0; i--) {
			String temp = text.substring(0, i);
			if (reserveDot) {
				temp += ".";
			}
			if (paint.measureText(temp) <= maxWidth) {
				text = text.substring(0, i) + "…";
				break;
			}
		}
		return text;
	}
	
	//多行绘制中，计算每行的行数
	private int countLines(String text, int maxWidth, Paint currentPaint) {
		int len = text.length();
		int startIndex = 0;
		int endIndex = 1;
		int lines = 1;
		while(endIndex <= len) {
			//测试StartIndex和endIndex之间的文字是不是超过宽度，如果超过了要变行
			String subText = text.substring(startIndex, endIndex);
			if(currentPaint.measureText(subText) > maxWidth) {
				lines++;
				startIndex = endIndex-1;
			}
			endIndex++;
		}
		return lines;
	}

	/**
	 * This uses the same wrapping as countLines and returns line i (1-based). With the AB / CD / E
	 * example, i = 2 gives "CD". When the loop reaches the end before line i closes, tempIndex
	 * stays 0 and the remainder from startIndex is returned, so i = 3 gives "E".
	 */
	private String getLineText(String text, int i, int maxWidth, Paint currentPaint) {
		int len = text.length();
		int startIndex = 0;
		int endIndex = 1;
		int lines = 1;
		int tempIndex = 0; //第i行的结束位置，0表示到文字末尾
		while(endIndex <= len) {
			//测试StartIndex和endIndex之间的文字是不是超过宽度，如果超过了要变行
			String subText = text.substring(startIndex, endIndex);
			if(currentPaint.measureText(subText) > maxWidth) {
				if (lines == i) {
					tempIndex = endIndex-1;
					break;
				}
				lines++;
				startIndex = endIndex-1;
			}
			endIndex++;
		}
		return tempIndex == 0 ? text.substring(startIndex) : text.substring(startIndex, tempIndex);
	}
	
	/**
	 * 固定列中显示基本信息（上下两行）
	 * 
	 * @param canvas 
	 */
	private void drawFirstRow(Canvas canvas, float x) {
		// This is the key-value version of the fixed cell. Key index 0 of leftKeys and rightKeys
		// is drawn on two stacked lines, left-aligned at cellPaddingRightSmall.
		textPaint.setTextSize(adjustByFontType(stockNameSmallSize));
		String str1 = DEFAULTVALUE;
		String str2 = DEFAULTVALUE;
		int maxWidth = columnWidth - cellPaddingRightSmall * 2;
		// ascent() is negative, so the second baseline sits one text height plus codePaddingTop
		// below the first. For example, with height 110 and padding 10, the first baseline is 50,
		// and with ascent -20 the second is 50 + 20 + 10 = 80.
		float height = getHeight() / 2 - codePaddingTop / 2;
		float top = height - textPaint.ascent() + codePaddingTop;

		// first line
		int color1 = Color.WHITE;
		int color2 = Color.WHITE;
		if (leftKeys.length > 0) {
			int key = leftKeys[0];
			str1 = valueMap.get(key);
			Integer tempColor1 = valueColorMap
					.get(key);
			color1 = tempColor1 == null ? Color.WHITE
					: tempColor1;
		}
		// 第二行
		if (rightKeys.length > 0) {
			int key = rightKeys[0];
			str2 = valueMap.get(key);
			Integer tempColor2 = valueColorMap
					.get(key);
			color2 = tempColor2 == null ? Color.WHITE
					: tempColor2;
		}
		drawCellText(canvas, columnWidth * 0, height, maxWidth, str1, color1, true);
		drawCellText(canvas, columnWidth * 0, top, maxWidth, str2, color2, true);
		
	}
	
	/**
	 * 绘制每列上下两行的文字
	 */
	private void drawPairRows(Canvas canvas, int len, float x) {
		int maxWidth = columnWidth - cellPaddingRightSmall * 2;
		float smallFontSize = adjustByFontType(stockNameSmallSize);
		textPaint.setTextSize(smallFontSize);
		
		// 计算起始的y 坐标
		float height = getHeight() / 2 - codePaddingTop / 2;
		float top = height - textPaint.ascent() + codePaddingTop;
		
		// Starts at 1 because key index 0 is drawn in the fixed column by drawFirstRow. Key index
		// i goes to slot i-1, and a missing key on either side leaves "--" in white.
		for (int i = 1; i < len; i++) {
			// 文字内容
			String str1 = DEFAULTVALUE;
			String str2 = DEFAULTVALUE;
			int color1 = Color.WHITE;
			int color2 = Color.WHITE;
			if (leftKeys.length > i) {
				int key = leftKeys[i];
				str1 = valueMap.get(key);
				Integer tempColor1 = valueColorMap
						.get(key);
				color1 = tempColor1 == null ? Color.WHITE
						: tempColor1;
			}
			
				if (rightKeys.length > i) {
					int key = rightKeys[i];
					str2 = valueMap.get(key);
					Integer tempColor2 = valueColorMap.get(key);
					color2 = tempColor2 == null ? Color.WHITE
							: tempColor2;
				}
			//计算偏移值
			float tempx = ( i - 1) * columnWidth;
			//第一行
			drawCellText(canvas, tempx, height, maxWidth, str1, color1, false);
			
			//第二行
			drawCellText(canvas, tempx, top, maxWidth, str2, color2, false);
		}

	}

	/**
	 * 绘制单行文字，超出宽度时缩小字体
	 * @param text 文字内容，为空时显示"--"
	 * @param x 起始位置
	 * @param leftAlign True:从小边距处开始绘制, False：右对齐
	 */
	private void drawCellText(Canvas canvas, float x, float y, int maxWidth, String textTemp, int color,boolean leftAlign) {
		String text = textTemp;
		int shrinkcount = 0;// 字缩小
		if (text == null) {//判断文字为空的情况
			text = "--";
		}
		float textSize = adjustByFontType(stockNameSmallSize);
		textPaint.setTextSize(textSize);
		textPaint.setColor(HexinUtils.getTransformedColor(color, getContext()));

		// The size is reduced in shrinkStep increments until the right-aligned x is at least 1.
		// The reduced size is then set on textPaint before drawing. Left-aligned text uses the
		// same reduced size but ignores posX.
		float posX = getRightAlignedX(text, textPaint, maxWidth);
		
			while (posX < 1) {
				shrinkcount++;
				posX = getShrunkX(text, textPaint, maxWidth, shrinkcount,
						shrinkStep);
				
			}	
		if (shrinkcount > 0) {
			textPaint.setTextSize(textSize - shrinkcount * shrinkStep);	
		}
		canvas.drawText(text, (leftAlign ? cellPaddingRightSmall : posX) + x, y, textPaint);
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Positional layouts need parallel text and color arrays of equal length with at least 3
		// entries. The key-value layout (fontType 3) skips this check and instead checks its maps
		// with isDataValid.
		if(fontType != 3 && (cellTexts == null || this.cellColors == null || cellTexts.length<3 || cellTexts.length != cellColors.length)){
			return;
		}
		int len = cellTexts != null? cellTexts.length : 0;
		if (displayMode == FIX_VIEW) {
			// In the fixed column, textMode 2 draws two lines: the key-value pair for fontType 3,
			// or name plus code for the others. Any other textMode draws the name alone on one
			// line.
			if(textMode == 2.0f) {
				if(fontType == 3){
					if(isDataValid(valueMap, valueColorMap, leftKeys, rightKeys)){
						drawFirstRow(canvas, 0);
					}
				} else {
					drawDoubleRow(canvas, 0);
				}
			} else {
				drawSingleTitle(canvas);
			}
		}else if(displayMode == CONTENT_VIEW){
			
			// Content layouts: fontType 1 uses plain columns, 3 uses key-value pairs, 4 uses
			// grouped columns, and every other value uses onDrawWithWeiTuo, which adds wrapping
			// and highlight boxes.
			if(fontType == 1){
				drawColumns(canvas, len, 0);
			}else if(fontType == 3){
				if(isDataValid(valueMap, valueColorMap, leftKeys, rightKeys)){
					drawPairRows(canvas,leftKeys.length, 0);
				}
			} else if (fontType == 4) {
				drawMultiLineColumns(canvas, len, 0);
			}else {
				onDrawWithWeiTuo(canvas,len, 0);
			}
		}
	}
	

	/**
	 * 是否可以绘制基本信息
	 * @param map
	 * @param map2
	 * @param keys1
	 * @param keys2
	 * @return
	 */
	private boolean isDataValid( HashMap<Integer, String> map, HashMap<Integer, Integer> map2, int[] keys1, int[] keys2){
		// Valid means all four arguments are non-null, the text map is not empty, and both maps
		// have the same number of entries. The setData overloads that take maps use this same test
		// to reject input.
		if(map2!=null && map!=null && keys1 !=null && keys2!=null && map!=null){
			if(map.size()>0 && map2.size()==map.size()){
				return true;
			}
		}
		return false;
	}


	/**
	 * 第一列：股票名称，下方为市场标志和股票代码
	 */
	private void drawDoubleRow(Canvas canvas, float posX) {
		String name = cellTexts[0];
		namePaint.setTextSize(adjustByFontType(stockNameTextSize));
		textPaint.setTextSize(adjustByFontType(textSize));
		smallPaint.setTextSize(adjustByFontType(stockNameSmallSize));
		if (TextUtils.isEmpty(name)) {
			name = DEFAULTVALUE;
		}
		// With no code, only the name is drawn, vertically centered, using whatever paint a
		// previous fit left in currentPaint.
		if (TextUtils.isEmpty(stockCode)) {
			// 没有代码时只画名称，垂直居中
			if (currentPaint == null) {
				currentPaint = textPaint;
			}
			float top = (int) ((getHeight() - currentPaint.getTextSize()) / 2 - currentPaint.ascent());
			currentPaint.setColor(HexinUtils.getTransformedColor(cellColors[0], getContext()));
			currentPaint.ascent();
			canvas.drawText(name, namePaddingX, top, currentPaint);
			return;
		}
		// 计算起始的y 坐标
		float height = getHeight() / 2;
		// The name is fitted to the column minus namePaddingX. Its baseline is the vertical middle
		// of the row, and the market logo and code go below it.
		float nameSize = fitTextSize(columnWidth - namePaddingX, name, namePaint, smallPaint);
		currentPaint.setTextSize(nameSize);
		currentPaint.setColor(HexinUtils.getTransformedColor(cellColors[0], getContext()));
		currentPaint.ascent();
		canvas.drawText(name, namePaddingX, height, currentPaint);
		// 绘图
		textPaint.setTextSize(adjustByFontType(codeTextSize));
		int width = 0;
		int logoOffset = 0;
		Bitmap tmpBitmap = null;
		// Only market types 1, 2, 3 and 5 draw a logo; any other value leaves the code flush with
		// the name padding.
		switch (marketType) {
		case 1:// 港币
			tmpBitmap = scaleBitmap(ThemeManager.getTransformedBitmap(getContext(), -2,
					R.drawable.hk), logoWidth);
			break;
		case 2:// 美元
			tmpBitmap = scaleBitmap(ThemeManager.getTransformedBitmap(getContext(), -2,
					R.drawable.us), logoWidth);
			break;
		case 3:
			tmpBitmap = scaleBitmap(ThemeManager.getTransformedBitmap(getContext(), -2,
					R.drawable.rzrq), logoWidth);
			break;
		case 5:// 沪港通
			tmpBitmap = scaleBitmap(ThemeManager.getTransformedBitmap(getContext(), -2,
					R.drawable.hgt), logoWidth);
			break;
		default:
			break;
		}
		// 画logo
		if (tmpBitmap != null) {
			canvas.drawBitmap(tmpBitmap, namePaddingX,
					height + codePaddingTop, namePaint);
			width = tmpBitmap.getWidth();
			logoOffset = codePaddingLeft;
		}
		// 画股票代码
		float codeTop = height - textPaint.ascent() + codePaddingTop;
		textPaint.setColor(ThemeManager.getColor(getContext(), R.color.hangqing_table_stockcode_color));
		canvas.drawText(stockCode, width + (logoOffset + namePaddingX), codeTop, textPaint);
	}

	/**
	 * Draws content columns 1..len-1 right-aligned in their slots. A cell that needs more than 7
	 * shrink steps is instead wrapped onto up to 3 lines at the size reached after 7 steps.
	 * textPaint's size and fill style are reset on each pass because the highlight outline
	 * switches it to stroke.
	 */
	public void onDrawWithWeiTuo(Canvas canvas, int len, float x) {
		int hideColumnCount = 0;
		float fontSize = adjustByFontType(textSize);
		for (int i = 1; i < len; i++) {
			textPaint.setTextSize(fontSize);
			textPaint.setStyle(Paint.Style.FILL);
			if (hiddenColumns != null && hiddenColumns.contains(i)) {
				hideColumnCount++;
				continue;
			}
			String text = cellTexts[i];
			if(text == null){
				continue;
			}
			// Slot width depends on the visible position. For example, with columnWidth 200,
			// cellPaddingRight 30 and cellPaddingRightSmall 10, the first visible column gets 190,
			// the third gets 160, and the others get 170.
			int maxWidth = columnWidth - cellPaddingRight;
			if(i-hideColumnCount==1) {
				maxWidth = columnWidth - cellPaddingRightSmall;
			}else if(i-hideColumnCount==3){
				maxWidth = columnWidth - cellPaddingRightSmall - cellPaddingRight;
			}
			
			// 字缩小
			float posX;
			int shrinkcount = 0;
			// 右对齐
			posX = getRightAlignedX(text, textPaint, maxWidth);
			
			if(posX<1){
				while (posX < 1) {
					shrinkcount++;
					posX = getShrunkX(text, textPaint,
							maxWidth, shrinkcount, shrinkStep);
				}
				if (shrinkcount > 7) {
					// 多行显示,最多3行
					Paint p = new Paint();
					p.setTextSize(fontSize-7*shrinkStep);
					int lines = countLines(text, maxWidth, p);
					lines = Math.min(3, lines);
					for (int j = 1; j <= lines; j++) {
						String text1 = getLineText(text, j, maxWidth, p);
						p.setColor(HexinUtils.getTransformedColor(cellColors[i], getContext()));
						p.ascent();
						float lineX = maxWidth - p.measureText(text1);
						float offset = getHeight() / lines * (j-1) + (getHeight() / lines - p
								.ascent()) / 2;
						canvas.drawText(text1, (i - hideColumnCount - 1)* columnWidth + lineX, offset,
								p);
						//线框框住股票名称
						if(highlightFlags != null && highlightFlags[i] == 1) {
							textPaint.setStyle(Paint.Style.STROKE);
							textPaint.setStrokeWidth(2);
							textPaint.setColor(getResources().getColor(R.color.color_3a4c56));
							// 计算起始x,y坐标
							int boxPadding = 10;
							float boxHeight = HexinUtils.getFontHeight(textPaint);
							float textWidth  = textPaint.measureText(text);
							// The outline wraps the whole text measured at textPaint's current
							// size, padded by 10 on every side and centered on the row's middle.
							// Its left edge follows the current line's x.
							float x_next_start = lineX + (i-hideColumnCount-1)*columnWidth - boxPadding;
							float y_next_start = getHeight() / 2 - boxHeight/2 - boxPadding ;	
							RectF rectClock = new RectF(x_next_start,y_next_start,x_next_start + textWidth + 2*boxPadding,y_next_start + boxHeight +2*boxPadding);
							canvas.drawRoundRect(rectClock, 5, 5, textPaint);
						}
					}
					continue;
				} else if (shrinkcount > 0) {
					textPaint.setTextSize(fontSize-shrinkcount*shrinkStep);
				}
			}
			textPaint.setColor(HexinUtils.getTransformedColor(cellColors[i], getContext()));
			textPaint.ascent();
			int offset = (int) ((getHeight() - textPaint.ascent()) / 2);
			// 单行显示
			
			if( 	columnAlignPatterns!=null 
					&& i<columnAlignPatterns.length
					&& columnAlignPatterns[i] == ALIGN_CENTER) {
				// Centered alignment here halves the right-aligned x. For example, if the text
				// leaves 40px free, it starts 20px into the slot.
				canvas.drawText(text, (i - hideColumnCount - 1) * columnWidth + posX/2, offset, textPaint);		
				//线框框住股票名称
				if(highlightFlags != null && highlightFlags[i] == 1) { //点击高亮显示单独模块
					textPaint.setStyle(Paint.Style.STROKE);
					textPaint.setStrokeWidth(2);
					textPaint.setColor(getResources().getColor(R.color.color_3a4c56));
					// 计算起始x,y坐标
					int boxPadding = 10;
					float boxHeight = HexinUtils.getFontHeight(textPaint);
					float textWidth  = textPaint.measureText(text);
					float x_next_start = posX/2 + (i-hideColumnCount-1)*columnWidth - boxPadding;
					float y_next_start = getHeight() / 2 - boxHeight/2 - boxPadding ;	
					RectF rectClock = new RectF(x_next_start,y_next_start,x_next_start + textWidth + 2*boxPadding,y_next_start + boxHeight +2*boxPadding);
					canvas.drawRoundRect(rectClock, 5, 5, textPaint);
				}
			} else {
				canvas.drawText(text, (i - hideColumnCount - 1) * columnWidth + posX, offset, textPaint);		
				//线框框住股票名称
				if(highlightFlags != null && highlightFlags[i] == 1) { //点击高亮显示单独模块
					textPaint.setStyle(Paint.Style.STROKE);
					textPaint.setStrokeWidth(2);
					textPaint.setColor(getResources().getColor(R.color.color_3a4c56));
					// 计算起始x,y坐标
					int boxPadding = 10;
					float boxHeight = HexinUtils.getFontHeight(textPaint);
					float textWidth  = textPaint.measureText(text);
					float x_next_start = posX+ (i-hideColumnCount-1)*columnWidth - boxPadding;
					float y_next_start = getHeight() / 2 - boxHeight/2 - boxPadding ;	
					RectF rectClock = new RectF(x_next_start,y_next_start,x_next_start + textWidth + 2*boxPadding,y_next_start + boxHeight +2*boxPadding);
					canvas.drawRoundRect(rectClock, 5, 5, textPaint);
				}
			}
		}
	}

	/**
	 * 按列分组绘制，每组内的多个数据用"/"连接
	 */
	private void drawMultiLineColumns(Canvas canvas, int len, float x) {
		// Each group from index 1 on becomes one cell. Its entries are read from cellTexts and
		// joined with "/". The cell's hidden flag, color and alignment come from dataIndex, not
		// from the group's own indices.
		float fontSize = adjustByFontType(textSize);
		int hideColumnCount = 0;
		int dataIndex = 0;
		for (int i = 1; i < columnGroups.size(); i++) {
			textPaint.setTextSize(fontSize);
			textPaint.setStyle(Paint.Style.FILL);
			ArrayList<Integer> group = columnGroups.get(i);
			// 当前组对应的数据位置
			dataIndex += columnGroups.get(i - 1).size();
			if (dataIndex >= cellTexts.length || dataIndex >= cellColors.length) {
				break;
			}
			if (hiddenColumns != null && hiddenColumns.contains(dataIndex)) {
				hideColumnCount++;
				continue;
			}
			String text = "";
			for (int j = 0; j < group.size(); j++) {
				if (j >= 1) {
					text += "/";
				}
				text += cellTexts[group.get(j)];
			}
			if (TextUtils.isEmpty(text)) {
				continue;
			}
			int maxWidth = columnWidth - cellPaddingRight;
			if (i - hideColumnCount == 1) {
				maxWidth = columnWidth - cellPaddingRightSmall;
			} else if (i - hideColumnCount == 3) {
				maxWidth = columnWidth - cellPaddingRightSmall - cellPaddingRight;
			}
			// 字缩小
			float posX = getRightAlignedX(text, textPaint, maxWidth);
			int shrinkcount = 0;
			while (posX < 1) {
				shrinkcount++;
				posX = getShrunkX(text, textPaint, maxWidth, shrinkcount, shrinkStep);
			}
			// Same rule as onDrawWithWeiTuo: more than 7 shrink steps switches the cell to at most
			// 3 wrapped lines, each right-aligned in its slot.
			if (shrinkcount > 7) {
				// 多行显示,最多3行
				Paint p = new Paint();
				p.setTextSize(fontSize - 7 * shrinkStep);
				int lines = Math.min(3, countLines(text, maxWidth, p));
				for (int l = 1; l <= lines; l++) {
					String lineText = getLineText(text, l, maxWidth, p);
					p.setColor(HexinUtils.getTransformedColor(cellColors[dataIndex], getContext()));
					float lineX = maxWidth - p.measureText(lineText);
					float lineY = getHeight() / lines * (l - 1) + (getHeight() / lines - p.ascent()) / 2;
					canvas.drawText(lineText, lineX + (i - hideColumnCount - 1) * columnWidth, lineY, p);
				}
			} else {
				if (shrinkcount > 0) {
					textPaint.setTextSize(fontSize - shrinkcount * shrinkStep);
				}
				textPaint.setColor(HexinUtils.getTransformedColor(cellColors[dataIndex], getContext()));
				float offset = (int) ((getHeight() - textPaint.ascent()) / 2);
				if (columnAlignPatterns != null && dataIndex < columnAlignPatterns.length
						&& columnAlignPatterns[dataIndex] == ALIGN_CENTER) {
					canvas.drawText(text, posX / 2 + (i - hideColumnCount - 1) * columnWidth, offset, textPaint);
				} else {
					canvas.drawText(text, posX + (i - hideColumnCount - 1) * columnWidth, offset, textPaint);
				}
			}
		}
	}
	
	/**
	 * Plain columns use the unadjusted textSize and one shared baseline. An overflowing cell is
	 * ellipsized or reduced to fewer decimals, depending on drawOption, and then right-aligned
	 * again.
	 */
	private void drawColumns(Canvas canvas, int len, float x) {
		textPaint.setTextSize(textSize);
		int hideColumnCount = 0;
		int top = (int) ((getHeight() - textPaint.ascent()) / 2);
		for (int i = 1; i < len; i++) {
			if(hiddenColumns != null && hiddenColumns.contains(i)){
				hideColumnCount++;
				continue;
			}
			String text = cellTexts[i];
			if (text == null) {
				continue;
			}
			int maxWidth = columnWidth - cellPaddingRight;
			if(i-hideColumnCount==1) {
				maxWidth = columnWidth - cellPaddingRightSmall;
			}else if(i-hideColumnCount==3){
				maxWidth = columnWidth - cellPaddingRightSmall - cellPaddingRight;
			}
			float width = getRightAlignedX(text, textPaint, maxWidth);

			if (width < 0) {
				if ((drawOption&DRAW_OPTION_ELIPSIS)== DRAW_OPTION_ELIPSIS) {
					// 允许显示省略号的模式
					text = ellipsizeText(text, textPaint, maxWidth);
				} else {
					text = fitText(text, textPaint,
							textPaint, maxWidth, false);
				}
				width = getRightAlignedX(text, textPaint, maxWidth);
			}
			textPaint.setColor(HexinUtils.getTransformedColor(cellColors[i], getContext()));
			textPaint.ascent();
			// With the uncover bit set, text that still overflows starts at cellPaddingRight
			// inside its slot instead of at a negative offset. It then runs past the slot's right
			// edge.
			if ((drawOption&DRAW_OPTION_UNCOVER)==DRAW_OPTION_UNCOVER && width < 0) {
				width = cellPaddingRight;
			}
			if (columnAlignPatterns != null && i < columnAlignPatterns.length && columnAlignPatterns[i] == ALIGN_CENTER  ) {
				canvas.drawText(text, width/2 + (i - hideColumnCount - 1)
						* columnWidth, top, textPaint);
			} else {
				canvas.drawText(text, width + (i - hideColumnCount - 1)
						* columnWidth, top, textPaint);
			}
		}
	}
	
	/**
	 * 第一列只显示名称，单行
	 * 
	 * @param canvas
	 */
	private void drawSingleTitle(Canvas canvas) {
		
		// The name is drawn at namePaddingX with a new default-typeface paint. With the ellipsis
		// bit it is truncated. Otherwise it is shrunk by shrinkStep until it fits the column minus
		// namePaddingX.
		String name = cellTexts[0];
		float fontSize = adjustByFontType(textSize);
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		
		float maxWidth = columnWidth - namePaddingX;
		boolean elipsis = (drawOption & DRAW_OPTION_ELIPSIS) == DRAW_OPTION_ELIPSIS; 
		if(elipsis) {
			name = ellipsizeText(name, paint, maxWidth); 
		} else {
			float width = paint.measureText(name);
			int shrinkcount = 0;
				while (width > maxWidth) {
					shrinkcount++;
					paint.setTextSize(fontSize - shrinkcount * shrinkStep);
					width = paint.measureText(name);
				}
		}
		float y = (int) ((getHeight() - paint.ascent()) / 2);
		paint.setColor(HexinUtils.getTransformedColor(cellColors[0], getContext()));
		canvas.drawText(name, namePaddingX, y, paint);

	}


	/**
	 * 获取缩小的x,返回右对齐效果
	 * 
	 * @param text 字符串
	 * @param currentPaint 画笔
	 * @param maxWidth 最大宽度
	 * @param shrinkcount 文字缩小大小
	 * @param step 每次文字缩小步长
	 * @return x坐标
	 */
	private float getShrunkX(String text, Paint currentPaint,
			int maxWidth, int shrinkcount, float step) {
		// Measures with a new Paint that carries only the reduced size. For example, size 18 with
		// shrinkcount 2 and step 2 measures at 14, and the result is maxWidth minus that width.
		Paint paint = new Paint();
		paint.setTextSize(currentPaint.getTextSize() - shrinkcount * step);

        float textWidth = 0;
        if (text != null) {
            textWidth = paint.measureText(text);
        }
		return maxWidth - textWidth;
	}

	private Bitmap scaleBitmap(Bitmap bitmap, float width) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// The bitmap is scaled uniformly so its height becomes the given width. For example, a
		// 60x40 bitmap with width 20 gives ratio 0.5 and a 30x20 result.
		float ratio = width / h;
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
				true);
	}

	/**
	 * A null data or color array leaves all earlier state untouched. The arrays and list are
	 * stored by reference, so caller changes to them appear on the next draw.
	 */
	public void setData(String[] data, int[] dataColors, int width,
			int displayMode, ArrayList<Integer> hiddenColumns) {
		if(data == null || dataColors == null) {
			return;
		}
		cellTexts = data;
		cellColors = dataColors;
		columnWidth = width;    
	    this.displayMode = displayMode;
	    this.hiddenColumns = hiddenColumns;
	}

	/**
	 * Like the first overload, but it also replaces highlightFlags. It does not reset stockCode,
	 * marketType or textMode.
	 */
	public void setData(String[] data, int[] dataColor, int width,
			int displayMode, ArrayList<Integer> hiddenColumns,
			int[] highlightFlags) {
		if(data == null || dataColor == null) {
			return;
		}
		cellTexts = data;
		cellColors = dataColor;
		columnWidth = width;    
	    this.displayMode = displayMode;
	    this.hiddenColumns = hiddenColumns;
	    this.highlightFlags = highlightFlags;


	}
	
	/**
	 * This is the overload for the grouped layout (fontType 4). drawMultiLineColumns reads
	 * columnGroups without a null check, so it must be set here before that layout draws.
	 */
	public void setData(String[] data, int[] dataColor, int width,
			int displayMode, ArrayList<Integer> hiddenColumns,
			int[] highlightFlags, ArrayList<ArrayList<Integer>> groups) {
		if(data == null || dataColor == null) {
			return;
		}
		cellTexts = data;
		cellColors = dataColor;
		columnWidth = width;    
	    this.displayMode = displayMode;
	    this.hiddenColumns = hiddenColumns;
	    this.highlightFlags = highlightFlags;
	    columnGroups = groups;

	}

	/**
	 * Invalid maps, as judged by isDataValid, leave the previous key-value state in place. Both
	 * maps must have the same number of entries.
	 */
	public void setData(HashMap<Integer, String> valueMap,
			HashMap<Integer, Integer> valueColorMap, int[] left, int[] rightKey,
			int width, int displayMode) {
		if(!isDataValid(valueMap,valueColorMap,left,rightKey)){
			return;
		}
		this.valueMap = valueMap;
		this.valueColorMap = valueColorMap;
		leftKeys = left;
		rightKeys = rightKey;
		columnWidth = width;    
	    this.displayMode = displayMode;
	}

	/**
	 * This feeds the fixed name/code cell. textMode is widened to float and compared with 2.0f in
	 * onDraw; hiddenColumns and highlightFlags keep their earlier values.
	 */
	public void setData(String[] data, int[] dataColor, int width,
			int displayMode, String stockCode, int market, int textMode) {
		if(data == null || dataColor == null) {
			return;
		}
		cellTexts = data;
		cellColors = dataColor;
		columnWidth = width;
	    this.displayMode = displayMode;
	    this.stockCode = stockCode;
	    this.marketType  = market;
	    this.textMode = textMode;
	}
	
	/**
	 * Key-value counterpart of the fixed-cell overload. It is rejected as a whole when isDataValid
	 * fails.
	 */
	public void setData(HashMap<Integer,String> valueMap,
			HashMap<Integer,Integer> valueColorMap, int[] left, int[] rightKey,
			int width, int displayMode, String stockCode, int market, int textMode ) {
		if(!isDataValid(valueMap,valueColorMap,left,rightKey)){
			return;
		}
		this.valueMap = valueMap;
		this.valueColorMap = valueColorMap;
		leftKeys = left;
		rightKeys = rightKey;
		columnWidth = width;
	    this.displayMode = displayMode;
	    this.stockCode = stockCode;
	    this.marketType  = market;
	    this.textMode = textMode;
	}

	public void setFontType(int fontType) {
		this.fontType = fontType;
	}
	
	public void setOption(byte option) {
		this.drawOption = option;
	}
	
	/**
	 * The array is created on the first call with the length cellTexts has at that time, so
	 * setData must run first. Indices outside that length are ignored.
	 */
	public void setColumnAlignPattern(int i, Byte align) {
		if(cellTexts!=null) {
			if(columnAlignPatterns == null) {
				columnAlignPatterns = new byte[cellTexts.length];
			}
			if(i >= 0 && i<columnAlignPatterns.length) {
				columnAlignPatterns[i] = align;
			}
		}
	}
	
	/**
	 * This replaces the whole pattern array. Indices beyond its length fall back to right
	 * alignment in the draw methods.
	 */
	public void setColumnAlignPattern(byte[] patterns) {
		columnAlignPatterns = patterns;
	}
	
}
