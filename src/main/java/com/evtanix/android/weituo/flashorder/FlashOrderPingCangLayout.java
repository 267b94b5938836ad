/*
 * Holdings list for closing positions on one instrument. setData stores the instrument and its
 * holdings, and updateViewData fills the header and list and asks FlashOrderManager for the latest
 * price. Each receiveZuiXinJiaData call updates the price text, recomputes every row's floating
 * profit and refreshes the list. A row's operation button copies that holding's available quantity
 * into the shared stockInfo and opens the long or short close view through the event listener. The
 * back, close and top areas go through FlashOrderManager instead. setData must precede
 * updateViewData, which dereferences stockInfo.
 */
package com.evtanix.android.weituo.flashorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.weituo.component.WeiTuoChiCangColumnDragableTable;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.util.HexinUtils;

import java.util.List;

import unnamed.FlashOrderManager;
import unnamed.GoldUtils;
import unnamed.HoldingItem;

public class FlashOrderPingCangLayout extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout topLayout;
    
    private RelativeLayout backLayout;
    
    private RelativeLayout closeLayout;
    
    private RelativeLayout contentLayout;
    
    /**
     * The same list reference the adapter displays after updateViewData, so profits recalculated
     * on its items appear after notifyDataSetChanged.
     */
    private List<HoldingItem> positions;
    
    private EQBasicStockInfo stockInfo;
    
    private TextView stockNameView;
    
    private TextView stockCodeView;
    
    private TextView stockPriceView;
    
    private ListView listView;
    
    private PingCangAdapter adapter;
    
    /**
     * Needed for row taps; once removeData clears it, the operation buttons do nothing.
     */
    private FlashOrderFirstView.FlashOrderEventListener eventListener;
    
    public FlashOrderPingCangLayout(Context context) {
        super(context);
    }

    public FlashOrderPingCangLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public FlashOrderPingCangLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        // Colors are resolved through ThemeManager once, here at inflation.
        topLayout.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_111314_with_alpha));
        topLayout.setOnClickListener(this);
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        contentLayout.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_color_111314));
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
        closeLayout = (RelativeLayout) findViewById(R.id.closeLayout);
        closeLayout.setOnClickListener(this);
        stockNameView = (TextView) findViewById(R.id.stock_name_textview);
        stockCodeView = (TextView) findViewById(R.id.stock_code_textview);
        stockPriceView = (TextView) findViewById(R.id.stock_price_textview);
        listView = (ListView) findViewById(R.id.chicanglistView);
        adapter = new PingCangAdapter();
        listView.setAdapter(adapter);
    }
    
    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            // Back returns to the first panel; close and the top area both dismiss the whole order
            // view.
            FlashOrderManager.getInstance().backToFirst();
        } else if (v == closeLayout) {
            FlashOrderManager.getInstance().dismissOrderView();
        } else if (v == topLayout) {
            FlashOrderManager.getInstance().dismissOrderView();
        } 
    }

    /**
     * (最新价格，颜色)
     * @param datas
     */
    public void receiveZuiXinJiaData(String[] datas) {
        // Expects the latest price at index 0 and a color at index 1; fewer than two entries
        // change nothing.
        if (datas == null || datas.length < 2) {
            return;
        }
        String data = datas[0];
        String color = datas[1];
        stockPriceView.setText(data);
        // The color is applied only when HexinUtils.isNumerical accepts it, and then as an integer
        // color such as -16777216. Otherwise the previous color stays, while the price text and
        // profits still update.
        if (HexinUtils.isNumerical(color)) {
            int textColor = Integer.parseInt(color);
            stockPriceView.setTextColor(textColor);
        }
        updateProfit(data);
    }
    
    public void setData(EQBasicStockInfo stockInfo, List<HoldingItem> positions) {
        this.stockInfo = stockInfo;
        this.positions = positions;
    }
    
    public void updateViewData() {
        stockNameView.setText(stockInfo.stockName);
        stockCodeView.setText("(" + stockInfo.stockCode + ")");
        // Shows the price stored in stockInfo until receiveZuiXinJiaData supplies a newer one.
        stockPriceView.setText(stockInfo.price);
        adapter.setItems(positions);
        adapter.notifyDataSetChanged();
        // Requested only after the adapter has its items, so a later price update has rows to
        // recompute.
        FlashOrderManager.getInstance().requestLatestPrice();
    }

    private void updateProfit(String latestPrice) {
        // Skipped before setData supplies holdings, and also when a call arrives before inflation
        // has created the adapter.
        if (positions == null || adapter==null) {
            return;
        }
        for (int i=0; i< positions.size(); i++) {
            HoldingItem holdingItem = positions.get(i);
            // Holdings without a code are skipped because their instrument cannot be looked up.
            if (holdingItem == null || holdingItem.getCode() == null) {
                continue;
            }
            // Recomputes the holding's profit from the latest price and the instrument that
            // GoldUtils finds for its code. getView shows the new profit when it is numeric.
            WeiTuoChiCangColumnDragableTable.calculateNewYingKui(holdingItem, latestPrice, GoldUtils.findByCode(holdingItem.getCode()));
        }
        // One refresh after the loop redraws all rows instead of one refresh per holding.
        adapter.notifyDataSetChanged();
    }
    
    public void removeData() {
        setFlashOrderEventListener(null);
    }
    
    public void setFlashOrderEventListener(FlashOrderFirstView.FlashOrderEventListener listener) {
        this.eventListener = listener;
    }

    public class PingCangAdapter extends BaseAdapter {

        /**
         * Holds the list passed to setItems itself, not a copy.
         */
        private List<HoldingItem> items;
        
        public void setItems(List<HoldingItem> l) {
            items = l;
        }
        
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return findItem(position);
        }

        public HoldingItem findItem(int position) {
            // Returns null for a position at or beyond the end, or when there is no list, so
            // callers check before use.
            return (items != null && position < items.size()) ? items.get(position) : null;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the click listener is replaced and the texts are set again
            // for the new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_pingcang_listview, null);
            }
            
            TextView txOpt = (TextView) convertView.findViewById(R.id.tv_operation);
            // The listener captures this position and looks the holding up only at tap time, so it
            // reads the list as it is at that moment.
            txOpt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 平仓
                    if (eventListener != null && stockInfo != null) {
                        HoldingItem findItem = findItem(position);
                        if (findItem != null) {
                            // 将可用手数设为该持仓的可用手数
                            stockInfo.setKeYong(findItem.getAvailableQty());
                            // Any holding that is not long is treated as short here.
                            if (findItem.isLong()) {
                                eventListener.handleShowFlashPingDuoView(v);
                            } else {
                                eventListener.handleShowFlashPingKongView(v);
                            }
                        }
                    }
                }
            });
            TextView duokong = (TextView) convertView.findViewById(R.id.tv_duokong);
            TextView shoushu = (TextView) convertView.findViewById(R.id.tv_shoushu);
            TextView jiaqjunjia = (TextView) convertView.findViewById(R.id.tv_kaicangjunjia);
            TextView fudongyingkui = (TextView) convertView.findViewById(R.id.tv_fudongyingkui);

            HoldingItem findItem = findItem(position);
            if (findItem != null) {
                // getLongPosition holds the direction text, which also drives directionColor
                // below.
                duokong.setText(findItem.getLongPosition() + "单");
                duokong.setTextColor(directionColor(getContext(), findItem.getLongPosition()));
                shoushu.setText(findItem.getAvailableQty() + "手");
                jiaqjunjia.setText(findItem.getOpenPrice());
                // Prefers the profit recalculated by updateProfit and falls back to the holding's
                // own profit when the new value is not numeric.
                String profit = HexinUtils.isNumerical(findItem.getNewFloatProfit()) ? findItem.getNewFloatProfit() : findItem.getFloatProfit();
                fudongyingkui.setText(profit);
                fudongyingkui.setTextColor(profitColor(getContext(), profit));
            }
            
            return convertView;
        }
    }
    
    /**
     * Red for "多", green for "空", and white for anything else, including null, since equals is
     * called on the literal.
     */
    private int directionColor(Context context, String direction) {
        int color = ThemeManager.getColor(context, R.color.hangqing_textcolor_white);
        if ("多".equals(direction)) {
            color = ThemeManager.getColor(context, R.color.hangqing_textcolor_red);
        } else if ("空".equals(direction)){
            color = ThemeManager.getColor(context, R.color.hangqing_textcolor_green);
        }
        return color;
    }
    
    /**
     * The sign decides the color: "12.5" is red, "-3" is green, and "0" or any non-numeric text
     * stays white.
     */
    private int profitColor(Context context, String profit) {
        int color = ThemeManager.getColor(context, R.color.hangqing_textcolor_white);
        if (HexinUtils.isNumerical(profit)) {
            double value = Double.parseDouble(profit);
            if (value > 0) {
                color = ThemeManager.getColor(context, R.color.hangqing_textcolor_red);
            } else if (value < 0) {
                color = ThemeManager.getColor(context, R.color.hangqing_textcolor_green);
            }
        }
        return color;
    }
}
