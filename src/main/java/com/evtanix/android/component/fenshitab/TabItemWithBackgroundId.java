/*
 * Tab header whose selected and unselected backgrounds come from resource ids and a type string
 * set by TabBar.initViews. A "drawable" type resolves ids through ThemeManager as drawables and a
 * "color" type as colors. An id of 0 clears the background, and any other type leaves it
 * unchanged.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * <dt><span class="strong">Description:</span></dt>
 * <dd>传入id限制的背景图，</dd></br>
 * <dd>暂时分两种：图片 setBackgroundResources</dd></br>
 * <dd>颜色 setBackgroundColor</dd></br>
 */
public class TabItemWithBackgroundId extends SelectBgTabItem {
    /**
     * Stays 0 until set, and is also 0 when getIdentifier in TabBar found no matching resource.
     */
    private int selectBackId; // 选择背景
    private int defaultBackId; // 默认背景
    private String backgroundType;


    public TabItemWithBackgroundId(Context context) {
        super(context);
    }

    public TabItemWithBackgroundId(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDefaultBg() {
        // setBackgroundResource(0) removes any background, so an unset id means no background.
        if (defaultBackId == 0) {
            setBackgroundResource(defaultBackId);
        } else if ("drawable".equals(backgroundType)) {
            setBackgroundResource(ThemeManager.getDrawableRes(getContext(), defaultBackId));
        } else if ("color".equals(backgroundType)) {
            setBackgroundColor(ThemeManager.getColor(getContext(), defaultBackId));
        }
        // Text colour is the same in both states; only the background differs.
        redTipText.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
    }

    @Override
    public void setSelectedBg() {
        if (selectBackId == 0) {
            setBackgroundResource(selectBackId);
        } else if ("drawable".equals(backgroundType)) {
            setBackgroundResource(ThemeManager.getDrawableRes(getContext(), selectBackId));
        } else if ("color".equals(backgroundType)) {
            setBackgroundColor(ThemeManager.getColor(getContext(), selectBackId));
        }
        redTipText.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
    }

    public void setDefaultBackId(int id) {
        this.defaultBackId = id;
    }

    public void setSelectBackId(int id) {
        this.selectBackId = id;
    }

    public void setBackgroundType(String type) {
        this.backgroundType = type;
    }

}
