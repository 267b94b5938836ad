/*
 * Wraps the scrolling quote page in a frame that lays a second copy of the tab bar over the top
 * edge and a scroll-to-top button over the bottom-right corner. Both stay hidden until
 * FenshiOutScrollView calls showTopViewAndBt. onFinishInflate needs a FenshiOutScrollView child,
 * inflates the overlay bar and registers that scroll view as the overlay's tab click listener, so
 * taps on either bar reach the same handler. It also listens to the curve view's expand/fold
 * callback. expandFoldFenshi saves the state in SharedPrefs, then slides and fades the right-hand
 * price panels while resizing the curve view around them. At inflation the saved state, expanded
 * by default, decides whether those panels start GONE or VISIBLE.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanix.android.component.FenshiPriceGGRight;
import com.evtanix.android.component.USPriceHGTRight;
import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import unnamed.FenshiExpandListener;
import unnamed.SharedPrefs;
import unnamed.StatHelper;

/**
 * 分时页面外层布局, 包含悬浮的顶部tabbar和置顶按钮
 */
public class FenshiFrameLayout extends FrameLayout implements FenshiExpandListener{

    /**
     * Holds the inflated overlay tab bar. It is added after the layout's own children, so it draws
     * above the scroll view.
     */
    private View topView;
    private ImageView topButton;
    private FenshiOutScrollView scrollView;
    private TabBar tabBar;
    private CurveSurfaceView curveView;
    private FenshiPriceGGRight priceGGRight;
    private USPriceHGTRight priceHGTRight;

    public FenshiFrameLayout(Context context) {
        super(context);
    }
    
    public FenshiFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public FenshiFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 第1步
        scrollView = (FenshiOutScrollView) findViewById(R.id.fenshiScroll);
        // Fails at once because later steps dereference scrollView, both the overlay listener and
        // the top button's click.
        if(scrollView == null) {
            throw new NullPointerException("FenshiFrameLayout Must contain one FenshiOutScrollView");
        }
        
        // 第2步
        // 隐藏的FenshiTabbar, 覆盖在FenshiOutScrollView 之上
        int tabbarHeight = 2 + getResources().getDimensionPixelSize(R.dimen.fenshi_tabbar_height);
        // Inflated with no parent. Its size therefore comes from the params built below, not from
        // the layout file's root.
        topView = LayoutInflater.from(getContext()).inflate(R.layout.view_fenshi_tabbar, null);
        if(topView == null) {
            throw new NullPointerException("topView is null");
        }
        topView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
        // Stays hidden until the scroll view reports that its own tab bar has reached the pinned
        // position.
        topView.setVisibility(View.INVISIBLE);
        topView.bringToFront(); // 前置
        tabBar = (TabBar) topView.findViewById(R.id.tabbar);
        // The scroll view gets tab events from this overlay bar as well as from its in-content
        // bar, so switching tabs works with whichever copy is showing.
        tabBar.addTabClickListener(scrollView);
        // The height is the tab bar dimension plus 2 pixels, so a dimension that resolves to 88 px
        // gives a 90 px overlay pinned to the top.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, tabbarHeight, Gravity.TOP);
        addView(topView, params);
        

