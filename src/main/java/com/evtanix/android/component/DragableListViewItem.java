/*
 * Builds one table row as two side-by-side groups of centred TextView cells: a fixed group for the
 * first fixCount values and a scrolling group for the rest, which getScrollableView hands to the
 * list so that it can shift every row's cells together. The header overloads of setValues write
 * titles through setValue. Each data overload leads into fill, which reuses or creates cells
 * through cell, sets text, selection and style, and trims leftover scrolling cells. fill also
 * rebuilds stockInfo from the first value each time it runs.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.util.ArrayList;

import unnamed.AppResources;

/**
 * One row of a column table: a fixed first column and a row of cells that scrolls sideways
 * with the list (ColumnDragableListView).
 */
public class DragableListViewItem extends LinearLayout implements ColumnDragableListView.TableScroller {
    protected LayoutInflater inflater;
    /**
     * Holds the first fixCount cells; wrap_content, so its width is the sum of its cells' widths.
     */
    protected ViewGroup fixColumnGroup;
    /**
     * Holds the scrolling cells; its weight of 1 gives it the width the fixed group leaves.
     */
    protected ViewGroup listView;
    protected int displayMode;
    /**
     * Pixel height given to each cell when it is created; taken from dragablelist_cell_height, and
     * attribute 0 can override it in the XML constructor.
     */
    protected int itemHeight;
    /**
     * Number of leading values that go to the fixed group; the XML constructor keeps it at 1 or
     * more.
     */
    private int fixCount = 1;
    /**
     * Chooses the text size of newly created cells only; cells that already exist keep the size
     * they were created with.
     */
    private int fontType = ColumnDragableTable.FONT_TYPE_HANGQING;
    private EQBasicStockInfo stockInfo;
    /**
     * Text colors of a plain TextView; style restores them when a value has no color, so a reused
     * cell does not keep an earlier row's color.
     */
    private ColorStateList defaultTextColors;

    public DragableListViewItem(Context context) {
        super(context);
        init();
    }

