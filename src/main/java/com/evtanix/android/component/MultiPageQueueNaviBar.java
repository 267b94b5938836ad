/*
 * Shows one of several navigation bar layouts at a time, chosen by index. setResIds stores the
 * layout ids and shows the default bar, and later page-queue focus changes select the bar matching
 * the focused page. A switch records the index at once, but the view is inflated and swapped
 * through a handler message; each layout is inflated once and cached in views. Foreground and
 * background calls are passed to the current bar when it is a PageComponent.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.PageComponent;
import unnamed.PageQueueFocusListener;
import unnamed.RuntimeParam;

/**
 * 用来显示可切换得导航条界面。
 * 通过setResIds方法设置多个导航条界面，
 * 根据当前页面的索引切换显示对应的导航条界面。
 */
public class MultiPageQueueNaviBar extends LinearLayout implements PageComponent, PageQueueFocusListener {
    /**
     * 存放所有导航条的resId
     */
    private int[] resIds;

    /**
     * 记录当前导航条的索引
     */
    private int currentIndex = -1;

    /**
     * 存放实例化的导航条
     */
    private View[] views;

    /**
     * Title 显示导航条的handler
     */
    private NaviHandler naviHandler = new NaviHandler();

    public MultiPageQueueNaviBar(Context context) {
        super(context);
    }

    public MultiPageQueueNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 添加所有导航条的界面
     * @param resIds 存放所有导航条的resId
     * @param defaultIndex 默认的界面的索引
     */
    public void setResIds(int[] resIds, int defaultIndex) {
        // Must be called before any focus change, because the handler indexes views and resIds.
        // Every index used must lie within resIds.
        this.resIds = resIds;
        // Each entry stays null until its bar is first shown.
        views = new View[resIds.length];
        setNaviBar(defaultIndex);
    }

    /**
     * 设置要显示的导航条界面
     * @param index 导航索引
     */
    protected void setNaviBar(int index) {
        // A repeated index or -1 is ignored, and the current bar stays. Example: with bar 0 shown,
        // focus index 2 sets currentIndex to 2 at once and sends 2 in the message.
        if (currentIndex != index) {
            if (index != -1) {
                currentIndex = index;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("navi_index", index);
                msg.setData(bundle);
                msg.what = 1;
                naviHandler.sendMessage(msg);
            }
        }
    }

    public int OnNotifyProcess(String arg0) {
        return 0;
    }

    @Override
    public void lock() {
    }

    @Override
    public void onBackground() {
        // Between a switch and its message, views[currentIndex] may still be null; instanceof is
        // then false and nothing is forwarded.
        if (currentIndex != -1 && views[currentIndex] instanceof PageComponent) {
            ((PageComponent) views[currentIndex]).onBackground();
        }
    }

    @Override
    public void onForeground() {
        if (currentIndex != -1 && views[currentIndex] instanceof PageComponent) {
            ((PageComponent) views[currentIndex]).onForeground();
        }
    }

    @Override
    public void onPageFinishInflate() {
    }


    @Override
    public void onRemove() {
    }


    @Override
    public void onActivity() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam arg0) {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void pageQueueFocusPageChange(int oldIndex, int newIndex, int focusIndex) {
        setNaviBar(focusIndex);

    }

    // 显示不同标签的导航
    class NaviHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int index = msg.getData().getInt("navi_index");
                    // Inflated with no parent on first use and then reused; the context must be an
                    // Activity for this cast.
                    if (views[index] == null) {
                        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                        views[index] = inflater.inflate(resIds[index], null);
                    }
                    if (views[index] != null) {
                        // Only one bar is attached at a time; it is swapped in filling this layout
                        // in both directions.
                        removeAllViews();
                        addView(views[index], new LinearLayout.LayoutParams(MarginLayoutParams.MATCH_PARENT,
                                MarginLayoutParams.MATCH_PARENT));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
