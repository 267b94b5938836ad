package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that is as tall as all its rows, for grids placed inside a scrolling page. */
public class HexinAbsGridView extends GridView {

    public HexinAbsGridView(Context context) {
        super(context);
    }

    public HexinAbsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HexinAbsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
