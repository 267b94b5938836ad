/*
 * Runs a two-page stock panel inside a RelativeLayout. Page 1 shows the WDMM view and page 2 the
 * layout holding the CJMX list, each with a header tab and an indicator bar. onFinishInflate looks
 * up every child by id and applies theme colors, so the panel must be inflated from a layout with
 * those ids. Taps change currentPage and send a stat event, then showPage moves the indicator and
 * switchPage swaps which child is visible. Registration with the shared user info follows attach
 * and detach, and name or sid changes rerun the view lookup.
 */
package com.evtanix.android.component;

import android.view.View.OnLongClickListener;
import android.view.View.OnClickListener;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import unnamed.StatHelper;
import unnamed.UserChangeListener;
import unnamed.UserInfo;

/**
 * The class is its own listener for clicks, long clicks, CJMX row clicks and user changes, so each
 * handler checks which view fired.
 */
public class GGBasePageButton extends RelativeLayout implements UserChangeListener, OnClickListener, OnLongClickListener, AdapterView.OnItemClickListener {

    /**
     * currentPage : 1 五档买卖 2 明细
     * */
    private int currentPage = 1;

    private View frameLayout;
    private View leftBorder;
    private View bottomBorder;
    private View rightBorder;
    private View buttonBarContainer;
    private View buttonBar;

    private TextView wudangHead;
    private TextView mingxiHead;
    private View indicatorWd;
    private View indicatorMx;
    private StockWDMM wdmmView;
    private StockSDMM sdmmView;
    private StockCJMX cjmxView;
    private LinearLayout wudangHeadLayout;
    private LinearLayout mingxiHeadLayout;
    private View sdmmLayout;
    private View mingxiLayout;
    private ScrollView scrollView;

    /**
     * No constructor looks up children, so every view field stays null until onFinishInflate runs.
     */
    public GGBasePageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GGBasePageButton(Context context) {
        super(context);
    }

    public GGBasePageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Posting this task runs the lookup from this view's message queue on the UI thread, whatever
     * thread reports the user change.
     */
    private Runnable initViewsTask = new Runnable() {

        @Override
        public void run() {
            initViews();
        }
    };

    /**
     * Rebinds every child field by id and reattaches this view as a listener. Calling it again, as
     * the user-change callbacks do, replaces the references without touching currentPage or
     * visibility.
     */
    private void initViews() {
        this.setOnClickListener(this);

        frameLayout = findViewById(R.id.frame_layout);
        leftBorder = findViewById(R.id.left_border);
        bottomBorder = findViewById(R.id.bottom_border);
        rightBorder = findViewById(R.id.right_border);
        indicatorWd = findViewById(R.id.indicator_wd);
        indicatorMx = findViewById(R.id.indicator_mx);
        wdmmView = findViewById(R.id.five_buy_sale_new);
        scrollView =(ScrollView)findViewById(R.id.scroll_view);
        sdmmLayout = findViewById(R.id.sdmmLayout);
        mingxiLayout = findViewById(R.id.mingxilayout);
        sdmmView = findViewById(R.id.sdmm);
        sdmmView.setOnClickListener(this);
        this.setOnLongClickListener(this);
        sdmmView.setOnLongClickListener(this);
        cjmxView = findViewById(R.id.cjmx_component);
        cjmxView.setOnItemClickListener(this);
        buttonBarContainer = findViewById(R.id.button_bar_container);
        buttonBar = findViewById(R.id.button_bar);

        wudangHead = findViewById(R.id.head_wudang);
        wudangHead.setOnClickListener(this);
        mingxiHead = findViewById(R.id.head_mingxi);
        mingxiHead.setOnClickListener(this);

        wudangHeadLayout =findViewById(R.id.wudangHeadLinearLayout);
        mingxiHeadLayout =findViewById(R.id.mingxiHeadLinearLayout);

    }

    /**
     * Forces the WDMM view visible and hides the SDMM view and its layout, then restyles. It
     * changes neither currentPage nor the mingxi layout.
     */
    public void checkPermissionAndSetStyle() {
        wdmmView.setVisibility(View.VISIBLE);
        sdmmView.setVisibility(View.INVISIBLE);
        sdmmLayout.setVisibility(View.INVISIBLE);
        wudangHead.setText("五档");
        setBgStyle();
    }

