/*
 * Builds the bottom bar of a landscape stock chart page: a row of period tabs (分时, 2日, 5日, 日K, 周K,
 * 月K, 60分 or 4小时, 更多), a technical-indicator button and a chip button. A tab click runs through
 * onClick, then doTabClicked, then setSelectedIndex, which keeps currentTabIndex, previousTabIndex
 * and subTabIndex in step and marks the selected item. The 更多 tab opens a popup of shorter
 * periods, and a pick there goes through minuteItemClickListener. periodType decides whether 60分
 * is a main tab or a popup entry, and which popup entries appear. OnItemChangedListener is told
 * the old and new index before the bar updates its own state.
 */
package com.evtanix.android.component.curve.view.landscape;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.util.HexinUtils;
import com.nineoldandroids.animation.AnimatorSet;

import java.util.ArrayList;

import unnamed.PageComponent;
import unnamed.RuntimeParam;

public class LandCurvePageBottomBar extends RelativeLayout implements PageComponent, View.OnClickListener, PopupWindow.OnDismissListener {

    public static final int ACCESS_BTN_ANIMATOR_NOT_START = 0;

    /**
     * 提示按钮未点击状态
     */
    public static final int ACCESS_BTN_NOT_CLICKED = 1;

    /**
     * 提示按钮点击状态
     */
    public static final int ACCESS_BTN_CLICKED = 2;

    /**
     * 横屏筹码ID
     */
    public static final int LAND_JETON_ID = 1;

    /**
     * 无效ID
     */
    public static final int LAND_INVALID_ID = -1;
    /**
     * Tab count constant; the inflated tab list itself holds nine entries, at positions 0 to 8.
     */
    public static final int TAB_ITEM_COUNT = 7;
    /**
     * Values 0 to 8 double as positions in tabItemViews. Values 9 to 13 are never positions; they
     * only name entries of the 更多 popup, kept in subTabIndex.
     */
    public static final int ITEM_INDEX_FENSHI = 0;
    public static final int ITEM_INDEX_2FENSHI = 1;
    public static final int ITEM_INDEX_5FENSHI = 2;
    public static final int ITEM_INDEX_RIK = 3;
    public static final int ITEM_INDEX_ZHOUK = 4;
    public static final int ITEM_INDEX_YUEK = 5;
    public static final int ITEM_INDEX_4HOURS = 6;
    public static final int ITEM_INDEX_MINUTEK = 8;
    public static final int ITEM_INDEX_MINUTEK_1 = 9;
    public static final int ITEM_INDEX_MINUTEK_5 = 10;
    public static final int ITEM_INDEX_MINUTEK_15 = 11;
    public static final int ITEM_INDEX_MINUTEK_30 = 12;
    /**
     * Listed out of order because 7 is both the position of the main 60分 tab and, in period type
     * 1, a 更多 popup entry.
     */
    public static final int ITEM_INDEX_60MK = 7;
    public static final int ITEM_INDEX_2HOURS = 13;
    public static final int ITEM_INDEX_INVALID = -1;
    /**
     * Maps a tab or popup index to a period value, e.g. ITEM_INDEX_MINUTEK_15 (11) to 2. The 分时
     * tabs and position 8 are not put here, and SparseIntArray.get returns 0 for absent keys
     * unless a default is passed.
     */
    public static SparseIntArray KLINE_PERIOD_TABINDEX_2_VALUE = new SparseIntArray();

