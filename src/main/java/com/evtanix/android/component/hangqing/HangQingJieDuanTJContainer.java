/*
 * Shows a stock-screening table together with a bottom bar, and keeps the bar in step with the
 * table. onFinishInflate finds and themes the child views, then restores the stored period and
 * highlights its tab. The first time the container comes to the foreground, the current page id
 * decides whether the bar shows an entry link or the period tabs. A tap on a period tab changes
 * the highlight, stores the period in RuntimeDataManager and then calls table.periodChanged. A tap
 * on the entry link calls table.gotoXuanguPage.
 */
package com.evtanix.android.component.hangqing;

import static com.evtanix.android.component.hangqing.HangQingJieDuanTJTable.PERIOD_10_DATE;
import static com.evtanix.android.component.hangqing.HangQingJieDuanTJTable.PERIOD_30_DATE;
import static com.evtanix.android.component.hangqing.HangQingJieDuanTJTable.PERIOD_5_DATE;
import static com.evtanix.android.component.hangqing.HangQingJieDuanTJTable.PERIOD_60_DATE;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ComponentContainer;
import unnamed.TitleStruct;
import unnamed.UiManager;
import unnamed.RuntimeDataManager;

public class HangQingJieDuanTJContainer extends LinearLayout implements ComponentContainer, View.OnClickListener{

    /** 指标——macd，KDJ */
    private int sceneId = -1;

    /** 默认周期为5日 */
    private int period = 10;

    /** 底部布局 */
    private RelativeLayout bottomLayout;

    /** 选股入口 */
    private TextView rukouText;

    /** 周期布局 */
    private LinearLayout periodLayout;

    /** 5日选股 */
    private TextView day5Text;

    /** 10日选股 */
    private TextView day10Text;

    /** 30日选股 */
    private TextView day30Text;

    /** 60日选股 */
    private TextView day60Text;

    /** 周期栏文字颜色 */
    private int periodTextColor;

    /** 周期栏选择的view */
    private TextView selectedPeriodView;

    /** 界面 */
    private HangQingJieDuanTJTable table;

    public HangQingJieDuanTJContainer(Context context) {
        super(context);
    }

    public HangQingJieDuanTJContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
        periodTextColor = ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_peroid_textcolor);
        table = (HangQingJieDuanTJTable)findViewById(R.id.table);
        bottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
        rukouText = (TextView)findViewById(R.id.xuangu_rukou_text);
        rukouText.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        periodLayout = (LinearLayout)findViewById(R.id.xuangu_period_layout);
        day5Text = (TextView)findViewById(R.id.day5);
        day5Text.setTextColor(periodTextColor);
        day5Text.setOnClickListener(this);
        day10Text = (TextView)findViewById(R.id.day10);
        day10Text.setTextColor(periodTextColor);
        day10Text.setOnClickListener(this);
        day30Text = (TextView)findViewById(R.id.day30);
        day30Text.setTextColor(periodTextColor);
        day30Text.setOnClickListener(this);
        day60Text = (TextView)findViewById(R.id.day60);
        day60Text.setTextColor(periodTextColor);
        day60Text.setOnClickListener(this);

        // 分割线
        TextView split1 = (TextView)findViewById(R.id.split1);
        split1.setBackgroundColor(periodTextColor);
        TextView split2 = (TextView)findViewById(R.id.split2);
        split2.setBackgroundColor(periodTextColor);
        TextView split3 = (TextView)findViewById(R.id.split3);
        split3.setBackgroundColor(periodTextColor);
        
        // Restores the earlier choice so the highlighted tab matches the period the table builds
        // its request with.
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null) {
        	period = runtimeDataManager.getSelectPeriod();
        }
        selectPeriod(period);
    }

    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public void onComponentContainerForeground() {
        if (sceneId == -1) {
            UiManager uiManager = MiddlewareProxy.getUiManager();
            if (uiManager != null && uiManager.getCurrentPage() != null) {
                sceneId = uiManager.getCurrentPage().getPageId();
            }
        }

        // Page ids 2315 and 2316 show the entry link and hide the period bar, and 2317 to 2320 do
        // the reverse. 2321 hides the whole bottom bar, and any other id leaves the layout as it
        // was inflated. Only 2316 replaces the link text.
        switch (sceneId) {
        case 2315:
            bottomLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.dragable_list_title_bg));
            // 显示选股入口
            rukouText.setVisibility(View.VISIBLE);
            // The link gets its listener only in these two cases, so in the period scenes it does
            // not respond to taps.
            rukouText.setOnClickListener(this);
            // 隐藏周期
            periodLayout.setVisibility(View.GONE);
            break;
        case 2316:
            bottomLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.dragable_list_title_bg));
            // 显示选股入口
            rukouText.setVisibility(View.VISIBLE);
            rukouText.setOnClickListener(this);
            rukouText.setText(R.string.xuangu_rukou_kdj);
            // 隐藏周期
            periodLayout.setVisibility(View.GONE);
            break;
        case 2317:
        case 2318:
        case 2319:
        case 2320:
            bottomLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.xuangu_peroid_bg));
            // 隐藏选股入口
            rukouText.setVisibility(View.GONE);
            // 显示周期
            periodLayout.setVisibility(View.VISIBLE);
            break;
        case 2321:
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Returning here skips a repeat request for the period already shown.
        if (v == selectedPeriodView) {
            return;
        }
        if (v == rukouText) {
            table.gotoXuanguPage();
        } else if (v == day5Text) {
            // The stored period is updated before the table is told. This order matters because
            // periodChanged reads its header label from RuntimeDataManager, not from its argument.
            selectPeriod(PERIOD_5_DATE);
            table.periodChanged(PERIOD_5_DATE);
        } else if (v == day10Text) {
            selectPeriod(PERIOD_10_DATE);
            table.periodChanged(PERIOD_10_DATE);
        } else if (v == day30Text) {
            selectPeriod(PERIOD_30_DATE);
            table.periodChanged(PERIOD_30_DATE);
        } else if (v == day60Text) {
            selectPeriod(PERIOD_60_DATE);
            table.periodChanged(PERIOD_60_DATE);
        }
    }

    /**
     * 选择周期
     * @param selectPeriod 周期
     */
    private void selectPeriod(int selectPeriod) {
        // Writing the period first lets a newly inflated container read the same choice back in
        // onFinishInflate.
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null) {
        	runtimeDataManager.setSelectPeriod(selectPeriod);
        }
        // Puts the previous tab back to unselected colors before the new one is chosen.
        if (selectedPeriodView != null) {
            selectedPeriodView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
            selectedPeriodView.setTextColor(periodTextColor);
        }

        // Maps the constant to its tab; for example, 8 (PERIOD_30_DATE) selects day30Text. Callers
        // pass one of the four period constants.
        switch (selectPeriod) {
        case PERIOD_5_DATE:
            selectedPeriodView = day5Text;
            break;
        case PERIOD_10_DATE:
            selectedPeriodView = day10Text;
            break;
        case PERIOD_30_DATE:
            selectedPeriodView = day30Text;
            break;
        case PERIOD_60_DATE:
            selectedPeriodView = day60Text;
            break;
        }
        selectedPeriodView.setBackgroundColor(periodTextColor);
        selectedPeriodView.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_peroid_select_textcolor));
    }
}