        // 第3步
        topButton = new ImageView(getContext());
        topButton.bringToFront(); // 前置
        // Scrolls the content back to y = 0 and records a page statistic.
        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollTo(0, 0);
                StatHelper.trackPage("zhiding");
            }
        });
        // No image is set yet. showTopViewAndBt and initTheme assign the themed drawable.
        topButton.setVisibility(View.INVISIBLE);
        int topBtHeight = getResources().getDimensionPixelSize(R.dimen.fenshi_topbtn_height);
        // Square button whose side is fenshi_topbtn_height, pinned bottom-right and inset by the
        // two margin dimensions.
        LayoutParams pt = new LayoutParams(topBtHeight, topBtHeight, Gravity.RIGHT|Gravity.BOTTOM);
        pt.bottomMargin = getResources().getDimensionPixelSize(R.dimen.fenshi_topbtn_margin_bottom);
        pt.rightMargin = getResources().getDimensionPixelSize(R.dimen.fenshi_topbtn_margin_right);
        addView(topButton, pt);
        
        // 分时展开收缩时，控制右侧价格组件的显示隐藏
        curveView = (CurveSurfaceView) findViewById(R.id.fenshi);
        // The curve view is used without a null check, so the layout must contain R.id.fenshi.
        curveView.setFenshiExpandFoldListener(this);
        // Either price panel may be missing from the layout. Every later use checks for null.
        priceGGRight = (FenshiPriceGGRight) findViewById(R.id.page_gg_center_right);
        priceHGTRight = (USPriceHGTRight) findViewById(R.id.page_gg_price_button_yidang);

        // Applies the saved state without animation. Panels start GONE when expanded, which is the
        // default.
        updateSideViewsVisibility();
    }
    
    /**
     * 根据展开收缩状态更新侧边视图的显示
     */
    private void updateSideViewsVisibility() {
        // Expanded means the curve fills the width, so both side panels are removed from layout.
        // Folded shows them again.
        if (getFenshiExpandState()) {
            if (priceGGRight != null) {
                priceGGRight.setVisibility(View.GONE);
            }
            if (priceHGTRight != null) {
                priceHGTRight.setVisibility(View.GONE);
            }
        } else {
            if (priceGGRight != null) {
                priceGGRight.setVisibility(View.VISIBLE);
            }
            if (priceHGTRight != null) {
                priceHGTRight.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * 显示或隐藏顶部tabbar和置顶按钮
     */
    public void showTopViewAndBt(boolean show) {
        // INVISIBLE keeps both views in the layout while they cannot be seen.
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        if(topButton != null) {
            // Resolves the themed drawable on every call, so a theme change is picked up the next
            // time the button is shown.
            topButton.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.drawable_topbt));
            topButton.setVisibility(visibility);
        }
        
        if(topView != null) {
            topView.setVisibility(visibility);
        }
    }
    
    /**
     * Returns the overlay bar, which FenshiOutScrollView keeps in step with its in-content bar.
     */
    public TabBar getTopBar() {
        return tabBar;
    }
    
    /**
     * Needs onFinishInflate to have run, since tabBar and topButton are dereferenced without
     * checks.
     */
    public void initTheme() {
        tabBar.initTheme();
        topButton.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.drawable_topbt));
    }
    
    /**
     * 滚动到tabLayout顶部的置顶位置
     */
    public void scroll2TopViewMode(boolean needChangeTopViewState){
        if(scrollView != null){
            // The scroll view moves only if it is already pinned or the flag is true.
            scrollView.smoothScrollToTopMode(needChangeTopViewState);
        }
    }
    
    /**
     * 滚动到头部
     */
    public void scroll2PageHeaderView(){
        if(scrollView != null){
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * 分时展开收缩时，右侧价格组件的动画
     */
    @Override
    public void expandFoldFenshi(boolean bExp) {
        // 保存分时放大状态
        setFenshiExpandState(bExp);

        // On expand a panel slides right by its own width while fading from 1 to 0; a 240 px panel
        // animates translationX to 240. On fold it slides back to 0 and fades from 0 to 1.
        if (priceGGRight != null) {
            if (bExp) {
                animateViewShow(priceGGRight, priceGGRight.getWidth(), 1f, 0.0f);
            } else {
                animateViewHide(priceGGRight, 0.0f, 0.0f, 1f);
            }
        }

        if (priceHGTRight != null) {
            if (bExp) {
                animateViewShow(priceHGTRight, priceHGTRight.getWidth(), 1f, 0.0f);
            } else {
                animateViewHide(priceHGTRight, 0.0f, 0.0f, 1f);
            }
        }
    }

    /**
     * 更新分时展开状态, true表示展开, false表示未展开
     */
    private void setFenshiExpandState(boolean expand) {
        // Stored in the "fenshi" store under "fenshi_is_expand". getFenshiExpandState reads it
        // back with a default of true.
        SharedPrefs.saveBoolean("fenshi", "fenshi_is_expand", expand);
    }

    /**
     * 返回分时展开状态, true表示展开, false表示未展开
     */
    private boolean getFenshiExpandState() {
        return SharedPrefs.getBoolean("fenshi", "fenshi_is_expand", true); //分时默认显示展开
    }
    
    
    /**
     * View平移并改变透明度, 分时视图铺满屏幕宽度
     */
    private void animateViewShow(View view, float startX, float startAlpha, float endAlpha) {
        // Fixed duration of 300 ms.
        animateViewShowWithDuration(view,startX, startAlpha, endAlpha, 300L);
    }
    
    /**
     * View平移并改变透明度, 分时视图铺满屏幕宽度
     */
    private void animateViewShowWithDuration(View view, float startX, float startAlpha, float endAlpha, long duration) {
        if (view != null) {
            // Before the panel leaves, the curve view gets an explicit width equal to the window
            // width and full height, so it covers the space the panel vacates.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(HexinUtils.getWindowWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
            curveView.setLayoutParams(layoutParams);
            
            AnimatorSet animatorSet = new AnimatorSet();
            
            // Only the end value is given, so the slide starts from the panel's current
            // translationX.
            ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", startX);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha);
            
            animatorSet.playTogether(translationX, alpha);
            animatorSet.setDuration(duration);
            animatorSet.start();
        }
    }
    
    /**
     * View平移回位并改变透明度, 结束后分时视图停靠在View左侧
     */
    private void animateViewHide(View view, float endX, float startAlpha, float endAlpha) {
        animateViewHideWithDuration(view, endX, startAlpha, endAlpha, 300L);
    }
    
    /**
     * View平移回位并改变透明度, 结束后分时视图停靠在View左侧
     */
    private void animateViewHideWithDuration(final View target, final float endX, float startAlpha, float endAlpha, long duration) {
        if (target != null) {
            // A panel left GONE at startup is made VISIBLE first so its fade-in can be seen. Until
            // then the curve view is held at full window width.
            if (target.getVisibility() == View.GONE) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(HexinUtils.getWindowWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
                curveView.setLayoutParams(layoutParams);
                target.setVisibility(View.VISIBLE);
            }
            AnimatorSet animatorSet = new AnimatorSet();
            
            ObjectAnimator translationX = ObjectAnimator.ofFloat(target, "translationX", endX);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", startAlpha, endAlpha);
            
            // The listener sits on the translation animator only. When it ends, the curve view
            // goes back to MATCH_PARENT placed LEFT_OF the panel, so it shrinks to the space
            // beside it.
            translationX.addListener(new Animator.AnimatorListener() {
                
                @Override
                public void onAnimationStart(Animator arg0) {
                }
                
                @Override
                public void onAnimationRepeat(Animator arg0) {
                }
                
                @Override
                public void onAnimationEnd(Animator arg0) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // Chooses the anchor id by panel type. Any other type gets no rule, and the
                    // curve fills its parent.
                    if (target instanceof FenshiPriceGGRight) {
                        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.page_gg_center_right);
                    } else if (target instanceof USPriceHGTRight) {
                        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.page_gg_price_button_yidang);
                    }
                    curveView.setLayoutParams(layoutParams);
                }
                
                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
            animatorSet.playTogether(translationX, alpha);
            animatorSet.setDuration(duration);
            animatorSet.start();
        }
    }
}
