/*
 * Runs the page for adding one price warning. parseRuntimeParam takes the stock and lists its
 * market's conditions with the first one selected; request and receive fetch the quote, which is
 * shown and kept as quote. On finish, the typed value is parsed and, when a quote is known,
 * checked against it; an accepted value starts a SubmitTask, whose reply is reported in a toast.
 * Replies update the views through post, and instance ids are released on each submit reply and in
 * onRemove.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.AlarmResponseParser;
import unnamed.BinaryResponse;
import unnamed.CacheData;
import unnamed.ComponentContainer;
import unnamed.InstanceIdManager;
import unnamed.NetworkClient;
import unnamed.PageComponent;
import unnamed.PriceWarningConditions;
import unnamed.RuntimeParam;
import unnamed.TitleStruct;
import unnamed.ToastUtils;
import unnamed.UserInfo;

/**
 * 添加预警条件 (page 2104): the stock's quote (frame 2205 page 1260 reply), its market's warning
 * conditions and a value for the chosen one, sent to the alarm gateway as a set-value request.
 */
public class PrewarningAddCondition extends LinearLayout implements PageComponent, ComponentContainer, NetworkClient, OnClickListener {

    /** 预警列表页 */
    private static final int PAGE_WARNING_LIST = 2105;

    /** Condition type 0..5 gives template a..f. */
    private static final String TEMPLATES = "abcdef";

    /**
     * Set only by parseRuntimeParam; while it is null, neither the quote request nor a submit goes
     * out.
     */
    private EQBasicStockInfo stockInfo;
    /**
     * Reset with each new condition list; null only when the list is empty, and then finish does
     * nothing.
     */
    private PriceWarningConditions.Condition selected;
    private NormalHangqingWarning quoteView;
    private LinearLayout conditionList;
    private EditText valueEdit;
    private TextView unitText;
    private TextView inputTip;
    /**
     * Kept so that onRemove can release the id of the latest submit.
     */
    private SubmitTask submitTask;
    /** The stock's last quote shown. */
    private WarningCondition quote;

