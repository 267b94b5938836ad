/*
 * Builds an editing page for the user's self-selected list and three category lists (津贵所,
 * international and precious metal), each filled from the middleware. On container foreground,
 * rebuildTypeLists copies the current self list, queries each category by market and drops self
 * stocks from the categories. updateTypeViews then hands the self list to the drag-sort adapter
 * and each category to its SelfCodeSettingTypeView. Dragging, pinning to top and add/remove taps
 * edit those shared lists in place and set dirty. When the page is removed with dirty set, the
 * adapter's order is joined into a request string and sent to SelfCodeSyncManager only if it
 * differs from the middleware's list.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import unnamed.CbasJumpPageModel;
import unnamed.ComponentContainer;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.SelfCodeSyncManager;
import unnamed.SelfStockInfo;
import unnamed.SelfStockListener;
import unnamed.StatHelper;
import unnamed.StockCodeUtils;
import unnamed.TitleStruct;
import unnamed.ToastUtil;
import unnamed.VersionControlConfig;

/**
 * 自选股设置界面
 *
 */
public class SelfcodeSetting extends RelativeLayout implements PageComponent, ComponentContainer, SelfStockListener, SelfCodeSettingTypeView.SelfCodeStatusListener {

    private String description = "SelfcodeSetting";
    private DragSortListView listView;//拖拽排序的listview
    private SelfStockAdapter adapter;
    /**
     * Keyed by the METAL_TYPE_* constants. The METAL_TYPE_SELF list is the same object the adapter
     * holds, so adapter moves and the moves in onSelfCodeStatusChanged both change this one list.
     */
    private Map<Integer, List<SelfStockInfo>> stocksByType = new HashMap<Integer, List<SelfStockInfo>>();
    private RelativeLayout header;
    /**
     * Set by moveItem and onSelfCodeStatusChanged. Cleared after onRemove's upload check, or after
     * a sync success rebuilds the lists. onRemove builds and compares request strings only while
     * it is true.
     */
    private boolean dirty = false;
    private SelfCodeSettingTypeView jinguisuoView;
    private SelfCodeSettingTypeView guojiView;
    private SelfCodeSettingTypeView goldView;
    public static final int METAL_TYPE_SELF = 1;//自选股
    public static final int METAL_TYPE_JINGUISUO = 2;//津贵所 指向typeBCodes
    public static final int METAL_TYPE_GUOJI = 3;//国际 指向typeACodes
    public static final int METAL_TYPE_GOLD = 4;//贵金属 指向typeCCodes

    public SelfcodeSetting(Context context) {
        super(context);
    }

