/*
 * Shows, shifts and removes one flash-order panel per window, kept by a lazily created shared
 * instance. showOrderView inflates a container and adds it to the bottom of the root view found by
 * id, replacing any earlier panel. It also makes the container the listener of the queue scroller,
 * the navigation label and the outer scroll view. dismissOrderView slides the panel down and then
 * release() unhooks those listeners, clears the selected code and price line, and nulls both the
 * container and the cached root. While no panel is attached, most public methods do nothing.
 * setKeyboardShown raises the panel by a computed distance when the keyboard appears and lowers it
 * when the keyboard goes away.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtanix.android.component.AnimationLabel;
import com.evtanix.android.component.StockBaseMMPriceView;
import com.evtanix.android.component.StockWDMM;
import com.evtanix.android.component.fenshitab.FenshiOutScrollView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.view.AbstractScrollView;
import com.evtanix.android.view.ViewScroller;
import com.evtanix.android.weituo.flashorder.FlashOrderBaseContainer;
import com.evtanix.android.weituo.flashorder.FlashOrderBaseView;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

/**
 * 闪电下单管理，提供下单操作页面的显示、隐藏以及释放操作
 *
 */
public class FlashOrderManager {
    /**
     * Created on the first getInstance call; the presenter and helpers such as clearSelectedCode
     * all reach the same object through it.
     */
    private static FlashOrderManager instance;
    /**
     * Panel currently attached to fenshiRoot. It is null before the first show and after release,
     * and that null check is what turns most public methods into no-ops.
     */
    private FlashOrderBaseContainer container;

    /**
     * Found by id on the first show and cached until release. It hosts the container, and it
     * receives price-line updates when it implements PriceLineDataListener.
     */
    private ViewGroup fenshiRoot;
    private AnimationLabel naviLabel;
    private AbstractScrollView scrollView;
    private ViewScroller queueScroller;

    /**
     * Set for the whole hide animation, so a back press or a repeated dismiss during it gets false
     * and cannot start a second animation or a second release.
     */
    private boolean animating;
    private String selectedCode;
    private FlashOrderCallback callback;

    /**
     * Last keyboard state applied to the panel; setKeyboardShown compares against it so the panel
     * moves once per change, not once per call.
     */
    private boolean keyboardShown = false;
    private boolean pendingDismiss = false;

    private FlashOrderManager() {
    }

    public static FlashOrderManager getInstance() {
        if (instance == null) {
            instance = new FlashOrderManager();
        }
        return instance;
    }

    public FlashOrderBaseContainer createContainer(EQBasicStockInfo eqBasicStockInfo,
                                                   Context context, int action, View parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so the caller chooses where it goes and with which layout
        // params. initData runs before addFlashOrderFirstView, so the first page is built with the
        // stock and action already set.
        FlashOrderBaseContainer container = (FlashOrderBaseContainer) inflater.inflate(R.layout.flash_order_base_container, null);
        container.initData(eqBasicStockInfo, action, parent);
        container.addFlashOrderFirstView();
        return container;
    }

    /**
     * 显示闪电下单操作页
     *
     * @param context 上下文
     * @param info    股票数据
     * @param parent  父视图
     * @return 是否可以展示下单操作页面
     */
    public boolean tryShowOrderView(Context context, EQBasicStockInfo info, View parent) {
        boolean isSuccess = true;
        UserAccount account = AccountManager.getInstance().getLatestAccount();
        // A temporary user or no latest account sends the user to the account-opening page, sets
        // both pending flags and returns false; otherwise the panel is shown with action 1.
        if (MiddlewareProxy.isUserInfoTemp() || account == null) {
            // 跳转到未开户页面
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
            RuntimeDataManager.setPendingFlags(true, true);
            isSuccess = false;
        } else {
            // 正常下单
            getInstance().showOrderView(context, info, 1, parent);
        }
        return isSuccess;
    }