    public DragableListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs first so that itemHeight already holds the resource default that attribute 0
        // falls back to.
        init();
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.DragableListViewItem);
        itemHeight = a.getDimensionPixelSize(0, itemHeight);
        // Clamped so that at least the first value stays fixed; for example, an attribute of 0 or
        // -2 gives 1.
        fixCount = Math.max(1, a.getInt(1, 1));
        a.recycle();
    }

    private void init() {
        inflater = LayoutInflater.from(getContext());
        defaultTextColors = new TextView(getContext()).getTextColors();
        itemHeight = getResources().getDimensionPixelSize(R.dimen.dragablelist_cell_height);
        // A new LinearLayout is horizontal by default, so the fixed group sits left of the
        // scrolling group.
        LinearLayout row = new LinearLayout(getContext());
        fixColumnGroup = new LinearLayout(getContext());
        listView = new LinearLayout(getContext());
        row.addView(fixColumnGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.addView(listView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // The row is inserted at index 0, so it stays ahead of any other children of this layout.
        addView(row, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public int getFixCount() {
        return fixCount;
    }

    /**
     * Takes effect only for cells created after this call, because cell sets the text size only at
     * creation.
     */
    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    /**
     * Null until a fill runs, and again after a fill with an empty array.
     */
    public EQBasicStockInfo getStockInfo() {
        return stockInfo;
    }

    public void setValues(String[] values) {
        setValues(values, (ArrayList<Integer>) null);
    }

    /**
     * A null positions array yields an empty list, so no column is marked as selected.
     */
    public void setValues(String[] values, int[] positions) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; positions != null && i < positions.length; i++) {
            list.add(positions[i]);
        }
        setValues(values, list);
    }

    /** Header form: values[0] is the fixed column title, the rest are the scrolling titles. */
    public void setValues(String[] values, ArrayList<Integer> selectedPositions) {
        // A null array leaves the row exactly as it was.
        if (values == null) {
            return;
        }
        for (int i = 0; i < values.length; i++) {
            if (i < fixCount) {
                setValue(fixColumnGroup, i, values[i], 0);
            } else {
                // Selection is tested on the absolute index i, not the scrolling position. For
                // example, with fixCount 1 and values {"名称","现价","涨幅"}, "现价" goes to scrolling
                // position 0 and counts as selected when the list holds 1.
                setValue(listView, i - fixCount, values[i], selectedPositions != null && selectedPositions.contains(i) ? 1 : 0);
            }
        }
    }

    public void setValues(String[] values, int[] colors, String secondLine, int columnWidth, int fixWidth,
                          ArrayList<Integer> selectedPositions, int rowKind) {
        // secondLine is shown under the first value and also becomes the second part of stockInfo.
        fill(values, colors, columnWidth, fixWidth, secondLine, selectedPositions, null, null);
    }

    public void setValuesWithOneLine(String[] values, int[] colors, int columnWidth, int fixWidth) {
        fill(values, colors, columnWidth, fixWidth, null, null, null, null);
    }

    public void setValuesWithOneLine(String[] values, int[] colors, int columnWidth, int fixWidth, String code) {
        fill(values, colors, columnWidth, fixWidth, null, null, null, null);
        // Replaces the stockInfo that fill built with a null second part, so that it carries code
        // while the cell shows only values[0].
        stockInfo = values == null || values.length == 0 ? null : new EQBasicStockInfo(values[0], code);
    }

    public void setValuesWithOneLine(String[] values, int[] colors, int columnWidth, int fixWidth, String secondLine,
                                     ArrayList<Integer> selectedPositions, byte[] boldFonts, int[] fontStyles) {
        fill(values, colors, columnWidth, fixWidth, secondLine, selectedPositions, boldFonts, fontStyles);
    }

    public void setValuesWithOneLine(String[] values, int[] colors, int columnWidth, int fixWidth, String secondLine,
                                     ArrayList<Integer> selectedPositions, byte[] boldFonts, int[] fontStyles,
                                     ArrayList<ArrayList<Integer>> groupIndexes) {
        // Without groups, or without values, the row is filled column by column.
        if (groupIndexes == null || values == null) {
            fill(values, colors, columnWidth, fixWidth, secondLine, selectedPositions, boldFonts, fontStyles);
            return;
        }
        // Columns of one group share a cell, one value a line.
        int n = groupIndexes.size();
        String[] grouped = new String[n];
        int[] groupedColors = new int[n];
        // Bold flags are collected only when the caller gave some.
        byte[] groupedBold = boldFonts == null ? null : new byte[n];
        for (int g = 0; g < n; g++) {
            StringBuilder sb = new StringBuilder();
            for (int index : groupIndexes.get(g)) {
                if (index < values.length) {
                    // Indexes at or past values.length are skipped. For example, values
                    // {"A","10","2%"} with groups [[0],[1,2]] give {"A","10\n2%"}.
                    sb.append(sb.length() > 0 ? "\n" : "").append(values[index]);
                }
            }
            // The color and bold flag of a group come from its first index; an empty group gets
            // -1, so it has color 0 (the default colors) and is not bold.
            int first = groupIndexes.get(g).isEmpty() ? -1 : groupIndexes.get(g).get(0);
            grouped[g] = sb.toString();
            groupedColors[g] = colors != null && first >= 0 && first < colors.length ? colors[first] : 0;
            if (groupedBold != null && first >= 0 && first < boldFonts.length) {
                groupedBold[g] = boldFonts[first];
            }
        }
        // fill now sees group numbers, so fixCount counts groups, selectedPositions refers to
        // group positions, and the font styles are not applied.
        fill(grouped, groupedColors, columnWidth, fixWidth, secondLine, selectedPositions, groupedBold, null);
    }

    private void fill(String[] values, int[] colors, int columnWidth, int fixWidth, String secondLine,
                      ArrayList<Integer> selectedPositions, byte[] boldFonts, int[] fontStyles) {
        if (values == null) {
            return;
        }
        // Always recomputed, so a row reused by the list never keeps the previous stock.
        stockInfo = values.length == 0 ? null : new EQBasicStockInfo(values[0], secondLine);
        for (int i = 0; i < values.length; i++) {
            boolean fixed = i < fixCount;
            // Fixed cells sit at i with fixWidth; scrolling cells sit at i - fixCount with
            // columnWidth.
            TextView tv = cell(fixed ? fixColumnGroup : listView, fixed ? i : i - fixCount, fixed ? fixWidth : columnWidth);
            // Only cell 0 gets the second line. For example, "平安银行" with secondLine "000001" shows
            // on two lines.
            tv.setText(i == 0 && secondLine != null ? values[0] + "\n" + secondLine : values[i]);
            tv.setSelected(selectedPositions != null && selectedPositions.contains(i));
            style(tv, colors, boldFonts, fontStyles, i);
        }
        // Drops the scrolling cells past the new count, starting from the end. For example, with 6
        // scrolling cells, fixCount 1 and 4 values, cells 5, 4 and 3 are removed. Fixed cells are
        // never removed.
        for (int i = listView.getChildCount() - 1; i >= values.length - fixCount && i >= 0; i--) {
            listView.removeViewAt(i);
        }
    }

    private void style(TextView tv, int[] colors, byte[] boldFonts, int[] fontStyles, int i) {
        // A color of 0, or a missing color, falls back to defaultTextColors.
        if (colors != null && i < colors.length && colors[i] != 0) {
            tv.setTextColor(colors[i]);
        } else {
            tv.setTextColor(defaultTextColors);
        }
        // Either array can make a cell bold. Otherwise the cell is set back to NORMAL, so a reused
        // cell loses an earlier bold style.
        boolean bold = (boldFonts != null && i < boldFonts.length && boldFonts[i] == 1)
                || (fontStyles != null && i < fontStyles.length && fontStyles[i] == 1);
        tv.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    private TextView cell(ViewGroup group, int pos, int width) {
        TextView tv;
        // Callers ask for positions in rising order from 0, so a new cell appended at the end
        // lands at pos.
        if (pos < group.getChildCount()) {
            tv = (TextView) group.getChildAt(pos);
        } else {
            tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            // The size is a dimension resource applied as pixels, chosen by the fontType in force
            // when the cell is created.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(fontType == ColumnDragableTable.FONT_TYPE_HANGQING
                    ? R.dimen.dragablelist_textsize : R.dimen.dragablelist_stockname_smallsize));
            group.addView(tv, new LayoutParams(width, itemHeight));
        }
        // A width of 0 or less keeps the cell's current width; otherwise a changed width needs
        // requestLayout to take effect.
        if (tv.getLayoutParams().width != width && width > 0) {
            tv.getLayoutParams().width = width;
            tv.requestLayout();
        }
        return tv;
    }

    /** Puts one header title at pos of group; DragableListViewItemExt draws its own header cells. */
    public void setValue(ViewGroup viewGroup, int pos, String value, int tag) {
        // The width comes from the table's shared static widths, chosen by the group the title
        // goes to.
        cell(viewGroup, pos, viewGroup == fixColumnGroup ? ColumnDragableTable.getFixColumnWidth()
                : ColumnDragableTable.getColumnWidth()).setText(value);
    }
}
