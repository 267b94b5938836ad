/*
 * Serves as the base view for date-range queries and keeps the range as "yyyy-MM-dd" text in two
 * TextViews, prefilled with today and five days earlier. Tapping either date parses its text back
 * into year, month and day to seed a DatePickerDialog, and the chosen date is written back as
 * text. The query button and every foreground validate the range with DateUtils.checkDateRange,
 * then call the onBeforeQuery and onQueryReady hooks. Subclasses override those hooks to do the
 * actual query into resultTable.
 */
package com.evtanix.android.weituo.component;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.ColumnDragableTable;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.ComponentContainer;
import unnamed.DateUtils;
import unnamed.TitleStruct;
import unnamed.ToastUtil;

/**
 * 交易相关的查询, 支持两个时间的查询
 * 本控件包含日期查询的按钮和结果显示列表
 */
public class TradeQuery extends RelativeLayout implements ComponentContainer, View.OnClickListener {
    protected TextView fromTimeText;

    protected TextView toTimeText;

    protected Button queryButton;

    protected ColumnDragableTable resultTable;

    /**
     * This one pattern both formats the default dates and parses the text back in parseDateField,
     * so the text must stay in "yyyy-MM-dd" form for the picker to open.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public TradeQuery(Context context) {
        super(context);
    }

    public TradeQuery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        fromTimeText = (TextView) findViewById(R.id.tv_queryTime_from);
        // The tag stores the dialog title; onClick reads it back with getTag when showing the
        // picker.
        fromTimeText.setTag(getResources().getString(R.string.trade_fromtime_set));
        fromTimeText.setOnClickListener(this);
        toTimeText = (TextView) findViewById(R.id.tv_queryTime_to);
        toTimeText.setTag(getResources().getString(R.string.trade_totime_set));
        toTimeText.setOnClickListener(this);
        queryButton = (Button) findViewById(R.id.queryBtn);
        queryButton.setOnClickListener(this);
        resultTable = (ColumnDragableTable) findViewById(R.id.columnDragableTable);
        // Runs after the views are bound, because it writes into both date text views.
        setDefaultDates();
    }

    private void setDefaultDates() {
        Date toDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(toDate);
        // Calendar carries across month and year boundaries, so day 3 of a month gives a from-date
        // in the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -5);
        Date fromDate = calendar.getTime();
        String to = dateFormat.format(toDate);
        String from = dateFormat.format(fromDate);
        fromTimeText.setText(from);
        toTimeText.setText(to);
    }

    @Override
    public void onClick(View v) {
        if (v == this.fromTimeText || v == toTimeText) {
            String date = ((TextView) v).getText().toString();
            // Each call reparses the whole text. Calendar.MONTH is zero-based, which matches the
            // month argument that DatePickerDialog expects.
            int year = parseDateField(date, Calendar.YEAR);
            int month = parseDateField(date, Calendar.MONTH);
            int day = parseDateField(date, Calendar.DAY_OF_MONTH);
            // Unparseable or empty text yields -1 and no picker is shown.
            if (year != -1 && month != -1 && day != -1) {
                final TextView pickedView = (TextView) v;
                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        getDatePickerTheme(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                // The picker's month is zero-based; it is handed unchanged to
                                // DateUtils.buildDateString and then formatted to the same
                                // pattern.
                                String date = DateUtils.buildDateString(year, monthOfYear, dayOfMonth);
                                String text = DateUtils.formatDate(date, "yyyy-MM-dd");
                                pickedView.setText(text);
                            }
                        }, year, month, day);
                // The context is cast to Activity, and the dialog is not shown while that activity
                // is finishing.
                if (!((Activity) getContext()).isFinishing()) {
                    dialog.setTitle((String) v.getTag());
                    dialog.show();
                }
            }
        } else if (v == queryButton) {
            queryData(true);
        }
    }

    /**
     * Returns -1 for empty text or a ParseException; otherwise it returns the requested Calendar
     * field of the parsed date.
     */
    private int parseDateField(String date, int fieldIndex) {
        int field = -1;
        if (!TextUtils.isEmpty(date)) {
            try {
                Date from = dateFormat.parse(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(from);
                field = calendar.get(fieldIndex);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return field;
    }

    private int getDatePickerTheme() {
        // On API 11 and above, theme 0 selects the light Holo panel and any other theme selects
        // the dark one; below 11 it returns 0.
        return Build.VERSION.SDK_INT >= 11 ? ThemeManager.getCurrentTheme() == 0 ? android.R.style.Theme_Holo_Light_Panel
                : android.R.style.Theme_Holo_Panel : 0;
    }

    /**
     * needShowWaiting is true from the query button and false from foreground, so only the button
     * path calls onBeforeQuery.
     */
    private void queryData(boolean needShowWaiting) {
        String formDate = this.fromTimeText.getText().toString();
        String toDate = this.toTimeText.getText().toString();
        int checkResult = DateUtils.checkDateRange("yyyy-MM-dd", formDate, toDate);
        // 5 表示日期检查通过
        if (checkResult == 5) {
            if (needShowWaiting) {
                onBeforeQuery();
            }
            onQueryReady();
        } else {
            // A failed check shows a toast whose text comes from DateUtils for that result code,
            // and no hook is called.
            String errorDescription = DateUtils.getErrorMessage(getContext(), checkResult);
            ToastUtil.showToast(getContext(), errorDescription, 2000, 1);
        }
    }

    /**
     * Default does nothing; this view performs no query on its own.
     */
    protected void onQueryReady() {
        // 子类重写以执行查询

    }

    protected void onBeforeQuery() {

    }


    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {
        // Each foreground revalidates the current range and queries without onBeforeQuery; an
        // invalid range still produces the error toast.
        queryData(false);
    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }
}
