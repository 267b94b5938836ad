/*
 * Hosts the flash-order panel on a quote page and swaps its content among three children: a first
 * page of action buttons, an order layout that wraps a FlashOrderBaseView, and a close-position
 * layout. initData has to run first, because every later step reads the stock, the page type and
 * the host pageView that it stores. From pageView the code walks up the view tree to the enclosing
 * GGBasePage, stopping at a HexinBaseLayout. There it collects every StockSelectListener and
 * FenShiHeadLineView and registers this container as their listener. Price callbacks are posted to
 * the main thread and forwarded to whichever order or close-position page is present. onRemove
 * unregisters the listeners and releases every page.
 */
package com.evtanix.android.weituo.flashorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evtanix.android.component.AnimationLabel;
import com.evtanix.android.component.StockBaseMMPriceView;
import com.evtanix.android.component.fenshitab.view.FenShiHeadLineView;
import com.evtanix.android.component.v14.GGBasePage;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.view.HexinBaseLayout;
import com.evtanix.android.view.ViewScroller;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.DialogFactory;
import unnamed.SafeShowDialog;
import unnamed.FlashOrderManager;
import unnamed.HoldingItem;
import unnamed.SubPageActionRequest;
import unnamed.SharedPrefs;
import unnamed.StockSelectListener;
import unnamed.PriceSelectListener;
import unnamed.FlashOrderTouchListener;

/**
 * 行情页闪电下单容器，依次承载下单首页、下单页面和平仓页面
 */
