/*
 * An abstract, horizontally draggable stock table: a LinearLayout that wires a
 * ColumnDragableListView and a DragableListViewItemExt header to the inner SimpleListAdapter, asks
 * MiddlewareProxy for pages of rows, and turns row clicks into stock page actions. A subclass
 * supplies a BaseDataCollect through getBaseDataCollect and extra request text through
 * getExtrRequestStr; onForeground caches the collect, creates an empty model and binds the header.
 * request, defaultRequest, dataSetChanged and the scroll and touch handlers send request strings
 * built from the visible range, the stored sort state and any saved page position. receive parses
 * each reply with TableDataBuilder and posts it to uiHandler, which swaps the model into the
 * adapter and restores a saved list position. Column widths and sort state are static, so every
 * table instance shares them, and onRemove drops the view references, so the methods that
 * dereference listView or model without a check must not run after it.
 */
package com.evtanix.android.component;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.app.event.struct.EQTechStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActionBase;
import unnamed.ActionParam;
import unnamed.AppResources;
import unnamed.DataChannel;
import unnamed.DialogFactory;
import unnamed.StockActionRequest;
import unnamed.FrameManager;
import unnamed.InstanceIdManager;
import unnamed.Logger;
import unnamed.PageComponent;
import unnamed.PageQuery;
import unnamed.PageStateListener;
import unnamed.RuntimeParam;
import unnamed.SortData;
import unnamed.StockBasicInfo;
import unnamed.ServerMessage;
import unnamed.TableDataBuilder;
import unnamed.TableDisplayData;

/**
 * Base class for the paged, column-scrolling tables; it is its own scroll, touch, item-click and
 * header listener, so one instance coordinates list scrolling, data requests and row navigation.
 */