    public PrewarningAddCondition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        quoteView = (NormalHangqingWarning) findViewById(R.id.hangqing_warning);
        conditionList = (LinearLayout) findViewById(R.id.condition_list);
        valueEdit = (EditText) findViewById(R.id.value_edit);
        unitText = (TextView) findViewById(R.id.condition_unit);
        inputTip = (TextView) findViewById(R.id.input_tip);
        findViewById(R.id.finish_btn).setOnClickListener(this);
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        // Only value type 21 or 1 carrying an EQBasicStockInfo is accepted; other parameters are
        // ignored.
        if (param != null && (param.getValueType() == 21 || param.getValueType() == 1)
                && param.getValue() instanceof EQBasicStockInfo) {
            stockInfo = (EQBasicStockInfo) param.getValue();
            // The conditions depend on the stock's market, so a stock from another market rebuilds
            // the list.
            showConditions(new PriceWarningConditions(stockInfo.market, getContext()).getConditions());
        }
    }

    private void showConditions(List<PriceWarningConditions.Condition> conditions) {
        conditionList.removeAllViews();
        selected = null;
        // final so that each row's listener captures its own condition.
        for (final PriceWarningConditions.Condition condition : conditions) {
            TextView row = new TextView(getContext());
            int padding = getResources().getDimensionPixelSize(R.dimen.stock_add_warning_type_title_paddingleft);
            row.setPadding(padding, padding, padding, padding);
            row.setText(condition.getName());
            row.setTextColor(ThemeManager.getColor(getContext(), R.color.prewarning_textcolor));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(condition, view);
                }
            });
            conditionList.addView(row);
        }
        // Selecting the first row means a condition is always chosen when the list is not empty.
        if (conditionList.getChildCount() > 0) {
            select(conditions.get(0), conditionList.getChildAt(0));
        }
    }

    private void select(PriceWarningConditions.Condition condition, View row) {
        selected = condition;
        for (int i = 0; i < conditionList.getChildCount(); i++) {
            View child = conditionList.getChildAt(i);
            // The tapped row is found by identity and highlighted; every other row goes back to
            // the page background.
            child.setBackgroundColor(ThemeManager.getColor(getContext(), child == row ? R.color.color_182125 : R.color.global_bg_color_111314));
        }
        unitText.setText(condition.getUnit());
        // Switching condition changes the unit, so the typed value is cleared and the old tip
        // hidden.
        valueEdit.setText(null);
        inputTip.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.finish_btn && selected != null && stockInfo != null) {
            // For example, condition type 2 gives template "c".
            String templates = TEMPLATES.charAt(selected.getType()) + "";
            double value;
            try {
                // Empty or non-numeric text throws here, and both cases show the "输入值为空" tip.
                value = Double.parseDouble(valueEdit.getText().toString());
            } catch (NumberFormatException e) {
                inputTip.setText("输入值为空");
                inputTip.setVisibility(View.VISIBLE);
                return;
            }
            // The rule the warning list's edit applies, at the stock's last quote.
            String tip = quote == null ? null : CheckPreWarningListView.checkCondition(quote, templates, value);
            // Without a quote no check runs and tip stays null; a non-null tip is the reason the
            // value was refused.
            inputTip.setText(tip);
            inputTip.setVisibility(tip == null ? View.GONE : View.VISIBLE);
            if (tip == null) {
                // A new task each time; the field keeps only the latest, for onRemove.
                submitTask = new SubmitTask(templates, value);
                submitTask.request();
            }
        }
    }

    /** Asks the stock's quote; the reply goes to receive. */
    @Override
    public void request() {
        // Nothing is asked before a stock is set.
        if (stockInfo == null) {
            return;
        }
        try {
            // Each call takes an instance id so the reply comes back to receive. A full queue
            // drops the request, which is only logged.
            MiddlewareProxy.request(2205, 1260, InstanceIdManager.acquireInstanceId(this), "\r\nstockcode=" + stockInfo.stockCode);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void receive(CacheData data) {
        // Replies of other types are ignored.
        if (!(data instanceof StuffTableStruct)) {
            return;
        }
        StuffTableStruct stuff = (StuffTableStruct) data;
        String[] price = stuff.getData(10);
        String[] change = stuff.getData(34318);
        String[] ratio = stuff.getData(34315);
        String[] name = stuff.getData(55);
        // Only the first entry of each column is used; without a numeric price or a name, the
        // reply is dropped and the shown quote stays as it was.
        if (price == null || name == null || !HexinUtils.isNumerical(price[0])) {
            return;
        }
        Object code = stuff.getExtData(4);
        // The reply's extra field 4 gives the code, falling back to the stock's own code.
        final WarningCondition condition = new WarningCondition(name[0], code == null ? stockInfo.stockCode : code.toString());
        condition.setPrice(Double.parseDouble(price[0]));
        if (change != null && HexinUtils.isNumerical(change[0])) {
            condition.setChangeValue(Double.parseDouble(change[0]));
        }
        // The percent sign is stripped, so "2.35%" becomes 2.35; when it is missing, changeRatio
        // stays null.
        String percent = ratio == null || ratio[0] == null ? null : ratio[0].replace("%", "");
        if (HexinUtils.isNumerical(percent)) {
            condition.setChangeRatio(Double.parseDouble(percent));
        }
        // The views are updated on the view's thread, and quote is set there too, so onClick only
        // checks against a quote that is already on screen.
        post(new Runnable() {
            @Override
            public void run() {
                Double change = condition.getChange();
                // A change that is null or 0 gives the dark color, a rise red, a fall green; the
                // one color is used for all three parts of the display.
                int color = ThemeManager.getColor(getContext(), change == null || change == 0 ? R.color.text_dark_color
                        : change > 0 ? R.color.hangqing_textcolor_red : R.color.hangqing_textcolor_green);
                quote = condition;
                quoteView.display(condition, color, color, color);
            }
        });
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct title = new TitleStruct();
        // A new title view is built on each call, with "add" drawn as pressed and "my warnings" as
        // normal.
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.view_stock_prewarning_menu, null);
        TextView addWarning = (TextView) titleView.findViewById(R.id.add_warning_btn);
        TextView myWarning = (TextView) titleView.findViewById(R.id.my_warning_btn);
        addWarning.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
        addWarning.setBackgroundResource(R.drawable.shape_prewarning_add_btn_pressed);
        myWarning.setTextColor(ThemeManager.getColor(getContext(), R.color.color_cccccc));
        myWarning.setBackgroundResource(R.drawable.shape_prewarning_mywarning_btn_normal);
        myWarning.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the warning list page 2105 opens with parameter 9
                // set to TRUE.
                HexinUtils.hideSystemSoftInput();
                ActionRequest request = new ActionRequest(1, PAGE_WARNING_LIST);
                request.setParam(new ActionParam(9, Boolean.TRUE));
                MiddlewareProxy.executorAction(request);
            }
        });
        title.setTitleView(titleView);
        return title;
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
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onRemove() {
        // Releases the page's quote id and the id of the latest submit task.
        InstanceIdManager.releaseInstanceId(this);
        if (submitTask != null) {
            InstanceIdManager.releaseInstanceId(submitTask);
        }
    }

    @Override
    public void onForeground() {
        // Theme colors are applied again each time the page comes to the foreground.
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_color_111314));
        unitText.setTextColor(ThemeManager.getColor(getContext(), R.color.prewarning_textcolor));
        inputTip.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_textcolor_red));
    }

    @Override
    public void onBackground() {
        HexinUtils.hideSystemSoftInput();
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    /** 提交预警条件: the set-value request of the warning list, with the stock and template for a new alarm. */
    class SubmitTask implements NetworkClient {
        /**
         * The template and value are fixed when the task is created, so a later edit does not
         * change a request already built.
         */
        private final String templates;
        private final double value;

        SubmitTask(String templates, double value) {
            this.templates = templates;
            this.value = value;
        }

        @Override
        public void request() {
            UserInfo info = MiddlewareProxy.getUserInfo();
            // Without a user or account, no request goes out and nothing is shown.
            if (info == null || info.getAccount() == null) {
                return;
            }
            try {
                StringBuilder buffer = new StringBuilder(256);
                buffer.append("host=alarm\r\n");
                buffer.append("url=index.php?reqtype=setalarmvalue&platform=gphone");
                buffer.append("&appname=").append(CheckPreWarningListView.APPNAME);
                // Account and stock name are URL-encoded as UTF-8; the code and template are
                // appended as they are.
                buffer.append("&account=").append(URLEncoder.encode(info.getAccount().trim(), "UTF-8"));
                buffer.append("&stockcode=").append(stockInfo.stockCode);
                buffer.append("&stockname=").append(URLEncoder.encode(stockInfo.stockName == null ? "" : stockInfo.stockName, "UTF-8"));
                buffer.append("&templates=").append(templates);
                // The value is written by Double's toString, so 12.5 gives "12.5" and 10 gives
                // "10.0".
                buffer.append("&value=").append(value);
                buffer.append("&userid=").append(info.getUserId() == null ? "" : info.getUserId().trim());
                // Frame 4203, page 1101; the reply comes back to this task's receive.
                MiddlewareProxy.request(4203, 1101, InstanceIdManager.acquireInstanceId(this), buffer.toString());
            } catch (QueueFullException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void receive(CacheData data) {
            // The id is released on any reply, even one that is then ignored.
            InstanceIdManager.releaseInstanceId(this);
            // Only a binary reply of data type 4 is parsed; other replies show no toast.
            if (data instanceof BinaryResponse && ((BinaryResponse) data).getDataType() == 4) {
                final AlarmResponseParser.SetValueResult result = AlarmResponseParser.getInstance()
                        .parseSetValueResult(new ByteArrayInputStream(((BinaryResponse) data).getData()));
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 shows success for 4000 ms and clears the input; any other
                        // status, or no parsed result, shows failure for 2000 ms.
                        if (result != null && result.getStatus() == 1) {
                            ToastUtils.showToast(getContext(), getResources().getString(R.string.price_warning_notice14), 4000, 0);
                            valueEdit.setText(null);
                        } else {
                            ToastUtils.showToast(getContext(), getResources().getString(R.string.price_warning_notice15), 2000, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * A snapshot of one stock's quote. Its numbers are boxed Doubles, so a value never set stays
     * null, and receive's color choice treats a null change like zero. getPrice and
     * getCurrentPrice return the same field, as do getChangePercent and getCurrentRatio.
     */
    public static class WarningCondition {
        private String stockName;
        private String stockCode;
        private Double price;
        private Double changeValue;
        private Double changeRatio;

        public WarningCondition(String stockName, String stockCode) {
            this.stockName = stockName;
            this.stockCode = stockCode;
        }

        public void setStockName(String stockName) {
            this.stockName = stockName;
        }

        public void setStockCode(String stockCode) {
            this.stockCode = stockCode;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setChangeValue(double changeValue) {
            this.changeValue = changeValue;
        }

        public void setChangeRatio(double changeRatio) {
            this.changeRatio = changeRatio;
        }

        public String getName() {
            return stockName;
        }

        public Double getPrice() {
            return price;
        }

        public Double getCurrentPrice() {
            return price;
        }

        /**
         * Returns the change value set in receive, or null when the reply had no numeric change.
         */
        public Double getChange() {
            return changeValue;
        }

        public Double getChangePercent() {
            return changeRatio;
        }

        public Double getCurrentRatio() {
            return changeRatio;
        }
    }
}
