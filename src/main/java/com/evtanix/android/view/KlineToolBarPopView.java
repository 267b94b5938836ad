package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of choices in the K-line toolbar's popup (periods or indicators): a text item per
 * name with a thin divider after each, so item i is child 2i. A tap selects the item and tells
 * the listeners (type, new index, old index).
 */
public class KlineToolBarPopView extends LinearLayout implements View.OnClickListener {

    public interface StateChangeListener {
        void onSelectedIndexChange(int type, int nowObj, int aft);
    }

    private final List<StateChangeListener> listeners = new ArrayList<StateChangeListener>();
    private int type;
    private int selectedIndex = -1;

    public KlineToolBarPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void initToolBarModel(int type, String[] names) {
        this.type = type;
        removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.kline_toolbar_detail_item_left);
        for (int i = 0; names != null && i < names.length; i++) {
            TextView item = new TextView(getContext());
            item.setText(names[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, 0, padding, 0);
            item.setTag(i);
            item.setOnClickListener(this);
            addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            View divider = new View(getContext());
            divider.setBackgroundColor(0x33888888);
            addView(divider, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        }
    }

    public void addStateChangeListener(StateChangeListener listener) {
        listeners.add(listener);
    }

    /** Marks the item view as the selected one. */
    public void setShowClick(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == view);
        }
        if (view.getTag() instanceof Integer) {
            selectedIndex = (Integer) view.getTag();
        }
    }

    @Override
    public void onClick(View view) {
        int before = selectedIndex;
        setShowClick(view);
        for (StateChangeListener listener : new ArrayList<StateChangeListener>(listeners)) {
            listener.onSelectedIndexChange(type, selectedIndex, before);
        }
    }
}
