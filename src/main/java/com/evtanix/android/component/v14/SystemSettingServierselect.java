/*
 * Vertical single-choice list whose rows are its children; when inflated empty it builds one 48 dp
 * row for each R.array.select_server string. Every row's click goes to changeImageState, which
 * stores the row's index and gives that row a light blue background and the others a transparent
 * one.
 */
package com.evtanix.android.component.v14;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;

/**
 * A one-choice list in the settings dialogs: its rows are its children, or, when the layout has
 * none, one row per R.array.select_server entry. The chosen row is highlighted.
 */
public class SystemSettingServierselect extends LinearLayout implements View.OnClickListener {
    private int currentPosition = 0;

    public SystemSettingServierselect(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Rows from the layout take precedence; the string array is used only when there are none.
        if (getChildCount() == 0) {
            for (String item : getResources().getStringArray(R.array.select_server)) {
                TextView row = new TextView(getContext());
                row.setText(item);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
                addView(row);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        // Highlights row 0, or a position set before inflation finished.
        changeImageState(currentPosition);
    }

    @Override
    public void onClick(View v) {
        changeImageState(indexOfChild(v));
    }

    public void changeImageState(int position) {
        // Negative positions become 0; a position past the last row is kept but highlights no row.
        currentPosition = position < 0 ? 0 : position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == currentPosition ? 0xFFCCE0FF : 0x00000000);
        }
    }

    public int getCurrentPisiont() {
        return currentPosition;
    }
}