    public SelfcodeSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfcodeSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.selfcode_setting_item_bg));
        listView = (DragSortListView) findViewById(R.id.dragsortlist);
        // The adapter and the list styling are set up only when the layout has a dragsortlist
        // view; updateTypeViews checks adapter for null for the same reason.
        if (listView != null) {
            adapter = new SelfStockAdapter();
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(false);
            listView.setDivider(new ColorDrawable(ThemeManager.getColor(getContext(), R.color.listview_dividerline_color_black)));
            listView.setSelector(new ColorDrawable(ThemeManager.getColor(getContext(), R.color.chicang_listview_item_bg_pressed_color)));
            listView.setDividerHeight(1);
            listView.setFloatViewBackGroundDrawableRes(ThemeManager.getDrawableRes(getContext(), R.drawable.floatView_background_drawable));
        }
        header = (RelativeLayout) findViewById(R.id.selfstock_header);
        header.setBackgroundColor(getContext().getResources().getColor(R.color.selfcode_setting_header_bg));
        // The type views are looked up here, and updateTypeViews later uses them without null
        // checks, so this must run before the first container foreground.
        initTypeViews();
    }


    private void initTypeViews() {
        jinguisuoView = (SelfCodeSettingTypeView) findViewById(R.id.tianjin_guijinsuo);
        // Only visibility depends on VersionControlConfig; rebuildTypeLists still queries and
        // fills the 津贵所 list either way.
        if (!VersionControlConfig.isJinguiSuohangQingOn()) {
            jinguisuoView.setVisibility(View.GONE);
        } else {
            jinguisuoView.setVisibility(View.VISIBLE);
        }
        guojiView = (SelfCodeSettingTypeView) findViewById(R.id.guoji);
        goldView = (SelfCodeSettingTypeView) findViewById(R.id.jinjiaosuo);
        guojiView.updateTitleText(getResources().getString(R.string.selfcode_setting_guoji));
        jinguisuoView.updateTitleText(getResources().getString(R.string.selfcode_setting_jinguisuo));
        goldView.updateTitleText(getResources().getString(R.string.selfcode_setting_gold));
        // Registering this page routes status changes from each category view into
        // onSelfCodeStatusChanged.
        jinguisuoView.setOnSelfCodeSettingStatusChangeListener(this);
        guojiView.setOnSelfCodeSettingStatusChangeListener(this);
        goldView.setOnSelfCodeSettingStatusChangeListener(this);
    }


    private void updateTypeViews() {
        List<SelfStockInfo> self = stocksByType.get(METAL_TYPE_SELF);
        List<SelfStockInfo> jinguisuo = stocksByType.get(METAL_TYPE_JINGUISUO);
        List<SelfStockInfo> guoji = stocksByType.get(METAL_TYPE_GUOJI);
        List<SelfStockInfo> gold = stocksByType.get(METAL_TYPE_GOLD);
        if (adapter != null) {
            // Choices are cleared before the new list is set, so a checked position from the old
            // list does not carry over to a row of the new one.
            listView.clearChoices();
            adapter.setItems(self);
        }
        // A category with no entry in the map is passed on as null.
        guojiView.updateData(guoji);
        jinguisuoView.updateData(jinguisuo);
        goldView.updateData(gold);
    }

    public String getDescription() {
        return description;
    }

    /**
     * 获取当前listview中所存储的自选股的请求字符串
     * 如果当前没有自选股, 返回""
     */
    public String getReqStr() {
        // Joins the codes in the adapter's current, possibly dragged, order. For codes "A1", "B2",
        // "C3" the loop gives "A1|B2|C3|", and deleting the last "|" gives "A1|B2|C3".
        StringBuffer strBuffer = new StringBuffer();
        int length = adapter.getCount();
        if (length == 0) {

            return "";
        }
        for (int index = 0; index < length; index++) {
            SelfStockInfo stockInfo = (SelfStockInfo) adapter.getItem(index);
            String code = stockInfo.getCode();
            strBuffer.append(code)
                    .append("|");
        }
        if (length > 0) {
            strBuffer.deleteCharAt(strBuffer.length() - 1);

        }
        return strBuffer.toString();
    }

    /**
     * 获取 未更改之前,加载出来的自选股的  请求字符串
     * 如果当前没有自选股, 返回""
     */
    public String getOldSelfCodeInfosReqStr() {
        // Uses the same join as getReqStr, but over the middleware's list, which onRemove takes as
        // the baseline. This page does not reorder that Vector, because rebuildTypeLists copies it
        // into a new ArrayList.
        Vector<SelfStockInfo> infos = MiddlewareProxy.getSelfStockInfoList();
        StringBuffer strBuffer = new StringBuffer();
        int length = infos.size();
        if (length == 0) {
            return "";
        }
        for (int index = 0; index < length; index++) {
            SelfStockInfo stockInfo = infos.get(index);
            String code = stockInfo.getCode();
            strBuffer.append(code)
                    .append("|");
        }
        if (length > 0) {
            strBuffer.deleteCharAt(strBuffer.length() - 1);

        }
        return strBuffer.toString();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getClassType() {
        return 0;
    }

    @Override
    public void onBackground() {
        // Unregisters this page as a self stock listener; onForeground registers it again, so the
        // two calls are paired.
        MiddlewareProxy.removeSelfStockChangeListener(this);
    }

    @Override
    public void onForeground() {
        MiddlewareProxy.addSelfStockChangeListener(this);

    }


    @Override
    public void onRemove() {
        if (dirty) {//如果内容发生变化 则进行一次数据的提交  如果数据 没有变化 不进行数据上传
            String reqStr = getReqStr();
            // Even when dirty is set, a drag that puts every stock back in its old order yields an
            // equal string, and nothing is sent.
            if (!TextUtils.equals(reqStr, getOldSelfCodeInfosReqStr())) {
                SelfCodeSyncManager.getInstance().setSelfCodes(reqStr);
            }
            // Reset whether or not an upload happened, so a second onRemove does nothing until
            // another edit.
            dirty = false;
        }
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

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
    public void onPageFinishInflate() {

    }

    public int OnNotifyProcess(String content) {
        return 0;
    }

    @Override
    public void onComponentContainerForeground() {
        // Rebuilding from the middleware on every container foreground replaces any unsent local
        // edits held in stocksByType.
        rebuildTypeLists();
        updateTypeViews();
    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public void selfStockChange(boolean isAdd, String stockCode) {

    }

    @Override
    public void syncSelfStockSuccess() {
        // Posted to this view's message queue, so the lists and views change on the UI thread.
        // Clearing dirty afterwards means edits made before the sync are not uploaded on remove.
        post(new Runnable() {
            @Override
            public void run() {
                rebuildTypeLists();
                updateTypeViews();
                dirty = false;
            }
        });
    }

    /**
     * Adapter over the METAL_TYPE_SELF list. It keeps the list reference rather than a copy, so
     * its removals and moves change stocksByType directly.
     */
    public class SelfStockAdapter extends BaseAdapter implements DragSortListView.e {
        private List<SelfStockInfo> items;

        public void setItems(List<SelfStockInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list, when the map has no self entry, shows as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SelfstockSettingItemView itemView = null;
            if (convertView == null) {
                itemView = (SelfstockSettingItemView) LayoutInflater.from(getContext()).inflate(R.layout.view_selfstock_setting_item, null);
                convertView = itemView;
            } else {
                itemView = (SelfstockSettingItemView) convertView;
            }
            itemView.setTag(position + "");
            itemView.setEqModel(items.get(position));
            // A new listener is set on every getView call, so a recycled row never keeps the
            // position of the row it showed before.
            convertView.findViewById(R.id.view_selfcode_totop).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveItem(position, 0);//位置置顶的逻辑
                    showToast(SelfcodeSetting.this.getResources().getString(R.string.selfcode_yizhiding), 0, 2 * 1000);
                }
            });
            TextView textView = (TextView) convertView.findViewById(R.id.view_touchinterceptor_removeflag);
            // The remove flag reads its position back from its tag when clicked and checks it
            // against the current list size, so a tap after the list shrank does nothing out of
            // range.
            textView.setTag(position);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    if (null != items && position >= 0 && position < items.size()) {
                        SelfStockInfo stockInfo = items.get(position);
                        // Removal goes through onSelfCodeStatusChanged with add false. That moves
                        // the stock back into its category list and sets dirty, rather than only
                        // dropping the row.
                        onSelfCodeStatusChanged(stockInfo, false);
                    }
                }
            });
            return convertView;
        }

        //需要注意参数的次序性
        public void swapItems(int from, int to) {
            if (from < to) {
                // Remove, then insert at the target index. With [A,B,C,D], moving 0 to 2 removes A
                // to give [B,C,D], then inserts at 2 to give [B,C,A,D]. moveItem(position, 0) puts
                // a row first by the same step.
                items.add(to, items.remove(from));
            } else {
                items.add(to, items.remove(from));
            }
            notifyDataSetChanged();
        }

        /**
         * 移除 某个position 位置上的元素
         */
        @Override
        public void a(int position) {
            // Drops the row without setting dirty or returning the stock to a category list,
            // unlike the remove-flag tap.
            if (null != items) {
                items.remove(position);
                notifyDataSetChanged();
            }
        }

        @Override
        public void b(int from, int to) {
            // Goes through moveItem so the reorder also marks the page dirty.
            moveItem(from, to);
        }

        @Override
        public void c(int from, int to) {

        }
    }

    private void moveItem(int from, int to) {
        // Needs a non-null adapter, which exists only when onFinishInflate found the drag-sort
        // list.
        dirty = true;
        adapter.swapItems(from, to);
    }

    private void showToast(String text, int gravity, int duration) {
        ToastUtil.show(getContext(), text, duration, gravity);
    }

    private void reportAddStock(SelfStockInfo stockInfo) {
        if (stockInfo == null || stockInfo.getCode() == null) {
            return;
        }
        // For code "A1" the page name is "tianjia.A1". The model passed to StatHelper carries the
        // same code, with the flag set to true.
        String cbasPageName = "tianjia." + stockInfo.getCode();
        CbasJumpPageModel cbasJumpPageModel = new CbasJumpPageModel("");
        cbasJumpPageModel.setStockCode(stockInfo.getCode());
        StatHelper.recordPageFlagged(cbasPageName, cbasJumpPageModel, true);//设置增加标志
    }

    @Override
    public void onSelfCodeStatusChanged(SelfStockInfo stockInfo, boolean add) {
        // Stocks without a code are ignored.
        if (stockInfo == null || TextUtils.isEmpty(stockInfo.getCode())) {
            return;
        }
        String market = stockInfo.getMarket();
        // A null or empty market is classified as "0". getTypeOfCode returns METAL_TYPE_GUOJI for
        // any market it does not place elsewhere.
        int type = getTypeOfCode(TextUtils.isEmpty(market) ? "0" : market);
        if (add) {
            reportAddStock(stockInfo);
            List<SelfStockInfo> typeStocks = stocksByType.get(type);
            if (typeStocks == null) {
                typeStocks = new ArrayList<SelfStockInfo>();
                stocksByType.put(type, typeStocks);
            }
            // On add, the stock leaves its category list and is appended to the end of the self
            // list. Missing lists are created first, so both types have map entries afterwards.
            // List remove matches by equals.
            typeStocks.remove(stockInfo);

            List<SelfStockInfo> selfStocks = stocksByType.get(METAL_TYPE_SELF);
            if (selfStocks == null) {
                selfStocks = new ArrayList<SelfStockInfo>();
                stocksByType.put(METAL_TYPE_SELF, selfStocks);
            }
            selfStocks.add(stockInfo);
        } else {
            List<SelfStockInfo> selfStocks = stocksByType.get(METAL_TYPE_SELF);
            if (selfStocks == null) {
                selfStocks = new ArrayList<SelfStockInfo>();
                stocksByType.put(METAL_TYPE_SELF, selfStocks);
            }
            // On removal the reverse happens: the stock leaves the self list and is appended to
            // the category list chosen by its market.
            selfStocks.remove(stockInfo);

            List<SelfStockInfo> typeStocks = stocksByType.get(type);
            if (typeStocks == null) {
                typeStocks = new ArrayList<SelfStockInfo>();
                stocksByType.put(type, typeStocks);
            }
            typeStocks.add(stockInfo);
        }
        // The views are refreshed from the same lists before dirty is set.
        updateTypeViews();
        dirty = true;
    }

    private Vector<SelfStockInfo> getSelfCodeList() {
        return MiddlewareProxy.getSelfStockInfoList();
    }

    private List<SelfStockInfo> getStocksByType(int type) {

        String condition = buildMarketCondition(type);
        // A type with no market condition, such as METAL_TYPE_SELF, gets a new empty ArrayList
        // instead of a query.
        return !TextUtils.isEmpty(condition) ? MiddlewareProxy.getStockInfosByConditionSql(condition) : new ArrayList<SelfStockInfo>();

    }


    private String buildMarketCondition(int type) {
        String[] typeCodes = null;

        // Any type other than the three categories leaves typeCodes null, and the method returns
        // "".
        switch (type) {
            case METAL_TYPE_JINGUISUO:
                typeCodes = StockCodeUtils.getTypeBCodes();
                break;
            case METAL_TYPE_GUOJI:
                typeCodes = StockCodeUtils.getTypeACodes();
                break;
            case METAL_TYPE_GOLD:
                typeCodes = StockCodeUtils.getTypeCCodes();
                break;
            default:
                break;
        }
        StringBuffer typeMarketSql = new StringBuffer();
        if (null != typeCodes && typeCodes.length > 0) {
            // For markets {"x","y"} this builds " market in ('x','y') ". Each value is quoted and
            // followed by a comma, and the final comma is deleted before ") " is added.
            typeMarketSql.append(" market in (");
            for (String market : typeCodes) {
                typeMarketSql.append("'").append(market).append("'").append(",");
            }
            typeMarketSql.deleteCharAt(typeMarketSql.length() - 1);
            typeMarketSql.append(") ");
        }
        return typeMarketSql.toString();


    }

    private void rebuildTypeLists() {
        // Earlier lists are dropped first. The self list is copied from the middleware Vector into
        // a new ArrayList, so reordering here does not rearrange that Vector.
        stocksByType.clear();
        Vector<SelfStockInfo> selfStocks = getSelfCodeList();
        List<SelfStockInfo> self = new ArrayList<SelfStockInfo>();
        if (selfStocks != null && selfStocks.size() > 0) {
            for (int i = 0; i < selfStocks.size(); i++) {
                self.add(selfStocks.get(i));
            }
        }
        List<SelfStockInfo> tianjinguisuo = getStocksByType(METAL_TYPE_JINGUISUO);
        List<SelfStockInfo> guoji = getStocksByType(METAL_TYPE_GUOJI);
        List<SelfStockInfo> jinjiaosuo = getStocksByType(METAL_TYPE_GOLD);
        int size = self.size();
        // A stock already in the self list is removed from every category list, matched by equals,
        // so it is not offered again in a category.
        for (int i = 0; i < size; i++) {
            SelfStockInfo stockInfo = self.get(i);
            if (stockInfo != null) {
                tianjinguisuo.remove(stockInfo);
                guoji.remove(stockInfo);
                jinjiaosuo.remove(stockInfo);
            }
        }
        stocksByType.put(METAL_TYPE_SELF, self);
        stocksByType.put(METAL_TYPE_GUOJI, guoji);
        stocksByType.put(METAL_TYPE_JINGUISUO, tianjinguisuo);
        stocksByType.put(METAL_TYPE_GOLD, jinjiaosuo);

    }

    private int getTypeOfCode(String market) {
        // Type C is checked first, so a market in both C and another set counts as gold. Type A
        // has no return of its own and falls through to METAL_TYPE_GUOJI, as does a market
        // matching none of the sets.
        if (StockCodeUtils.containsTypeC(market)) {
            return METAL_TYPE_GOLD;
        } else if (StockCodeUtils.containsTypeA(market)) {
            // 归入国际
        } else if (StockCodeUtils.containsTypeB(market)) {
            return METAL_TYPE_JINGUISUO;
        }
        return METAL_TYPE_GUOJI;
    }
}
