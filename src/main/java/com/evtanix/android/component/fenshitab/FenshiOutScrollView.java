/*
 * Scrolls the whole quote page: the curve view, a headline view and a tab layout that holds a tab
 * bar and the tab content. It overrides pinned-section hooks of AbstractScrollView. initViewTops
 * reports the tab layout's top as the only pin point. showTopView and dismissTopView copy the
 * selected index and horizontal offset between the in-content bar and the overlay bar of the
 * parent FenshiFrameLayout, then show or hide that overlay. Over-scroll and pinned-mode changes go
 * to the current tab page's scroll listener. Crossing the headline view's height toggles a flag
 * reported to a title-bar listener and to the headline view.
 */
package com.evtanix.android.component.fenshitab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.fenshitab.view.FenShiHeadLineView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.view.AbstractScrollView;

import unnamed.DisplayConfig;
import unnamed.RefreshableContainer;
import unnamed.ScrollableContent;
import unnamed.TabClickListener;
import unnamed.TabScrollListener;
import unnamed.TabStateHolder;
import unnamed.TitleBarTextListener;

/**
 * 用于承载所有分时内容的scrollView
 */
public class FenshiOutScrollView extends AbstractScrollView implements TabClickListener, RefreshableContainer {

    public static final String TAG = "FenshiOutScrollView";

    /**
     * tab内容视图
     */
    private TabContentView tabContent;
    /**
     * 顶部tabbar
     */
    private TabBar tabBar;
    /**
     * tab以下的内容，包括tabbar
     */
    private TabLayout tabLayout;
    
    private FenShiHeadLineView headLineView;//分时头部资讯控件
    private TitleBarTextListener titleBarListener;
    /**
     * True while the last scroll position was at or past the headline height, so the status is
     * sent only when that line is crossed.
     */
    private boolean headViewReached = false;
    
    /**
     * 构造函数
     */
    public FenshiOutScrollView(Context context) {
        super(context);
    }

