/*
 * Base for tab strips: the constructor reads text sizes, bar sizes and flags from the ToolBar
 * styleable with dp defaults, and subclasses fill itemList and the other fields and style items in
 * onInitItem. A click is mapped to the view's index in itemList, then onInitItem runs and the
 * single listener is told.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.AppResources;

/**
 * A row of tab titles, one selected; subclasses build and style the items in onInitItem. A click
 * on an item selects it and tells the SelectEventListener its index.
 */
public class ParamSettingToolBar extends LinearLayout implements View.OnClickListener {

    public interface SelectEventListener {
        void onSelectedIndexChange(int index);
    }

    /**
     * Order here sets the index a click reports; a click from a view not in this list is ignored.
     */
    protected ArrayList<TextView> itemList;
    protected String[] itemTitles;
    protected String[] itemCodes;
    /**
     * This class only reads it: a click on it is ignored, so the code that selects an item must
     * keep it up to date.
     */
    protected TextView lastSelect;
    protected boolean hasRedPoint;
    protected boolean isPageNaviTitle;
    protected int selectBottomBarColor;
    protected float textSize;
    protected float textLargeSize;
    protected int bottomBarHeight;
    protected int bottomBarWidth;
    protected int itemPaddingBottom;
    protected int buttonSplitHeight;

    private SelectEventListener selectEventListener;

    public ParamSettingToolBar(Context context) {
        this(context, null);
    }

    public ParamSettingToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.ToolBar);
        // getDimension keeps a float pixel size; the int fields below use getDimensionPixelSize,
        // which rounds.
        textSize = a.getDimension(AppResources.Styleable.ToolBar_toolBar_itemTextSize, dp(14));
        textLargeSize = a.getDimension(AppResources.Styleable.ToolBar_toolBar_itemTextLargeSize,
                dp(16));
        // At density 3 the defaults come to 6px bar height, 120px bar width and 48px split height.
        bottomBarHeight = a.getDimensionPixelSize(AppResources.Styleable.ToolBar_toolBar_bottomBarHeight,
                (int) dp(2));
        bottomBarWidth = a.getDimensionPixelSize(AppResources.Styleable.ToolBar_toolBar_bottomBarWidth,
                (int) dp(40));
        itemPaddingBottom = a.getDimensionPixelSize(AppResources.Styleable.ToolBar_toolBar_itemPaddingBottom,
                0);
        buttonSplitHeight = a.getDimensionPixelSize(AppResources.Styleable.ToolBar_toolBar_buttonSplitHeight,
                (int) dp(16));
        isPageNaviTitle = a.getBoolean(AppResources.Styleable.ToolBar_toolBar_isPageNaviTitle,
                false);
        // hasRedPoint defaults to true; the other flag defaults to false.
        hasRedPoint = a.getBoolean(AppResources.Styleable.ToolBar_toolBar_hasRedPoint, true);
        a.recycle();
    }

    /**
     * Converts dp to pixels for the display's density; at density 2, dp(14) gives 28.0.
     */
    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Replaces any earlier listener, since only one is kept; passing null stops the callbacks.
     */
    public void addStateChangeListener(SelectEventListener listener) {
        selectEventListener = listener;
    }

    /**
     * Empty here, so in this class a click only notifies the listener.
     */
    public void onInitItem(int position) {
    }

    @Override
    public void onClick(View v) {
        int index = itemList == null ? -1 : itemList.indexOf(v);
        // A negative index covers a missing itemList or an unknown view; a click on the current
        // item sends no repeated callback.
        if (index < 0 || v == lastSelect) {
            return;
        }
        // onInitItem runs before the listener, so the listener sees the item already updated.
        onInitItem(index);
        if (selectEventListener != null) {
            selectEventListener.onSelectedIndexChange(index);
        }
    }
}
