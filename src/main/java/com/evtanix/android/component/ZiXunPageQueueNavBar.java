package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.ParamSettingToolBar;
import com.evtanix.android.view.ViewScroller;

import unnamed.PageComponent;
import unnamed.PageQueueFocusListener;
import unnamed.PushTracker;
import unnamed.RuntimeParam;

/**
 * 资讯的工具栏
 * 
 */
public class ZiXunPageQueueNavBar extends LinearLayout implements
        PageComponent, PageQueueFocusListener, ZiXunToolBar.TabNewsCallback,
        ParamSettingToolBar.SelectEventListener {

    protected ZiXunToolBar toolBar;
    protected ViewScroller viewScroller;

    public ZiXunPageQueueNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZiXunPageQueueNavBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a ZiXunToolBar with id tool_bar. This bar then receives its
        // selection events and answers its tab-news queries.
        toolBar = (ZiXunToolBar) findViewById(R.id.tool_bar);
        toolBar.addStateChangeListener(this);
        toolBar.addTabExitsNewsCallBack(this);
    }

    @Override
    public void onPageFinishInflate() {

    }

    public int OnNotifyProcess(String msg) {
        return 0;
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {
        applyTheme();
    }

    @Override
    public void onRemove() {

    }

    @Override
    public void onActivity() {

    };

    @Override
    public void lock() {

    };

    @Override
    public void unlock() {

    };

    @Override
    public void parseRuntimeParam(RuntimeParam tag) {

    }

    @Override
    public void pageQueueFocusPageChange(int fromIndex, int newIndex,
            int currentIndex) {
        toolBar.pageQueueFocusPageChange(fromIndex, newIndex, currentIndex);
        // Every focus change shows the bar again, whatever its visibility was before.
        setVisibility(View.VISIBLE);
    }

    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
        toolBar.changeTheme();
        // viewScroller is optional. It is only set through setViewScroller, so every use checks
        // for null.
        if (viewScroller != null) {
            viewScroller.setBackgroundColor(ThemeManager.getColor(getContext(),R.color.guijinshu_global_bg));
        }
    }
    
    public void initToolBarModel(String[] titles, String[] tags){
        toolBar.initToolBarModel(titles,tags);
    }
    
    @Override
    public void onSelectedIndexChange(int index) {
        // A tab selection scrolls the paired ViewScroller to the same index.
        if(viewScroller != null) {
            viewScroller.setCurrentView(index);
        }
    }
    
    public void setViewScroller(ViewScroller viewScroller) {
        this.viewScroller = viewScroller;
    }

    @Override
    public boolean isTabExistsNews(int pos) {
        // The tab position is passed to PushTracker unchanged.
        return PushTracker.getInstance().hasTabNews(pos);
    }
    
    @Override
    public boolean needClearTabNews() {
        // Always true, so clicking a tab with a visible red point always clears it.
        return true;
    }
    
    @Override
    public void onHideRedPoint(int pos) {
        
    }
}
