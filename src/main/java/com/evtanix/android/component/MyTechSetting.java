/*
 * Settings page for chart indicators: a header block of switches and a two-button choice, above a
 * drag-reorderable list of the user's technical indicators. onFinishInflate finds and themes the
 * views, while onForeground restores switch states, binds listeners and loads the indicator list
 * from TechManager into techItems. Drops and row removals edit techItems and set techChanged or
 * removedTechNames, and saveTechOrder turns these into a new ordering for TechManager before
 * navigating away and on background, where listeners are also unbound. Switch and button states
 * are kept in SharedPrefs, one of them per logged-in user, and onRemove records the final
 * indicator set as a stat event before releasing the switches.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.HXSwitchButton;
import com.evtanix.android.view.RedTipTextView;
import com.evtanix.android.view.TouchInterceptor;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.ActionWithFlag;
import unnamed.ComponentContainer;
import unnamed.Logger;
import unnamed.PageComponent;
import unnamed.RuntimeDataManager;
import unnamed.RuntimeParam;
import unnamed.SharedPrefs;
import unnamed.StatHelper;
import unnamed.TechManager;
import unnamed.TechManager.TechStruct;
import unnamed.TechManager.TechStructChild;
import unnamed.TitleStruct;
import unnamed.UserInfo;

public class MyTechSetting extends RelativeLayout implements PageComponent, ComponentContainer, View.OnClickListener,
        TouchInterceptor.DragListener, TouchInterceptor.DropListener, TouchInterceptor.RemoveListener {
    /**
     * Click handler that carries a fixed setting index; applyTheme gives the three big-screen
     * header rows indexes 1, 2 and 3, which is why list rows on big screens start at 4.
     */
    public class IndexClickListener implements OnClickListener {
        int index = 0;

        public IndexClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            openTechSetting(index);

        }

    }

    /**
     * Adapter over the outer techItems list; ListView positions include any header rows, so
     * callers that get raw positions must subtract the header count first.
     */
    public class TechAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as empty so the ListView draws no rows instead of failing.
            return techItems == null ? 0 : techItems.size();
        }

        @Override
        public Object getItem(int position) {
            return techItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Only a null convertView inflates a new row; a recycled row is reused and rebound
            // below.
            if (convertView == null) {
                MyTechSettingItemView mItem = (MyTechSettingItemView) LayoutInflater.from(getContext()).inflate(
                        R.layout.view_mytech_setting_item, null);
                convertView = mItem;
            } else {
                convertView = (MyTechSettingItemView) convertView;
            }
            ((MyTechSettingItemView) convertView).setData(techItems.get(position), techItems.size() + getHeaderCount());
            // A fresh listener is attached on every bind so the captured position matches the row
            // currently shown, not the one the recycled view held before.
            convertView.findViewById(R.id.layout_setting).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 0 is the K-line row and, on big screens, 1 to 3 are the header rows,
                    // so list row 0 opens index 4 there and index 1 on other screens.
                    if (HexinUtils.isBigScreen()) {
                        openTechSetting(position + 4);
                    } else {
                        openTechSetting(position + 1);
                    }
                }
            });
            convertView.findViewById(R.id.view_touchinterceptor_removeflag).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removal is ignored unless more than two rows exist, so at least two always
                    // remain: 2 items and no headers do nothing, 3 items drop to 2.
                    if ((techItems.size() + getHeaderCount()) > 2) {
                        // The key is recorded before the row goes away, since saveTechOrder needs
                        // it to persist the deletion.
                        removedTechNames.add(techItems.get(position).getTechKey());
                        removeItem(position);
                    }
                }
            });
            return convertView;
        }

        /**
         * Remove-then-insert shifts the rest of the list, e.g. [A,B,C] moving 0 to 2 gives [B,C]
         * and then [B,C,A]; MACDToListTop then re-pins MACD on big screens and refreshes the list.
         */
        public void moveItem(int startPosition, int endPosition) {
            if (startPosition < endPosition) {
                techItems.add(endPosition, techItems.remove(startPosition));
            } else {
                techItems.add(endPosition, techItems.remove(startPosition));
            }
            int size = techItems.size();
            MACDToListTop(size);
        }

        /**
         * Reads the header count from the list each time, giving 0 when no list view was found.
         */
        private int getHeaderCount() {
            return listView != null ? listView.getHeaderViewsCount() : 0;
        }

        /**
         * Only updates the displayed list; callers that need the removal persisted record the key
         * in removedTechNames first, as the remove-flag click does.
         */
        public void removeItem(int i) {
            techItems.remove(i);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Row model built in loadTechList: techKey is what saveTechOrder looks up again in
     * TechManager, techName is what saveTechConfig turns into a stat code, and loadTechList always
     * passes selected as false.
     */
    public class TechItem {
        private String indexName;
        private String techName;
        private String techKey;
        private int techId;
        /** 当前是否是要查看的技术 */
        private boolean selected;

        public TechItem(String index, String name, String techKey, int id, boolean selected) {
            super();
            this.indexName = index;
            this.techName = name;
            this.techKey = techKey;
            this.techId = id;
            this.selected = selected;
        }

        public String getTechName() {
            return techName;
        }

        public String getTechKey() {
            return techKey;
        }

        public int getTechId() {
            return techId;
        }

        @Override
        public String toString() {
            return "MyTechSettingItem{" +
                    "techIndexName='" + indexName + '\'' +
                    ", techName='" + techName + '\'' +
                    ", techKey='" + techKey + '\'' +
                    ", techId=" + techId +
                    ", isCurrentSelect=" + selected +
                    '}';
        }

    }

    private TechAdapter adapter;
    /**
     * Drag-and-drop indicator list; initViews tolerates its absence, leaving the adapter unset.
     */
    private TouchInterceptor listView;
    private RelativeLayout addParamLayout;
    private LinearLayout techHead;

    private LinearLayout layoutSetting;

    private LinearLayout gapInfoLayout;//缺口提示layout
    private RelativeLayout klineLayout;// 均线记事
    private HXSwitchButton klineSwitch;
    private HXSwitchButton gapSwitch;
    private RelativeLayout cfqLayout;// 前复权
    private RelativeLayout gapLayout;//缺口
    private RedTipTextView addParamText;
    private RedTipTextView gapSetName;//缺口控件上边的提示

    private Button qfqButton;
    private Button cqButton;
    /**
     * The three header rows exist only on big screens and stay null otherwise, which applyTheme
     * and saveTechConfig check for.
     */
    private View headerView1;
    private View headerView2;
    private View headerView3;

    private LinearLayout dkHelpLayout;// 东空记事
    private RelativeLayout dkLayout;
    private HXSwitchButton dkSwitch;
    private RedTipTextView dkSetName;

    /* 技术指标显示 */
    private ArrayList<TechItem> techItems = new ArrayList<TechItem>();
    /**
     * Set by drop and cleared by saveTechOrder; it and removedTechNames decide whether
     * saveTechOrder writes anything.
     */
    private boolean techChanged = false;

    /* 删除的技术指标名字 */
    private ArrayList<String> removedTechNames = new ArrayList<String>();

    public MyTechSetting(Context context) {
        super(context);
    }

    public MyTechSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTechSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * initViews must run first because updateRedTips and applyTheme dereference the fields it
     * assigns.
     */
    @Override
    protected void onFinishInflate() {
        initViews();
        updateRedTips();
        applyTheme();
        super.onFinishInflate();
    }

    /**
     * Finds the views and configures the list; listeners are bound later, in onForeground.
     */
    private void initViews() {
        addParamLayout = (RelativeLayout) findViewById(R.id.add_param_layout);
        techHead = (LinearLayout) findViewById(R.id.tech_head);
        // 默认显示的技术面景
        listView = (TouchInterceptor) findViewById(R.id.touchInterceptor);
        if (listView != null) {
            adapter = new TechAdapter();
            // 平板显示时需要加入特殊处理，成交额、持仓量置顶并不允许拖拽
            if (HexinUtils.isBigScreen()) {// 平板时EDIT自定义参数的list需要more three cells
                headerView1 = inflate(getContext(), R.layout.view_mytech_setting_vol_item_temp, null);
                headerView1.setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));
                headerView2 = inflate(getContext(), R.layout.view_mytech_setting_vol_item_temp, null);
                headerView2.setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));
                headerView3 = inflate(getContext(), R.layout.view_mytech_setting_vol_item_temp, null);
                headerView3.setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));
                listView.addHeaderView(headerView1);
                listView.addHeaderView(headerView2);
                listView.addHeaderView(headerView3);
            }
            listView.setAdapter(adapter);
            listView.setDropListener(this);
            listView.setDragListener(this);
            listView.setRemoveListener(this);
            listView.setItemsCanFocus(false);
            // Multiple-choice mode makes getCheckedItemPositions return an array, which drop
            // dereferences without a null check.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setDivider(new ColorDrawable(ThemeManager.getColor(getContext(), R.color.color_black)));// 滑动时分割线
            listView.setDividerHeight(1);
            listView.setItemHeightNormal(getResources().getDimensionPixelSize(R.dimen.dragablelist_cell_height));
        }
        klineLayout = (RelativeLayout) techHead.findViewById(R.id.klineline);
        layoutSetting = (LinearLayout) klineLayout.findViewById(R.id.layout_setting);
        cfqLayout = (RelativeLayout) techHead.findViewById(R.id.cfqline);
        layoutSetting = (LinearLayout) klineLayout.findViewById(R.id.layout_setting);
        cfqLayout = (RelativeLayout) techHead.findViewById(R.id.cfqline);
        cqButton = (Button) techHead.findViewById(R.id.cqbtn);
        qfqButton = (Button) techHead.findViewById(R.id.qfqbtn);
        klineSwitch = (HXSwitchButton) techHead.findViewById(R.id.switch_button);
        // The K-line switch starts from application state and the gap switch from prefs, both set
        // before any listener is attached.
        klineSwitch.setChecked(HexinApplication.getInstance().isKlineAverageOpen());
        addParamText = (RedTipTextView) addParamLayout.findViewById(R.id.add_param_text);
        dkLayout = (RelativeLayout) techHead.findViewById(R.id.klineline_dk);
        dkHelpLayout = (LinearLayout) dkLayout.findViewById(R.id.layout_help_dk);
        dkSwitch = (HXSwitchButton) techHead.findViewById(R.id.switch_button_dk);
        dkSetName = (RedTipTextView) techHead.findViewById(R.id.kline_dk_setname);
        gapLayout = (RelativeLayout) techHead.findViewById(R.id.kgapline);
        gapInfoLayout = (LinearLayout) gapLayout.findViewById(R.id.ll_gap_info);
        gapSwitch = (HXSwitchButton) gapLayout.findViewById(R.id.switch_gap);
        gapSwitch.setChecked(getGapState());
        addParamText = (RedTipTextView) addParamLayout.findViewById(R.id.add_param_text);
        gapSetName = (RedTipTextView) gapLayout.findViewById(R.id.tv_gap_setname);

    }

    /**
     * Called from onForeground and undone by unbindListeners in onBackground, so the controls only
     * react while the page is shown.
     */
    private void bindListeners() {
        addParamLayout.setOnClickListener(this);
        layoutSetting.setOnClickListener(this);
        dkHelpLayout.setOnClickListener(this);
        cqButton.setOnClickListener(this);
        qfqButton.setOnClickListener(this);
        gapInfoLayout.setOnClickListener(this);
        klineSwitch.setOnChangedListener(new HXSwitchButton.OnChangedListener() {
            @Override
            public void onChanged(HXSwitchButton view, boolean checkState) {
                HexinApplication.getInstance().setKlineAverageOpen(checkState);
            }
        });

        dkSwitch.setOnChangedListener(new HXSwitchButton.OnChangedListener() {
            @Override
            public void onChanged(HXSwitchButton view, boolean checkState) {
                onDkSwitchChanged(checkState);
            }
        });

        gapSwitch.setOnChangedListener(new HXSwitchButton.OnChangedListener() {
            @Override
            public void onChanged(HXSwitchButton view, boolean checkState) {
                // Stores 1 or 0, the same encoding getGapState reads back; turning the switch also
                // counts as having seen the gap guide.
                if (checkState) {
                    saveGapSetting(1);
                } else {
                    saveGapSetting(0);
                }
                markGapGuideShown();
            }
        });
    }

    private void unbindListeners() {
        addParamLayout.setOnClickListener(null);
        layoutSetting.setOnClickListener(null);
        dkHelpLayout.setOnClickListener(null);
        cqButton.setOnClickListener(null);
        qfqButton.setOnClickListener(null);
        gapInfoLayout.setOnClickListener(null);
        klineSwitch.setOnChangedListener(null);
        gapSwitch.setOnChangedListener(null);
        dkSwitch.setOnChangedListener(null);
    }

    /**
     * With temporary user info an ActionWithFlag is dispatched and nothing is saved; otherwise the
     * guide tip is marked seen, its red tip hidden and 1 or 0 stored under the user's key.
     */
    private void onDkSwitchChanged(boolean switchState) {
        boolean isTempStatus = MiddlewareProxy.isUserInfoTemp();
        if (isTempStatus) {
            ActionWithFlag actionWithFlag = new ActionWithFlag(1, 0, false);
            MiddlewareProxy.executorAction(actionWithFlag);
        } else {

            SharedPrefs.putBoolean(getContext(), "_sp_addtechguid_tip", "kline_dk_zhibiao_tip", true);

            if (dkSetName != null) {
                dkSetName.setRedTipVisibility(INVISIBLE);
            }
            saveDkSetting(switchState ? 1 : 0);
        }
    }

    /**
     * 根据是否已查看过引导，控制各设置项右侧的小红点
     */
    private void updateRedTips() {
        String storeKey;
        if (HexinUtils.isBigScreen()) {
            storeKey = "addtechguid_tip";
        } else {
            storeKey = "addtechguid_cje_tip";
        }
        if (!SharedPrefs.getBoolean(getContext(), "_sp_addtechguid_tip", storeKey, false)) {
            addParamText.setRedTipVisibility(VISIBLE);
        } else {
            addParamText.setRedTipVisibility(INVISIBLE);
        }
        if (!SharedPrefs.getBoolean(getContext(), "_sp_addtechguid_tip", "kline_dk_zhibiao_tip", false)) {
            dkSetName.setRedTipVisibility(VISIBLE);
        } else {
            dkSetName.setRedTipVisibility(INVISIBLE);
        }
        if (!SharedPrefs.getBoolean(getContext(), "_sp_addtechguid_tip", "kgaptechguid_tip", false)) {
            gapSetName.setRedTipVisibility(VISIBLE);
        } else {
            gapSetName.setRedTipVisibility(INVISIBLE);
        }
    }

    /**
     * Styles the two buttons as a pair: the chosen one gets the selected background and highlight
     * color, the other the normal background and red text.
     */
    private void setCFQBtnTheme(boolean isCurrentQFQ) {
        if (isCurrentQFQ) {
            cqButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.click_button_right_normal));
            cqButton.setTextColor(ThemeManager.getColor(getContext(), R.color.new_red));
            qfqButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.click_button_left_selected));
            qfqButton.setTextColor(getResources().getColor(R.color.kline_toolbar_setting_cfqclick));
        } else {
            cqButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.click_button_right_selected));
            cqButton.setTextColor(getResources().getColor(R.color.kline_toolbar_setting_cfqclick));
            qfqButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.click_button_left_normal));
            qfqButton.setTextColor(ThemeManager.getColor(getContext(), R.color.new_red));
        }

    }

    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_color_111314));

        TextView cfqSettingName = (TextView) cfqLayout.findViewById(R.id.cfq_setname);
        cfqSettingName.setTextColor(ThemeManager.getColor(getContext(), R.color.textblack));
        gapSetName.setTextColor(ThemeManager.getColor(getContext(), R.color.textblack));
        // Reads the current state from the runtime config, not from the prefs that getCFQState
        // reads.
        int cfqState = MiddlewareProxy.getmRuntimeDataManager().getCfqConfig().getCfqState();
        // cfqState 0 不复权 10 前复权

        if (cfqState == 10) {
            setCFQBtnTheme(true);
        } else {
            setCFQBtnTheme(false);
        }

        TextView klineSettingName = (TextView) klineLayout.findViewById(R.id.kline_setname);
        klineSettingName.setTextColor(ThemeManager.getColor(getContext(), R.color.textblack));
        dkSetName.setTextColor(ThemeManager.getColor(getContext(), R.color.textblack));

        klineLayout.setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));
        cfqLayout.setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));
        dkLayout.setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));
        gapLayout.setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));

        listView.setSelector(ThemeManager.getDrawableRes(getContext(), R.drawable.list_item_pressed_bg));
        listView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_color_111314));

        addParamLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.tech_setting_add_bg));
        addParamText.setTextColor(ThemeManager.getColor(getContext(), R.color.textblack));
        int dividerColor = ThemeManager.getColor(getContext(), R.color.label_divide_color);
        findViewById(R.id.departline1).setBackgroundColor(dividerColor);
        findViewById(R.id.departline2).setBackgroundColor(dividerColor);
        findViewById(R.id.departline3).setBackgroundColor(dividerColor);
        findViewById(R.id.departline4).setBackgroundColor(dividerColor);
        findViewById(R.id.departline5).setBackgroundColor(dividerColor);
        findViewById(R.id.departline10).setBackgroundColor(dividerColor);

        // Each header row's setting image opens its own index, 1 to 3, matching the offsets used
        // for list rows in getView.
        if (headerView1 != null) {
            ImageView imageView = (ImageView) headerView1.findViewById(R.id.image_setting);
            imageView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.setting_image));
            imageView.setOnClickListener(new IndexClickListener(1));
            TextView tv = (TextView) headerView1.findViewById(R.id.view_touchinterceptor_techname);
            tv.setTextColor(ThemeManager.getColor(getContext(), R.color.textblack));
        }

        if (headerView2 != null) {
            ImageView imageView = (ImageView) headerView2.findViewById(R.id.image_setting);
            imageView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.setting_image));
            imageView.setOnClickListener(new IndexClickListener(2));
            TextView tv = (TextView) headerView2.findViewById(R.id.view_touchinterceptor_techname);
            tv.setText(R.string.kline_set_cje);
            tv.setTextColor(ThemeManager.getColor(getContext(), R.color.textblack));
        }
        if (headerView3 != null) {
            ImageView imageView = (ImageView) headerView3.findViewById(R.id.image_setting);
            imageView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.nosetting_image));
            imageView.setOnClickListener(new IndexClickListener(3));
            TextView tv = (TextView) headerView3.findViewById(R.id.view_touchinterceptor_techname);
            tv.setText(R.string.fenshi_chicangvolume);
            tv.setTextColor(ThemeManager.getColor(getContext(), R.color.textblack));
        }

    }

    // 加载技术指标清单
    private void loadTechList() {
        // 技术指标列表加载部分
        LinkedList<TechStruct> techStructs = TechManager.getInstance().getTechStructs();
        HashMap<String, TechStructChild> techsMaps = TechManager.getInstance().getTechMap();
        if (techStructs != null && techStructs.size() > 0 && techsMaps != null) {
            techItems.clear();
            for (TechStruct techInfo : techStructs) {
                String techKeyTemp = techInfo.getName();
                // KLINE is always skipped; on big screens VOL, CHENGJIAOE and CCL are skipped too
                // because they appear as fixed header rows, while on other screens they stay in
                // the list.
                if (!"KLINE".equals(techKeyTemp)
                        && (!HexinUtils.isBigScreen() || (!"VOL".equals(techKeyTemp) && !"CHENGJIAOE"
                                .equals(techKeyTemp) && !"CCL".equals(techKeyTemp)))) {
                    TechStructChild techStruct = techsMaps.get(techKeyTemp);
                    TechItem info = new TechItem(techKeyTemp, techStruct.getName(), techStruct.getKey(), techStruct
                            .getId(), false);
                    techItems.add(info);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void drag(int from, int to) {

    }

    /**
     * 拖动结束后调整指标顺序
     */
    @Override
    public void drop(int from, int to) {
        techChanged = true;

        if (null != listView && listView.getHeaderViewsCount() != 0) {
            int hCount = listView.getHeaderViewsCount();
            from = from - hCount;
            to = to - hCount;
            if (to < 0) {
                to = 0;
            }
        }
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
        final int COUNT = techItems.size();

        if (checkedPositions.size() > 0) {
            // Missing keys in the sparse array read as false, so each item gets a flag; the flags
            // are then moved the same way as the item so checks follow their rows.
            ArrayList selectStatus = new ArrayList(COUNT);
            for (int index = 0; index < COUNT; index++) {
                selectStatus.add(index, checkedPositions.get(index));
            }
            if (from < to) {
                selectStatus.add(to, selectStatus.remove(from));
            } else {
                selectStatus.add(to, selectStatus.remove(from));
            }
            for (int index = 0; index < COUNT; index++) {
                checkedPositions.put(index, (Boolean) selectStatus.get(index));
            }

        }

        adapter.moveItem(from, to);
    }

    /**
     * 获取当前开通均线的统计信息
     */
    private String getEffectiveSwitchString() {
        StringBuffer sb = new StringBuffer();
        if (isAverageLineOpen()) {
            sb.append("junxian").append("-");
        }
        return sb.toString();
    }

    /**
     * 前复权 未复权状态保存
     */
    private void saveCfqSetting(int cfqState) {
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            MiddlewareProxy.getmRuntimeDataManager().getCfqConfig().setCfqState(cfqState);
            SharedPrefs.putInt(getContext(), "sp_cfq_setting", "sp_key_cfq_setting", cfqState);
        }
    }

    /**
     * 不复权 前复权状态 获取
     *
     * @return 默认不复权状态
     */
    private int getCFQState() {
        int cfqState = 0;
        cfqState = SharedPrefs.getInt(getContext(), "sp_cfq_setting", "sp_key_cfq_setting", 0);
        return cfqState;

    }

    /**
     * 东空记事状态保存
     */
    private void saveDkSetting(int klineState) {
        String userID = getCurrentUserId();
        if (!TextUtils.isEmpty(userID)) {
            String key = "sp_key_kline_dk_setting" + "_" + userID;
            SharedPrefs.putInt(getContext(), "sp_cfq_setting", key, klineState);
        }

    }

    /**
     * K线-东空记事状态获取 0关闭 1开启
     *
     * @return 默认关闭
     */
    private boolean getKLineDkstate() {
        int klineState = 0;
        String userID = getCurrentUserId();
        if (!TextUtils.isEmpty(userID)) {
            String key = "sp_key_kline_dk_setting" + "_" + userID;
            klineState = SharedPrefs.getInt(getContext(), "sp_cfq_setting", key, 0);
        }
        return klineState == 1;
    }


    //保存缺口开关状态
    private void saveGapSetting(int state) {
        SharedPrefs.putInt(getContext(), "sp_cfq_setting", "sp_kgap_setting", state);
    }

    //获取缺口开关状态
    private boolean getGapState() {
        int state = 0;
        state = SharedPrefs.getInt(getContext(), "sp_cfq_setting", "sp_kgap_setting", 0);
        if (state == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This setting lives in its own pref file and defaults to on.
     */
    private boolean isAverageLineOpen() {
        return SharedPrefs.getBoolean(getContext(), "sp_kline_average_open", "sp_key_kline_average_open", true);// 均线默认是开启的
    }

    /**
     * Returns null for temporary user info or when no user info exists, which makes the per-user
     * save and read above do nothing.
     */
    private String getCurrentUserId() {
        String accountId = null;
        boolean isTempStatus = MiddlewareProxy.isUserInfoTemp();
        if (!isTempStatus) {
            UserInfo user = MiddlewareProxy.getUserInfo();
            accountId = user != null ? user.getUserId() : null;
        }
        return accountId;
    }

    /**
     * 删除技术指标
     */
    @Override
    public void remove(int which) {
        adapter.removeItem(which);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Marks the add-param guide seen, persists any order change, commits a reset, and only
            // then dispatches the request to leave the page.
            case R.id.add_param_layout:
                String storeKey;
                if (HexinUtils.isBigScreen()) {
                    storeKey = "addtechguid_tip";
                } else {
                    storeKey = "addtechguid_cje_tip";
                }
                SharedPrefs.putBoolean(getContext(), "_sp_addtechguid_tip", storeKey, true);
                saveTechOrder();
                resetTechChange();
                MiddlewareProxy.executorAction(new ActionRequest(1, 1725));
                break;
            case R.id.layout_setting: {
                openTechSetting(0);
                break;
            }
            case R.id.qfqbtn:
                setCFQBtnTheme(true);
                saveCfqSetting(10);
                break;
            case R.id.cqbtn:
                setCFQBtnTheme(false);
                saveCfqSetting(0);
                break;
            // The help row marks its guide seen and opens index -1; the gap info row below uses
            // -2.
            case R.id.layout_help_dk:
                SharedPrefs.putBoolean(getContext(), "_sp_addtechguid_tip", "kline_dk_zhibiao_tip", true);
                openTechSetting(-1);
                break;
            case R.id.ll_gap_info:
                openTechSetting(-2);
                markGapGuideShown();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageFinishInflate() {

    }


    public int OnNotifyProcess(String s) {
        return 0;
    }


    /**
     * Order is saved while listeners are still bound, then the controls are detached until the
     * next onForeground.
     */
    @Override
    public void onBackground() {
        saveTechOrder();
        unbindListeners();

    }

    /**
     * 保存并记录指标的排序
     */
    private void saveTechOrder() {
        if (techChanged || (removedTechNames != null && removedTechNames.size() > 0)) {
            RuntimeDataManager rtdm = MiddlewareProxy.getmRuntimeDataManager();
            if (rtdm != null) {
                rtdm.setTechChanged(true);// 使指标算法重新设定
            }

            TechManager tm = TechManager.getInstance();
            LinkedList<TechStruct> defaultTechStructs = tm.getDefaultTechStructs();
            LinkedList<TechStruct> techStructs = tm.getTechStructs();// 获取当前的指标列表

            LinkedList<TechStruct> techTitleStructs = new LinkedList<TechStruct>();
            LinkedList<TechStruct> userTechStructs = new LinkedList<TechStruct>();

            /** 技术指标的删除 */
            if (removedTechNames != null) {
                // Walks removals backwards, so removing A and then B yields B, A, then the default
                // structs.
                for (int i = removedTechNames.size() - 1; i >= 0; i--) {
                    userTechStructs.add(TechManager.findTech(techStructs, removedTechNames.get(i)));
                    Logger.info("curvedata", "DELETE Techs  =  techname" + removedTechNames.get(i));
                }
                // 删除完了之后，全部置入原来的list集合
                userTechStructs.addAll(defaultTechStructs);
            }

            techTitleStructs.add(TechManager.findTech(techStructs, "KLINE"));
            // 平板时需要置顶vol,成交额和持仓量数值
            if (HexinUtils.isBigScreen()) {
                TechStruct volTs = TechManager.findTech(techStructs, "VOL");
                TechStruct cjeTs = TechManager.findTech(techStructs, "CHENGJIAOE");
                TechStruct cclTs = TechManager.findTech(techStructs, "CCL");
                // The contains checks keep an entry from being listed twice when a lookup returns
                // one already added.
                if (volTs != null && !techTitleStructs.contains(volTs)) {
                    techTitleStructs.add(volTs);
                }
                if (cjeTs != null && !techTitleStructs.contains(cjeTs)) {
                    techTitleStructs.add(cjeTs);
                }
                if (cclTs != null && !techTitleStructs.contains(cclTs)) {
                    techTitleStructs.add(cclTs);
                }
            }
            if (techItems != null) {
                int itemCount = techItems.size();
                for (int i = 0; i < itemCount; i++) {
                    techTitleStructs.add(TechManager.findTech(techStructs, techItems.get(i).getTechKey()));
                }
            }

            tm.saveTechStructs(techTitleStructs, userTechStructs);// 保存指标排序

            // Clearing both markers makes a second call without new edits do nothing.
            techChanged = false;
            removedTechNames.clear();
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuitem) {
        return false;
    }

    @Override
    public void onForeground() {
        boolean kLineDkstate = getKLineDkstate();
        dkSwitch.setChecked(kLineDkstate);
        bindListeners();
        loadTechList();
        updateRedTips();

        if (techItems.size() > 0) {
            MACDToListTop(techItems.size());
        }
    }

    @Override
    public void lock() {


    }

    @Override
    public void unlock() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {

    }

    @Override
    public void onRemove() {
        resetTechChange();
        saveTechConfig();
        klineSwitch.setOnChangedListener(null);
        klineSwitch.clear();
        klineSwitch = null;
        dkSwitch.setOnChangedListener(null);
        dkSwitch.clear();
        dkSwitch = null;
        gapSwitch.setOnChangedListener(null);
        gapSwitch.clear();
        gapSwitch = null;
    }

    /**
     * Builds the stat string "kxian_setkxian." plus "junxian-" when averages are on, the VOL code
     * when header rows exist, and each item's code joined by "-". E.g. averages on, no headers and
     * codes a and b give "kxian_setkxian.junxian-a-b".
     */
    private void saveTechConfig() {
        String stockindexconfig0 = "";
        stockindexconfig0 += "kxian_setkxian" + ".";

        // //设置 只更改了技术面景设置
        stockindexconfig0 += getEffectiveSwitchString();

        if (null != headerView1) {
            String vol = TechManager.getInstance().getTechCode("VOL");
            vol = StatHelper.formatStatName(vol);
            // The VOL code is added only when the formatted name is non-blank.
            if (vol != null && !vol.trim().equals("")) {
                vol += "-";
                stockindexconfig0 += vol;
            }
        }
        if (techItems != null && techItems.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (TechItem item : techItems) {
                String techName = item.getTechName();
                techName = TechManager.getInstance().getTechCode(techName);
                techName = StatHelper.formatStatName(techName);
                sb.append(techName).append("-");
            }
            // With items, the trailing "-" after the last code is cut; without items, the last
            // character of the prefix is cut, which is the "-" or, with nothing appended, the ".".
            stockindexconfig0 += sb.substring(0, sb.length() - 1);
        } else {
            stockindexconfig0 = stockindexconfig0.substring(0, stockindexconfig0.length() - 1);
        }
        StatHelper.recordEvent(1, stockindexconfig0, null, false);
    }


    /**
     * If the runtime manager reports a change, clears the flag and commits the reset to
     * TechManager. Since saveTechOrder raises that flag when it writes, calling saveTechOrder
     * first and then this, as onClick does, commits in the same step.
     */
    private void resetTechChange(){
        RuntimeDataManager rtdm = MiddlewareProxy
                .getmRuntimeDataManager();
        Logger.debug("sendlog","ParamSetting onRemove is tech change ? "+ (rtdm != null ? rtdm.isTechChanged() : false));
        if (rtdm != null && rtdm.isTechChanged()) {
            rtdm.setTechChanged(false);//指标重置
            TechManager.getInstance().commitTechReset();// 记录重置的指标
        }
    }

    @Override
    public void onActivity() {

    }

    @Override
    public TitleStruct getTitleStruct() {
        return null;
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
    public boolean getBottomVisiable() {
        return false;
    }

    /**
     * On big screens every item named MACD moves to index 0, e.g. [A,MACD,B] at i=1 becomes
     * [MACD,A,MACD,B] and then [MACD,A,B] after removing index 2; other screens only get the
     * refresh.
     */
    public void MACDToListTop(int count) {
        for (int i = 0; i < count; i++) {
            if (HexinUtils.isBigScreen() && "MACD".equals(techItems.get(i).getTechName())) {
                techItems.add(0, techItems.get(i));
                techItems.remove(i + 1);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     *
     * @param i 指标index
     */
    private void openTechSetting(int i) {
        RuntimeDataManager rtdm = MiddlewareProxy
                .getmRuntimeDataManager();
        if (rtdm != null) {
            rtdm.setTechChanged(true);// 使指标算法重新设定
        }
        saveTechOrder();
        ActionRequest actionRequest = new ActionRequest(1, 1723);
        int actionCode = 0;
        ActionParam request = new ActionParam(actionCode, i);
        actionRequest.setParam(request);
        MiddlewareProxy.executorAction(actionRequest);
    }

    /**
     * Writes the flag and hides the gap red tip only the first time; later calls find the flag set
     * and do nothing.
     */
    private void markGapGuideShown(){
        if (!SharedPrefs.getBoolean(getContext(), "_sp_addtechguid_tip", "kgaptechguid_tip", false)) {
            SharedPrefs.putBoolean(getContext(), "_sp_addtechguid_tip", "kgaptechguid_tip", true);
            gapSetName.setRedTipVisibility(INVISIBLE);
        }
    }
}
