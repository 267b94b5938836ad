/*
 * A titled section that lists self-selected stock entries, with an add button on each row. After
 * inflation it binds an inner adapter to the custom list view. The adapter reads the outer
 * stockInfos field directly, so updateData replaces that list and asks the list view to refresh.
 * Tapping a row's add button reports that entry to the registered SelfCodeStatusListener with
 * isAdded set to true.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.fenshitab.view.HXCustomListView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import java.util.List;

import unnamed.CustomListAdapter;
import unnamed.SelfStockInfo;

public class SelfCodeSettingTypeView extends LinearLayout {

    private HXCustomListView stockListView;
    private View headerView;
    private TextView titleView;

    private List<SelfStockInfo> stockInfos;

    private CustomListAdapter adapter;

    private SelfCodeStatusListener statusListener;

    /**
     * Only swaps the reference; rows already on screen stay as they are until the list view is
     * notified, as updateData does.
     */
    public void setStockInfos(List<SelfStockInfo> stockInfos) {
        this.stockInfos = stockInfos;
    }

    public List<SelfStockInfo> getStockInfos() {
        return stockInfos;
    }

    public void updateData(List<SelfStockInfo> stockInfos) {
        setStockInfos(stockInfos);
        if (stockListView != null) {
            stockListView.notifyAllDataChanged();
        }
    }

    public void updateTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setOnSelfCodeSettingStatusChangeListener(SelfCodeStatusListener listener) {
        statusListener = listener;
    }

    public SelfCodeSettingTypeView(Context context) {
        super(context);
    }

    public SelfCodeSettingTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfCodeSettingTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        // initTheme must run after initViews because it uses headerView, which initViews looks up.
        initTheme();
    }

    private void initViews() {
        stockListView = (HXCustomListView) findViewById(R.id.hxcustom_list);
        headerView = findViewById(R.id.header);
        titleView = (TextView) findViewById(R.id.header_text);

        adapter = new SelfCodeAdapter();
        stockListView.setAdapter(adapter);

    }

    /**
     * Public so callers can reapply the colors later; calling it before inflation finishes fails,
     * because headerView is still null.
     */
    public void initTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
        headerView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.selfcode_setting_header_bg));
    }

    public interface SelfCodeStatusListener {

        void onSelfCodeStatusChanged(SelfStockInfo stockInfo, boolean isAdded);
    }

    class SelfCodeAdapter implements CustomListAdapter {

        @Override
        public View getView(int position, View convertView) {
            // Recycled rows are reused as they come, and the inflated layout's root must be a
            // SelfstockSettingCommonItemView for both casts to hold.
            SelfstockSettingCommonItemView itemView;
            if (convertView == null) {
                itemView = (SelfstockSettingCommonItemView) LayoutInflater.from(getContext()).inflate(R.layout.view_selfstock_setting_common_item, null);
                convertView = itemView;
            } else {
                itemView = (SelfstockSettingCommonItemView) convertView;
            }
            itemView.setTag("" + position);
            itemView.setEqModel(stockInfos.get(position));

            TextView addBtn = (TextView) convertView.findViewById(R.id.view_add_text);
            // The position is stored on the button itself because a recycled button is rebound to
            // other rows; each bind sets a new listener that reads the current tag.
            addBtn.setTag(position);
            addBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    // The list may have been replaced or shortened since this row was bound, so
                    // the index is checked against the current list before use; without a listener
                    // the click is dropped.
                    if (stockInfos != null && index >= 0 && index < stockInfos.size() && statusListener != null) {
                        SelfStockInfo clickStock = stockInfos.get(index);
                        statusListener.onSelfCodeStatusChanged(clickStock, true);
                    }
                }
            });

            return convertView;

        }

        @Override
        public int getCount() {
            // A null list counts as empty; getView itself reads the list without checking for
            // null.
            return stockInfos == null ? 0 : stockInfos.size();
        }

    }

}