@SuppressLint("UseSparseArrays")
public abstract class ColumnDragableTable extends LinearLayout implements
        PageComponent, DataChannel, PageStateListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, ColumnDragableListView.DragableListViewTouchListener,
        DragableListViewItemExt.DragableHeaderViewOnClickListener, DragableListViewItemExt.OnSideDrawableClickListener {
    /**
     * Margin of rows requested on each side of the visible range; with the first visible row at
     * 30, a request starts at row 22.
     */
    public static final int OFFSET = 8;
    /**
     * Lower bound on the number of rows asked for in one request, and the fallback size when the
     * visible range cannot be measured.
     */
    public static final int MAX_REQUEST_COUNT = 20;

    /**
     * 1，行情
     */
    public static final int FONT_TYPE_HANGQING = 1;

    /**
     * 2，委托
     */
    public static final int FONT_TYPE_WEITUO = 2;

    /**
     * 3，资产
     */
    public static final int FONT_TYPE_ZICHAN = 3;

    /**
     * 4，持仓
     */
    public static final int FONT_TYPE_CHICANG = 4;

    /**
     * The PAGE_TYPE_* values are matched against BaseDataCollect.pageType in onItemClick to choose
     * what a row click opens; a value with no case there, such as PAGE_TYPE_HP, makes a click do
     * nothing.
     */
    public static final int PAGE_TYPE_GG = 1;// 个股页面

    public static final int PAGE_TYPE_HP = 3;// 大盘页面

    public static final int PAGE_TYPE_KLINE = 4;// 转kline

    public static final int PAGE_TYPE_V_GJS = 6;// 转v_gjs

    public static final int PAGE_TYPE_L_GJS = 7;// 转l_gjs

    public static final int PAGE_TYPE_USER_DEFINED = 8;// 用户定义

    public static final int PAGE_TYPE_POPUP_VIEW = 9;// 弹出view页面

    public static final int PAGE_TYPE_FUNCTION_VIEW = 10;// 跳转fucntionPage页面

    /**
     * 字段0号 代码
     */
    public static final int HQ_CODE_4 = 4;

    /**
     * 字段1号 名称
     */
    public static final int HQ_CODE_5 = 5;

    /**
     * 每行固定列数为1列
     */
    public static final int FIXCOUNT_LINE_ONE = 1;

    /**
     * 每行固定列数为2列
     */
    public static final int FIXCOUNT_LINE_TWO = 2;

    /**
     * Shared across all tables and keyed by control id; buildRequestTextWithRange looks it up with
     * model.kind, so sort state set by addFrameSortData persists between page visits.
     */
    public static Map<Integer, SortData> ctrlIdSortItemData = new HashMap<Integer, SortData>();

    /**
     * Width in pixels of each scrolling column; static, so the last computeColumnWidth or
     * computeColumnWidthByColumnCount call by any table decides the width every table uses when
     * binding rows.
     */
    public static int mColumnWidth = 125;

    /**
     * Width in pixels of the fixed leading column, shared and recomputed together with
     * mColumnWidth.
     */
    public static int mColumnFixWidth = 125;

    /**
     * 请求功能号到点击个股后跳转页面的映射
     */
    private static HashMap<Integer, Integer> requestIdMap = new HashMap<Integer, Integer>();

    /**
     * Handler bound to the thread that constructs the view; receive posts parsed data through it,
     * and onRemove nulls it so later replies are dropped.
     */
    protected Handler uiHandler = new Handler();

    /**
     * Current table data; replaced as a whole by each reply in receive rather than merged.
     */
    public TableDisplayData model;

    public ColumnDragableListView listView;

    public DragableListViewItemExt header;

    /**
     * One dialog slot shared by showChicangDialog and showErrorDialog; each dismisses the previous
     * dialog before creating a new one, and onBackground dismisses it.
     */
    public Dialog dialog;

    /**
     * 分页请求职位
     */
    private int savedListPosition = -1;

    /**
     * 是否需要自定义行的布局，如果是，需要在派生类里面实现
     */
    private boolean needCustomItemView = false;

    /**
     * 定义一个布尔值，用来判断是否要设置fastscroll;
     */
    private boolean fastScrollEnabled;

    /**
     * Chooses between the two-line and one-line row binders; a value other than the two
     * FIXCOUNT_LINE_* constants leaves rows unbound.
     */
    private int fixCountLineType = FIXCOUNT_LINE_TWO;//默认是2行列数

    /**
     * First visible row at the last scroll-triggered request; -1 means not yet known, and onScroll
     * ignores changes until onScrollStateChanged first records a real position.
     */
    private int lastFirstVisiblePosition = -1;

    /**
     * Set in onForeground from getBaseDataCollect; most request and click paths do nothing while
     * it is null.
     */
    protected com.evtanix.android.component.ColumnDragableTable.BaseDataCollect dataCollect;

    public LayoutInflater inflater;

    protected com.evtanix.android.component.ColumnDragableTable.SimpleListAdapter simpleListAdapter;

    /**
     * 表格脚部
     */
    protected View footerView;

    /**
     * True between a touch down or move and its up or cancel; onScroll skips requests while it is
     * set, so dragging does not send one request per row.
     */
    private boolean touching;// 是否触摸listview

    /**
     * 正在加载文字
     */
    public String loadingText;

    /**
     * Theme id last applied; -1 matches no theme, so the first applyTheme call always paints.
     */
    public int currentTheme = -1;

    /**
     * 预制字段列表
     */
    public ArrayList<Integer> fixedDataIds = null;

    /**
     * 文字类型，1：行情，2：委托，3：资产，默认为1
     */
    public int fontType = FONT_TYPE_HANGQING;

    /**
     * 是否启用叠加
     */
    public boolean overlayEnabled = false;

    /**
     * 根据不同横竖屏。定制不同的竖屏模式
     */
    protected int portraitColumnCount = 3;

    /**
     * 根据不同横竖屏。定制不同的横屏模式
     */
    protected int landscapeColumnCount = 5;

    /**
     * Without attributes init falls back to fast scroll on and the quotes font type.
     */
    public ColumnDragableTable(Context context) {
        super(context);

        init(context, null);
    }

    public ColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Reads the styleable by index, so the order of attributes in AndroidColumnDragableTable must
     * stay fast scroll first, font type second.
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.Styleable.AndroidColumnDragableTable);
        fastScrollEnabled = a.getBoolean(0, true);
        fontType = a.getInt(1, FONT_TYPE_HANGQING);
        a.recycle();

        // Code and name field ids that TableDataBuilder receives through parseReceiveData as the
        // preset columns.
        fixedDataIds = new ArrayList<Integer>();
        fixedDataIds.add(HQ_CODE_4);
        fixedDataIds.add(HQ_CODE_5);
        // requestIdMap is static, so each new table puts the same entries again; duplicate puts
        // just overwrite with the same value. onItemClick uses it to replace the default target
        // function id for these request ids.
        requestIdMap.put(2315, 2216);
        requestIdMap.put(2316, 2216);
        requestIdMap.put(2321, 2216);
        requestIdMap.put(2317, 2216);
        requestIdMap.put(2318, 2216);
        requestIdMap.put(2319, 2216);
        requestIdMap.put(2320, 2216);

    }

    /**
     * 计算列宽
     */
    protected void computeColumnWidth() {
        // Only portrait is adjusted; in landscape the widths keep whatever the last call left.
        if (!HexinUtils.isLandscape()) {
            mColumnWidth = (int) getResources().getDimension(
                    R.dimen.dragablelist_cell_width);
            mColumnFixWidth = (int) getResources().getDimension(
                    R.dimen.dragablelist_fix_cell_width);
            int screenWidth = HexinUtils.getWindowWidth();

            if (screenWidth > 0) {
                // Stretches columns so three or four scrolling columns fill the screen after the
                // fixed column; with fixed 150 px and column 200 px, the three-column band is
                // screens wider than 750 and narrower than 950 px. A screen of exactly 750 px, or
                // narrower, matches neither branch and keeps the dimension values.
                if (screenWidth > mColumnFixWidth + mColumnWidth * 3
                        && screenWidth < mColumnFixWidth + mColumnWidth * 4) {
                    if ((screenWidth - mColumnFixWidth) % 3 == 0) {
                        mColumnWidth = (screenWidth - mColumnFixWidth) / 3;
                    } else {
                        // Rounds up so the columns cover the whole width; for a 900 px screen, 750
                        // % 3 is 0, so each column is 250 px with no extra pixel.
                        mColumnWidth = (screenWidth - mColumnFixWidth) / 3 + 1;
                    }

                } else if (screenWidth >= mColumnFixWidth + mColumnWidth * 4) {
                    if ((screenWidth - mColumnFixWidth) % 4 == 0) {
                        mColumnWidth = (screenWidth - mColumnFixWidth) / 4;
                    } else {
                        // With a 1080 px screen and fixed 150 px, 930 / 4 is 232 with remainder 2,
                        // so columns become 233 px and four of them slightly overrun rather than
                        // leave a gap.
                        mColumnWidth = (screenWidth - mColumnFixWidth) / 4 + 1;
                    }

                }
            }
        }
    }

    /**
     * 计算列宽
     */
    public void computeColumnWidthByColumnCount() {
        // Dimension values are loaded first and only replaced when the window width is known; the
        // column counts must be at least 2, since one column is subtracted before dividing.
        mColumnWidth = (int) getResources().getDimension(
                R.dimen.dragablelist_cell_width);
        mColumnFixWidth = (int) getResources().getDimension(
                R.dimen.dragablelist_fix_cell_width);
        int screenWidth = HexinUtils.getWindowWidth();
        if (screenWidth > 0) {
            if (!HexinUtils.isLandscape()) {
                // The fixed column gets an equal share and the rest is split over count - 1
                // columns, rounded up; a 1080 px portrait screen with 3 columns gives 360 px fixed
                // and two 360 px columns, while 1000 px gives 333 px fixed and two 334 px columns.
                mColumnFixWidth = screenWidth / portraitColumnCount;
                if ((screenWidth - mColumnFixWidth) % (portraitColumnCount - 1) == 0) {
                    mColumnWidth = (screenWidth - mColumnFixWidth) / (portraitColumnCount - 1);
                } else {
                    mColumnWidth = (screenWidth - mColumnFixWidth) / (portraitColumnCount - 1) + 1;
                }
            } else {
                // Same split with the landscape count; a 1920 px screen with 5 columns gives 384
                // px for the fixed column and for each of the other four.
                mColumnFixWidth = screenWidth / landscapeColumnCount;
                if ((screenWidth - mColumnFixWidth) % (landscapeColumnCount - 1) == 0) {
                    mColumnWidth = (screenWidth - mColumnFixWidth) / (landscapeColumnCount - 1);
                } else {
                    mColumnWidth = (screenWidth - mColumnFixWidth) / (landscapeColumnCount - 1) + 1;
                }
            }
        }

    }

    /**
     * 设置竖屏下一页的列数
     */
    public void setTotalColumnCountsPortrait(int count) {
        // Takes effect at the next computeColumnWidthByColumnCount call; nothing is recomputed
        // here.
        this.portraitColumnCount = count;
    }

    /**
     * 设置横屏下一页的列数
     */
    public void setTotalColumnCountsLandscape(int count) {
        this.landscapeColumnCount = count;
    }

    @Override
    protected void onFinishInflate() {
        // Requires the inflated layout to contain dragable_listview and dragable_listview_header,
        // since both are looked up here and the header gets a listener before any null check.
        super.onFinishInflate();

        inflater = LayoutInflater.from(getContext());
        simpleListAdapter = new com.evtanix.android.component.ColumnDragableTable.SimpleListAdapter();
        listView = (ColumnDragableListView) findViewById(R.id.dragable_listview);
        header = (DragableListViewItemExt) findViewById(R.id.dragable_listview_header);
        header.setOnSideDrawableClickListener(this);
        loadingText = getResources().getString(R.string.list_loading);
        if (null != listView && null != simpleListAdapter) {
            // The footer is added before setAdapter because ListView on older platform levels
            // rejects footers added after an adapter is set; the base getFooterView returns the
            // still-null field, so only an override adds one.
            footerView = getFooterView();
            if (null != footerView) {
                listView.addFooterView(footerView);
            }
            listView.setAdapter(simpleListAdapter);
            // getItemClickAble is read once here, so an override must decide before inflation
            // ends; later changes have no effect.
            if (getItemClickAble()) {
                listView.setOnItemClickListener(this);
            }
            listView.setOnScrollListener(this);
            listView.setDragableListViewTouchListener(this);
            if (null != header) {
                // Letting the list know its header keeps the header's horizontal scroll in step
                // with the rows.
                listView.setListHeader(header);
                header.setFontType(fontType);
            }
        }
        initScrollType();
        // Widths are computed here for the first layout and again in onForeground, so returning to
        // the page after a rotation picks up the new width.
        computeColumnWidth();
    }

    /**
     * 使用当前主题
     */
    protected void applyTheme() {
        // Repaints only when the theme id differs from the one last applied, so repeated
        // onForeground calls cost nothing on an unchanged theme.
        if (currentTheme != ThemeManager.getCurrentTheme()) {
            currentTheme = ThemeManager.getCurrentTheme();
            setBackgroundColor(ThemeManager.getColor(getContext(),
                    R.color.global_bg));
            if (null != listView) {
                listView.setDivider(new ColorDrawable(ThemeManager.getColor(
                        getContext(), R.color.list_divide_color)));
                // The divider height is set after the divider because setting a drawable resets
                // the height to the drawable's own, which a ColorDrawable does not have.
                listView.setDividerHeight(1);
                listView.setSelector(ThemeManager
                        .getDrawableRes(getContext(),
                                R.drawable.bg_common_list_item));
            }
            if (null != header) {
                header.initTheme();
            }
        }
    }

    /**
     * The header's side drawable opens the explanation dialog; the clicked view itself is not
     * used.
     */
    @Override
    public void onSideDrawableClicked(View sideImg) {
        showChicangDialog();
    }

    /**
     * 持仓点击右借图标显示数据弹出框
     */
    private void showChicangDialog() {
        // Closes any dialog still shown so two dialogs never stack in the shared field.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        String titleText = getContext().getResources().getString(
                R.string.chicang_shuoming);
        String buttonText = getContext().getResources().getString(
                R.string.chicang_zhidaole);
        // Content dialog with an empty body; if the factory returns null nothing is shown.
        dialog = DialogFactory.createContentDialog(getContext(), titleText, "",
                buttonText);
        if (null != dialog) {
            dialog.findViewById(R.id.ok_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener reads the field, so it dismisses whatever dialog the
                            // field holds at click time.
                            if (null != dialog) {
                                dialog.dismiss();
                            }
                        }
                    });
            dialog.show();
        }
    }

    /**
     * 初始化滚动样式
     */
    public void initScrollType() {
        // Fast scroll is switched on or off on every level; the thumb replacement below runs only
        // on platform levels 14 to 18, where the framework keeps the thumb in these private
        // fields.
        if (null != listView) {
            listView.setFastScrollEnabled(fastScrollEnabled);
            if (fastScrollEnabled && Build.VERSION.SDK_INT >= 14
                    && Build.VERSION.SDK_INT < 19) {
                try {
                    // 这一段是核心,也就是如何去获得FastScroller的实例并修改滑块.
                    // mFastScroller -> mThumbDrawable
                    Field field = AbsListView.class
                            .getDeclaredField("mFastScroller");
                    // Reflection goes through AbsListView's private scroller field and then the
                    // scroller's thumb field, replacing the thumb drawable; if either field is
                    // absent or inaccessible the stack trace is printed and the default thumb
                    // stays.
                    field.setAccessible(true);
                    Object obj = field.get(listView);
                    field = field.getType().getDeclaredField("mThumbDrawable");
                    field.setAccessible(true);
                    Drawable drawable = (Drawable) field.get(obj);
                    field.set(
                            obj,
                            getContext()
                                    .getResources()
                                    .getDrawable(
                                            R.drawable.scrollbar_handle_accelerated_anim2));
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * please rewrite this method, if you want the list item enable or not
     */
    protected boolean getItemClickAble() {
        // Default keeps rows clickable; return false to skip registering onItemClick at inflation.
        return true;
    }

    /**
     * please rewrite this method, if you want custom the item view
     */
    protected View getCustomItemView(int position, View convertView,
                                  ViewGroup parent,
                                  TableDisplayData model,
                                  String[] loadingRow, int[] defaultIndexes) {
        // Used by SimpleListAdapter.getView only when setNeedCustomItemView(true) was called; an
        // override must then return a view, because getView calls findViewById on the result.
        return null;
    }

    /**
     * Called once from onFinishInflate; the base version returns the field, which is still null at
     * that point.
     */
    public View getFooterView() {
        return footerView;
    }

    /**
     * Hook for menu items; the base class ignores the id.
     */
    public void performMenuItemClickExt(int menuId) {
    }

    /**
     * 生成默认的请求字符串
     *
     * @return 请求字符串
     */
    public String getDefaultRequestText() {
        // Asks for server-side sorting; request() passes false instead.
        return getRequestText(true);
    }

    /**
     * 列表重置位置
     */
    public void setListState() {
        // One-shot restore: a pending saved position is applied once and the sentinel -1 is
        // written back, so later replies do not jump the list again.
        if (savedListPosition != -1) {
            listView.setSelection(savedListPosition);
        }
        savedListPosition = -1;
    }

    /**
     * 还原列表位置
     */
    public void reductionListPosition() {
        // Marks position 0 as pending, so the next reply handled by setListState moves the list to
        // the top.
        savedListPosition = 0;
    }

    /**
     * 构造请求字符串
     *
     * @param pos             起始行
     * @param size            请求行数
     * @param curSortdata     排序字段
     * @param sortBySeverFlag 服务器排序标识
     */
    public String createRequestStr(int pos, int size, String curSortdata,
                                   boolean sortBySeverFlag) {
        // Produces lines like "rowcount=28", "startrow=22", the extra request text, and then the
        // subclass text if it is not blank; with no dataCollect the result is an empty string.
        StringBuilder requestText = new StringBuilder();

        if (dataCollect != null) {
            String extraRequestText = dataCollect.extraRequestText;
            // A sort string replaces the collect's extra text entirely rather than being appended
            // to it.
            if (curSortdata != null) {
                extraRequestText = curSortdata;
            }
            requestText.append("rowcount=").append(size).append("\n")
                    .append("startrow=").append(pos).append("\n")
                    .append(extraRequestText);
            String data = getExtrRequestStr(sortBySeverFlag);
            // Blank subclass text is skipped so the request does not end with an empty line.
            if (data != null && !"".equals(data.trim())) {
                requestText.append("\n").append(data);
            }

        }
        return requestText.toString();
    }

    /**
     * get此界面的附加字符串
     *
     * @return 附加字符串
     */
    public abstract String getExtrRequestStr(boolean sortBySeverFlag);

    /**
     * The header setters below forward to the header and do nothing when it is missing.
     */
    public void setHeaderModel(TableDisplayData model) {
        if (header != null) {
            header.setModel(model);
        }
    }

    /**
     * This function use to hide or show the listheadview .
     *
     * @param visibility headview's visibility
     */
    public void setHeaderViewVisibility(int visibility) {
        if (header != null) {
            header.setVisibility(visibility);
        }
    }

    /**
     * 设置表头相关
     *
     * @param texts table header titles
     * @param pos   fixed positions
     */
    public void setHeaderValues(String[] texts, int[] pos) {
        if (header != null) {
            header.setValues(texts, pos);
        }
    }

    /**
     * 设置列表不能排序的列id
     */
    public void setDisableSortIds(int[] disableId) {
        if (header != null) {
            header.setDisableSortIds(disableId);
        }
    }

    /**
     * 获得列表
     */
    public ColumnDragableListView getListView() {
        return listView;
    }

    public com.evtanix.android.component.ColumnDragableTable.SimpleListAdapter getSimpleListAdapter() {
        return simpleListAdapter;
    }

    public TableDisplayData getModel() {
        return model;
    }

    /**
     * get handler
     *
     * @return handler
     */
    public Handler getUIHandler() {
        return uiHandler;
    }

    /**
     * 设置表头相关
     */
    public void setHeaderValues(String[] values) {
        if (header != null) {
            header.setValues(values);
        }
    }

    /**
     * 设置表头相关
     *
     * @param values header text
     * @param id     无法排序列
     */
    public void setHeaderValues(String[] values, ArrayList<Integer> id) {
        if (header != null) {
            header.setValues(values, id);
        }
    }

    /**
     * 设置表头相关
     *
     * @param visisble 是否显示
     */
    public void setHeaderFixColumnVisisble(boolean visisble) {
        if (header != null) {
            header.setFixColumnVisisble(visisble);
        }
    }

    /**
     * 设置表头相关
     *
     * @param visisble 是否显示
     */
    public void setNeedHeaderrestoreButton(boolean visisble) {
        if (header != null) {
            header.setRestoreButtonVisibility(visisble);
        }
    }

    /**
     * Takes effect on the next row binding; rows already on screen keep their layout until
     * rebound.
     */
    public void setFixCountLineType(int type) {
        this.fixCountLineType = type;
    }

    /**
     * Overrides the layout's own flag and forwards it to the list, so long presses are handled by
     * rows, not by the table view.
     */
    @Override
    public void setLongClickable(boolean longClickable) {
        if (null != listView) {
            listView.setLongClickable(longClickable);
        }
    }

    /**
     * 设置长按事件
     */
    public void setOnItemLongClickListener(
            ColumnDragableListView.OnHexinItemLongClickListener longListener) {
        if (null != listView) {
            listView.setOnHexinItemLongClickListener(longListener);
        }
    }

    /**
     * get list viewitem scroll x
     */
    public int getListMoveItemScrollX() {
        // Current horizontal offset of the draggable columns, or 0 without a list; getView uses it
        // to align recycled rows.
        int x = 0;
        if (null != listView) {
            x = listView.getItemScrollX();
        }
        return x;
    }

    /**
     * if need use the customer item view setting which override the method
     * getCustomItemView, need setting this flag true;
     */
    public void setNeedCustomItemView(boolean need) {
        // Switches SimpleListAdapter.getView to getCustomItemView for every row.
        needCustomItemView = need;
    }

    /**
     * 设置是否表头可以排序
     */
    public void setHeaderSortAble(boolean isSortable) {
        if (header != null) {
            header.setSortable(isSortable);
        }
    }

    /**
     * 设置排序字段
     *
     * @param ctrlId   控件id
     * @param sortData 排序数据
     */
    public static void addFrameSortData(int ctrlId, SortData sortData) {
        // Ignores id -1 and null data; a new entry for the same control replaces the old one for
        // every table, since the map is static.
        if (ctrlId != -1 && sortData != null) {
            ctrlIdSortItemData.put(ctrlId, sortData);
        }

    }

    /**
     * get colume width
     *
     * @return 列宽
     */
    public static int getColumnWidth() {
        return mColumnWidth;
    }

    /**
     * get fixed column width
     *
     * @return 固定列 宽
     */
    public static int getFixColumnWidth() {
        return mColumnFixWidth;
    }

    /**
     * 获得排序数据，需要在排序之后调用
     */
    public static SortData getSortStateData(int ctrlId) {
        // Returns null for a control that has no sort entry yet.
        SortData data = null;
        if (ctrlIdSortItemData != null) {
            data = ctrlIdSortItemData.get(ctrlId);
        }
        return data;
    }

    /**
     * 列表回到第一行并恢复到第一列
     */
    public void setListViewXRestore() {
        // Resets both axes: vertical position to the first row and horizontal scroll back to the
        // first column.
        if (null != listView) {
            listView.setSelection(0);
            listView.scrollXRestore();
        }
    }

    public void snapToTheLastColumn() {
        if (null != listView) {
            listView.snapToTheLastColumn();
        }
    }

    public void snapToTheFirstColumn() {
        if (null != listView) {
            listView.snapToTheFirstColumn();
        }
    }

    /**
     * Saves the row labels first so the target page can step through the list, then executes the
     * stock action; nothing happens when the stock is null.
     */
    public void performOnItemClickGG(int position, int functionId, View view,
                                     EQBasicStockInfo stock) {
        if (stock != null) {
            saveStockListStruct(position, model);

            StockActionRequest action = new StockActionRequest(1, functionId, (byte) 1,
                    null);
            ActionParam param = new ActionParam(1,
                    stock);
            param.prepare();
            action.setParam(param);
            MiddlewareProxy.executorAction(action);
        }
    }

    /**
     * 点击查看行情
     */
    public final void performOnItemClickAH(int position, int functionId,
                                           View view, EQBasicStockInfo stock) {
        // Same sequence as performOnItemClickGG but final, so subclasses cannot change the quote
        // navigation.
        if (stock != null) {
            saveStockListStruct(position, model);
            StockActionRequest action = new StockActionRequest(1, functionId, (byte) 1,
                    null);
            ActionParam param = new ActionParam(1,
                    stock);
            param.prepare();
            action.setParam(param);
            MiddlewareProxy.executorAction(action);
        }

    }

    /**
     * 用来判断调用哪一个技术分析页面
     */
    private int getTechId() {
        // Maps the three known function ids of the current collect to a technical analysis id; any
        // other id, or no collect, gives -1.
        int techId = -1;
        if (null != dataCollect) {
            if (dataCollect.functionId == 4083) {
                techId = 7103;
            } else if (dataCollect.functionId == 4084) {
                techId = 7104;
            } else if (dataCollect.functionId == 4092) {
                techId = 7114;
            }
        }
        return techId;
    }

    /**
     * 点击进入K线
     */
    public final void performOnItemClickKLine(int position, int functionId,
                                              View view, EQBasicStockInfo stock) {
        // Without a technical id the click falls back to the stock page with function 2205;
        // otherwise a technical stock info built from the stock and its market is sent.
        int techId = getTechId();
        if (techId <= 0) {
            performOnItemClickGG(position, 2205, view, stock);
        } else {
            if (stock != null) {
                saveStockListStruct(position, model);
                ActionBase action = new StockActionRequest(1, functionId, (byte) 1,
                        null);
                // The market is looked up by code because the technical info needs it and
                // EQBasicStockInfo is used here only for code and name.
                String stockMarket = MiddlewareProxy.getStockMarket(stock.stockCode);
                EQTechStockInfo data = HexinUtils
                        .createTechStockInfo(new StockBasicInfo(stock.stockCode, stock.stockName,
                                stockMarket, 1), techId);
                action.setParam(new ActionParam(
                        21, data));
                MiddlewareProxy.executorAction(action);
            }
        }
    }

    /**
     * 点击查看个股
     */
    public final void performOnItemClickGJS(int position, int functionId,
                                            View view) {
        // The view must be a DragableListViewItem; onItemClick reaches this only after reading a
        // stock from such a view.
        EQBasicStockInfo stock = ((DragableListViewItem) view).getStockInfo();
        if (stock != null) {
            saveStockListStruct(position, model);
            StockActionRequest action = new StockActionRequest(1,
                    functionId, (byte) 1, null);
            ActionParam param = new ActionParam(1,
                    stock);
            param.prepare();
            action.setParam(param);
            MiddlewareProxy.executorAction(action);
        }
    }

    /**
     * 一些特殊的个股类型可以重写此方法来实现自定义转AR
     */
    public void performOnItemClickUserDefined(AdapterView<?> parent,
                                              View view, int position, long id, EQBasicStockInfo stock) {
    }

    /**
     * 点击弹出页面Item事件处理
     */
    public void performOnItemClickPopView(AdapterView<?> parent, View view,
                                          int position, long id, EQBasicStockInfo stock) {
    }

    /**
     * 固定页面内Item事件
     */
    public void performOnItemClickFunctionView(AdapterView<?> parent,
                                               View view, int position, long id, EQBasicStockInfo stock) {
    }

    public void initLandScapeAttr() {

    }

    /**
     * Passes the adapter position to the model; nothing happens without a model.
     */
    public void saveStockListStruct(int position, TableDisplayData model) {
        if (model != null) {
            model.saveLabels(position, true);
        }
    }

    /**
     * 可以重写此方法来更改第二排固定项id
     */
    protected int getFixSecondLineDataId() {
        // Returns HQ_CODE_4 when the second-line ids contain 4, else HQ_CODE_5; for {5, 4, 10} the
        // result is 4, and for {10, 5}, an empty array or null it is 5.
        int posDigit = HQ_CODE_4;
        if (null != dataCollect && null != dataCollect.secondLineIds
                && dataCollect.secondLineIds.length > 0) {
            for (int i = dataCollect.secondLineIds.length - 1; i >= 0; --i) {
                if (dataCollect.secondLineIds[i] == posDigit) {
                    return posDigit;
                }
            }
        }
        return HQ_CODE_5;
    }

    /**
     * 基本滚动时请求数据
     */
    protected void requestDataOnScroll() {
        // Treats rows frozenRight to frozenRight + rowCount - 1 as loaded and frozenLeft as the
        // total row count; it requests when the first visible row lies above the loaded block, or
        // when the last visible row lies past it but still inside the total.
        if (model != null && dataCollect != null && listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            int startPos = model.frozenRight;
            // With frozenRight 20, rowCount 28 and frozenLeft 500, a first visible row of 15
            // triggers a request, as does a last visible row of 48; rows 20 to 47 on screen do
            // not.
            if (firstVisiblePosition < startPos
                    || (lastVisiblePosition >= model.rowCount + startPos
                    && model.rowCount > 0 && lastVisiblePosition < model.frozenLeft)) {
                MiddlewareProxy.request(dataCollect.requestFunctionId,
                        dataCollect.requestType, getInstanceId(),
                        getRequestText(false));
            }
        }
    }

    /**
     * on hexin item click listener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Clicks are ignored until both data and a collect exist; the stock comes from the row
        // view, so footers and custom views give null.
        if (model != null && dataCollect != null) {
            EQBasicStockInfo stock = null;
            if (view instanceof DragableListViewItem) {
                stock = ((DragableListViewItem) view).getStockInfo();
            }
            if (stock != null) {
                switch (dataCollect.pageType) {
                    case ColumnDragableTable.PAGE_TYPE_GG:
                        /*
                         * 查看行情
						 */
                        int functionId = requestIdMap
                                .containsKey(dataCollect.requestFunctionId) ? requestIdMap
                                .get(dataCollect.requestFunctionId)
                                : 2205;
                        performOnItemClickGG(position, functionId, view, stock);
                        break;
                    case ColumnDragableTable.PAGE_TYPE_KLINE:
                        /*
                         * 查看K线
						 */
                        functionId = requestIdMap
                                .containsKey(dataCollect.requestFunctionId) ? requestIdMap
                                .get(dataCollect.requestFunctionId)
                                : 2217;
                        performOnItemClickKLine(position, functionId, view,
                                stock);
                        break;
                    case ColumnDragableTable.PAGE_TYPE_V_GJS:
                        /*
                         * 竖屏转个股
						 */
                        performOnItemClickGJS(position,
                                2351, view);
                        break;
                    case ColumnDragableTable.PAGE_TYPE_L_GJS:
                        /*
                         * 横屏转个股
						 */
                        performOnItemClickGJS(position,
                                2354, view);
                        break;

                    case PAGE_TYPE_USER_DEFINED:
                        performOnItemClickUserDefined(parent, view, position,
                                id, stock);
                        break;
                    case PAGE_TYPE_POPUP_VIEW:
                        performOnItemClickPopView(parent, view, position, id,
                                stock);
                        break;
                    case PAGE_TYPE_FUNCTION_VIEW:
                        performOnItemClickFunctionView(parent, view, position,
                                id, stock);
                        break;
                    default:
                        break;
                }
            } else {
                // Rows without a stock still reach the user-defined and function-view hooks, with
                // a null stock, so subclasses can handle header or classify rows.
                if (dataCollect.pageType == PAGE_TYPE_USER_DEFINED) {
                    performOnItemClickUserDefined(parent, view, position, id,
                            stock);
                } else if (dataCollect.pageType == PAGE_TYPE_FUNCTION_VIEW) {
                    performOnItemClickFunctionView(parent, view, position, id,
                            stock);
                }

            }

        }
    }

    /**
     * 生成请求字符串
     */
    public String getRequestText(boolean sortBySeverFlag) {
        // Sliding-window request sized around the visible rows.
        return buildRequestText(sortBySeverFlag, false);
    }

    protected String buildRequestText(boolean sortBySeverFlag, boolean flag) {
        // flag true skips the visible-range logic and asks for MAX_REQUEST_COUNT rows from row 0.
        return buildRequestTextWithRange(sortBySeverFlag, flag, OFFSET, MAX_REQUEST_COUNT);
    }

    protected String buildRequestTextWithRange(boolean sortBySeverFlag, boolean flag,
                                               int offset, int count) {
        // 排序字符串
        String strFrom = null;
        // Stays 0 when there is no model, when flag is set or when there is no list, so the
        // request starts at the top.
        int range = 0; // 请求的起始行
        if (model != null) {
            SortData sortdata = null;
            // Sort state is keyed by model.kind, so all tables sharing a kind share one sort
            // order.
            if (ctrlIdSortItemData.containsKey(model.kind)) {
                sortdata = ctrlIdSortItemData.get(model.kind);
            }
            if (sortdata != null) {
                strFrom = sortdata.getSortRequestStr();
            }
            if (listView != null && !flag) {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                HexinApplication app = HexinApplication.getInstance();
                if (app != null) {
                    PageQuery pageQuery = app.getPrimaryDataSet();
                    // A page state saved by savePageState for this kind overrides the visible
                    // position once: it becomes the start point and the pending restore position,
                    // then it is cleared so later requests ignore it.
                    if (pageQuery != null && pageQuery.total == model.kind) {
                        // 说明之前保存过滚动条的位置
                        firstVisiblePosition = pageQuery.page;
                        savedListPosition = firstVisiblePosition;
                        app.setPrimaryDataSet(null);
                    }
                }
                // 预请求的数据的基本情况
                int total = listView.getAdapter().getCount() - 1;
                // Near the end the window is anchored at the bottom: with total 499, last visible
                // 495 and offset 8, 4 < 8 gives a start of max(499 - 20, 0) = 479; otherwise first
                // visible 100 gives 92.
                if (total - lastVisiblePosition < offset) {
                    range = Math.max(total - count, 0);
                } else {
                    range = Math.max(firstVisiblePosition - offset, 0);
                }
                // Size covers the visible rows plus both margins but at least count; rows 100 to
                // 110 give max(10 + 16, 20) = 26.
                int currentViewRange = Math.max(lastVisiblePosition
                        - firstVisiblePosition + offset * 2, count);
                count = currentViewRange;

            } else {
                range = 0;
            }

        }
        return createRequestStr(range, count, strFrom, sortBySeverFlag);

    }

    /**
     * list view on scroll listener
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Scroll callbacks during a touch are ignored; onTouch replays one call on release so the
        // final position still triggers a request.
        if (!touching) {
            if (lastFirstVisiblePosition != -1
                    && firstVisibleItem != lastFirstVisiblePosition) {
                lastFirstVisiblePosition = firstVisibleItem;
                requestDataOnScroll();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // listview的滑动监听事件，listview滚动的时候要请求数据。
        switch (scrollState) {
            // When scrolling stops, a new first visible row records the position and checks
            // whether a request is needed; this is also where the -1 sentinel is first replaced.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 静止
                if (listView != null) {
                    if (listView.getFirstVisiblePosition() != lastFirstVisiblePosition) {
                        lastFirstVisiblePosition = listView
                                .getFirstVisiblePosition();
                        requestDataOnScroll();
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onTouch(MotionEvent event) {
        // 监听触摸事件，触摸期间不发请求，触摸事件之后发请求。
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                int first = -1;
                if (listView != null) {
                    first = listView.getFirstVisiblePosition();
                }
                // Reuses onScroll with the current first row; the counts passed are unused there.
                onScroll(listView, first, 0, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
        }
    }

    /**
     * 当前页需要请求数据的大小 可以重写
     */
    public int getDataSize() {
        // Requires listView and model; 20 rows while the visible range lies inside the loaded
        // block, otherwise visible rows plus 16 with 20 as the floor, so rows 100 to 130 give 46.
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        int startPos = model.getFrozenRight();
        int size = 20;
        if (first < startPos || last > startPos + model.getRowCount()) {
            size = Math.max(last - first + 16, size);
        }

        return size;
    }

    /**
     * 当前页需要请求数据的开始位置 可以重写
     */
    public int getDataStartPos() {
        // Returns the loaded block's start while the view lies inside it; otherwise eight rows
        // above the first visible row, clamped at 0, so first 100 gives 92 and first 5 gives 0.
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        int startPos = model.getFrozenRight();
        if (first < startPos || last > startPos + model.getRowCount()) {
            int range = Math.max(first, (first < 0 ? 0 : first));
            startPos = Math.max(range - 8, 0);
        }
        return startPos;
    }

    /**
     * Converts an adapter row to a model row by subtracting the loaded block's start; rows outside
     * the loaded block, or no model, give null.
     */
    public String getValueById(int row, int id) {
        String out = null;
        if (model != null) {
            int startPos = model.getFrozenRight();
            if (startPos > 0) {
                row -= startPos;
            }
            if (row >= 0 && row < model.getRowCount()) {
                out = model.getValue(row, id);
            }
        }
        return out;
    }

    /**
     * 注册组件并取得组件识别号
     */
    public final int getInstanceId() {
        // Registers this table for replies; if the id queue is full the trace is printed and -1 is
        // returned, which is passed on to the request as-is.
        int id = -1;
        try {
            id = InstanceIdManager.acquireInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public void onPageFinishInflate() {

    }

    /**
     * Notification hook; the base class reports 0 and does nothing with the XML.
     */
    public int OnNotifyProcess(String msgXml) {
        return 0;
    }

    @Override
    public void onBackground() {
        // Re-selecting the current first row pins the list at that row before the page goes away.
        if (listView != null) {
            int first = listView.getFirstVisiblePosition();
            listView.setSelection(first);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onForeground() {
        // Widths and theme are refreshed before the collect so rows bound after this use the
        // current screen and colors.
        computeColumnWidth();
        applyTheme();
        initLandScapeAttr();

        dataCollect = getBaseDataCollect();
        if (dataCollect == null) {
            Logger.error("AM_TRADE",
                    "ColumnDragableTable sub class do not init BaseDataCollect");
        } else {
            if (header != null) {
                // The model is created only when absent, so data from an earlier visit is kept; it
                // is also created only when a header exists.
                if (model == null) {
                    model = new TableDisplayData(dataCollect.functionId,
                            dataCollect.secondLineIds,
                            dataCollect.headerNames);
                }
                header.setmDragableHeaderViewOnClickLister(this);
                header.setModel(model);
                header.setValues(model.titles,
                        model.selectedPositions);
                header.reSetSelectView();
            }
        }

    }

    /**
     * Returns the cached collect, which is null before onForeground or after onRemove, unlike the
     * abstract factory below.
     */
    public BaseDataCollect getBaseBaseDataCollect() {
        return dataCollect;
    }

    /**
     * Called on each onForeground; the result replaces dataCollect, and null leaves the table
     * unable to request.
     */
    public abstract BaseDataCollect getBaseDataCollect();

    @Override
    public void onRemove() {
        if (uiHandler != null) {
            // Pending runnables are removed and the handler nulled so a posted reply cannot touch
            // the released adapter and model.
            uiHandler.removeCallbacksAndMessages(null);// 移除所有消息，比如Runnable
            uiHandler = null;
        }

        // Releases the id taken in getInstanceId so replies stop reaching this table.
        InstanceIdManager.releaseInstanceId(this);
        if (null != header) {
            header.clearmDragableHeaderViewOnClickListener();
            header = null;
        }
        if (null != simpleListAdapter) {
            simpleListAdapter = null;
        }
        if (model != null) {
            model = null;
        }
        if (listView != null) {
            listView = null;
        }
        if (dataCollect != null) {
            dataCollect = null;
        }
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
    public void parseRuntimeParam(RuntimeParam arg0) {

    }

    @Override
    public void dataSetChanged(int mode) {
        /**
         * 排序字段改变时
         */
        if (model != null && dataCollect != null) {
            // A sort change jumps to the top and requests from row 0 with the default count of 20;
            // listView is used unchecked, so this must not run after onRemove.
            listView.setSelection(0);
            MiddlewareProxy.request(dataCollect.requestFunctionId,
                    dataCollect.requestType, getInstanceId(),
                    buildRequestText(false, true));
        }

    }

    @Override
    public void savePageState() {
        // Saves the first visible row and model.kind in the application; buildRequestTextWithRange
        // consumes it when a table of the same kind next requests. Without a model any saved state
        // is cleared.
        if (model != null) {
            // 需要用变量记录现在的状态
            PageQuery pageQuery = new PageQuery();
            pageQuery.page = listView.getFirstVisiblePosition();
            Logger.debug("AM_HQ_TABLE", "ColumnDragableTable savePageState "
                    + pageQuery.page);
            pageQuery.total = model.kind;
            ((com.evtanix.plat.android.HexinApplication) getContext()
                    .getApplicationContext()).setPrimaryDataSet(pageQuery);
        } else {
            ((com.evtanix.plat.android.HexinApplication) getContext()
                    .getApplicationContext()).setPrimaryDataSet(null);
        }
    }

    @Override
    public void defaultRequest() {
        // 请求
        if (dataCollect != null) {
            // Sent at once and with server sorting asked for, while request() queues into the
            // middleware buffer without it.
            MiddlewareProxy.request(dataCollect.requestFunctionId,
                    dataCollect.requestType, getInstanceId(),
                    getDefaultRequestText());

        }

    }

    @Override
    public void receive(final ServerMessage msg) {
        // Replies are dropped when there is no collect, the message is not a StuffTableStruct, the
        // collect has no second-line ids, parsing yields null or the handler was released.
        if (this.dataCollect != null) {
            if (msg instanceof StuffTableStruct) {
                int[] positions = dataCollect.secondLineIds;
                if (positions != null) {
                    final TableDisplayData data = parseReceiveData(msg);
                    if (data != null) {
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                public void run() {
                                    // Re-checked on the handler's thread because onRemove may have
                                    // nulled the adapter after the post; the model is swapped
                                    // before the restore and hook so both see the new data.
                                    if (simpleListAdapter != null) {
                                        model = data;
                                        simpleListAdapter.setData(model);
                                        setListState();
                                        doAfterReceiveData(msg);
                                    }
                                }
                            });
                        }
                    }
                }

            }
        }

    }

    /**
     * Builds the display model from the reply, the current collect and the preset field ids;
     * subclasses may override to post-process.
     */
    public TableDisplayData parseReceiveData(final ServerMessage msg) {
        TableDisplayData data = TableDataBuilder.build(msg, dataCollect,
                fixedDataIds);
        return data;
    }

    /**
     * Hook run on the handler's thread after the new model is shown.
     */
    public void doAfterReceiveData(final ServerMessage msg) {

    }

    /**
     * 显示错误信息
     *
     * @param buttontop      按钮上方字符串
     * @param errorMsgString 按钮下方显示字符串
     */
    public void showErrorDialog(String buttontop, String errorMsgString) {
        // Replaces any visible dialog with a prompt whose button dismisses it.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogFactory.createPromptDialog(this.getContext(),
                buttontop, errorMsgString,
                getResources().getString(R.string.button_ok));
        dialog.findViewById(R.id.ok_btn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void request() {
        // An id of -1 in either field means the page does not request, so nothing is buffered.
        if (null != dataCollect && dataCollect.requestFunctionId != -1
                && dataCollect.requestType != -1) {

            MiddlewareProxy.addRequestToBuffer(dataCollect.requestFunctionId,
                    dataCollect.requestType, getInstanceId(), getRequestText(false));
        }

    }

    /**
     * is item enable
     */
    public boolean isListItemEnable(int position) {
        // Decides both adapter enablement and, in getListItemView, which row layout is inflated
        // for a new row.
        return true;
    }

    /**
     * 返回item样式的view,根据position可以设置item的样式，数据
     *
     * @param position        位置
     * @param convertView     view
     * @param parent          父亲对象
     * @param model           模型数据
     * @param row             当前行数据
     * @return view
     */
    public View getListItemView(int position, View convertView,
                                ViewGroup parent, TableDisplayData model, String[] row,
                                int[] defaultIndexes) {
        // Model rows are indexed from the loaded block's start, so adapter position 25 with
        // frozenRight 20 is model row 5.
        int startPos = model.getFrozenRight();
        if (startPos > 0) {
            position -= startPos;
        }
        if (model instanceof TableDisplayData) {
            DragableListViewItem item = null;
            // A new row gets the classify layout when the row is disabled, otherwise the normal
            // layout; recycled views are reused as they are.
            if (convertView == null) {
                if (!isListItemEnable(position)) {
                    item = (DragableListViewItem) inflater.inflate(
                            R.layout.column_dragable_list_item_classify, null);
                } else {
                    item = (DragableListViewItem) inflater.inflate(
                            R.layout.column_dragable_list_item, null);
                }
                convertView = item;
            } else {
                item = (DragableListViewItem) convertView;
            }
            item.setFontType(fontType);
            // Rows outside the loaded block show a placeholder row filled with the loading text
            // until their page arrives.
            if (position >= 0 && position < model.getRowCount()) {
                setItemValues(item, position, model);
            } else {
                row = model.buildRowValues(loadingText);
                setLoadingItemValues(item, model, row, defaultIndexes);
            }
        }
        return convertView;
    }

    /**
     * 当正在请求后一页数据时候的显示
     */
    public void setLoadingItemValues(DragableListViewItem item,
                                     TableDisplayData model, String[] row, int[] defaultIndexes) {
        // Only the first cell carries the loading text; the colors argument is null in two-line
        // mode, since placeholder rows have no colors.
        row[0] = loadingText;
        if (fixCountLineType == FIXCOUNT_LINE_TWO) {
            item.setValues(row, defaultIndexes, null, mColumnWidth,
                    mColumnFixWidth, model.selectedPositions, 0);
        } else if (fixCountLineType == FIXCOUNT_LINE_ONE) {
            item.setValuesWithOneLine(row, defaultIndexes, mColumnWidth,
                    mColumnFixWidth);
        }
    }

    /**
     * Binds row values, opaque colors and the second-line value chosen by getFixSecondLineDataId;
     * the two-line binder also gets the selected header positions and the row kind.
     */
    protected void setItemValues(DragableListViewItem item, int pos,
                              TableDisplayData model) {
        if (model != null) {
            if (fixCountLineType == FIXCOUNT_LINE_TWO) {
                item.setValues(model.getValues()[pos],
                        TableDataBuilder.toOpaqueColors(model.getColors()[pos]),
                        model.getValue(pos, getFixSecondLineDataId()),
                        mColumnWidth, mColumnFixWidth,
                        model.selectedPositions, model.getRowKind(pos));
            } else if (fixCountLineType == FIXCOUNT_LINE_ONE) {
                item.setValuesWithOneLine(model.getValues()[pos],
                        TableDataBuilder.toOpaqueColors(model.getColors()[pos]),
                        mColumnWidth, mColumnFixWidth, model.getValue(pos, getFixSecondLineDataId()));
            }
        }
    }

    /**
     * 自定义扩展，如果需要自定义table中的滚动控件，就实现该方法
     */
    public void addScrollableListItems(ColumnDragableListView.TableScroller tableScroller) {
        // Registered scrollers follow the table's horizontal drag like the rows do.
        if (null != listView) {
            listView.addScrollableListItems(tableScroller);
        }
    }

    /**
     * 自定义扩展，如果需要自定义table中的滚动控件，就实现该方法
     */
    public void removeScrollableListItems(ColumnDragableListView.TableScroller tableScroller) {
        if (null != listView) {
            listView.removeScrollableListItems(tableScroller);
        }
    }

    /**
     * Page setup supplied by a subclass: ids for the model and requests, the click page type,
     * second-line field ids, header names and default extra request text.
     */
    public static class BaseDataCollect {
        public int functionId, requestFunctionId;

        int requestType, pageType;

        String extraRequestText;

        public String[] headerNames;

        public int[] secondLineIds;

        /**
         * The argument order differs from the field order: request type comes before request
         * function id.
         */
        public BaseDataCollect(int functionId, int requestType,
                               int requestFunctionId, int pageType, int[] secondLineIds,
                               String[] headerNames, String extraRequestText) {
            this.functionId = functionId;
            this.requestType = requestType;
            this.requestFunctionId = requestFunctionId;
            this.pageType = pageType;
            this.secondLineIds = secondLineIds;
            this.headerNames = headerNames;
            this.extraRequestText = extraRequestText;
        }
    }

    /**
     * 默认的数据适配器
     */
    public class SimpleListAdapter extends BaseAdapter {

        /**
         * Data shown by the list; may be null before the first reply or after clearData.
         */
        private TableDisplayData data = null;

        /**
         * Per-column index array handed to the row binders; setData resizes it to the column count
         * and fills it with -1.
         */
        private int[] overlayStates;

        /**
         * Positions whose highlight fade is pending or running; getView keeps their background,
         * and the fade end clears it only while the position is still listed.
         */
        private ArrayList<Integer> animatingPositions = new ArrayList<Integer>();

        public TableDisplayData getData() {
            return data;
        }

        /**
         * Change directions are computed against the old data before it is replaced; a null
         * argument keeps the current data and only refreshes the list.
         */
        public void setData(TableDisplayData data) {
            if (null != data) {
                if (this.data != null && overlayEnabled) {
                    computeChangeDirection(data);
                }
                this.data = data;
                int cols = this.data.colCount;
                // The id array length, when present, overrides colCount as the column count.
                if (this.data.getIds() != null) {
                    cols = this.data.getIds().length;
                }
                overlayStates = new int[cols];
                for (int i = 0; i < cols; i++) {
                    if (i == 0) {
                        overlayStates[i] = -1;
                    } else {
                        overlayStates[i] = -1;
                    }
                }
            }

            this.notifyDataSetChanged();
        }

        /**
         * Matches rows of the new data to old rows by the value of field id 4 and stores per-row
         * directions on the new data: -1 for a fall, 1 for a rise, 0 otherwise. Rows with no match
         * keep the array default of 0.
         */
        private void computeChangeDirection(TableDisplayData fresh) {
            int freshRowCount = fresh.getRowCount();
            int oldRowCount = data.getRowCount();
            int[] types = new int[freshRowCount];
            for (int i = 0; i < freshRowCount; i++) {
                String freshLabel = fresh
                        .getValue(i, 4);
                // Rows with no key or the placeholder "--" are never highlighted.
                if (null == freshLabel || "--".equals(freshLabel)) {
                    types[i] = 0;
                    continue;
                }
                for (int oldRow = 0; oldRow < oldRowCount; oldRow++) {
                    String oldLabel = data
                            .getValue(oldRow, 4);
                    if (freshLabel.equals(oldLabel)) {
                        try {
                            // 如果股票最新价不变化，则不进行染色
                            String oldPrice = data.getValue(oldRow,
                                    10);
                            String freshPrice = fresh
                                    .getValue(
                                            i,
                                            10);
                            // An unchanged field 10 value means no highlight even if field 34821
                            // is non-zero; for example old "10.00" and new "10.05" with 34821 at
                            // "0.05" gives 1.
                            if (null == freshPrice || freshPrice.equals(oldPrice)) {
                                types[i] = 0;
                                break;
                            }
                            String changeAmountStr = fresh.getValue(i, 34821);
                            if (HexinUtils.isNumerical(changeAmountStr)) {
                                float changeAmount = Float
                                        .parseFloat(changeAmountStr);
                                if (changeAmount < 0) {
                                    types[i] = -1;
                                } else if (changeAmount == 0) {
                                    types[i] = 0;
                                } else {
                                    types[i] = 1;
                                }
                            } else {
                                types[i] = 0;
                            }
                        } catch (NumberFormatException ne) {
                            // A non-parsable number counts as no change rather than aborting the
                            // whole update.
                            types[i] = 0;
                            ne.printStackTrace();
                        }
                        // Stops at the first matching old row, so a key repeated in the old data
                        // uses its first occurrence.
                        break;
                    }
                }
            }
            fresh.setIndexes(types);
        }

        @Override
        public boolean isEnabled(int position) {
            return isListItemEnable(position);
        }

        public void clearData() {
            // Drops the data and refreshes, so the list shows zero rows until the next setData.
            data = null;
            this.notifyDataSetChanged();
        }

        /**
         * Reports the total from frozenLeft when positive, so with frozenLeft 500 and 28 loaded
         * rows the list scrolls through 500 positions and the rest render as loading rows;
         * otherwise only the loaded rows are counted.
         */
        public int getCount() {
            int count = 0;
            if (data != null) {
                count = data.getFrozenLeft();
                count = count <= 0 ? data.getRowCount() : count;
            }
            return count;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // The custom path receives a prebuilt loading row so subclasses can show placeholders
            // the same way.
            if (needCustomItemView) {
                view = getCustomItemView(position, convertView, parent, data,
                        data.buildRowValues(loadingText), overlayStates);
            } else {
                view = getListItemView(position, convertView, parent, data,
                        null, overlayStates);
            }

            View overlay = view.findViewById(R.id.overlay);
            if (null != overlay) {
                // Highlights show only when overlay is enabled and the UI manager is not a
                // FrameManager; otherwise the overlay is hidden.
                if (overlayEnabled && !isUiManagerInstance()) {
                    overlay.setVisibility(View.VISIBLE);
                    int bgId = getOverlayBackgroundRes(position);
                    // A fresh direction starts a new highlight; with none, a recycled overlay is
                    // cleared unless a fade for this same position is still under way.
                    if (bgId != 0) {
                        setOverlayBackground(position, overlay, bgId);
                    } else if (!animatingPositions.contains(position)) {
                        overlay.clearAnimation();
                        overlay.setBackgroundResource(0);
                    }
                } else {
                    overlay.setVisibility(View.GONE);
                }
            }
            if (view instanceof DragableListViewItem) {
                int scrollX = getListMoveItemScrollX();
                View scrollView = ((DragableListViewItem) view)
                        .getScrollableView();
                // Recycled rows may hold another offset, so each bound row is scrolled to the
                // list's current column offset.
                if (scrollX != scrollView.getScrollX()) {
                    scrollView.scrollTo(scrollX, view.getScrollY());
                }
            }
            return view;
        }

        /**
         * Reads and then zeroes the row's direction, so a highlight is shown once per data update
         * and rebinding the row later returns 0.
         */
        private int getOverlayBackgroundRes(int index) {
            int rowIndex = index;
            int[] labels = data.getIndexes();
            int bgId = 0;
            if (labels != null) {
                if (data.getFrozenRight() > 0) {
                    // Converts the adapter position to a model row the same way getListItemView
                    // does.
                    rowIndex = index - data.getFrozenRight();
                }
                if (rowIndex >= 0 && rowIndex < labels.length) {
                    switch (labels[rowIndex]) {
                        case -1:
                            bgId = ThemeManager.getDrawableRes(getContext(), R.drawable.bg_drop_gradient_selfstock);
                            break;
                        case 1:
                            bgId = ThemeManager.getDrawableRes(getContext(), R.drawable.bg_raise_gradient_selfstock);
                            break;
                        default:
                            bgId = 0;
                            break;
                    }
                    labels[rowIndex] = 0;
                }
            }
            return bgId;
        }

        private boolean isUiManagerInstance() {
            return MiddlewareProxy.getUiManager() instanceof FrameManager;
        }

        /**
         * Restarting on the same overlay view cancels its pending fade first, then shows the new
         * background and schedules a fade one second later.
         */
        private void setOverlayBackground(int position, View overlay, int bgId) {
            if (null != overlay) {
                removeAnimatingPosition(position);
                overlay.clearAnimation();
                overlayHandler.removeMessages(1, overlay);
                overlay.setBackgroundResource(bgId);
                animatingPositions.add(position);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = position;
                msg.obj = overlay;
                // Message 1 carries the position and overlay view so handleMessage can fade the
                // right row, and removeMessages can cancel by view.
                overlayHandler.sendMessageDelayed(msg, 1000);
            }
        }

        private void fadeOutOverlay(final int position, final View overlay) {
            if (null != overlay && null != listView
                    && null != simpleListAdapter) {
                int first = listView.getFirstVisiblePosition();
                int last = listView.getLastVisiblePosition();
                // Only rows still on screen animate; a scrolled-off row is just untracked, since
                // its view may now show another position.
                if (position >= first && position <= last) {
                    Animation animation = AnimationUtils.loadAnimation(
                            getContext(), R.anim.item_selfstock_fade_out);
                    animation.setFillAfter(true);
                    animation
                            .setAnimationListener(new Animation.AnimationListener() {

                                public void onAnimationStart(
                                        Animation animation) {
                                }

                                public void onAnimationRepeat(
                                        Animation animation) {
                                }

                                public void onAnimationEnd(Animation animation) {
                                    // The background is cleared only if no newer highlight claimed
                                    // this position after the fade began.
                                    if (removeAnimatingPosition(position)) {
                                        overlay.setBackgroundResource(0);
                                    }
                                }
                            });
                    overlay.startAnimation(animation);
                } else {
                    removeAnimatingPosition(position);
                }
            }
        }

        /**
         * Clears stored directions, pending fades and tracking, but not backgrounds already on
         * screen.
         */
        public void clearOverlays() {
            if (data != null) {
                data.setIndexes(null);
            }
            overlayHandler
                    .removeMessages(1);
            animatingPositions.clear();
        }

        // 延时淡出叠加背景
        private Handler overlayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 1 is the delayed fade sent by setOverlayBackground; other codes are
                // ignored.
                switch (msg.what) {
                    case 1:
                        View overlay = (View) msg.obj;
                        fadeOutOverlay(msg.arg1, overlay);
                    default:
                        break;
                }
            }
        };

        /**
         * Looks up the index first because ArrayList.remove(int) removes by index, so passing the
         * position directly would remove the wrong entry; returns whether the position was
         * tracked.
         */
        private boolean removeAnimatingPosition(int position) {
            int index = animatingPositions.indexOf(position);
            if (index != -1) {
                animatingPositions.remove(index);
                return true;
            } else {
                return false;
            }
        }
    }
}