    public void showOrderView(Context context, EQBasicStockInfo eqBasicStockInfo, int action, View parent) {
        ViewGroup root = findFenshiRoot(parent);
        // The container must exist before the three bind calls, because each binder skips wiring
        // when container is null.
        container = createContainer(eqBasicStockInfo, context, action, parent);
        // Passing false turns off page-index drawing while the panel is open; release passes true
        // to turn it back on.
        bindQueueScroller(parent, false);
        bindNaviLabel(parent);
        bindScrollView(root);

        // The new container has not been added yet, so this id lookup can only find a panel left
        // over from an earlier show. That panel is removed and told through onRemove.
        FlashOrderBaseContainer oldContainer = (FlashOrderBaseContainer) root.findViewById(R.id.flash_order_base_container);
        if (oldContainer != null) {
            root.removeView(oldContainer);
            oldContainer.onRemove();
        }

        root.addView(container, createLayoutParams());
    }

    private RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width, content height, pinned to the bottom. These rules take effect only if the
        // root lays out its children as a RelativeLayout.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return params;
    }

    /**
     * 返回到下单第一页
     */
    public void backToFirst() {
        if (container != null) {
            container.backToFirstView();
        }
    }

    /**
     * @param positionViews 持仓数据
     */
    public void addPositionViews(List<HoldingItem> positionViews) {
        if (container != null) {
            container.addPingCangView(positionViews);
        }
    }

    private ViewGroup findFenshiRoot(View parent) {
        if (fenshiRoot == null) {
            // The lookup goes through the window's root view, so parent can be any view in the
            // same window.
            fenshiRoot = (ViewGroup) parent.getRootView().findViewById(R.id.fenshirootview);
        }
        if (fenshiRoot == null) {
            // Throws instead of returning null, so showOrderView never goes on without a host
            // view.
            throw new NullPointerException("No Fenshi RootView, Please add fenshirootview in your layout");
        }
        return fenshiRoot;
    }

    private void bindQueueScroller(View parent, boolean canScroll) {
        // Looked up again on every call so that after a release the scroller currently in the
        // window is used. The container becomes its touch-intercept and left-slip listener.
        queueScroller = (ViewScroller) parent.getRootView().findViewById(R.id.queue_scroller);
        if (queueScroller != null && container != null) {
            queueScroller.setDrawPageIndex(canScroll);
            queueScroller.requestLayout();
            queueScroller.setInterceptTouchListener(container);
            queueScroller.setOnLeftSlipEventListener(container);
        }
    }

    private void bindNaviLabel(View parent) {
        naviLabel = (AnimationLabel) parent.getRootView().findViewById(R.id.navi_animation_label);
        if (naviLabel != null && container != null) {
            naviLabel.setOnStockInfoChangedListener(container);
        }
    }

    private void bindScrollView(ViewGroup fenshiRoot) {
        if (fenshiRoot != null && container != null) {
            // Searched only inside the fenshi root, not in the whole window.
            scrollView = (FenshiOutScrollView) fenshiRoot.findViewById(R.id.fenshiScroll);
            if (scrollView != null) {
                scrollView.setOnTouchListener(container);
            }
        }
    }

    /**
     * 以动画方式隐藏并释放下单页
     */
    public void dismissOrderView() {
        animateHide();
    }

    private boolean animateHide() {
        // Returns false when there is nothing to hide or a hide is already running; onBackKey
        // passes this result on as "not handled".
        if (fenshiRoot == null || container == null || animating) {
            return false;
        }
        animating = true;
        // Slides the panel down by its own height from where it rests. For example, a height of
        // 400 px animates translationY from 0 to 400 over 250 ms, speeding up as it goes.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(container, "translationY", 0, container.getHeight());
        objectAnimator.setDuration(250);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Release runs on both end and cancel, so an interrupted slide still detaches the
                // panel and clears the animating flag.
                release();
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                release();
                animating = false;
            }
        });
        objectAnimator.start();
        return true;
    }

    private void release() {
        // The steps keep this order: price-line clearing needs fenshiRoot, and bindQueueScroller
        // needs container, so both fields are nulled last.
        if (fenshiRoot != null && container != null) {
            clearSelectedCode();
            clearPriceLine();
            // Re-binding with true turns page-index drawing back on and refreshes queueScroller,
            // so the listener removals below act on the scroller currently in the window.
            bindQueueScroller(fenshiRoot, true);
            if (queueScroller != null) {
                queueScroller.removeInterceptTouchListener();
                queueScroller.removeOnLeftSlipEventListener();
                queueScroller = null;
            }
            if (scrollView != null) {
                scrollView.removeOnTouchListener();
                scrollView = null;
            }
            if (naviLabel != null) {
                naviLabel.removeOnStockInfoChangedListener();
                naviLabel = null;
            }
            container.dissmissPopGuide();
            container.dismissPopChiCangGuide();
            // After removal both fields are nulled, so the next showOrderView looks up the root
            // again.
            fenshiRoot.removeView(container);
            container.onRemove();
            container = null;
            fenshiRoot = null;
        }
    }

    /**
     * 处理back按键返回事件
     *
     * @param keyCode 按键码
     * @return 是否已处理
     */
    public boolean onBackKey(int keyCode) {
        boolean handled = false;
        // Only the back key counts. The result is whether a hide animation started, so with no
        // panel, or during a hide, the key is left to other handlers.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (container != null && container.getFlashOrderView() != null) {
                FlashOrderBaseView flashOrderView = container.getFlashOrderView();
                if (flashOrderView != null && flashOrderView.getStockInfo() != null) {
                }
            }
            handled = animateHide();
        }
        return handled;
    }

    public void setKeyboardShown(Context context, boolean shown) {
        // 状态未变化时不重复移动下单页
        if (keyboardShown != shown) {
            // Returning here leaves keyboardShown unchanged, so the same state is applied on a
            // later call once a panel exists.
            if (container == null) {
                return;
            }
            // The new state is recorded before the page check, so it changes even when no page is
            // present to move.
            keyboardShown = shown;
            int viewheight = context.getResources().getDimensionPixelSize(R.dimen.flash_order_height);
            FlashOrderBaseView flashOrderView = container.getFlashOrderView();
            if (flashOrderView != null) {
                LinearLayout weight = (LinearLayout) flashOrderView.findViewById(R.id.cang_wei_layout);
                // Keyboard height minus the panel's design height plus the top of the position
                // layout inside its parent. For example, 600 − 500 + 80 = 180 px upward.
                int distance = HexinUtils.getFlashTradeKeyboardHeight(context) - viewheight + weight.getTop();
                // Before HONEYCOMB the shift uses a spacer view; later versions animate the y
                // property.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    moveContainer(shown, distance);
                } else {
                    animateContainer(shown, distance);
                }
            }
        }
        // Runs on every call, even when the state did not change: a hidden keyboard gives focus
        // back to the container, and a shown keyboard closes the position guide.
        if (container == null) {
            return;
        }
        if (!shown) {
            container.getFocus();
        } else {
            container.dismissPopChiCangGuide();
        }
    }

    private void moveContainer(boolean moveup, int distance) {
        if (container != null) {
            if (moveup) {
                addShiftView(container, distance);
            } else {
                removeShiftView(container);
            }
        }
    }

    private void animateContainer(final boolean moveup, int distance) {
        ObjectAnimator animator;
        if (moveup) {
            // Moves the absolute y from the layout top to top minus distance. The downward case
            // starts from top minus distance, which assumes the layout top has not changed between
            // the two calls.
            animator = ObjectAnimator.ofFloat(container, "y", container.getTop(), container.getTop() - distance);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            animator = ObjectAnimator.ofFloat(container, "y", container.getTop() - distance, container.getTop());
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        animator.setDuration(150);
        animator.addListener(new ObjectAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The animation cache stays off while the panel moves and is turned back on when
                // the animation ends or is cancelled.
                container.setAnimationCacheEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                enableAnimationCache();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                enableAnimationCache();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void addShiftView(FlashOrderBaseContainer container, int distance) {
        // The spacer carries the shift_view id so removeShiftView can find it. It is added as the
        // last child with a height of distance; since the container is bottom-aligned and wraps
        // its content, the extra height raises the content by that much.
        View view = new View(container.getContext());
        view.setId(R.id.shift_view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, distance);
        container.addView(view, params);
    }

    private void removeShiftView(FlashOrderBaseContainer container) {
        View shiftView = container.findViewById(R.id.shift_view);
        // The cache is turned back on only when a spacer was actually present.
        if (shiftView != null) {
            container.removeView(shiftView);
            enableAnimationCache();
        }
    }

    private void enableAnimationCache() {
        if (container != null) {
            container.setAnimationCacheEnabled(true);
        }
    }

    public void notifyPriceLine(String price) {
        // Only roots that implement PriceLineDataListener are told; any other root ignores the
        // call.
        if (fenshiRoot instanceof PriceLineDataListener) {
            ((PriceLineDataListener) fenshiRoot).notifyPriceLineDataChange(price);
        }
    }

    public void clearPriceLine() {
        // Clears both the stored price-line value and the drawn line. It depends on fenshiRoot
        // still being set, which is why release calls it before nulling that field.
        RuntimeDataManager runtimeManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeManager != null) {
            runtimeManager.setPriceLineValue(null);
        }
        notifyPriceLine(null);
    }

    public void clearSelectedCode() {
        FlashOrderManager.getInstance().setSelectedCode(null);
    }

    public String getPriceForType(int type) {
        if (container == null) {
            return null;
        }
        StockBaseMMPriceView stockMMView = container.getStockMMView();
        // Types 1 and 4 read the level-one sell price, and types 2 and 3 the level-one buy price.
        // Any other type, or a price view that is not a StockWDMM, gives null.
        if (stockMMView instanceof StockWDMM) {
            StockWDMM wdmm = (StockWDMM) stockMMView;
            if (type == 1 || type == 4) {
                // 取卖一档价格
                return wdmm.getPrice(StockWDMM.PRICE_INDEX_SALE_YIDANG);
            } else if (type == 2 || type == 3) {
                // 取买一档价格
                return wdmm.getPrice(StockWDMM.PRICE_INDEX_BUY_YIDANG);
            }
        }
        return null;
    }

    public String getPriceFromArray(int type, String[] datas) {
        // Accepts only arrays of exactly 10 entries and uses the same type-to-index mapping as
        // getPriceForType; anything else gives null.
        if (datas != null && datas.length == 10) {
            if (type == 1 || type == 4) {
                return datas[StockWDMM.PRICE_INDEX_SALE_YIDANG];
            } else if (type == 2 || type == 3) {
                return datas[StockWDMM.PRICE_INDEX_BUY_YIDANG];
            }
        }
        return null;
    }

    // 请求最新价
    public void requestLatestPrice() {
        if (container != null) {
            container.requestZuiXinJia();
        }
    }

    // wdmm清除点选状态
    public void clearSelectedBg() {
        if (container != null) {
            StockBaseMMPriceView stockMMView = container.getStockMMView();
            if (stockMMView != null) {
                stockMMView.clearSelectedBg();
            }
        }
    }

    // wdmm获取点选状态的位置的值
    public String getSelectedValue() {
        if (container != null) {
            StockBaseMMPriceView stockMMView = container.getStockMMView();
            if (stockMMView != null) {
                return stockMMView.getCurrentSelectValueString();
            }
        }
        return null;
    }

    public String getSelectedCode() {
        return selectedCode;
    }

    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    public void invokeCallback() {
        // Does nothing while no callback is set.
        if (callback != null) {
            callback.onEvent();
        }
    }

    public interface FlashOrderCallback {
        void onEvent();
    }
}