    static {
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_MINUTEK_1, 0);//分钟k
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_MINUTEK_5, 1);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_MINUTEK_15, 2);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_MINUTEK_30, 3);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_60MK, 4);
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_2HOURS, 10);

        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_4HOURS, 11);

        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_RIK, 5);// 日k线
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_ZHOUK, 6);// 周k线
        KLINE_PERIOD_TABINDEX_2_VALUE.put(ITEM_INDEX_YUEK, 7);// 月k线
    }

    /**
     * Rebuilt by createMinutePopup on every show that finds it absent or closed, so it always
     * reflects the current periodType and theme.
     */
    PopupWindow minutePopup;
    private TextView techTextView;
    private RelativeLayout techContainer;
    private ImageView jetonAccessView;
    private AnimatorSet animatorSet;
    /**
     * -1 until the first selection; it holds a position 0 to 8, with 8 meaning the 更多 tab carries
     * the selection.
     */
    private int currentTabIndex = -1;
    private int previousTabIndex = -1;
    /**
     * Last popup entry picked (9 to 13, or 7 in period type 1). It keeps its value after another
     * tab is chosen but is read only while currentTabIndex is 8.
     */
    private int subTabIndex = -1;
    private ArrayList<LandCurveBottomBarItemView> tabItemViews = new ArrayList<>();
    OnItemChangedListener itemChangedListener = null;
    OnTechButtonClickedListener techButtonListener = null;
    OnChipButtonClickedListener chipButtonListener = null;
    /**
     * Flipped by the tech button and reported to techButtonListener; the bar shows no list itself.
     */
    private boolean techListVisible = false;
    /**
     * 隐藏筹码和技术指标按钮的原因
     */
    private int hideReason = -1;
    /**
     * 周期类型：0 显示60分标签，1 显示4小时标签
     */
    private int periodType = 0;

    /**
     * Each constructor runs inits, which every other method depends on because they index into
     * tabItemViews.
     */
    public LandCurvePageBottomBar(Context context) {
        super(context);
        inits();
    }

    public LandCurvePageBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inits();
    }

    public LandCurvePageBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inits();
    }


    /**
     * Inflates the layout into this view and fills tabItemViews in index order with add(index,
     * view). Each index equals the list size at that moment, so the entries land at positions 0 to
     * 8 without shifting.
     */
    public void inits() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_land_curve_tab_bar, this);
        tabItemViews.add(ITEM_INDEX_FENSHI, (LandCurveBottomBarItemView) findViewById(R.id.item_fenshi));
        tabItemViews.add(ITEM_INDEX_2FENSHI, (LandCurveBottomBarItemView) findViewById(R.id.item_2fenshi));
        tabItemViews.add(ITEM_INDEX_5FENSHI, (LandCurveBottomBarItemView) findViewById(R.id.item_5fenshi));
        tabItemViews.add(ITEM_INDEX_RIK, (LandCurveBottomBarItemView) findViewById(R.id.item_rik));
        tabItemViews.add(ITEM_INDEX_ZHOUK, (LandCurveBottomBarItemView) findViewById(R.id.item_zhouk));
        tabItemViews.add(ITEM_INDEX_YUEK, (LandCurveBottomBarItemView) findViewById(R.id.item_yuek));
        tabItemViews.add(ITEM_INDEX_4HOURS, (LandCurveBottomBarItemView) findViewById(R.id.item_4hk));
        tabItemViews.add(ITEM_INDEX_60MK, (LandCurveBottomBarItemView) findViewById(R.id.item_60mk));
        tabItemViews.add(ITEM_INDEX_MINUTEK, (LandCurveBottomBarItemView) findViewById(R.id.item_minutes));
        tabItemViews.get(ITEM_INDEX_FENSHI).setItemName("分时");
        tabItemViews.get(ITEM_INDEX_2FENSHI).setItemName("2日");
        tabItemViews.get(ITEM_INDEX_5FENSHI).setItemName("5日");
        tabItemViews.get(ITEM_INDEX_RIK).setItemName("日K");
        tabItemViews.get(ITEM_INDEX_ZHOUK).setItemName("周K");
        tabItemViews.get(ITEM_INDEX_YUEK).setItemName("月K");
        tabItemViews.get(ITEM_INDEX_60MK).setItemName("60分");
        tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("更多");
        tabItemViews.get(ITEM_INDEX_4HOURS).setItemName("4小时");
        // Only the 更多 item shows its logo, which marks it as the tab that opens the popup.
        tabItemViews.get(ITEM_INDEX_MINUTEK).setIvLogoVisiable(VISIBLE);

        tabItemViews.get(ITEM_INDEX_FENSHI).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_5FENSHI).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_2FENSHI).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_RIK).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_ZHOUK).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_YUEK).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_60MK).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_MINUTEK).setOnClickListener(this);
        tabItemViews.get(ITEM_INDEX_4HOURS).setOnClickListener(this);

        techTextView = (TextView) findViewById(R.id.item_tech);
        techContainer = (RelativeLayout) findViewById(R.id.item_tech_container);
        techContainer.setOnClickListener(this);

        jetonAccessView = (ImageView) findViewById(R.id.item_jeton_access);
        jetonAccessView.setOnClickListener(this);

        // Applies the default period type 0, so a new bar shows the 60分 tab and hides 4小时.
        updateHourTabVisibility(periodType);
        applyTheme();
    }

    // 类型0显示60分，类型1显示4小时
    private void updateHourTabVisibility(int type) {
        if (tabItemViews.get(ITEM_INDEX_4HOURS) != null && tabItemViews.get(ITEM_INDEX_60MK) != null) {
            switch (type) {
                case 0:
                    tabItemViews.get(ITEM_INDEX_4HOURS).setVisibility(View.GONE);
                    tabItemViews.get(ITEM_INDEX_60MK).setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tabItemViews.get(ITEM_INDEX_60MK).setVisibility(View.GONE);
                    tabItemViews.get(ITEM_INDEX_4HOURS).setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reads colours and drawables through ThemeManager so they match the active theme.
     */
    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.bg_color_182125));
        techTextView.setTextColor(ThemeManager.getColor(getContext(), R.color.land_curve_tab_text_color));
        Drawable drawable = getResources().getDrawable(ThemeManager.getDrawableRes(getContext(), R.drawable.land_tech));
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set from
        // the minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        techTextView.setCompoundDrawables(drawable, null, null, null);
        jetonAccessView.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.land_kline_access));
    }

    /**
     * Sets period type 1 whatever eqInfo holds. The 4小时 tab replaces 60分 at once, and the 60分 and
     * 2小时 popup entries appear from the next popup show.
     */
    public void setPeriodType(EQBasicStockInfo eqInfo) {
        periodType = 1;
        updateHourTabVisibility(periodType);
    }

    /**
     * Returns true when an index belongs to the 更多 popup rather than to a main tab. Type 0 accepts
     * 9 to 13; type 1 also accepts 7. For example, 7 gives false in type 0 (the 60分 tab) and true
     * in type 1 (the popup's 60分). Negative indexes give false in both.
     */
    private boolean isTabAvailable(int position) {
        boolean tabAvaliable = false;
        switch (periodType) {
            case 0:
                if (position > ITEM_INDEX_MINUTEK) {
                    tabAvaliable = true;
                }
                break;
            case 1:
                if (position <= ITEM_INDEX_4HOURS || position == ITEM_INDEX_MINUTEK) {
                    tabAvaliable = false;
                } else {
                    tabAvaliable = true;
                }
                break;
            default:
                break;
        }
        return tabAvaliable;
    }

    /**
     * A popup index moves the selection to position 8, relabels 更多 with the entry's name and
     * stores the index in subTabIndex. Any other index becomes currentTabIndex and resets the
     * label to 更多. In both cases the old currentTabIndex becomes previousTabIndex, even when it is
     * unchanged.
     */
    public void setSelectedIndex(int position) {
        if (isTabAvailable(position)) {
            switch (position) {
                case ITEM_INDEX_MINUTEK_30:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("30分");
                    break;
                case ITEM_INDEX_MINUTEK_15:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("15分");
                    break;
                case ITEM_INDEX_MINUTEK_5:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("5分");
                    break;
                case ITEM_INDEX_MINUTEK_1:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("1分");
                    break;
                case ITEM_INDEX_60MK:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("60分");
                    break;
                case ITEM_INDEX_2HOURS:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("2小时");
                    break;
                default:
                    break;
            }
            subTabIndex = position;
            previousTabIndex = currentTabIndex;
            currentTabIndex = ITEM_INDEX_MINUTEK;
        } else {
            previousTabIndex = currentTabIndex;
            currentTabIndex = position;
            tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("更多");
        }
        // Exactly one item is marked, the one at currentTabIndex; an index outside 0 to 8 leaves
        // every item unmarked.
        for (int i = 0; i < tabItemViews.size(); i++) {
            if (i == currentTabIndex) {
                tabItemViews.get(i).setItemSelectStatus(true);
            } else {
                tabItemViews.get(i).setItemSelectStatus(false);
            }
        }
        updateTechContainerVisibility();
    }

    @Override
    public void onClick(View view) {
        int tabIndex = -1;
        if (view.getId() == R.id.item_tech_container) {
            // The flag is flipped even with no listener set, so it can drift from whatever list
            // the owner shows.
            techListVisible = techListVisible ? false : true;
            if (techButtonListener != null) {
                techButtonListener.onTechButtonClicked(techListVisible);
            }
        } else {
            if (view.getId() == R.id.item_jeton_access) {
                // The chip button is no tab: it leaves the selection as it is.
                return;
            }
            switch (view.getId()) {
                case R.id.item_fenshi:
                    tabIndex = ITEM_INDEX_FENSHI;
                    break;
                case R.id.item_2fenshi:
                    tabIndex = ITEM_INDEX_2FENSHI;
                    break;
                case R.id.item_5fenshi:
                    tabIndex = ITEM_INDEX_5FENSHI;
                    break;
                case R.id.item_rik:
                    tabIndex = ITEM_INDEX_RIK;
                    break;
                case R.id.item_zhouk:
                    tabIndex = ITEM_INDEX_ZHOUK;
                    break;
                case R.id.item_yuek:
                    tabIndex = ITEM_INDEX_YUEK;
                    break;
                case R.id.item_60mk:
                    tabIndex = ITEM_INDEX_60MK;
                    break;
                case R.id.item_minutes:
                    tabIndex = ITEM_INDEX_MINUTEK;
                    break;
                case R.id.item_4hk:
                    tabIndex = ITEM_INDEX_4HOURS;
                    break;
                default:
                    break;
            }
            // A click is passed on as manual (isClick true); other callers of doTabClicked can
            // report false.
            doTabClicked(tabIndex, true);
        }
    }

    /**
     * Switching to 更多 only opens the popup; the selection and the listener wait until an entry is
     * picked in minuteItemClickListener. Switching to any other tab calls the listener with the
     * old currentTabIndex before setSelectedIndex changes it. Reopening 更多 while it is already
     * selected opens the popup again, and clicking an already selected tab changes nothing.
     */
    public void doTabClicked(int tabIndex, boolean isClick) {
        if (tabIndex != currentTabIndex) {
            if (tabIndex == ITEM_INDEX_MINUTEK) {
                showMinuteSubItems();
                tabItemViews.get(ITEM_INDEX_MINUTEK).setSubItemOpenStatus(true);
            } else {
                if (currentTabIndex == ITEM_INDEX_MINUTEK) {
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("更多");
                }
                if (itemChangedListener != null) {
                    itemChangedListener.onItemChanged(currentTabIndex, tabIndex, isClick);
                }
                setSelectedIndex(tabIndex);
                // The 分时 tabs hide the tech button, so an open tech list flag is cleared here,
                // without telling techButtonListener.
                if ((currentTabIndex == ITEM_INDEX_FENSHI || currentTabIndex == ITEM_INDEX_5FENSHI || currentTabIndex == ITEM_INDEX_2FENSHI) && techListVisible) {
                    techListVisible = !techListVisible;
                }
            }
        } else if (tabIndex == ITEM_INDEX_MINUTEK) {
            showMinuteSubItems();
            tabItemViews.get(ITEM_INDEX_MINUTEK).setSubItemOpenStatus(true);
        }
        updateTechContainerVisibility();
    }

    /**
     * On the 分时 tabs the tech button becomes INVISIBLE, which keeps its space in the row. On other
     * tabs it comes back only while hideReason is -1, so a hide from hideJetonAndTechButton
     * outlasts tab changes.
     */
    private void updateTechContainerVisibility() {
        if (currentTabIndex == ITEM_INDEX_FENSHI || currentTabIndex == ITEM_INDEX_5FENSHI || currentTabIndex == ITEM_INDEX_2FENSHI) {
            if (techContainer.getVisibility() == View.VISIBLE) {
                techContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            if (techContainer.getVisibility() != View.VISIBLE && hideReason == -1) {
                techContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs however the popup closes, by an outside touch or by a pick, and clears the open
     * indicator on 更多.
     */
    @Override
    public void onDismiss() {
        tabItemViews.get(ITEM_INDEX_MINUTEK).setSubItemOpenStatus(false);
    }

    @Override
    public void onPageFinishInflate() {

    }

    public int OnNotifyProcess(String message) {
        return 0;
    }

    @Override
    public void onBackground() {
        // Stops any running animation while the page is in the background.
        checkAndStopAnimation();
    }

    @Override
    public void onForeground() {
        checkAndStartAnimation();
    }

    @Override
    public void onRemove() {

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
    public void parseRuntimeParam(RuntimeParam runtimeParam) {

    }

    public void setmOnItemChangedListener(OnItemChangedListener listeners) {
        this.itemChangedListener = listeners;
    }

    public void setOnChipButtonClickedListener(OnChipButtonClickedListener listener) {
        this.chipButtonListener = listener;
    }

    public void setmOnTechButtonClickedListener(OnTechButtonClickedListener listener) {
        this.techButtonListener = listener;
    }

    /**
     * The anchor is the 更多 item. The y offset is negated so the popup rises above the bar instead
     * of dropping below it.
     */
    public void showMinuteSubItems() {
        if (minutePopup == null || !minutePopup.isShowing()) {
            createMinutePopup();
        }
        View childView = this.findViewById(R.id.item_minutes);
        int height = getResources().getDimensionPixelOffset(R.dimen.land_curve_minuteitem_popwin_offsety);
        int width = getResources().getDimensionPixelOffset(R.dimen.land_curve_minuteitem_popwin_offsetx);
        // Period type 1 lifts the popup a further 30dp, since that type also shows the 60分 and 2小时
        // entries and their dividers.
        if (periodType == 1) {
            height += HexinUtils.dp2px(30.0F);
        }
        minutePopup.showAsDropDown(childView, width, -height);
    }

    private void createMinutePopup() {
        minutePopup = new PopupWindow(getContext());
        minutePopup.setHeight(LayoutParams.WRAP_CONTENT);
        minutePopup.setWidth(LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a touch outside the popup close it, which ends in
        // onDismiss.
        minutePopup.setFocusable(true);
        minutePopup.setOutsideTouchable(true);
        // A fully transparent background, so only the inflated layout's themed background shows.
        minutePopup.setBackgroundDrawable(new ColorDrawable(0));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View subItemsView = inflater.inflate(R.layout.land_minutes_subitem, null);
        TextView minutes1textView = (TextView) subItemsView.findViewById(R.id.tv_minutes1);
        TextView minutes5textView = (TextView) subItemsView.findViewById(R.id.tv_minutes5);
        TextView minutes15textView = (TextView) subItemsView.findViewById(R.id.tv_minutes15);
        TextView minutes30textView = (TextView) subItemsView.findViewById(R.id.tv_minutes30);
        TextView minutes60textView = (TextView) subItemsView.findViewById(R.id.tv_minutes60);
        TextView hours2textView = (TextView) subItemsView.findViewById(R.id.tv_hours2);

        TextView divider1TextView = (TextView) subItemsView.findViewById(R.id.tv_divider_5_1);
        TextView divider5TextView = (TextView) subItemsView.findViewById(R.id.tv_divider_15_5);
        TextView divider15TextView = (TextView) subItemsView.findViewById(R.id.tv_divider_30_15);
        TextView divider30TextView = (TextView) subItemsView.findViewById(R.id.tv_divider_60_30);
        TextView divider60TextView = (TextView) subItemsView.findViewById(R.id.tv_divider_2_60);
        // Type 0 offers 1, 5, 15 and 30 minutes; type 1 adds 60分 and 2小时 with their dividers.
        // Other values keep the layout's own visibility.
        switch (periodType) {
            case 0:
                minutes60textView.setVisibility(GONE);
                hours2textView.setVisibility(GONE);
                divider30TextView.setVisibility(GONE);
                divider60TextView.setVisibility(GONE);
                break;
            case 1:
                minutes60textView.setVisibility(VISIBLE);
                hours2textView.setVisibility(VISIBLE);
                divider30TextView.setVisibility(VISIBLE);
                divider60TextView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }

        minutes1textView.setOnClickListener(minuteItemClickListener);
        minutes5textView.setOnClickListener(minuteItemClickListener);
        minutes15textView.setOnClickListener(minuteItemClickListener);
        minutes30textView.setOnClickListener(minuteItemClickListener);
        minutes60textView.setOnClickListener(minuteItemClickListener);
        hours2textView.setOnClickListener(minuteItemClickListener);

        int textColor = ThemeManager.getColor(getContext(), R.color.land_curve_minutesk_item_text_color);
        minutes1textView.setTextColor(textColor);
        minutes5textView.setTextColor(textColor);
        minutes15textView.setTextColor(textColor);
        minutes30textView.setTextColor(textColor);
        minutes60textView.setTextColor(textColor);
        hours2textView.setTextColor(textColor);

        int dividerColor = ThemeManager.getColor(getContext(), R.color.land_curve_item_divider_color);
        divider60TextView.setBackgroundColor(dividerColor);
        divider30TextView.setBackgroundColor(dividerColor);
        divider15TextView.setBackgroundColor(dividerColor);
        divider5TextView.setBackgroundColor(dividerColor);
        divider1TextView.setBackgroundColor(dividerColor);
        subItemsView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.land_curve_page_popup_bg));

        minutePopup.setContentView(subItemsView);
        minutePopup.setOnDismissListener(this);
    }

    /**
     * Handles a pick in the 更多 popup, starting from the current subTabIndex so an unmatched id
     * keeps it.
     */
    View.OnClickListener minuteItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tmpSubTabIndex = subTabIndex;
            switch (v.getId()) {
                case R.id.tv_hours2:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("2小时");
                    tmpSubTabIndex = ITEM_INDEX_2HOURS;
                    break;
                case R.id.tv_minutes60:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("60分");
                    tmpSubTabIndex = ITEM_INDEX_60MK;
                    break;
                case R.id.tv_minutes30:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("30分");
                    tmpSubTabIndex = ITEM_INDEX_MINUTEK_30;
                    break;
                case R.id.tv_minutes15:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("15分");
                    tmpSubTabIndex = ITEM_INDEX_MINUTEK_15;
                    break;
                case R.id.tv_minutes5:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("5分");
                    tmpSubTabIndex = ITEM_INDEX_MINUTEK_5;
                    break;
                case R.id.tv_minutes1:
                    tabItemViews.get(ITEM_INDEX_MINUTEK).setItemName("1分");
                    tmpSubTabIndex = ITEM_INDEX_MINUTEK_1;
                    break;
            }
            // Already on 更多: the listener is called only when the entry changes. Picking 15分 again
            // sends nothing, while moving from 15分 to 5分 sends (8, 10, true).
            if (currentTabIndex == ITEM_INDEX_MINUTEK) {
                if (tmpSubTabIndex != subTabIndex) {
                    if (itemChangedListener != null) {
                        itemChangedListener.onItemChanged(currentTabIndex, tmpSubTabIndex, true);
                    }
                    subTabIndex = tmpSubTabIndex;
                }
            } else {
                // Coming from another tab, for example 日K (3) then 5分, the listener gets (3, 10,
                // true). setSelectedIndex would record 8 as the previous tab, so lastTabIndex is
                // restored into previousTabIndex afterwards.
                if (itemChangedListener != null) {
                    itemChangedListener.onItemChanged(currentTabIndex, tmpSubTabIndex, true);
                }
                subTabIndex = tmpSubTabIndex;
                int lastTabIndex = currentTabIndex;
                currentTabIndex = ITEM_INDEX_MINUTEK;
                setSelectedIndex(subTabIndex);
                previousTabIndex = lastTabIndex;
            }
            // Every popup entry is a K-line period, so the tech button returns unless
            // hideJetonAndTechButton is in force.
            if (techContainer.getVisibility() != View.VISIBLE && hideReason == -1) {
                techContainer.setVisibility(View.VISIBLE);
            }
            if (minutePopup != null)
                minutePopup.dismiss();
        }
    };

    /**
     * Gives the popup entry while 更多 is selected, else the main tab. For example, current 8 with
     * sub 11 gives 11, and current 3 gives 3.
     */
    public int getCurSelectTabIndexWithSub() {
        return (currentTabIndex == ITEM_INDEX_MINUTEK && subTabIndex != -1) ? subTabIndex : currentTabIndex;
    }

    public int getpreSelectedTabIndex() {
        return previousTabIndex;
    }

    /**
     * Uses currentTabIndex, not the popup entry, so while 更多 is selected (8) it falls to the
     * default case and returns an empty string.
     */
    public String getCBASid() {
        return getCBASid(currentTabIndex);
    }

    /**
     * Maps a tab or popup index to a fixed id string. Indexes not listed, such as 8 or -1, give an
     * empty string.
     */
    public String getCBASid(int tabIndex) {
        String cbsId = "";
        switch (tabIndex) {
            case ITEM_INDEX_FENSHI:
                cbsId = "fenshi";
                break;
            case ITEM_INDEX_2FENSHI:
                cbsId = "twofenshi";
                break;
            case ITEM_INDEX_5FENSHI:
                cbsId = "fivefenshi";
                break;
            case ITEM_INDEX_RIK:
                cbsId = "day";
                break;
            case ITEM_INDEX_ZHOUK:
                cbsId = "week";
                break;
            case ITEM_INDEX_YUEK:
                cbsId = "month";
                break;
            case ITEM_INDEX_60MK:
                cbsId = "min60";
                break;
            case ITEM_INDEX_4HOURS:
                cbsId = "hour4";
                break;
            case ITEM_INDEX_MINUTEK_1:
                cbsId = "min1";
                break;
            case ITEM_INDEX_MINUTEK_5:
                cbsId = "min5";
                break;
            case ITEM_INDEX_MINUTEK_15:
                cbsId = "min15";
                break;
            case ITEM_INDEX_MINUTEK_30:
                cbsId = "min30";
                break;
            case ITEM_INDEX_2HOURS:
                cbsId = "hour2";
                break;
            default:
                break;
        }
        return cbsId;
    }

    /**
     * 隐藏横屏的筹码和技术指标按钮
     */
    public void hideJetonAndTechButton(int reason) {
        techContainer.setVisibility(GONE);
        hideReason = reason;
    }

    /**
     * 显示筹码和技术指标
     */
    public void showJetonAndTechButton() {
        techContainer.setVisibility(VISIBLE);
        hideReason = -1;
    }

    public void checkAndStartAnimation() {
    }

    /**
     * Ends a running set and drops it; a set that is not running is kept.
     */
    public void checkAndStopAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
            animatorSet = null;
        }
    }

    public boolean getTechListVisiable() {
        return techListVisible;
    }

    /**
     * Sets the flag only; no listener is called and no view changes.
     */
    public void setTechListVisiable(boolean visiable) {
        this.techListVisible = visiable;
    }

    /**
     * previousSelectedIndex is the bar's currentTabIndex before the change, selectedIndex is a
     * main tab or a popup index, and manual is true for user clicks.
     */
    public interface OnItemChangedListener {
        void onItemChanged(int previousSelectedIndex, int selectedIndex, boolean manual);
    }

    public interface OnTechButtonClickedListener {
        void onTechButtonClicked(boolean visiable);
    }

    public interface OnChipButtonClickedListener {
    }
}