    /**
     * Frame, bar and border colors come from ThemeManager, while header tab colors come from
     * resources in setTextColor. currentPage must be 1 or 2 here, since getIndicatorView returns
     * null for any other code.
     */
    public void setBgStyle() {
        int color = ThemeManager.getColor(getContext(), R.color.curve_bg);
        frameLayout.setBackgroundColor(color);
        setBackgroundColor(color);
        buttonBarContainer.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.bg_stock_button));
        buttonBar.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.bg_stock_button));
        color = ThemeManager.getColor(getContext(), R.color.curve_grid);
        leftBorder.setBackgroundColor(color);
        bottomBorder.setBackgroundColor(color);
        rightBorder.setBackgroundColor(color);
        setTextColor(currentPage);
        updateIndicators();
        // This runs after updateIndicators so the now-visible indicator of the current page also
        // gets the highlight color.
        getIndicatorView(currentPage).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.bg_ffc600));
    }

    /**
     * Shows the current page's indicator and hides the other one. A null indicator leaves both as
     * they were.
     */
    private void updateIndicators() {
        View view = getIndicatorView(currentPage);
        if (view != null) {
            if (view == indicatorMx) {
                indicatorMx.setVisibility(View.VISIBLE);
            } else {
                indicatorMx.setVisibility(View.INVISIBLE);
            }
            if (view == indicatorWd) {
                indicatorWd.setVisibility(View.VISIBLE);
            } else {
                indicatorWd.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        UserInfo info = MiddlewareProxy.getUserInfo();
        if (info != null) {
            // The listener is added only when user info exists at inflate time or at a later
            // attach; otherwise name and sid changes are never received.
            info.addUserChangeListener(this);
        }
        initViews();
        setBgStyle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow removes the listener, so a view that comes back registers again.
        UserInfo info = MiddlewareProxy.getUserInfo();
        if (info != null) {
            info.addUserChangeListener(this);
        }
        int code = HexinApplication.getInstance().getStatusCode();
        // A status code of 1 sends the panel back to page 1. Resetting the code to -1 makes the
        // reset happen once each time the code is set.
        if (code == 1) {
            HexinApplication.getInstance().setStatusCode(-1);
            currentPage = 1;
            showPage(currentPage);
        }
        //调到居中
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 200 ms after attach, once heights are laid out, and centers only a
                // visible SDMM view. For example, heights of 800 and 400 scroll to y = 200.
                if (scrollView != null && sdmmView.getVisibility()==View.VISIBLE) {
                    int i = (sdmmView.getHeight() - scrollView.getHeight())/2;
                    scrollView.smoothScrollTo(0,i);
                }
            }
        },200);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The shared user info must not keep a detached, possibly discarded view.
        UserInfo info = MiddlewareProxy.getUserInfo();
        if (info != null) {
            info.removeUserChangeListener(this);
        }
    }

    /**
     * Page 1 highlights the wudang tab text and darkens its background, and page 2 does the
     * reverse. Any other value leaves the header unchanged.
     */
    private void setTextColor(int currentPage) {
        if(currentPage == 1){
            wudangHead.setTextColor(getContext().getResources().getColor(R.color.bg_ffc600));
            mingxiHead.setTextColor(getContext().getResources().getColor(R.color.color_cccccc));

            wudangHeadLayout.setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));
            mingxiHeadLayout.setBackgroundColor(getContext().getResources().getColor(R.color.bg_color_182125));

        }else if(currentPage == 2){
            wudangHead.setTextColor(getContext().getResources().getColor(R.color.color_cccccc));
            mingxiHead.setTextColor(getContext().getResources().getColor(R.color.bg_ffc600));

            wudangHeadLayout.setBackgroundColor(getContext().getResources().getColor(R.color.bg_color_182125));
            mingxiHeadLayout.setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));

        }
    }

    /**
     * Header colors follow currentPage, not newPageCode, so callers set currentPage first. Every
     * child drops its request struct and all content views are hidden; then only the chosen child
     * is shown and its requestOnClickToVisible called. Page 2 leaves the SDMM view hidden.
     */
    private void switchPage(int newPageCode) {
        setTextColor(currentPage);
        removeAllRequests();
        setViewVisible(View.INVISIBLE);
        switch (newPageCode) {
            case 1:
                wudangHead.setText("五档");
                wdmmView.setVisibility(View.VISIBLE);
                wdmmView.requestOnClickToVisible();
                break;
            case 2:
                mingxiLayout.setVisibility(View.VISIBLE);
                cjmxView.requestOnClickToVisible();
                break;
        }
    }

    private void removeAllRequests() {
        wdmmView.removeRequestStruct();
        sdmmView.removeRequestStruct();
        cjmxView.removeRequestStruct();
    }

    /**
     * Applies one visibility to every content view, including the SDMM pair, which neither page
     * case shows again.
     */
    private void setViewVisible(int visible) {
        wdmmView.setVisibility(visible);
        sdmmLayout.setVisibility(visible);
        sdmmView.setVisibility(visible);
        mingxiLayout.setVisibility(visible);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A click on any CJMX row returns to page 1, whatever its position.
        currentPage = 1;
        requestPageData(currentPage);
        showPage(currentPage);
    }

    @Override
    public void onClick(View v) {
        // The panel itself and the SDMM view toggle the page: 2 goes to 1, and any other value
        // goes to 2. Views other than these four keep currentPage but still log and redraw it.
        if (v == this || v == sdmmView) {
            currentPage = currentPage == 2 ? 1 : 2;
        } else if(v == wudangHead){
            currentPage = 1;
        }else if(v == mingxiHead){
            currentPage = 2;
        }
        requestPageData(currentPage);
        showPage(currentPage);
    }

    @Override
    public boolean onLongClick(View v) {
        // When this view is the source but WDMM is null, the SDMM view handles the long click
        // instead. False means neither view handled it.
        if (v == this && wdmmView != null) {
            return wdmmView.handleLongClickEvent();
        } else if (sdmmView != null) {
            return sdmmView.handleLongClickEvent();
        }
        return false;
    }

    /**
     * The highlight moves before the content switches. pageCode must be 1 or 2, the only codes
     * with an indicator.
     */
    private void showPage(int pageCode) {
        hideIndicators();
        getIndicatorView(pageCode).setVisibility(View.VISIBLE);
        getIndicatorView(pageCode).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.bg_ffc600));
        switchPage(pageCode);
    }

    /**
     * Sends a stat event with the page name and the stock shown on that page; despite its name,
     * that is all it does. A code other than 1 or 2 sends null for both.
     */
    private void requestPageData(int pageCode) {
        String pageName = null;
        EQBasicStockInfo stockInfo = null;
        if (pageCode == 1) {
            pageName = "wudang";
            stockInfo = wdmmView.stockInfo;
        } else if (pageCode == 2) {
            pageName = "mingxi";
            stockInfo = cjmxView.getStockInfo();
        }
        StatHelper.sendStockEvent(1, pageName, stockInfo);
    }

    private void hideIndicators() {
        indicatorMx.setVisibility(View.INVISIBLE);
        indicatorWd.setVisibility(View.INVISIBLE);
    }

    private View getIndicatorView(int pageCode) {
        View indicatorView = null;
        switch (pageCode) {
            case 1:
                indicatorView = indicatorWd;
                break;
            case 2:
                indicatorView = indicatorMx;
                break;
        }
        return indicatorView;
    }

    /**
     * Reports page 1 from currentPage alone, not from which child is visible.
     */
    public boolean isWDMM() {
        return currentPage == 1;
    }

    /**
     * Both user-change callbacks only rerun the view lookup. Colors, listeners on other views and
     * page state are not reapplied.
     */
    @Override
    public void onNameChanged(String oldName, String newName) {
        post(initViewsTask);
    }

    @Override
    public void onSidChanged(String oldSid, String newSid) {
        post(initViewsTask);
    }

    @Override
    public boolean isMultiable() {
        return false;
    }

    @Override
    public String getUserLicense() {
        return "GGBasePageButton";
    }

}
