/*
 * Hosts a landscape chart screen that shows one of four curve pages for the current stock: index 0
 * (fenshi), 1 (kline), 2 (five fenshi) and 3 (two fenshi). It lets the user step through a stock
 * list or pick a tech indicator. Each page's PageComponents are collected from the shown view tree
 * into componentsByPage, and they receive lifecycle events, the runtime param and data requests
 * through dispatchEvent and dispatchParam. A stock change resolves the page frame ids from the
 * market: unchanged ids refresh the current page, while changed ids re-inflate every page root and
 * head and recollect components. When the market is missing or invalid, a StockInfoFetcher lookup
 * runs first, and dispatchStockInfo resumes the stock or period change recorded in changeReason.
 */
package com.evtanix.android.component.curve.view.landscape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.GGBasePageButton;
import com.evtanix.android.component.StockBaseMMPriceView;
import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.fenshitab.component.FenShiHeadLineComponent;
import com.evtanix.android.component.fenshitab.component.PanKouHangQingComponent;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.PeroidTechL2ButtonList;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.LandscapeActivity;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import unnamed.ComponentContainer;
import unnamed.CbasJumpPageModel;
import unnamed.DataChannel;
import unnamed.CurveStateManager;
import unnamed.Logger;
import unnamed.FrameManager;
import unnamed.LandUiControllerList;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.StatHelper;
import unnamed.StockCodeUtils;
import unnamed.StockInfoFetcher;
import unnamed.TitleLabelList;
import unnamed.ToastUtil;
import unnamed.UserChangeListener;
import unnamed.UserInfo;
import unnamed.CurvePageConfig;
import unnamed.CurveAxisUtil;
import unnamed.KlineUnit;
import unnamed.LandScapeCurveLayouts;
import unnamed.LandFrameIdListener;

public class LandScapeCurvePageContainer extends RelativeLayout implements PageComponent, StockInfoFetcher.StockInfoCallback, View.OnClickListener, CurveSurfaceView.TouchMoveUpDownListener, LandCurvePageBottomBar.OnItemChangedListener, LandCurvePageBottomBar.OnTechButtonClickedListener {
    /**
     * Event codes understood by dispatchEvent; each maps to one PageComponent callback, except
     * EVENT_REQUEST, which instead calls request() on components that are DataChannels.
     */
    public static final int EVENT_ONACTIVITY = 9;
    public static final int EVENT_ONBACKGROUND = 1;
    public static final int EVENT_ONFOREGROUND = 2;
    public static final int EVENT_ONLOCK = 4;
    public static final int EVENT_ONPAGEFINISHLOAD = 7;
    public static final int EVENT_ONREMOVE = 3;
    public static final int EVENT_ONUNLOCK = 5;
    public static final int EVENT_REQUEST = 6;
    public static final int EVENT_STOPREALDATE = 8;
    public static final String sTag = "LandScapeCurvePage";
    /**
     * Draw-id sets handed to the kline head by updateKlineDrawIds according to market checks; the
     * compact set is the first eight entries of the full set, and the minimal set shares the first
     * seven and then differs.
     */
    private static final int[] DRAW_IDS_FULL = {11, 36944, 36908, 1, 8, 9, 7, 11, 13, 65};
    private static final int[] DRAW_IDS_COMPACT = {11, 36944, 36908, 1, 8, 9, 7, 11};
    private static final int[] DRAW_IDS_MINIMAL = {11, 36944, 36908, 1, 8, 9, 7, 19, 13};
    /**
     * Frame ids of the four pages for the current market, read by page index (0..3), so the array
     * from LandScapeCurveLayouts.getPageIds must have at least four entries; null until the first
     * updateFrameIds call.
     */
    private int[] frameIds;
    /**
     * The frame ids that were current before the last updateFrameIds call; after the very first
     * call it is the same array as frameIds. getCBASlastFrameid reads it after a stock change.
     */
    private int[] previousFrameIds;
    private RuntimeParam runtimeParam;
    private ComponentContainer componentContainer;
    /**
     * PageComponents grouped by page index. getComponentsForPage creates an empty vector on first
     * use, and a page's vector stays empty until ensureComponents walks the view tree while that
     * page is current.
     */
    private Map<Integer, Vector<PageComponent>> componentsByPage = new HashMap<>();
    /**
     * Outcome of the last updateFrameIds call: true when no earlier ids existed or any of the
     * first three ids differ. It decides between a light refresh and a full rebuild of the page
     * views.
     */
    private boolean frameIdsChanged = false;
    private CurveSurfaceView curveView;
    private View ggPriceButton;
    private LinearLayout curveHeadContainer;
    private TextView stockNameView;
    private TextView stockCodeView;
    private ImageView columnIndicator;
    private LinearLayout stockListContainer;
    private LinearLayout techListContainer;
    private ListView stockListView;
    private boolean stockListExpanded = false;
    private EQBasicStockInfo currentStock = null;
    private View klineView;
    private KlineHeadView klineHead;
    private LandCurvePageBottomBar bottomBar;
    private boolean techListHidden = false;
    /**
     * Page index shown now (0 fenshi, 1 kline, 2 five fenshi, 3 two fenshi); previousPageIndex is
     * the page just left and gets the background and remove events in dispatchLeaveEvents.
     */
    private int currentPageIndex = 0;
    private int previousPageIndex = 0;
    /**
     * -1 before any change, 0 after changeStock and 1 after a bottom-bar item change.
     * dispatchStockInfo uses it to resume the action that waited for a market lookup, and the CBAS
     * getters use it to choose the last frame id and prefix.
     */
    private int changeReason = -1;
    private View fenShiView;
    private FenShiHeadLineComponent fenShiHead;
    private View fiveFenShiView;
    private FenShiHeadLineComponent fiveFenShiHead;
    private View twoFenShiView;
    private FenShiHeadLineComponent twoFenShiHead;
    /**
     * Fuquan type from the curve setting; applyTabColors highlights the qianfuquan label for the
     * value 10 and the chuquan label for any other value.
     */
    int initialTab = -1;
    private TechAdapter techAdapter;
    private ListView techListView;
    private List<TechItem> techItems = new ArrayList<>();
    private PeroidTechL2ButtonList.PeriodTechListener periodTechListener;
    /**
     * Stock list positions; -1 means the current stock code was not found in the title label list.
     */
    private int previousStockIndex = -1;
    private int currentStockIndex = -1;
    private int currentTechIndex = -1;
    private TitleLabelList titleLabelList;
    /**
     * Set to 2 by swipes (onMoveUp/onMoveDown) and 1 by a tap in the stock list; reportStockSwitch
     * reports a direction for 2 and the stock code otherwise.
     */
    private int stockChangeType = -1;
    PopupWindow popupWindow;
    PopupWindow secondaryPopupWindow;
    PanKouHangQingComponent pankouComponent;
    private LinearLayout fenShiKlineContainer;
    private List<EQBasicStockInfo> stockList;
    /**
     * Rid of the curve view found at inflate time; bindViews uses it to choose the starting page.
     */
    private int curveRid = -1;
    private boolean flushRequested = false;
    private StockInfoFetcher stockInfoFetcher;
    private StockAdapter stockAdapter;
    private KlineUnit klineUnit;
    /**
     * Cleared just before a tech-list tap notifies periodTechListener, so that the next
     * notifyTechChangedByCurveViewClicked call only re-arms the flag instead of moving the
     * highlight again.
     */
    private boolean techNotifyEnabled = true;
    /**
     * Set once applyTechListLayout has placed the tech list container, so its margins are computed
     * only on the first show.
     */
    private boolean stockLayoutApplied = false;
    private ImageView closeButton;
    private ImageView smallWindowButton;
    private TextView smallWindowLabel;
    TextView chuquanView;
    TextView qianfuquanView;

    public LandScapeCurvePageContainer(Context context) {
        super(context);
    }