public class FlashOrderBaseContainer extends LinearLayout implements View.OnTouchListener,
        AnimationLabel.AnimationListener, ViewScroller.ScrollListener, ViewScroller.ScrollEndListener,
        FlashOrderFirstView.FlashOrderEventListener, PriceSelectListener, FlashOrderTouchListener {
    private EQBasicStockInfo stockInfo;
    private PopupWindow guidePopup;
    private int pageType = -1;//用于下单时需要传入页面标示
    private FlashOrderFirstView firstView;//第一个页面
    private FlashOrderBaseView flashOrderView;//下单页面
    private FlashOrderPingCangLayout pingCangLayout; //平仓页面
    private FlashOrderLayout flashOrderLayout;//包含下单页面的容器
    /**
     * Host page view: the starting point for every upward search for the GGBasePage, and the view
     * that takes focus when TalkBack is off.
     */
    private View pageView;
    /**
     * Filled by collectStockPresenters and cleared both before each collection and in onRemove, so
     * a listener is registered at most once per setup.
     */
    private List<StockSelectListener> stockPresenters = new ArrayList<StockSelectListener>(); //盘口的买卖价
    private List<FenShiHeadLineView> headLineViews = new ArrayList<FenShiHeadLineView>();
    /**
     * Bound to the main looper, so runnables posted from price callbacks run on the UI thread
     * whatever thread delivered the data.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private PopupWindow chiCangPopup;
    public FlashOrderBaseContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashOrderBaseContainer(Context context) {
        super(context);
    }

    /**
     * Must be called before addFlashOrderFirstView or addFlashOrderbaseView. The focus runnable is
     * delayed 100 ms through this view's message queue.
     */
    public void initData(EQBasicStockInfo stock, int type, View pageView) {
        this.stockInfo = stock;
        this.pageType = type;
        this.pageView = pageView;
        postDelayed(focusRunnable, 100);
    }

    public FlashOrderBaseView getFlashOrderView() {
        return flashOrderView;
    }

    /**
     * With TalkBack on, this container takes focus and hides its siblings from accessibility;
     * otherwise focus goes to the host pageView.
     */
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            if (HexinUtils.isTalkBackOpened()) {
                setFocus();
            }else{
                pageView.setFocusableInTouchMode(true);
                pageView.setFocusable(true);
                pageView.requestFocus();
            }
        }
    };

    /**
     * Runs the same focus logic as initData, but queued with no delay.
     */
    public void getFocus(){
        post(focusRunnable);
    }

    public void setFocus(){
        setFocusableInTouchMode(true);
        setFocusable(true);
        requestFocus();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            setSiblingsNotImportant();
        }
    }


    /**
     * Marks every other child of the parent as not important for accessibility, hiding their
     * descendants too, so a screen reader sees only this panel.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setSiblingsNotImportant() {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i=0;i<parent.getChildCount();i++){
            if (!parent.getChildAt(i).equals(this)){
                parent.getChildAt(i).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    /**
     * Reverses setSiblingsNotImportant by setting each sibling to AUTO, replacing any explicit
     * value it had before. It is guarded for a missing parent because it runs during detach.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void restoreSiblingsImportance(){
        ViewGroup parent = (ViewGroup) getParent();
        if(parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (!parent.getChildAt(i).equals(this)) {
                    parent.getChildAt(i).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            restoreSiblingsImportance();
        }
    }

    /**
     * 释放资源
     */
    public void onRemove() {
        if (firstView != null) {
            firstView.removeData();
            firstView = null;
        }
        if (pingCangLayout != null) {
            pingCangLayout.removeData();
        }
        if (flashOrderView != null) {
            flashOrderView.removeData();
            flashOrderView = null;
        }
        if (flashOrderLayout != null) {
            flashOrderLayout.clearAnimation();
            flashOrderLayout.removeData();
            flashOrderLayout = null;
        }
        // Must run before stockPresenters.clear() below; once the list is empty the lookup always
        // returns null.
        StockSelectListener stockPresenter = getCurrentShowStockMMPricePresenter();
        if (stockPresenter != null) {
            stockPresenter.notifyFlashOrderStatus(false);
        }
        for (StockSelectListener listener : stockPresenters) {
            listener.removeStockWDMMSelectChangeListner();
        }
        for (FenShiHeadLineView headLineView : headLineViews) {
            headLineView.removeOnFenShiZhangDieChangeListener(this);
        }
        headLineViews.clear();
        stockPresenters.clear();
        dismissGuide();
    }

    /**
     * 刷新下单页面
     */
    public void refreshFlashOrderView() {
        if (flashOrderView != null) {
            flashOrderView.clearData();
            flashOrderView.refreshFlashOrderView();
        }
    }

    /**
     * 获取当前闪电下单类型，没有下单页面时返回-1
     */
    public int getFlashOrderType() {
        if (flashOrderView != null) {
            return flashOrderView.getFlashOrderType();
        }
        return -1;
    }

    /**
     * 添加下单第一页
     */
    public void addFlashOrderFirstView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        firstView = (FlashOrderFirstView)inflater.inflate(R.layout.flash_order_first_view, this, false);
        firstView.initData(stockInfo, pageType);
        firstView.addFlashOrderEventListener(this);
        addView(firstView);
        setupPriceViews(1);
    }

    @Override
    public void dissmissFlashOrderView() {
        FlashOrderManager.getInstance().dismissOrderView();
    }


    /**
     * The button handlers map to order types: buy 1, sell 2, close long 3, close short 4. Each
     * builds the order page through showFlashOrderBaseView.
     */
    @Override
    public void handleShowFlashBuyView(View view) {
        showFlashOrderBaseView(1);
    }

    private void showFlashOrderBaseView(int type) {
        addFlashOrderbaseView(type);
    }

    /**
     * 添加下单页面
     * @param type
     */
    public void addFlashOrderbaseView(int type) {
        createFlashOrderLayout(type);
        FlashOrderManager.getInstance().invokeCallback();
    }

    /**
     * The layout is inflated first so its inner order view can be read. The current children are
     * then replaced, the view is initialised and refreshed, its runnable is queued, the host tab
     * bar is scrolled by the headline height, and the one-time guide may be shown.
     */
    private void createFlashOrderLayout(int type) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        flashOrderLayout = (FlashOrderLayout) inflater.inflate(R.layout.flashorder_hs_layout, this, false);
        if (flashOrderLayout != null) {
            flashOrderView = flashOrderLayout.getFlashOrderView();
        }
        // Removing the first page detaches it but leaves the firstView field set, which is what
        // lets backToFirstView add it back later.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        addView(flashOrderLayout);
        flashOrderView.initData(type, stockInfo, pageType);
        flashOrderView.refreshFlashOrderView();
        // Queued on the order view, so the runnable runs only after this method returns and the
        // view has been added.
        flashOrderView.post(flashOrderView.getRunnable());
        scrollToHeadLineHeight();
        showGuideIfNeeded();
    }

    /**
     * Returns early if the guide is already showing, if either stored guide flag is true, or if
     * the time-share panel reads as expanded. Only sp_key_flashorder_guide is written afterwards,
     * so the guide appears at most once. Example: both flags false and fenshi_is_expand stored as
     * false shows the guide; with nothing stored the expand default is true and the guide is
     * skipped.
     */
    private void showGuideIfNeeded() {
        if (guidePopup != null && guidePopup.isShowing()) {
            return;
        }
        boolean boolFlashOrderGuide = SharedPrefs.getBoolean("flashorder", "sp_key_flashorder_guide", false);
        boolean boolWudangFlashOrderGuide = SharedPrefs.getBoolean("flashorder", "sp_key_wudang_flashorder", false);
        if (boolFlashOrderGuide || boolWudangFlashOrderGuide || isFenShiExpanded()) {
            return;
        }
        // A full-screen popup anchored at the bottom of this view. Tapping the guide image
        // dismisses it.
        guidePopup = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        guidePopup.setFocusable(true);
        guidePopup.setOutsideTouchable(true);
        View view = new View(getContext());
        view.setBackgroundResource(R.drawable.flashorder_guide);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guidePopup != null) {
                    guidePopup.dismiss();
                }
            }
        });
        guidePopup.setContentView(view);
        guidePopup.showAtLocation(this, Gravity.BOTTOM, 0, 0);
        SharedPrefs.putBoolean("flashorder", "sp_key_flashorder_guide", true);
    }

    private void dismissGuide() {
        if (guidePopup != null) {
            guidePopup.dismiss();
        }
    }


    public void dissmissPopGuide(){

    }

    /**
     * 回到第一个page页
     */
    public void backToFirstView() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        if (pingCangLayout != null) {
            pingCangLayout.removeData();
            pingCangLayout = null;
        }
        if (flashOrderView != null) {
            flashOrderView.removeData();
            flashOrderView = null;
        }
        if (flashOrderLayout != null) {
            flashOrderLayout.clearAnimation();
            flashOrderLayout.removeData();
            flashOrderLayout = null;
        }
        if (firstView != null) {
            addView(firstView);
        }
    }

    /**
     * 持仓的页面
     * @param holdingItems
     */
    public void addPingCangView(List<HoldingItem> holdingItems) {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pingCangLayout = (FlashOrderPingCangLayout)inflater.inflate(R.layout.flash_order_pingcang_layout, this, false);
        pingCangLayout.setFlashOrderEventListener(this);
        pingCangLayout.setData(stockInfo, holdingItems);
        pingCangLayout.updateViewData();
        addView(pingCangLayout);
    }

    /**
     * 闪电卖出
     * @param view
     */
    @Override
    public void handleShowFlashSaleView(View view) {
        showFlashOrderBaseView(2);
    }

    /**
     * 闪电平多空仓
     * @param view
     * @param holdingItems
     */
    @Override
    public void handleShowFlashPingDuoKongView(View view, List<HoldingItem>holdingItems) {
        // The holdings are handed to the manager instead of being shown here.
        FlashOrderManager.getInstance().addPositionViews(holdingItems);
    }

    /**
     * 闪电平多仓
     * @param view
     */
    @Override
    public void handleShowFlashPingDuoView(View view) {
        showFlashOrderBaseView(3);
    }

    /**
     * 闪电平空仓
     * @param view
     */
    @Override
    public void handleShowFlashPingKongView(View view) {
        showFlashOrderBaseView(4);
    }

    /**
     * 闪电撤单
     * @param stock
     * @param type
     */
    @Override
    public void handleShowFlashCheView(EQBasicStockInfo stock, int type) {
        MiddlewareProxy.executorAction(new SubPageActionRequest(1, 11605, 11607));
    }

    /**
     * 闪电下单
     */
    @Override
    public void handleTradeOrder() {
        MiddlewareProxy.executorAction(new SubPageActionRequest(1, 11605, 11606));
    }


    /**
     * 弹出框提示
     * @param content
     * @param title
     * @param btnText
     * @return
     */
    public SafeShowDialog showAlertDialog(String content, String title, String btnText) {
        final SafeShowDialog dialog = DialogFactory.createPromptDialog(getContext(), title, content, btnText);
        View confirmBtn = dialog.findViewById(R.id.ok_btn);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public void notifyZhangDieChanged(String[] zhangdieArray) {
    }

    /**
     * The null check sits inside the runnable because pingCangLayout can be released between the
     * post and the run.
     */
    @Override
    public void notifyZuiXinJiaChanged(final String[] strings) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pingCangLayout != null) {
                    pingCangLayout.receiveZuiXinJiaData(strings);
                }
            }
        });
    }

    @Override
    public void notifySelectPrice(String selPrice) {
        if (!TextUtils.isEmpty(selPrice)
                && flashOrderView != null) {
            flashOrderView.setFlashOrderPrice(selPrice);
        }
    }

    /**
     * The manager picks one entry from the price array according to the current order type, and
     * the page shows it as the counterparty price. If the price box no longer matches the
     * manager's selected value, the level highlight is cleared. Example: selected "10.01" and box
     * "10.02" clears it; equal strings keep it.
     */
    @Override
    public void notifyPriceChange(final String[] price) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (flashOrderView != null) {
                    String p = FlashOrderManager.getInstance().getPriceFromArray(getFlashOrderType(), price);
                    flashOrderView.setDuiShouJia(p);
                    String priceViewValue = flashOrderView.getPriceEditTextValue();
                    String selectPrice = FlashOrderManager.getInstance().getSelectedValue();
                    if (!TextUtils.equals(priceViewValue, selectPrice)) {
                        flashOrderView.clearSelectedWuDangBg();
                    }
                }
            }
        });
    }

    @Override
    public boolean needShowGuideAnimation() {
        return false;
    }

    @Override
    public void notifyRunGuideAnimatin(MotionEvent event, Context context, String sting, float x, float y, View view) {
        //do nothing
    }

    /**
     * Item clicks are accepted only while an order page exists.
     */
    @Override
    public boolean isCanClickItemView() {
        if (flashOrderView != null) {
            return true;
        }
        return false;
    }

    /**
     * 触摸点落在子布局内时拦截事件
     */
    @Override
    public boolean isNeedInterceptTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        Rect rect = new Rect();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof ViewGroup) {
                childAt.getGlobalVisibleRect(rect);
                if (rect.contains(rawX, rawY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both lists are cleared first, so calling this again does not register the same view twice.
     */
    private void setupPriceViews(int type) {
        stockPresenters.clear();
        headLineViews.clear();
        initStockMMPriceView(pageView, type);
        collectHeadLines(pageView, pageType);
    }

    private void scrollToHeadLineHeight() {
        int headlineHeight = getContext().getResources().getDimensionPixelSize(R.dimen.gg_fenshi_headline_height);
        scrollTabBar(headlineHeight, pageView);
    }

    /**
     * Climbs parent by parent until a GGBasePage is found and scrolls its tab bar. Reaching a
     * HexinBaseLayout ends the search without scrolling.
     */
    private void scrollTabBar(int headlineHeight, View view) {
        if (view instanceof GGBasePage) {
            GGBasePage ggPage = (GGBasePage) view;
            ggPage.scrollTabbarTo(headlineHeight);
        } else if (view instanceof HexinBaseLayout) {

        } else {
            View parent = (View) view.getParent();
            scrollTabBar(headlineHeight, (ViewGroup)parent);
        }
    }

    /**
     * Uses the same upward walk. At the GGBasePage it collects presenters from that page's whole
     * subtree, registers this container and requests a new price with the given type. It does not
     * clear the list itself; setupPriceViews does.
     */
    public void initStockMMPriceView(View view, int type) {
        if (view instanceof GGBasePage) {
            collectStockPresenters((ViewGroup)view);
            for (StockSelectListener listener : stockPresenters) {
                listener.addStockWDMMSelectChangeListner(this);
                listener.notifyGetNewStockPrice(type);
            }
        } else if (view instanceof HexinBaseLayout) {

        } else {
            View parent = (View) view.getParent();
            initStockMMPriceView(parent, type);
        }
    }

    /**
     * Depth-first search. A view that is itself a StockSelectListener is collected, and its own
     * children are not searched.
     */
    private void collectStockPresenters(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View childAt = view.getChildAt(i);
            if (childAt instanceof StockSelectListener) {
                stockPresenters.add((StockSelectListener) childAt);
            } else if (childAt instanceof ViewGroup) {
                collectStockPresenters((ViewGroup)childAt);
            }

        }
    }

    /**
     * Same upward walk as initStockMMPriceView. Each headline view found is registered and asked
     * to fetch a new price.
     */
    private void collectHeadLines(View view, int type) {
        if (view instanceof GGBasePage) {
            collectHeadLineViews((ViewGroup)view);
            for (FenShiHeadLineView listener : headLineViews) {
                listener.addOnFenShiZhangDieChangeListener(this);
                listener.notifyNewStockPrice();
            }
        } else if (view instanceof HexinBaseLayout) {

        } else {
            View parent = (View) view.getParent();
            collectHeadLines(parent, type);
        }
    }

    /**
     * Depth-first, like collectStockPresenters: a FenShiHeadLineView is collected and its subtree
     * is not searched.
     */
    private void collectHeadLineViews(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View childAt = view.getChildAt(i);
            if (childAt instanceof FenShiHeadLineView) {
                headLineViews.add((FenShiHeadLineView) childAt);
            } else if (childAt instanceof ViewGroup) {
                collectHeadLineViews((ViewGroup)childAt);
            }
        }
    }

    /**
     * Returns the first presenter, in collection order, whose isValid is true, or null when none
     * is valid or the list is empty.
     */
    private StockSelectListener getCurrentShowStockMMPricePresenter() {
        if (stockPresenters != null) {
            for (StockSelectListener listener : stockPresenters) {
                if (listener.isValid()) {
                    return listener;
                }
            }
        }
        return null;
    }

    /**
     * 请求最新价
     */
    public void requestZuiXinJia() {
        for (FenShiHeadLineView headLineView : headLineViews) {
            headLineView.notifyNewStockPrice();
        }
    }


    public void dismissPopChiCangGuide() {
        if (chiCangPopup != null && chiCangPopup.isShowing()) {
            chiCangPopup.dismiss();
        }
    }

    /**
     * 只显示第一页时，触摸即关闭下单浮层
     * @param view
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (flashOrderLayout == null && firstView != null) {
            FlashOrderManager.getInstance().dismissOrderView();
        }
        return false;
    }

    @Override
    public void onLeftSlipEvent(MotionEvent event) {
        FlashOrderManager.getInstance().dismissOrderView();
    }

    @Override
    public void onStockInfoChanged(EQBasicStockInfo stockInfo) {
        FlashOrderManager.getInstance().dismissOrderView();
    }

    public StockBaseMMPriceView getStockMMView() {
        return getStockMMView(pageView);
    }

    /**
     * At a GGBasePage the page's own subtree is searched, and at a HexinBaseLayout the result is
     * null. Any other view searches only its direct parent's subtree; unlike the other walks, this
     * one does not keep climbing.
     */
    public StockBaseMMPriceView getStockMMView(View view) {
        if (view != null) {
            if (view instanceof GGBasePage) {
                return findStockMMView(view);
            } else if (view instanceof HexinBaseLayout) {
                return null;
            } else if (view.getParent() instanceof ViewGroup){
                View parent = (View) view.getParent();
                return findStockMMView(parent);
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first match in child order, or null when the subtree
     * holds none.
     */
    public StockBaseMMPriceView findStockMMView(View view) {
        if (view != null) {
            if (view instanceof StockBaseMMPriceView) {
                return (StockBaseMMPriceView)view;
            }else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                    StockBaseMMPriceView stockMMView = findStockMMView(((ViewGroup) view).getChildAt(i));
                    if (stockMMView instanceof StockBaseMMPriceView) {
                        return stockMMView;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 分时是否处于展开状态
     * @return
     */
    private boolean isFenShiExpanded(){
        return SharedPrefs.getBoolean("fenshi", "fenshi_is_expand", true);
    }
}
