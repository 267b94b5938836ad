/*
 * Shows and saves the parameters of one indicator. parseRuntimeParam stores its index;
 * onForeground turns the index into a name, loads that indicator's settings and lets showParams
 * build one row per item. The save button checks the rows, builds a parameter map from them,
 * replaces the indicator's child map, flags the change, commits, and goes back. The rows in
 * paramViews line up by position with items.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ActionBack;
import unnamed.ComponentContainer;
import unnamed.FuncItem;
import unnamed.FuncListResult;
import unnamed.PageComponent;
import unnamed.RuntimeDataManager;
import unnamed.RuntimeParam;
import unnamed.TechManager;
import unnamed.TechParamManager;
import unnamed.TitleStruct;
import unnamed.ToastUtil;

/**
 * 指标参数设置: the parameters of the indicator that the K-line settings page opens with its index
 * (0 the K-line averages, then the indicators as TechParamManager.getTechNames lists them), one
 * row each with its value and range, or the explanation of one that can't be set.
 */
public class MyParamSetting extends LinearLayout implements PageComponent, ComponentContainer, View.OnClickListener {

    private TextView techNameView;
    private LinearLayout paramList;
    private TextView declareView;
    private Button saveButton;

    /** The indicator's index as the K-line settings page gives it; 0 the K-line averages. */
    private int techIndex;
    /**
     * Null until onForeground finds a valid index.
     */
    private String techName;
    /**
     * Null when loading failed; item i belongs to row i of paramViews.
     */
    private ArrayList<FuncItem> items;
    /**
     * May hold one row more than items, the blank row added when the result has more.
     */
    private ArrayList<IndexSettingParamItem> paramViews = new ArrayList<IndexSettingParamItem>();

    public MyParamSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        techNameView = (TextView) findViewById(R.id.param_tech_name);
        paramList = (LinearLayout) findViewById(R.id.param_list);
        declareView = (TextView) findViewById(R.id.param_declare);
        saveButton = (Button) findViewById(R.id.param_save);
        saveButton.setOnClickListener(this);
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_color_111314));
        techNameView.setTextColor(ThemeManager.getColor(getContext(), R.color.textblack));
        declareView.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        saveButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.tech_setting_add_bg));
        saveButton.setTextColor(ThemeManager.getColor(getContext(), R.color.textblack));
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        // Any other value keeps the previous index.
        if (param != null && param.getValue() instanceof Integer) {
            techIndex = (Integer) param.getValue();
        }
    }

    @Override
    public void onForeground() {
        ArrayList<String> names = TechParamManager.getTechNames();
        // For an index out of range, the page keeps whatever it showed before.
        if (techIndex >= 0 && techIndex < names.size()) {
            techName = names.get(techIndex);
            // The display name is taken at the same index as the internal name.
            techNameView.setText(TechParamManager.getTechDisplayNames().get(techIndex));
            showParams(TechParamManager.loadTechSettings(techName, false));
        }
    }

    /** One row a parameter, a blank one more where the list may grow (K-line averages), the explanation under them. */
    private void showParams(FuncListResult result) {
        // Clearing first keeps rows from piling up each time the page comes to the foreground.
        paramList.removeAllViews();
        paramViews.clear();
        // A null or failed result leaves no items, so no rows are built and onClick checks
        // nothing.
        items = result == null || !result.success ? null : result.items;
        // Rows and the save button appear only when loading succeeded and TechParamManager allows
        // this indicator's parameters to change.
        boolean adjustable = result != null && result.success && TechParamManager.isParamAdjustable(techName);
        if (adjustable) {
            int count = items == null ? 0 : items.size();
            // result is non-null here because adjustable requires it. For example, 3 items with
            // hasMore give 4 rows, the last one empty with the unit "日均线".
            for (int i = 0; i < count + (result.hasMore ? 1 : 0); i++) {
                FuncItem item = i < count ? items.get(i) : null;
                IndexSettingParamItem row = (IndexSettingParamItem) LayoutInflater.from(getContext())
                        .inflate(R.layout.view_index_setting_param_item, paramList, false);
                TextView name = (TextView) row.findViewById(R.id.index_param_name);
                TextView range = (TextView) row.findViewById(R.id.index_param_range);
                EditText edit = (EditText) row.findViewById(R.id.index_param_edit);
                // The item's author is shown as the name, date as the current value, summary as
                // the unit and url as the range.
                name.setText(item == null || item.author == null ? "" : item.author);
                edit.setText(item == null || item.date == null ? "" : item.date);
                String unit = item == null ? "日均线" : item.summary;
                // For example, unit "日" with url "1~1000" reads "日  1~1000".
                range.setText(item == null || item.url == null ? unit : unit + "  " + item.url);
                name.setTextColor(ThemeManager.getColor(getContext(), R.color.textblack));
                range.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
                paramList.addView(row);
                paramViews.add(row);
            }
        }
        // The explanation comes from the result's nextPage and is shown whether or not the
        // parameters can be set.
        declareView.setText(result == null ? "" : result.nextPage);
        saveButton.setVisibility(adjustable ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // The K-line, volume and turnover averages are clamped into 1~1000 by buildParamMap; the
        // other indicators' values must lie in their ranges, a value outside is refused.
        for (int i = 0; items != null && i < items.size(); i++) {
            // Row i is read against item i; the blank extra row has no item, so it is not checked
            // here.
            String val = ((EditText) paramViews.get(i).findViewById(R.id.index_param_edit)).getText().toString();
            // isTop items and empty fields skip the range check.
            if (!items.get(i).isTop && val.length() > 0 && !TechParamManager.isParamValid(techName, val, i)) {
                // The toast names the item's url as the allowed range, and nothing is saved.
                ToastUtil.showToast(getContext(), getResources().getString(R.string.index_setting_out_of_range, items.get(i).url), 2000, 0);
                return;
            }
        }
        // The map is built from every row, including the blank one.
        HashMap<String, String> params = TechParamManager.buildParamMap(techName, paramViews);
        TechManager.TechStruct tech = TechManager.findTech(TechManager.getInstance().getTechStructs(), techName);
        if (tech != null) {
            // The indicator's old parameters are cleared before the new ones go in, so a parameter
            // missing from the map does not survive.
            tech.getChildMap().clear();
            tech.getChildMap().putAll(params);
            RuntimeDataManager rtdm = MiddlewareProxy.getmRuntimeDataManager();
            // Without a runtime data manager, the change flag is skipped but the reset is still
            // committed.
            if (rtdm != null) {
                rtdm.setTechChanged(true);// 使指标算法重新设定
            }
            TechManager.getInstance().commitTechReset();
        }
        // Goes back whether or not the indicator was found.
        MiddlewareProxy.executorAction(new ActionBack(1));
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    /**
     * No bottom bar on this page, and getTitleStruct returns null for the title.
     */
    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }
}