    public LandScapeCurvePageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandScapeCurvePageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Views can only be looked up after the children are inflated, and applyTheme uses the fields
     * that bindViews fills, so the two calls must stay in this order.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();
        applyTheme();
    }

    private void clearPendingState() {
    }

    public void setSmallWindowVisibilityGONE() {
        if (smallWindowButton != null && smallWindowLabel != null) {
            smallWindowLabel.setVisibility(View.GONE);
            smallWindowButton.setVisibility(View.GONE);
        }
    }
    public void setSmallWindowVisibilityVisible() {
        if (smallWindowButton != null && smallWindowLabel != null) {
            smallWindowLabel.setVisibility(View.VISIBLE);
            smallWindowButton.setVisibility(View.VISIBLE);
            smallWindowLabel.setOnClickListener(this);
            smallWindowButton.setOnClickListener(this);
        }
    }

    /**
     * Finds the fixed views, wires their listeners and chooses the starting page from the curve
     * view's rid. A fenshi rid starts on page 0 with the bottom bar on item 0. Any other rid
     * starts on page 1, with the in-layout kline head wired to the cursor and to the curve's
     * KlineUnit.
     */
    private void bindViews() {
        curveHeadContainer = (LinearLayout) findViewById(R.id.ll_curvehead_container);
        curveHeadContainer.setOnClickListener(this);
        stockNameView = (TextView) findViewById(R.id.tv_stockname);
        stockCodeView = (TextView) findViewById(R.id.tv_stockcode);
        closeButton = (ImageView) findViewById(R.id.tv_close);
        columnIndicator = (ImageView) findViewById(R.id.iv_columnlist_indicator);

        LinearLayout stockSelectBar = (LinearLayout) findViewById(R.id.ll_stockinfo_container);
        stockSelectBar.setOnClickListener(this);

        LinearLayout backButton = (LinearLayout) findViewById(R.id.ll_backbtn_container);
        backButton.setOnClickListener(this);
        stockListContainer = (LinearLayout) findViewById(R.id.ll_stocklist_container);
        techListContainer = (LinearLayout) findViewById(R.id.ll_techlist_container);
        fenShiKlineContainer = (LinearLayout) findViewById(R.id.ll_fenshi_kline_container);
        stockListView = (ListView) findViewById(R.id.lv_stocklist);
        // A cache color hint of 0 (transparent) keeps ListView from painting a solid background
        // behind rows while scrolling.
        stockListView.setCacheColorHint(0);

        int color = ThemeManager.getColor(getContext(), R.color.land_curve_item_divider_color);
        stockListView.setDivider(new ColorDrawable(color));
        // The stock list divider is 1px high, which matches the default divider height of 1 that
        // setListItemHighLight passes to its scroll math.
        stockListView.setDividerHeight(1);
        techListView = (ListView) findViewById(R.id.lv_techlist);
        techListView.setCacheColorHint(0);
        techAdapter = new TechAdapter(techItems);
        techListView.setAdapter(techAdapter);
        chuquanView = (TextView) findViewById(R.id.tv_chuquan);
        qianfuquanView = (TextView) findViewById(R.id.tv_qianfuquan);
        chuquanView.setOnClickListener(this);
        qianfuquanView.setOnClickListener(this);

        curveView = (CurveSurfaceView) findViewById(R.id.curveview);
        curveView.setmLandScapeCurvePageContainer(this);
        bottomBar = (LandCurvePageBottomBar) findViewById(R.id.land_bottom_bar);
        bottomBar.setmOnItemChangedListener(this);
        bottomBar.setmOnTechButtonClickedListener(this);

        if (curveView != null) {
            curveRid = curveView.getmRid();
            curveView.setmTouchMoveUpDownListener(this);

            if (CurvePageConfig.isFenshi(curveRid)) {
                currentPageIndex = 0;
                fenShiView = findViewById(R.id.ll_curveview_container);
                fenShiHead = (FenShiHeadLineComponent) findViewById(R.id.price_title);
                // On the fenshi start page the kline head is built in code, so replaceCurveView
                // has a head to attach when the user later switches to the kline page.
                klineHead = new KlineHeadView(getContext());
                bottomBar.setSelectedIndex(0);
            } else {
                currentPageIndex = 1;
                klineView = findViewById(R.id.ll_curveview_container);
                klineHead = (KlineHeadView) findViewById(R.id.kline_head_view);
                // The kline head listens for cursor visibility changes and is also handed to the
                // KlineUnit as its head view.
                curveView.setOnCursorVisibleListener(klineHead);
                klineUnit = curveView.getKlineUnit();
                if (klineUnit != null) {
                    klineUnit.setHeadView(klineHead);
                }
                updateKlineDrawIds();
                refreshKlineIds();

                // -1 leaves no tab selected; setValue later selects the tab whose period value
                // matches, through setBottomBarSelectedIndexByPeriod.
                bottomBar.setSelectedIndex(-1);
            }

            // Starting with both indexes equal means the first dispatchLeaveEvents targets the
            // page that was shown at inflate time.
            previousPageIndex = currentPageIndex;
        }

        initialTab = MiddlewareProxy.getmRuntimeDataManager().getCurveSetting().getFuQuanType();
        applyTabColors(initialTab);
    }

    /**
     * Checks run in order and the first match wins, so a market passing several checks gets the
     * earlier set. With no stock or no matching check, the head keeps whatever ids it already had.
     */
    private void updateKlineDrawIds() {
        if (currentStock != null) {
            if (StockCodeUtils.isCode81(currentStock.market) || StockCodeUtils.isCode217(currentStock.market)) {
                klineHead.setDrawIds(DRAW_IDS_FULL);
            } else if ((StockCodeUtils.isCode41Exact(currentStock.market)) || (StockCodeUtils.isCode218(currentStock.market)) || (StockCodeUtils.isInTypeB(currentStock.market))) {
                klineHead.setDrawIds(DRAW_IDS_COMPACT);
            } else if ((StockCodeUtils.isCode16(currentStock.market)) || (StockCodeUtils.isCode32(currentStock.market))) {
                klineHead.setDrawIds(DRAW_IDS_MINIMAL);
            }
        }
    }

    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_color_111314));
        stockNameView.setTextColor(ThemeManager.getColor(getContext(), R.color.land_curve_stock_name_color));
        stockCodeView.setTextColor(ThemeManager.getColor(getContext(), R.color.land_curve_minutesk_item_text_color));
        closeButton.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.land_kline_close));
        columnIndicator.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.land_curve_page_arrow_down));
        findViewById(R.id.rl_land_curve_page_head_container).setBackgroundResource(R.color.bg_color_182125);
        findViewById(R.id.tv_divider_chq_techs).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.land_curve_item_divider_color));
    }

    /**
     * Value 10 highlights qianfuquan and leaves chuquan normal; any other value, including the -1
     * default, does the opposite.
     */
    private void applyTabColors(int initialTab) {
        int normalColor = ThemeManager.getColor(getContext(), R.color.land_curve_normal_text_color);
        int highlightColor = ThemeManager.getColor(getContext(), R.color.land_curve_hightlight_text_color);
        if (initialTab == 10) {
            chuquanView.setTextColor(normalColor);
            qianfuquanView.setTextColor(highlightColor);
        } else {
            chuquanView.setTextColor(highlightColor);
            qianfuquanView.setTextColor(normalColor);
        }
    }

    /**
     * Returns the four page roots in page-index order. It reuses each existing view and inflates
     * from the market's layout only where a view is null, or for all four when isPageChange is
     * true. For example, with isPageChange false and only klineView null, just slot 1 is new. It
     * returns null without a current stock, and Integer.parseInt throws on a non-numeric market,
     * which is why rebuildCurveViews checks isValidMarketId first.
     */
    private View[] createCurveViews(boolean isPageChange) {
        View[] views = null;
        if (currentStock != null) {
            views = new View[4];
            views[0] = fenShiView;
            views[1] = klineView;
            views[2] = fiveFenShiView;
            views[3] = twoFenShiView;
            int marketID = Integer.parseInt(currentStock.market);

            if (klineView == null || isPageChange) {
                int resId = LandScapeCurveLayouts.getLayoutId(marketID, 1);
                views[1] = LayoutInflater.from(getContext()).inflate(resId, null);
            }

            if (fenShiView == null || isPageChange) {
                int resId = LandScapeCurveLayouts.getLayoutId(marketID, 0);
                views[0] = LayoutInflater.from(getContext()).inflate(resId, null);
            }

            if (fiveFenShiView == null || isPageChange) {
                int resId = LandScapeCurveLayouts.getLayoutId(marketID, 2);
                views[2] = LayoutInflater.from(getContext()).inflate(resId, null);
            }

            if (twoFenShiView == null || isPageChange) {
                int resId = LandScapeCurveLayouts.getLayoutId(marketID, 3);
                views[3] = LayoutInflater.from(getContext()).inflate(resId, null);
            }

        }

        return views;
    }

    /**
     * Each call inflates a fresh head for the current market, so every fenshi page gets its own
     * instance; currentStock must be non-null with a numeric market.
     */
    private FenShiHeadLineComponent createHeadComponent() {
        int marketID = Integer.parseInt(currentStock.market);
        int resId = LandScapeCurveLayouts.getHeadlineLayoutId(marketID);
        return (FenShiHeadLineComponent) LayoutInflater.from(getContext()).inflate(resId, null);
    }

    /**
     * On pages 0 and 3 it looks up the price button inside fenShiView and, if that view is a
     * GGBasePageButton, has it check permission and restyle itself. The found view is kept so
     * onRemove can unregister it as a user-change listener.
     */
    public void initWDMXVisibilityState() {
        if (currentPageIndex == 0 || currentPageIndex == 3) {
            if (fenShiView != null) {
                ggPriceButton = fenShiView.findViewById(R.id.page_gg_price_button);

                if (ggPriceButton != null && ggPriceButton instanceof GGBasePageButton) {
                    ((GGBasePageButton) ggPriceButton).checkPermissionAndSetStyle();
                }
            }
        }
    }

    /**
     * Gives each current-page component that implements LandFrameIdListener the frame id of the
     * page now shown; it does nothing before frame ids are known.
     */
    public void initComponentsFrameid() {
        if (frameIds != null) {
            for (PageComponent child : getComponents()) {
                if (child instanceof LandFrameIdListener) {
                    ((LandFrameIdListener) child).setmCurLandFrameid(frameIds[currentPageIndex]);
                }
            }
        }

    }

    /**
     * Swaps the shown page. The page left (previousPageIndex) gets background and remove, the
     * given root moves into the container, curveView is rebound to that root's CurveSurfaceView,
     * and the head for currentPageIndex is re-added. Both page indexes must therefore be updated
     * before the call. Any exception is logged, and the remaining steps are skipped.
     */
    public void replaceCurveView(View view) {
        try {
            if (fenShiKlineContainer != null && curveHeadContainer != null) {
                dispatchLeaveEvents();
                fenShiKlineContainer.removeAllViews();
                // A View may have only one parent and addView throws IllegalStateException
                // otherwise, so the root is first taken out of wherever it was attached.
                detachFromParent(view);
                fenShiKlineContainer.addView(view);
                curveView = (CurveSurfaceView) view.findViewById(R.id.curveview);
                curveView.setmTouchMoveUpDownListener(this);
                curveView.setmLandScapeCurvePageContainer(this);
                curveHeadContainer.removeAllViews();
                View headView = null;
                if (currentPageIndex == 0) {
                    headView = fenShiHead;
                } else if (currentPageIndex == 2) {
                    headView = fiveFenShiHead;
                } else if (currentPageIndex == 3) {
                    headView = twoFenShiHead;
                } else if (currentPageIndex == 1) {
                    headView = klineHead;
                }

                // The head is detached for the same single-parent reason; page indexes outside
                // 0..3 leave headView null, and detachFromParent ignores null.
                detachFromParent(headView);
                curveHeadContainer.addView(headView);
                // Each kline root has its own CurveSurfaceView and KlineUnit, so the shared kline
                // head must be attached to the new unit and its draw ids refreshed.
                if (currentPageIndex == 1) {
                    klineUnit = curveView.getKlineUnit();
                    if (klineUnit != null) {
                        klineUnit.setHeadView(klineHead);
                    }
                    updateKlineDrawIds();
                    refreshKlineIds();
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

    }

    /**
     * Removes every child of the view's parent, not only this view; callers rely on this only for
     * single-child containers such as the curve and head containers.
     */
    private void detachFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

    }

    private void dispatchLeaveEvents() {
        dispatchEvent(EVENT_ONBACKGROUND, previousPageIndex);
        dispatchEvent(EVENT_ONREMOVE, previousPageIndex);
    }

    /**
     * Each call creates a new fetcher; the answer arrives in dispatchStockInfo, which also closes
     * the fetcher.
     */
    public void requestStockMarketID(EQBasicStockInfo info) {
        Logger.info("EQGotoUnknownFrameAction", "requestStockMarketID");
        stockInfoFetcher = new StockInfoFetcher();
        stockInfoFetcher.setCallback(this);
        stockInfoFetcher.fetchStockInfo(info);
    }

    /**
     * Clicks on the stock selector bar toggle the stock list, and clicks on the back container
     * leave the page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_stockinfo_container:
                toggleStockList();
                break;
            case R.id.ll_backbtn_container:
                onBackClicked();
                break;
            default:
                break;
        }
    }


    /**
     * Posts WHAT_SET_CURSOR_VISIBILITY with arg1 4 to the curve view's handler. getHandler returns
     * null while the view is not attached to a window, and then nothing is sent.
     */
    private void sendRefreshMessage() {
        if (curveView != null) {
            Handler handler = curveView.getHandler();
            if (handler != null) {
                Message myMessage = handler.obtainMessage();
                myMessage.arg1 = 4;
                myMessage.what = CurveSurfaceView.WHAT_SET_CURSOR_VISIBILITY;
                handler.sendMessage(myMessage);
            }
        }

    }

    /**
     * With more than one landscape controller on the frame stack it goes back one frame, and with
     * one or none it turns the activity to portrait. If the runtime data manager is missing, the
     * activity is finished instead. The close event is reported only when the activity and its
     * frame manager exist.
     */
    private void onBackClicked() {
        LandscapeActivity act = MiddlewareProxy.getLandscapeActivity();
        if (act != null && act.getFrameManager() != null) {
            FrameManager frameManager = act.getFrameManager();
            int size = this.getLandUIControllerSize(frameManager);
            if (MiddlewareProxy.getmRuntimeDataManager() != null) {
                if (size > 1) {
                    frameManager.goBack();
                } else {
                    act.changeToPortrait();
                }
            } else {
                act.finish();
            }

            reportCloseStat();
        }
    }

    private void reportCloseStat() {
        StatHelper.sendStockEventFlagged(1, "hengping.close", currentStock, false);
    }

    private void refreshStockHeader() {
        bindStockHeader(currentStock);
    }

    /**
     * An empty name is replaced by "--" in the info object itself, so every holder of that object
     * sees it. Font size follows name length: exactly 5 characters give 13dp, fewer give 15dp and
     * more give 11dp, so a 6-character name is drawn at 11dp.
     */
    private void bindStockHeader(EQBasicStockInfo info) {
        if (info != null && info.stockCode != null) {
            if (!HexinUtils.isStockNameAvailable(info.stockName)) {

            }

            if (TextUtils.isEmpty(info.stockName)) {
                info.stockName = "--";
            }

            stockNameView.setText(info.stockName);
            stockCodeView.setText(info.stockCode);
            int nameLength = info.stockName.length();

            if (nameLength == 5) {
                stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.dimen_13dp));
            } else if (nameLength < 5) {
                stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.dimen_15dp));
            } else {
                stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.dimen_11dp));
            }
        }

    }

    /**
     * Depth-first walk into the current page's vector. A ViewGroup that is itself a PageComponent
     * is added whole, and its children are not searched. The container is excluded so that the
     * first call descends into its own children. Only the shown page root is attached, so
     * components of the other pages are not found.
     */
    private void collectComponents(ViewGroup parent) {
        if (parent != null) {
            Vector<PageComponent> components = getComponents();
            if (parent instanceof PageComponent && !(parent instanceof LandScapeCurvePageContainer)) {
                components.add((PageComponent) parent);
            } else {
                int count = parent.getChildCount();

                for (int i = 0; i < count; ++i) {
                    View child = parent.getChildAt(i);
                    if (child instanceof PageComponent) {
                        components.add((PageComponent) child);
                    } else if (child instanceof ViewGroup) {
                        collectComponents((ViewGroup) child);
                    }
                }
            }

        }
    }

    /**
     * Collects only when the current page has no components, so repeated calls do not add
     * duplicates; refreshPage clears the vector first when it wants a fresh walk.
     */
    protected void ensureComponents() {
        if (getComponents().isEmpty()) {
            collectComponents(this);
        }

    }

    public void dispatchEvent(int eventCode) {
        dispatchEvent(eventCode, getComponents());
    }

    /**
     * Targets one page's components, for example those of a page just left or, in changeStock, of
     * every page.
     */
    public void dispatchEvent(int eventCode, int pageindex) {
        dispatchEvent(eventCode, getComponentsForPage(pageindex));
    }

    /**
     * Container-level callbacks bracket the loop: foreground runs before any component and
     * background or remove after all of them. EVENT_REQUEST matches no switch case, so it only
     * triggers the DataChannel request below.
     */
    public void dispatchEvent(int eventCode, Vector<PageComponent> components) {
        if (componentContainer != null && eventCode == EVENT_ONFOREGROUND) {
            componentContainer.onComponentContainerForeground();
        }

        if (components != null) {
            int size = components.size();
            for (int i = 0; i < size; i++) {
                PageComponent component = components.elementAt(i);
                switch (eventCode) {
                    case EVENT_ONBACKGROUND:
                        component.onBackground();
                        break;
                    case EVENT_ONFOREGROUND:
                        component.onForeground();
                        break;
                    case EVENT_ONREMOVE:
                        component.onRemove();
                        break;
                    case EVENT_ONLOCK:
                        component.lock();
                        break;
                    case EVENT_ONUNLOCK:
                        component.unlock();
                        break;
                    case EVENT_ONPAGEFINISHLOAD:
                        component.onPageFinishInflate();
                        break;
                    case EVENT_ONACTIVITY:
                        component.onActivity();
                        break;
                    default:
                        break;
                }

                if (eventCode == EVENT_REQUEST && component instanceof DataChannel) {
                    ((DataChannel) component).request();
                }
            }
        }

        if (componentContainer != null && eventCode == EVENT_ONBACKGROUND) {
            componentContainer.onComponentContainerBackground();
        }

        if (componentContainer != null && eventCode == EVENT_ONREMOVE) {
            componentContainer.onComponentContainerRemove();
        }

    }

    /**
     * Does nothing until parseRuntimeParam has stored a param. Frame ids are filled lazily from
     * the market, then currentStock is written into the shared param and every current-page
     * component parses it.
     */
    public void dispatchParam() {
        if (runtimeParam != null) {
            if (frameIds == null && currentStock != null && currentStock.market != null) {
                updateFrameIds(getNewFrameIdsByMarket(currentStock.market));
            }
            runtimeParam.setValue(currentStock);
            for (PageComponent component : getComponents()) {
                component.parseRuntimeParam(runtimeParam);
            }
        }

    }

    private Vector<PageComponent> getComponents() {
        return getComponentsForPage(currentPageIndex);
    }

    /**
     * Never returns null; a missing page gets an empty vector that is stored in the map, so
     * callers may add to or clear the returned vector directly.
     */
    private Vector<PageComponent> getComponentsForPage(int index) {
        Vector<PageComponent> components;
        if (componentsByPage.keySet().contains(index)) {
            components = componentsByPage.get(index);
        } else {
            components = new Vector<>();
            componentsByPage.put(index, components);
        }

        return components;
    }

    /**
     * Collects the current page's components, then sends onActivity only to those that are
     * StockBaseMMPriceView instances.
     */
    @Override
    public void onPageFinishInflate() {
        ensureComponents();
        for (PageComponent component : getComponents()) {
            if (component instanceof StockBaseMMPriceView) {
                component.onActivity();
            }
        }

    }

    public int OnNotifyProcess(String param) {
        return 0;
    }

    /**
     * Both popups are dismissed before the current page's components go to the background.
     */
    @Override
    public void onBackground() {
        if (secondaryPopupWindow != null) {
            secondaryPopupWindow.dismiss();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        dispatchEvent(EVENT_ONBACKGROUND);
    }

    /**
     * Order on return: refresh the price button state, bring components to the foreground, ask
     * DataChannels for data, flush, tell the frame manager the current frame, then update and send
     * the page statistics.
     */
    @Override
    public void onForeground() {
        initWDMXVisibilityState();
        dispatchEvent(EVENT_ONFOREGROUND);
        dispatchEvent(EVENT_REQUEST);
        MiddlewareProxy.requestFlush(flushRequested);
        notifyFrameChanged();
        updateStatPageModel();
        reportPageStat();
    }

    /**
     * Every page's components get onRemove, not only the current page's. The price button is also
     * taken off the user-change listeners, and the stored sub-chart records are cleared.
     */
    @Override
    public void onRemove() {
        for (Vector<PageComponent> components : componentsByPage.values()) {
            for (int i = 0; i < components.size(); i++) {
                components.get(i).onRemove();
            }
        }
        if (ggPriceButton instanceof UserChangeListener) {
            UserInfo userInfo = MiddlewareProxy.getUserInfo();
            if (userInfo != null) {
                userInfo.removeUserChangeListener((UserChangeListener) ggPriceButton);
            }
        }
        CurveStateManager.setSubChartRecords(null);
        onRemoveCleanup();
    }

    @Override
    public void onActivity() {
        dispatchEvent(EVENT_ONACTIVITY);
    }

    @Override
    public void lock() {
        dispatchEvent(EVENT_ONLOCK);
    }

    @Override
    public void unlock() {
        dispatchEvent(EVENT_ONUNLOCK);
    }

    /**
     * The period type and frame ids follow the new stock before components parse it. The stock
     * list is read next, which also sets currentStockIndex, and resolveCurrentStockIndex swaps
     * currentStock for the list's own instance. With no list or a single stock, the selector arrow
     * is hidden and the list keeps no adapter.
     */
    @Override
    public void parseRuntimeParam(RuntimeParam runtimeParam) {
        if (runtimeParam != null) {
            this.runtimeParam = runtimeParam;
            Object data = runtimeParam.getValue();
            if (data instanceof EQBasicStockInfo) {
                currentStock = (EQBasicStockInfo) data;
            }
        }
        updatePeriodType();
        dispatchParam();
        stockList = getStockList();
        resolveCurrentStockIndex();
        if (stockList != null && stockList.size() > 1) {
            stockAdapter = new StockAdapter(stockList);
            stockListView.setAdapter(stockAdapter);
            if (stockListView.getVisibility() == View.VISIBLE) {
                // With a padding of 2, the current stock is placed one row below the top of the
                // visible list.
                scrollListTo(stockListView, currentStockIndex, 2);
            }
        } else {
            columnIndicator.setVisibility(View.GONE);
        }

        if (currentStock != null && currentStock.market != null) {
            // dispatchParam may already have set the frame ids; this second call records whether
            // they changed against the previous set.
            refreshKlineIds();
            updateFrameIds(getNewFrameIdsByMarket(currentStock.market));
        }

        refreshStockHeader();
    }

    /**
     * When the stock is found in the list, currentStock becomes the list entry itself, so later
     * in-place edits such as copyStockInfo also change the listed object.
     */
    private void resolveCurrentStockIndex() {
        if (currentStock != null && stockList != null) {
            int index = findStockIndex(currentStock);
            if (index != -1) {
                currentStock = stockList.get(index);
            }
        }

    }

    /**
     * The target needs both a code and a valid market, and list entries without a code are
     * skipped. A match needs equal code and market. The result is -1 for a null or empty list, a
     * target missing code or market, or no match; the loop variable is reset because a full pass
     * leaves it at the list size.
     */
    private int findStockIndex(EQBasicStockInfo info) {
        int index = -1;
        if (stockList != null && stockList.size() != 0) {
            if (info.hasStockCode() && info.isMarketValid()) {
                for (index = 0; index < stockList.size(); ++index) {
                    EQBasicStockInfo data = stockList.get(index);
                    if (data.hasStockCode() && TextUtils.equals(info.stockCode, data.stockCode) && TextUtils.equals(info.market, data.market)) {
                        return index;
                    }
                }

                index = -1;
            }
        }

        return index;
    }

    /**
     * Makes position - paddingSize + 1 the first row, so the target sits paddingSize - 1 rows
     * below the top; with padding 2 and position 5 the list starts at row 4. Nothing happens until
     * the list has an adapter.
     */
    private void scrollListTo(ListView listView, int position, int paddingSize) {
        if (listView != null && listView.getAdapter() != null) {
            listView.setSelection(position - paddingSize + 1);
        }

    }

    /**
     * Returns null for a null market or one that is not a number; the parse error is logged
     * together with the market string.
     */
    public int[] getNewFrameIdsByMarket(String marketid) {
        int[] newFrameIds = null;
        if (marketid != null) {
            try {
                int marketID = Integer.parseInt(marketid);
                newFrameIds = LandScapeCurveLayouts.getPageIds(marketID);
            } catch (NumberFormatException e) {
                Logger.printStackTrace(e);
                Logger.error("LandCurve", "mMarket NumberFormatException,strMarket = " + marketid);
            }
        }

        return newFrameIds;
    }

    /**
     * Only the first three ids are compared, so old {a,b,c,d} and new {a,b,c,e} leave
     * frameIdsChanged false and callers refresh instead of rebuilding. Without a current stock or
     * market nothing changes, and frameIdsChanged keeps its last value. On the first call
     * previousFrameIds becomes the same array as frameIds.
     */
    private void updateFrameIds(int[] frameIds) {
        if (frameIds != null && currentStock != null && currentStock.market != null) {
            if (this.frameIds != null) {
                if (frameIds[0] != this.frameIds[0] || frameIds[1] != this.frameIds[1] || frameIds[2] != this.frameIds[2]) {
                    frameIdsChanged = true;
                } else {
                    frameIdsChanged = false;
                }
            } else {
                frameIdsChanged = true;
            }

            if (this.frameIds != null) {
                previousFrameIds = this.frameIds;
                this.frameIds = frameIds;
            } else {
                this.frameIds = frameIds;
                previousFrameIds = frameIds;
            }

        }

    }


    /**
     * The index is looked up by stock code alone in the title label code list (-1 when absent),
     * and both the current and previous index are set to it. Returns null when there is no title
     * label list.
     */
    private List<EQBasicStockInfo> getStockList() {
        titleLabelList = MiddlewareProxy.getTitleLabelListStruct();
        if (titleLabelList != null) {
            if (currentStock != null) {
                currentStockIndex = titleLabelList.getStockCodeList().indexOf(currentStock.stockCode);
                previousStockIndex = currentStockIndex;
            }
        }

        return titleLabelList != null ? titleLabelList.getStockInfoList() : null;
    }

    /**
     * A swipe up moves to the next stock. At the last index it only shows a toast, and when the
     * current stock was not in the list (-1) it moves to index 0. The list highlight is updated
     * only while the list is shown.
     */
    @Override
    public void onMoveUp() {
        stockChangeType = 2;
        if (stockList != null && stockAdapter != null) {
            if (currentStockIndex < stockList.size() - 1) {
                previousStockIndex = currentStockIndex;
                ++currentStockIndex;
                EQBasicStockInfo info = stockList.get(currentStockIndex);
                if (info != null) {
                    changeStock(info);
                    if (stockListView.getVisibility() == View.VISIBLE) {
                        setListItemHighLight(currentStockIndex, previousStockIndex, stockListView);
                    }
                }
            } else if (currentStockIndex == stockList.size() - 1) {
                ToastUtil.makeText(HexinApplication.getInstance(), getResources().getString(R.string.land_change_stock_warning_last), 2000, 3).show();
            }
        }

    }

    /**
     * A swipe down moves to the previous stock. At index 0 it only shows a toast, and with index
     * -1 neither branch applies, so nothing happens.
     */
    @Override
    public void onMoveDown() {
        stockChangeType = 2;
        if (stockList != null && stockAdapter != null) {
            if (currentStockIndex > 0) {
                previousStockIndex = currentStockIndex;
                --currentStockIndex;
                EQBasicStockInfo info = stockList.get(currentStockIndex);
                if (info != null) {
                    changeStock(info);
                    if (stockListView.getVisibility() == View.VISIBLE) {
                        setListItemHighLight(currentStockIndex, previousStockIndex, stockListView);
                    }
                }
            } else if (currentStockIndex == 0) {
                ToastUtil.makeText(HexinApplication.getInstance(), getResources().getString(R.string.land_change_stock_warning_first), 2000, 3).show();
            }
        }

    }

    @Override
    public void onItemChanged(int preindex, int position, boolean isUserSelected) {
        changeReason = 1;
        if (currentStock != null) {
            if (currentStock.market != null && LandScapeCurveLayouts.isValidMarketId(currentStock.market)) {
                switchPeriod(preindex, position, isUserSelected);
            } else {
                requestStockMarketID(currentStock);
            }

        }
    }

    /**
     * The three fenshi items map to pages 0, 3 and 2 and each reports with its own frame id; any
     * other position is treated as a kline period. For a fenshi item the tech list is hidden, and
     * the jeton and tech buttons are restored unless the previous index is one of the two listed
     * in its check. The plain fenshi item reports only when isUserSelected. frameIds must be set
     * before this runs.
     */
    private void switchPeriod(int preindex, int position, boolean isUserSelected) {
        switch (position) {
            case LandCurvePageBottomBar.ITEM_INDEX_FENSHI:
                if (isUserSelected) {
                    reportPeriod(frameIds[0], position);
                }
                switchPage(position);
                if (preindex != 2 && preindex != 1) {
                    hideTechListAndShowJeton();
                }
                setTechListVisible(false);
                if (isUserSelected) {
                    reportPageStat();
                }
                break;
            case LandCurvePageBottomBar.ITEM_INDEX_2FENSHI:
                reportPeriod(frameIds[3], position);
                switchPage(position);
                if (preindex != 0 && preindex != 2) {
                    hideTechListAndShowJeton();
                }
                setTechListVisible(false);
                reportPageStat();
                break;
            case LandCurvePageBottomBar.ITEM_INDEX_5FENSHI:
                reportPeriod(frameIds[2], position);
                switchPage(position);
                if (preindex != 0 && preindex != 1) {
                    hideTechListAndShowJeton();
                }
                setTechListVisible(false);
                reportPageStat();
                break;
            default:
                applyKlinePeriod(preindex, position, true);
                if (preindex < 3) {
                    reportPageStat();
                }

                resetTechListState();
                break;
        }

    }

    /**
     * When preindex is below 3 the page switches to kline, and the period is reported only if loop
     * is true; otherwise only the tab click is reported and the page stays. The period value is
     * then looked up by tab index, and the curve and selected tab change only when the shown curve
     * has a kline rid.
     */
    private void applyKlinePeriod(int preindex, int position, boolean loop) {
        if (preindex < 3) {
            if (loop) {
                reportPeriod(frameIds[1], position);
            }
            switchPage(position);
        } else {
            reportTabClick(position);
        }
        int peroidValue = LandCurvePageBottomBar.KLINE_PERIOD_TABINDEX_2_VALUE.get(position);
        if (CurvePageConfig.isKline(curveView.getmRid())) {
            prepareCurveSwitch();
            curveView.onPeroidOrTechChanage(1, peroidValue);
            bottomBar.setSelectedIndex(position);
        }
    }

    /**
     * Shows or hides the tech list, then posts the cursor visibility message to the curve view.
     */
    @Override
    public void onTechButtonClicked(boolean show) {
        setTechListVisible(show);
        sendRefreshMessage();
    }

    /**
     * Returns 0 when the frame manager, its controller list or the list's controllers are missing.
     */
    public int getLandUIControllerSize(FrameManager frameManager) {
        int size = 0;
        if (frameManager != null) {
            LandUiControllerList list = frameManager.getUiControllerList();
            if (list != null && list.getControllers() != null) {
                size = list.getControllers().size();
            }
        }

        return size;
    }

    /**
     * Acts only while the bottom bar reports its tech list as visible; techListHidden ends up as
     * the opposite of hide.
     */
    private void updateTechListVisibility(boolean hide) {
        if (bottomBar != null && bottomBar.getTechListVisiable()) {
            onTechButtonClicked(hide);
            techListHidden = hide ? false : true;
        }

    }

    private void resetTechListState() {
    }

    private void hideTechListAndShowJeton() {
        updateTechListVisibility(false);
        bottomBar.showJetonAndTechButton();
    }

    private void onRemoveCleanup() {
    }

    private void prepareCurveSwitch() {
    }

    /**
     * Uses no list padding and a divider of 1px, which matches the stock list set up in bindViews.
     */
    public void setListItemHighLight(int currentIndex, int pre, ListView listView) {
        setListItemHighLight(currentIndex, pre, listView, 0, 0, 1);
    }

    /**
     * The previous row is recolored to normal and the new row to highlight only when they are on
     * screen, using child index = position - first visible position. A target above the visible
     * rows becomes the top row, and one below is brought to the bottom edge. An on-screen target
     * at either edge is moved the same way. Rows off screen get their colors from the adapter's
     * getView when next bound.
     */
    public void setListItemHighLight(int currentIndex, int pre, ListView listView, int paddingTop, int paddingBottom, int bldHeight) {
        if (listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (firstVisiblePosition >= 0 && lastVisiblePosition >= 0) {
                if (pre >= firstVisiblePosition && pre <= lastVisiblePosition) {
                    setStockNameColor(listView, pre - firstVisiblePosition, ThemeManager.getColor(this.getContext(), R.color.land_curve_normal_text_color));
                }

                if (currentIndex >= firstVisiblePosition && currentIndex <= lastVisiblePosition) {
                    setStockNameColor(listView, currentIndex - firstVisiblePosition, ThemeManager.getColor(this.getContext(), R.color.land_curve_hightlight_text_color));
                    highlightAndScroll(listView, currentIndex, firstVisiblePosition, lastVisiblePosition, paddingTop, paddingBottom, bldHeight);
                } else if (currentIndex < firstVisiblePosition) {
                    listView.setSelection(currentIndex);
                } else if (currentIndex > lastVisiblePosition) {
                    this.scrollListToItemFromBottom(currentIndex, listView, paddingTop, paddingBottom, bldHeight);
                }

            }
        }
    }

    // Scrolls so that the item at currentIndex ends up as the last visible row
    private void scrollListToItemFromBottom(int currentIndex, ListView listView, int paddingTop, int paddingBottom, int bldHeight) {
        // Requires at least one laid-out child, because the first child's height is used as the
        // row height for every row.
        int listHeight = listView.getHeight() - paddingTop - paddingBottom;
        View item = listView.getChildAt(0);
        // Rows that fit are the usable height plus one divider, divided by row height plus
        // divider. For example, listHeight 500, row 60 and divider 1 give 501 / 61 = 8 rows with a
        // remainder of 13.
        int count = (listHeight + bldHeight) / (item.getHeight() + bldHeight);
        int offset = (listHeight + bldHeight) % (item.getHeight() + bldHeight);
        // A remainder means a partial row shows at the top, so one more row is counted and the top
        // row is pulled up by row height minus remainder. In the example, target 20 makes row 12
        // the top at -47px, and rows 12..20 then fill the 501px with row 20 ending at the bottom.
        if (offset > 0) {
            count = count + 1;
            listView.setSelectionFromTop(currentIndex - count + 1, -(item.getHeight() - offset));
        } else {
            listView.setSelection(currentIndex - count + 1);
        }

    }

    /**
     * Only a target sitting exactly on the first or last visible row is scrolled, so it becomes
     * fully visible; a target in the middle stays where it is.
     */
    private void highlightAndScroll(ListView listView, int currentIndex, int firstVisiblePosition, int lastVisiblePosition, int paddingTop, int paddingBottom, int bldHeight) {
        if (currentIndex == firstVisiblePosition) {
            listView.setSelection(currentIndex);
        } else if (currentIndex == lastVisiblePosition) {
            this.scrollListToItemFromBottom(currentIndex, listView, paddingTop, paddingBottom, bldHeight);
        }

    }

    /**
     * position is the child index relative to the first visible row, and the row layout must
     * contain tv_stockname; both adapters inflate the same row layout.
     */
    private void setStockNameColor(ListView listView, int position, int color) {
        TextView nameView = (TextView) listView.getChildAt(position).findViewById(R.id.tv_stockname);
        nameView.setTextColor(color);
    }

    /**
     * Every page's components get onActivity and the pankou popup content is dropped before the
     * switch. Only a stock with a code is then stored, the header is refreshed and data is
     * reloaded with changeReason 0, so an asynchronous market lookup resumes as a stock change.
     */
    public void changeStock(EQBasicStockInfo info) {
        dispatchEvent(EVENT_ONACTIVITY, 0);
        dispatchEvent(EVENT_ONACTIVITY, 1);
        dispatchEvent(EVENT_ONACTIVITY, 2);
        dispatchEvent(EVENT_ONACTIVITY, 3);
        dismissPankou();
        if (info != null && info.stockCode != null) {
            currentStock = info;
            // The portrait page reopens on this stock when the device turns back.
            HexinApplication.getInstance().setCurrentStockInfo(info);
            refreshStockHeader();
            changeReason = 0;
            refreshStockData();
        }

    }

    /**
     * Acts only when a pankou component exists: the popup's content is cleared and both references
     * are dropped.
     */
    private void dismissPankou() {
        if (pankouComponent != null) {
            popupWindow.setContentView(null);
            popupWindow = null;
            pankouComponent = null;
        }

    }

    private void updatePeriodType() {
        if (bottomBar != null) {
            bottomBar.setPeriodType(currentStock);
        }

    }

    public void setmOnPeroidTechL2ButtonListListener(PeroidTechL2ButtonList.PeriodTechListener periodTechListener) {
        this.periodTechListener = periodTechListener;
    }

    /**
     * Rebuilds the tech items from the ids after reordering them in place, so the caller's list is
     * changed too. The labels from buildLabels line up by index with the reordered ids.
     * currentTechIndex becomes the position of techid and keeps its old value if techid is absent.
     * On the kline page the tab matching period is also selected.
     */
    public void setValue(int techid, int period, List<Integer> techids) {
        if (techItems != null) {
            techItems.clear();
            if (techids != null && !techids.isEmpty()) {
                reorderTechIds(techids);
                int size = techids.size();
                String[] techNames = CurveAxisUtil.buildLabels(techids, true);

                for (int i = 0; i < size; ++i) {
                    int id = techids.get(i);
                    TechItem item = new TechItem(id, techNames[i]);
                    techItems.add(item);
                    if (id == techid) {
                        currentTechIndex = i;
                    }
                }
            }

            if (techAdapter != null) {
                techAdapter.updateItems(techItems);
            }

            if (bottomBar != null && currentPageIndex == 1) {
                setBottomBarSelectedIndexByPeriod(period);
            }

        }
    }

    // Moves 7102 to the front, followed by 7108 and 7109
    private void reorderTechIds(List<Integer> techids) {
        if (techids != null) {
            int indexAvgPrice = techids.indexOf(7102);
            int indexOfTechfive;
            int indexOfTechtwo;
            // 7102 moves only if it is present and not already first; indexAvgPrice keeps its old
            // position and is used below only to tell whether 7102 is present.
            if (indexAvgPrice != -1 && indexAvgPrice != 0) {
                techids.remove(indexAvgPrice);
                techids.add(0, 7102);
            }

            indexOfTechfive = techids.indexOf(7108);
            indexOfTechtwo = techids.indexOf(7109);
            // Example: [7109, 7108, 5, 7102] becomes [7102, 7109, 7108, 5] after the first step,
            // then 7108 moves to index 1 and 7109 is re-inserted at 2, giving [7102, 7108, 7109,
            // 5]. Without 7102, 7108 moves to the front and 7109 to index 1, but only when 7108
            // was not already first. Without 7108, 7109 is not moved.
            if (indexOfTechfive != -1) {
                if (indexAvgPrice != -1) {
                    if (indexOfTechfive != 1) {
                        techids.remove(indexOfTechfive);
                        techids.add(1, 7108);
                    }

                    if (indexOfTechtwo != -1) {
                        techids.remove(techids.indexOf(7109));
                        techids.add(2, 7109);
                    }
                } else if (indexOfTechfive != 0) {
                    techids.remove(indexOfTechfive);
                    techids.add(0, 7108);
                    if (indexOfTechtwo != -1) {
                        techids.remove(techids.indexOf(7109));
                        techids.add(1, 7109);
                    }
                }
            }

        }
    }

    /**
     * Reverse lookup in the tab-to-period map: the first tab whose value equals period is
     * selected; with no match the selection stays unchanged.
     */
    private void setBottomBarSelectedIndexByPeriod(int period) {
        for (int i = 0; i < LandCurvePageBottomBar.KLINE_PERIOD_TABINDEX_2_VALUE.size(); ++i) {
            int value = LandCurvePageBottomBar.KLINE_PERIOD_TABINDEX_2_VALUE.valueAt(i);
            if (value == period) {
                int index = LandCurvePageBottomBar.KLINE_PERIOD_TABINDEX_2_VALUE.keyAt(i);
                bottomBar.setSelectedIndex(index);
                break;
            }
        }

    }

    /**
     * Skips exactly one call after a tech-list tap has already highlighted its row, then re-arms.
     * Otherwise it moves currentTechIndex to the clicked indicator's position, which is -1 when
     * that id is not in the list. Rows are recolored only while the tech list is shown.
     */
    public void notifyTechChangedByCurveViewClicked(int indexID) {
        if (!techNotifyEnabled) {
            techNotifyEnabled = true;
        } else {
            if (techAdapter != null) {
                List<TechItem> items = techAdapter.getItems();
                if (items != null && items.size() > 0) {
                    int index = this.findTechIndex(items, indexID);
                    int preTechIndex = currentTechIndex;
                    currentTechIndex = index;
                    if (techListView.getVisibility() == View.VISIBLE) {
                        // The tech list is scrolled with its bottom inset as padding and no
                        // divider height, the same dimension that applyTechListLayout subtracts
                        // from the bottom margin.
                        int marginDy = this.getResources().getDimensionPixelOffset(R.dimen.land_curve_techlist_container_dy);
                        setListItemHighLight(index, preTechIndex, techListView, 0, marginDy, 0);
                    }

                }
            }
        }

    }

    /**
     * Returns the position of the first item with this tech id, or -1.
     */
    private int findTechIndex(List<TechItem> itmes, int techId) {
        for (int i = 0; i < itmes.size(); ++i) {
            if (itmes.get(i).techId == techId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * With no list or a single stock the selector does nothing. Otherwise it flips the expanded
     * state, reports it, shows or hides the list, swaps the arrow icon and, when opening, scrolls
     * to the current stock.
     */
    private void toggleStockList() {
        if (stockList == null || stockList.size() <= 1) {
            return;
        }
        stockListExpanded = !stockListExpanded;
        reportToggleStockList(stockListExpanded);
        stockListContainer.setVisibility(stockListExpanded ? View.VISIBLE : View.GONE);
        int arrowResId = stockListExpanded ? R.drawable.land_curve_page_arrow_up : R.drawable.land_curve_page_arrow_down;
        columnIndicator.setImageResource(ThemeManager.getDrawableRes(getContext(), arrowResId));
        if (stockListExpanded) {
            scrollListTo(stockListView, currentStockIndex, 2);
        }
    }

    /**
     * Showing the list scrolls to the current indicator and, on the first show only, fixes the
     * container margins.
     */
    private void setTechListVisible(boolean visible) {
        techListContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            scrollListTo(techListView, currentTechIndex, 2);
            applyTechListLayout();
        }

    }

    /**
     * Runs once: later calls keep the first margins even if the curve view was replaced. Top
     * margin = kline scale holder height + sizes[35] + sizes[34], and bottom margin = sizes[6] +
     * sizes[36] minus the container dy dimension. The shown curve view must have a KlineUnit at
     * that point.
     */
    private void applyTechListLayout() {
        if (!stockLayoutApplied) {
            LayoutParams params = (LayoutParams) techListContainer.getLayoutParams();
            params.topMargin = curveView.getKlineUnit().getScaleHolder().getHeight() + CurvePageConfig.sizes[35] + CurvePageConfig.sizes[34];
            params.bottomMargin = CurvePageConfig.sizes[6] + CurvePageConfig.sizes[36] - (int) getResources().getDimension(R.dimen.land_curve_techlist_container_dy);
            techListContainer.setLayoutParams(params);
            stockLayoutApplied = true;
        }
    }

    /**
     * Needs a valid market and a stock name; otherwise the stock info is fetched first and
     * dispatchStockInfo continues the change. The switch is reported with the new ids' frame for
     * the current page before those ids are stored.
     */
    private void refreshStockData() {
        if (currentStock != null) {
            if (LandScapeCurveLayouts.isValidMarketId(currentStock.market) && currentStock.hasStockName()) {
                prepareCurveSwitch();
                updatePeriodType();
                int[] newIds = getNewFrameIdsByMarket(currentStock.market);
                if (newIds != null) {
                    reportStockSwitch(newIds[currentPageIndex]);
                    updateFrameIds(newIds);
                    // If the first three ids are unchanged, the shown views are reused and the
                    // page is refreshed without recollecting components (kline draw ids are
                    // refreshed first). Changed ids need layouts for the new market, so every page
                    // view is rebuilt.
                    if (!frameIdsChanged) {
                        if (currentPageIndex == 1) {
                            refreshKlineIds();
                        }
                        refreshPage(false);
                    } else {
                        rebuildCurveViews();
                    }
                    reportPageStat();
                    clearPendingState();
                }
            } else {
                requestStockMarketID(currentStock);
            }

        }
    }

    /**
     * Handles the market lookup result and expects currentStock to be set. A reply for a different
     * code is replaced by the current stock. A null market becomes "--" before
     * resetInvalidMarketId runs, and the fields are copied into currentStock in place. The header
     * and list are redrawn only when the current stock had no name. changeReason 0 then repeats
     * the stock-change path, and 1 replays the period switch.
     */
    @Override
    public void dispatchStockInfo(EQBasicStockInfo stock) {
        if (stock != null && stock.stockCode != null) {
            if (currentStock != null && !stock.stockCode.equals(currentStock.stockCode)) {
                stock = currentStock;
            }

            if (stock.market == null) {
                stock.market = "--";
            }

            LandScapeCurveLayouts.resetInvalidMarketId(stock);
            if (!currentStock.hasStockName()) {
                copyStockInfo(stock);
                bindStockHeader(currentStock);
                if (titleLabelList != null && stockAdapter != null) {
                    stockAdapter.notifyDataSetChanged();
                }
            } else {
                copyStockInfo(stock);
            }

            updatePeriodType();
            if (changeReason == 0) {
                int[] ids = getNewFrameIdsByMarket(currentStock.market);
                if (ids == null) {
                    return;
                }

                reportStockSwitch(ids[currentPageIndex]);
                updateFrameIds(ids);
                if (!frameIdsChanged) {
                    refreshPage(false);
                } else {
                    rebuildCurveViews();
                }

                reportPageStat();
            } else if (changeReason == 1) {
                switchPeriod(bottomBar.getpreSelectedTabIndex(), bottomBar.getCurSelectTabIndexWithSub(), true);
            }

            if (stockInfoFetcher != null) {
                stockInfoFetcher.close();
            }

        }
    }

    /**
     * Edits the existing object rather than replacing it, so every holder of the current stock,
     * such as the stock list entry, sees the new market, code and name.
     */
    private void copyStockInfo(EQBasicStockInfo stock) {
        if (stock != null) {
            if (currentStock == null) {
                currentStock = stock;
            } else {
                currentStock.market = stock.market;
                currentStock.stockCode = stock.stockCode;
                currentStock.stockName = stock.stockName;
            }

        }
    }

    /**
     * Re-inflates all four roots and the three fenshi heads for the new market; klineHead is kept
     * and only re-attached. The current page is shown, then every page's components get onRemove
     * and are cleared so they are collected again from the new views. Finally the current page is
     * refreshed with a rebuild.
     */
    private void rebuildCurveViews() {
        if (currentStock != null && LandScapeCurveLayouts.isValidMarketId(currentStock.market)) {
            View[] views = createCurveViews(true);
            fenShiView = views[0];
            klineView = views[1];
            fiveFenShiView = views[2];
            twoFenShiView = views[3];
            fenShiHead = createHeadComponent();
            fiveFenShiHead = createHeadComponent();
            twoFenShiHead = createHeadComponent();
            if (currentPageIndex == 0) {
                replaceCurveView(fenShiView);
            } else if (currentPageIndex == 1) {
                replaceCurveView(klineView);
            } else if (currentPageIndex == 2) {
                replaceCurveView(fiveFenShiView);
            } else if (currentPageIndex == 3) {
                replaceCurveView(twoFenShiView);
            }

            for (Vector<PageComponent> components : componentsByPage.values()) {
                for (int i = 0; i < components.size(); i++) {
                    components.get(i).onRemove();
                }

                components.clear();
            }

            refreshPage(true);
        } else {
            Logger.warn("LandScapeCurvePage", "marketid is null while updateCurveview by changedstock");
        }
    }

    /**
     * Maps the bottom bar item to a page index and remembers the page left. When every root and
     * fenshi head exists, the matching root is just reattached. Otherwise only the needed root is
     * kept from createCurveViews(false), together with a new head for fenshi pages; the kline page
     * reuses klineHead. The new page is then refreshed with a component rebuild.
     */
    private void switchPage(int index) {
        previousPageIndex = currentPageIndex;
        switch (index) {
            case LandCurvePageBottomBar.ITEM_INDEX_FENSHI:
                currentPageIndex = 0;
                break;
            case LandCurvePageBottomBar.ITEM_INDEX_2FENSHI:
                currentPageIndex = 3;
                break;
            case LandCurvePageBottomBar.ITEM_INDEX_5FENSHI:
                currentPageIndex = 2;
                break;
            default:
                currentPageIndex = 1;
                break;
        }

        if (!hasMissingViews()) {
            if (currentPageIndex == 0) {
                replaceCurveView(fenShiView);
            } else if (currentPageIndex == 1) {
                replaceCurveView(klineView);
            } else if (currentPageIndex == 2) {
                replaceCurveView(fiveFenShiView);
            } else if (currentPageIndex == 3) {
                replaceCurveView(twoFenShiView);
            }
        } else if (currentPageIndex == 0) {
            fenShiView = this.createCurveViews(false)[0];
            fenShiHead = this.createHeadComponent();
            replaceCurveView(fenShiView);
        } else if (currentPageIndex == 1) {
            klineView = this.createCurveViews(false)[1];
            replaceCurveView(klineView);
        } else if (currentPageIndex == 2) {
            fiveFenShiView = this.createCurveViews(false)[2];
            fiveFenShiHead = this.createHeadComponent();
            replaceCurveView(fiveFenShiView);
        } else if (currentPageIndex == 3) {
            twoFenShiView = this.createCurveViews(false)[3];
            twoFenShiHead = this.createHeadComponent();
            replaceCurveView(twoFenShiView);
        }
        dispatchEvent(EVENT_ONBACKGROUND, previousPageIndex);
        refreshPage(true);
    }

    /**
     * klineHead is not checked because bindViews sets it on both start paths.
     */
    private boolean hasMissingViews() {
        return fenShiView == null || klineView == null || fenShiHead == null || fiveFenShiView == null
                || fiveFenShiHead == null || twoFenShiView == null || twoFenShiHead == null;
    }

    /**
     * With rebuildComponents the current page's vector is cleared, collected again from the view
     * tree and given its frame id. Params are dispatched before onForeground and the data request,
     * so components have parsed the stock before they start and ask for data.
     */
    private void refreshPage(boolean rebuildComponents) {
        if (rebuildComponents) {
            getComponents().clear();
            ensureComponents();
            initComponentsFrameid();
        }

        initWDMXVisibilityState();
        dispatchParam();
        notifyFrameChanged();
        dispatchEvent(EVENT_ONFOREGROUND);
        updateStatPageModel();
        dispatchEvent(EVENT_REQUEST);
        MiddlewareProxy.requestFlush(flushRequested);
    }

    /**
     * Tells the frame manager which frame id is shown now, together with the runtime param; it is
     * skipped until the activity, frame ids and param all exist.
     */
    private void notifyFrameChanged() {
        LandscapeActivity act = MiddlewareProxy.getLandscapeActivity();
        if (act != null && frameIds != null && runtimeParam != null && act.getFrameManager() != null) {
            act.getFrameManager().setCurFrame(frameIds[currentPageIndex], runtimeParam);
        }

    }

    /**
     * Returns 0 before frame ids are known.
     */
    public int getCurFrameid() {
        return frameIds != null ? frameIds[currentPageIndex] : 0;
    }

    /**
     * After a stock change (changeReason 0) the last frame is the same page under the previous
     * ids; otherwise it is the page just left under the current ids. For example, a tab switch
     * from page 0 to page 1 returns frameIds[0].
     */
    public int getCBASlastFrameid() {
        return changeReason == 0 && previousFrameIds != null ? previousFrameIds[currentPageIndex] : (frameIds != null ? frameIds[previousPageIndex] : 0);
    }

    /**
     * Same rule as getCBASlastFrameid: after a stock change the current page's prefix, otherwise
     * the prefix of the page just left.
     */
    public String getCBASlastPrex() {
        return changeReason == 0 ? getCbasPrefix(currentPageIndex) : getCbasPrefix(previousPageIndex);
    }

    /**
     * Joins the current page prefix and the id with a dot; on the kline page "abc" becomes
     * "kxian.abc". A null input stays null.
     */
    public String appendPrefix2CBASObj(String buffer) {
        if (buffer == null) {
            return null;
        } else {
            String prefix = this.getCbasPrefix() + ".";
            buffer = prefix + buffer;
            return buffer;
        }
    }

    public String getCbasPrefix() {
        return getCbasPrefix(currentPageIndex);
    }

    /**
     * Returns an empty string for any index outside 0..3.
     */
    public String getCbasPrefix(int index) {
        String prefix = "";
        if (index == 1) {
            prefix = "kxian";
        } else if (index == 0) {
            prefix = "fenshi";
        } else if (index == 2) {
            prefix = "fivefenshi";
        } else if (index == 3) {
            prefix = "twofenshi";
        }

        return prefix;
    }


    /**
     * Fenshi pages build the key from the page name and the current components; the kline page
     * builds it from the components and the current stock. A key is sent even when it is null.
     */
    private void reportPageStat()
    {
        String cbasObj = null;
        if (currentPageIndex == 0) {
            cbasObj = LandScapeCurveLayouts.buildStatPageId("fenshi", getComponents());
        } else if (currentPageIndex == 2) {
            cbasObj = LandScapeCurveLayouts.buildStatPageId("fivefenshi", getComponents());
        } else if (currentPageIndex == 3) {
            cbasObj = LandScapeCurveLayouts.buildStatPageId("twofenshi", getComponents());
        } else if (currentPageIndex == 1) {
            cbasObj = LandScapeCurveLayouts.buildCurveStatKey(getComponents(), currentStock);
        }

        StatHelper.sendStockEventFlagged(0, cbasObj, currentStock, false);
    }

    /**
     * For a swipe the direction is "shang" when the index grew and "xia" otherwise; a list tap or
     * any other change reports the stock code.
     */
    private void reportStockSwitch(int frameId) {
        if (stockChangeType == 2) {
            String value = currentStockIndex > previousStockIndex ? "shang" : "xia";
            reportStockSwitchDirection(frameId, value);
        } else {
            reportStockSwitchByCode(frameId);
        }

    }

    private void reportToggleStockList(boolean open) {
        StatHelper.sendStockEventFlagged(1, open ? "hengping.hyzhankai" : "hengping.hyshouqi", currentStock, false);

    }

    /**
     * Reports a tab tap with the bottom bar's id for that tab, prefixed by the current page.
     */
    private void reportTabClick(int tabIndex) {
        String id = bottomBar.getCBASid(tabIndex);
        StatHelper.sendStockEventFlagged(1, this.appendPrefix2CBASObj(id), currentStock, false);
    }

    /**
     * Same key as reportTabClick, but recorded through reportCbas with the given frame id and the
     * current stock as source.
     */
    private void reportPeriod(int frameId, int tabIndex) {
        String id = bottomBar.getCBASid(tabIndex);
        reportCbas(this.appendPrefix2CBASObj(id), 1, frameId, currentStock);
    }

    private void reportStockSwitchByCode(int fid) {
        String id = currentStock.stockCode;
        reportCbas("hengping." + currentStock.stockCode, stockChangeType, fid, currentStock);
    }

    /**
     * The source stock is the list entry at the previous index; with -1 it is null, and reportCbas
     * then records nothing.
     */
    private void reportStockSwitchDirection(int curFrameid, String direction) {
        reportCbas(this.appendPrefix2CBASObj(direction), stockChangeType, curFrameid, previousStockIndex >= 0 ? stockList.get(previousStockIndex) : null);
    }

    /**
     * Records nothing without a source stock code or a current stock. After recording, the runtime
     * page is set to the last frame id and prefix, which depend on changeReason.
     */
    private void reportCbas(String id, int actionId, int frameId, EQBasicStockInfo preSt) {
        if (preSt != null && preSt.stockCode != null && currentStock != null) {
            CbasJumpPageModel pageModel = new CbasJumpPageModel();
            pageModel.setFrameId(String.valueOf(frameId));
            pageModel.setStockCode(currentStock.stockCode);
            StatHelper.recordStockEvent(actionId, id, false, null, preSt, pageModel);
            StatHelper.updateRuntimePage(this.getCBASlastFrameid(), this.getCBASlastPrex());
        }
    }

    /**
     * Uses the pending runtime model or a new one and stamps it with the current frame id and
     * stock code. The object is set to "gj_" plus the page prefix only when none is set, so page 0
     * gives "gj_fenshi". The runtime info is then removed and cleared, and a model from the web on
     * a non-ignored frame also clears the runtime map.
     */
    private void updateStatPageModel() {
        CbasJumpPageModel pageModel = StatHelper.getLastRuntime();
        if (pageModel == null) {
            pageModel = new CbasJumpPageModel();
        }

        pageModel.setFrameId(String.valueOf(getCurFrameid()));
        if (pageModel.getCbasObj() == null && !TextUtils.isEmpty(getCbasPrefix())) {
            pageModel.setCbasObj("gj_" + getCbasPrefix());
        }

        pageModel.setStockCode(currentStock != null ? currentStock.stockCode : null);
        StatHelper.removeRuntimeInfo(pageModel);
        StatHelper.setRuntime((CbasJumpPageModel) null);
        if (pageModel.isFromWeb() && !StatHelper.isIgnoredPage(getCurFrameid())) {
            StatHelper.setRuntimeMap((HashMap) null);
        }

    }

    /**
     * Exceptions thrown while drawing children are logged instead of being propagated from the
     * draw pass.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

    }

    /**
     * Exceptions from children during focus dispatch are logged instead of being propagated.
     */
    @Override
    public void dispatchWindowFocusChanged(boolean hasWindowFocus) {
        try {
            super.dispatchWindowFocusChanged(hasWindowFocus);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    private void refreshKlineIds() {
        updateKlineDrawIds();
    }

    /**
     * One row of the tech list: the indicator id and the label shown for it.
     */
    public static class TechItem {
        public int techId;
        public String displayName;

        public TechItem(int id, String name) {
            techId = id;
            displayName = name;
        }
    }

    /**
     * Row holder shared by both adapters, which inflate the same row layout.
     */
    public static class ViewHolder {
        LinearLayout nameContainer;
        TextView nameView;
    }

    /**
     * Keeps its own copy of the items, so clearing techItems in setValue does not change the shown
     * rows until updateItems runs.
     */
    public class TechAdapter extends BaseAdapter {
        List<TechItem> items = new ArrayList<>();

        public TechAdapter(List<TechItem> itmes) {
            this.items.clear();
            this.items.addAll(itmes);
        }

        /**
         * Replaces and redraws the rows only when isSameContainerList reports a difference; if the
         * list is shown it then scrolls to the current indicator.
         */
        public void updateItems(List<TechItem> itmes) {
            if (!LandScapeCurveLayouts.isSameContainerList(itmes, items)) {
                this.items.clear();
                this.items.addAll(itmes);
                this.notifyDataSetChanged();
                int visible = techListView.getVisibility();
                if (visible == View.VISIBLE) {
                    techListView.setSelection(currentTechIndex);
                }

            }
        }

        public List<TechItem> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * The name color is reset to normal before highlighting, because a recycled row may still
         * carry the highlight color from another position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LandScapeCurvePageContainer.ViewHolder holder = new LandScapeCurvePageContainer.ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_land_curve_stocklist, null);
                holder.nameContainer = (LinearLayout) convertView.findViewById(R.id.ll_stockname_container);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_stockname);
                convertView.setTag(holder);
            } else {
                holder = (LandScapeCurvePageContainer.ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(items.get(position).displayName);
            holder.nameView.setTextColor(ThemeManager.getColor(getContext(), R.color.land_curve_normal_text_color));
            if (currentTechIndex == position) {
                holder.nameView.setTextColor(ThemeManager.getColor(getContext(), R.color.land_curve_hightlight_text_color));
            }

            holder.nameContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position check guards against a tap on a row bound before the list
                    // shrank; tapping the current indicator does nothing.
                    if (currentTechIndex != position && position < items.size()) {
                        int techId = items.get(position).techId;
                        if (periodTechListener != null) {
                            techNotifyEnabled = false;
                            prepareCurveSwitch();
                            // The listener receives the tap first, and techNotifyEnabled was
                            // cleared so the resulting curve notification does not move the
                            // highlight a second time.
                            periodTechListener.onPeroidOrTechChanage(2, techId);
                        }

                        StatHelper.sendStockEvent(1, StatHelper.getIndicatorName(techId), currentStock);
                        // The highlight runs before the index update so that currentTechIndex
                        // still names the row to recolor back to normal.
                        setListItemHighLight(position, currentTechIndex, techListView);
                        currentTechIndex = position;
                    }

                }
            });
            return convertView;
        }
    }

    /**
     * Keeps its own copy of the stocks given at construction; parseRuntimeParam builds a new
     * adapter whenever the list is read again.
     */
    public class StockAdapter extends BaseAdapter {
        List<EQBasicStockInfo> stocks = new ArrayList<>();

        public StockAdapter(List<EQBasicStockInfo> stocks) {
            this.stocks.clear();
            this.stocks.addAll(stocks);
        }

        @Override
        public int getCount() {
            return stocks != null ? stocks.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return stocks != null ? stocks.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LandScapeCurvePageContainer.ViewHolder holder = new LandScapeCurvePageContainer.ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_land_curve_stocklist, null);
                holder.nameContainer = (LinearLayout) convertView.findViewById(R.id.ll_stockname_container);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_stockname);
                convertView.setTag(holder);
            } else {
                holder = (LandScapeCurvePageContainer.ViewHolder) convertView.getTag();
            }

            EQBasicStockInfo item_holder = stocks.get(position);
            holder.nameView.setText(item_holder.stockName);
            holder.nameView.setTextColor(ThemeManager.getColor(getContext(), R.color.land_curve_normal_text_color));
            if (currentStockIndex == position) {
                holder.nameView.setTextColor(ThemeManager.getColor(getContext(), R.color.land_curve_hightlight_text_color));
            }

            holder.nameContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The change type is marked as a list tap even when the tapped row is already
                    // current, in which case nothing else happens.
                    stockChangeType = 1;
                    if (currentStockIndex != position) {
                        previousStockIndex = currentStockIndex;
                        currentStockIndex = position;
                        EQBasicStockInfo info = stocks.get(position);
                        changeStock(info);
                        // previousStockIndex was saved before the index moved, so the old row is
                        // recolored back to normal.
                        setListItemHighLight(position, previousStockIndex, stockListView);
                    }

                }
            });
            return convertView;
        }
    }
}
