/*
 * Builds one radio button per size name, checks the button for the stored size, and saveFontData
 * writes the checked index back under the same key.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evtanix.android.moneyshot.R;

import unnamed.SharedPrefs;
import unnamed.SpUtils;

/**
 * The font dialog's choice of news text size: 0 small to 3 largest, stored as news_font_size,
 * which the browsers read and listen to.
 */
public class FontSettingLayout extends RadioGroup {
    private static final int[] SIZE_NAMES = {R.string.font_size_small, R.string.font_size_middle,
            R.string.font_size_big, R.string.font_size_bigger};

    public FontSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int current = SharedPrefs.getInt(context, "_sp_font_size", "news_font_size", 1);
        for (int i = 0; i < SIZE_NAMES.length; i++) {
            RadioButton button = new RadioButton(context);
            // The id is the index plus one, so saveFontData gets the index back by subtracting
            // one.
            button.setId(i + 1);
            button.setText(SIZE_NAMES[i]);
            addView(button);
        }
        // A stored value outside 0–3 checks id 2, the middle size; for example, a stored 7 checks
        // "middle".
        check(current >= 0 && current < SIZE_NAMES.length ? current + 1 : 2);
    }

    public void saveFontData() {
        int size = getCheckedRadioButtonId() - 1;
        // With nothing checked, the id is -1 and the size is -2, so 1 is stored instead.
        SpUtils.putInt(getContext(), "_sp_font_size", "news_font_size", size >= 0 ? size : 1);
    }
}