    /**
     * 构造函数
     */
    public FenshiOutScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 构造函数
     */
    public FenshiOutScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 布局加载完毕
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These views are expected in the layout; tabBar is dereferenced right away.
        tabBar = (TabBar) (findViewById(R.id.tabbar));
        tabContent = (TabContentView) (findViewById(R.id.tabcontent));
        tabLayout = (TabLayout) (findViewById(R.id.tabcontainer));
        // 这里要额外的注册tab点击事件
        tabBar.addTabClickListener(this);
        // Assigns the inherited curveView field used by getTopOfCurveSurfaceView.
        curveView = (CurveSurfaceView) (findViewById(R.id.fenshi));
        headLineView = (FenShiHeadLineView) findViewById(R.id.fenshi_headline_view);
    }

    /**
     * 向tabcontent的当前子页通知越界滚动事件
     */
    private void dispatchOverScroll(boolean isOverScroll) {
        // The current page may have no listener, in which case nothing is sent.
        TabScrollListener listener = tabContent.getCurrentScrollListener();
        if (listener != null) {
            listener.notifyParentOverScroll(isOverScroll);
        }
    }

    /**
     * 向tabcontent的当前子页通知置顶事件
     */
    private void dispatchTopViewMode(boolean isTopViewMode) {
        TabScrollListener listener = tabContent.getCurrentScrollListener();
        if (listener != null) {
            listener.notifyTopViewMode(isTopViewMode);
        }
    }
    
    
    /**
     * 把当前置顶模式通知给当前子页
     */
    public void notifyTopViewMode(){
        // Passes the inherited pinned flag, hasPinnedSection, to the current page.
        dispatchTopViewMode(hasPinnedSection);
    }

    /**
     * 当前为置顶模式或needChangeTopViewState为true时，滚动到tabLayout顶部
     */
    public void smoothScrollToTopMode(boolean needChangeTopViewState) {
        // The target is the tab layout's top, where the bar pins. If getTop() is 1200, the page
        // scrolls to y = 1200.
        if (hasPinnedSection || needChangeTopViewState) {
            smoothScrollTo(0, getTopOfTabLayout());
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
         // A forward jump of more than 100 dp between callbacks is undone unless the current tab
         // is non-standard, and super is then skipped. At density 3 a jump from 500 to 820 (320 >
         // 300) snaps back to 500.
         if(oldt >= 0 && t - oldt > 100.0F * DisplayConfig.density && !shouldBlockScroll()){
           scrollTo(0, oldt);
         }
         else{
             super.onScrollChanged(l, t, oldl, oldt);
             checkHeadViewReached(t, oldt);
         }
    }
    
    /**
     * 纵向滚动到边界时通知当前子页
     */
    @Override
    protected void onOverScrolled(int l, int t, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(l, t, clampedX, clampedY);
        // Only a clamp past the bottom (t > 0) is reported; a clamp at the top is not.
        if (clampedY && t > 0) {
            dispatchOverScroll(clampedY);
        }
    }

    /**
     * 触摸上滑且当前子页还有更多数据时，不允许纵向越界
     */
    @SuppressLint("NewApi")
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // While the current page has more data, a touch scroll with deltaY >= 0 gets no vertical
        // over-scroll allowance, so a limit of 50 becomes 0.
        if (isTouchEvent && maxOverScrollY > 0 && deltaY >= 0 && isCurveLongPressed()) {
            maxOverScrollY = 0;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
    
    /**
     * 判断当前子页是否还有更多数据
     */
    private boolean isCurveLongPressed() {
        // Returns the current page's isHasMoreData when its listener is a ScrollableContent,
        // otherwise false.
        final TabScrollListener listener = tabContent.getCurrentScrollListener();
        if (listener != null && listener instanceof ScrollableContent) {
            return ((ScrollableContent) listener).isHasMoreData();
        }
        return false;
    }
    
    private boolean shouldBlockScroll() {
        // Delegates to TabStateHolder. When true, the jump guard in onScrollChanged is skipped.
        return TabStateHolder.isNonStandardTab();
    }
    

    /**
     * tab点击事件
     */
    @Override
    public void onTabClick(View view, int index) {
        
    }

    /**
     * tab切换事件
     */
    @Override
    public void onTabChange(View view, int oldIndex, int index) {
        // Tells the newly current page whether the bar is pinned.
        dispatchTopViewMode(hasPinnedSection);
        // A change from the in-content bar scrolls down to the curve view only if the page sits
        // above it. Any other source scrolls so the tab layout is at the top. Both run after a
        // post, once the new content has laid out.
        if(view == tabBar) {
            
            post(new Runnable() {
                @Override
                public void run() {
                    if(getScrollY() < getTopOfCurveSurfaceView()) {
                        smoothScrollTo(0, getTopOfCurveSurfaceView());
                    }
                }
            });
            
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0, getTopOfTabLayout()); // 切换tab保证tabLayout在顶部
                }
            });
        }
    }

    private int getTopOfTabLayout() {
        return tabLayout != null ? tabLayout.getTop() : 0;
    }
    
    private int getTopOfCurveSurfaceView() {
        if(curveView != null) {
            ViewParent parent = curveView.getParent();
            // Uses the curve view's own top when it is a direct child of the scroll content,
            // otherwise its parent's top.
            if(parent == getChildAt(0)) {
                return curveView.getTop();
            } else if(parent instanceof View) {
                return ((View)parent).getTop();
            }
        }
        return 0;
    }
    
    
    /** A child's content changed size: the pinned tab bar's top is measured again. */
    @Override
    public void refresh() {
        // Clearing the cache makes initViewTops read the tab layout's top again on its next call.
        viewTops = null;
        requestLayout();
    }

    /**
     * 初始化viewTops，代表需要固定在顶部的View的top值
     */
    @Override
    public int[] initViewTops() {
        // Computed once and cached with a single entry, the tab layout's top, until refresh clears
        // it.
        if(viewTops == null){
            viewTops = new int[1];
            viewTops[0] = getTopOfTabLayout();
        }
        return viewTops;
    }
    
    /**
     *  显示顶部tabbar视图
     */
    @Override
    public void showTopView(int y) {
        // Acts only when the direct parent is a FenshiFrameLayout.
        if(getParent() instanceof FenshiFrameLayout) {
            final FenshiFrameLayout parent = (FenshiFrameLayout) getParent();
            TabBar tabBar = parent.getTopBar(); //获取位于最顶层的FenshiTabbar
            if(tabBar != null) {
                tabBar.initTheme();
                // The overlay takes the in-content bar's selection and horizontal scroll, so the
                // swap is not noticeable. dismissTopView copies the other way, because the user
                // may have switched tabs on the overlay.
                tabBar.setIndexAndChangeBg(this.tabBar.getCurrentSelectedIndex());
                tabBar.setParentScrollToOnX(this.tabBar.getParentScrollX());
            }
            parent.showTopViewAndBt(true);
        }
    }

    /**
     *  隐藏顶部tabbar视图
     */
    @Override
    public void dismissTopView(int y) {
        if(getParent() instanceof FenshiFrameLayout) {
            final FenshiFrameLayout parent = (FenshiFrameLayout) getParent();
            TabBar tabBar = parent.getTopBar();
            if(tabBar != null) {
                this.tabBar.setIndexAndChangeBg(tabBar.getCurrentSelectedIndex());
                this.tabBar.setParentScrollToOnX(tabBar.getParentScrollX());
            }
            parent.showTopViewAndBt(false);
        }
    }
    
    /**
     * 通知当前视图模式
     * @param isTopViewMode 是否为固定顶部视图模式
     */
    @Override
    public void notifyCurrentViewMode(boolean isTopViewMode){
        // Calls the superclass first, then passes the mode to the current page.
        super.notifyCurrentViewMode(isTopViewMode);
        // 实时通知当前tab内容视图模式
        dispatchTopViewMode(isTopViewMode);
    }
    
    private void checkHeadViewReached(int t, int oldt) {
        // The threshold is the headline view's height. With a 400 px headline, scrolling from 390
        // to 410 sends true once; returning to 399 sends false.
        if (t >= getTopOfFenShiHeadView() && !headViewReached) { // 滑动到分时头部资讯视图
            headViewReached = true;
            dispatchScrollStatus(headViewReached);
        } else if (t < getTopOfFenShiHeadView() && headViewReached) { // 从滑动到分时头部资讯视图返回到分时视图
            headViewReached = false;
            dispatchScrollStatus(headViewReached);
        }
    }
    
    private int getTopOfFenShiHeadView() {
        if (headLineView != null) {
            return headLineView.getHeight();
        }
        return 0;
    }
    
    private void dispatchScrollStatus(boolean statuReached) {
        // Both the title-bar listener and the headline view get the same flag.
        if (titleBarListener != null) {
            titleBarListener.notifyScrollStatusChanged(statuReached);
        }
    	
    	//通知资讯控件是否需要做数据刷新操作
    	if(headLineView != null){
    		headLineView.setIsNeedNotifyDataChanged(statuReached);
    	}
    }
    
    public void setOnFenShiTitleBarTextChangeListener(TitleBarTextListener listener) {
        // Holds a single listener; a new call replaces the previous one.
        titleBarListener = listener;
    }
}
