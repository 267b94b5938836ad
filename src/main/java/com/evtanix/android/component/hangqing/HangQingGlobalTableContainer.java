/*
 * A RelativeLayout that serves as a page container. It supplies a title bar holding a search view,
 * keeps the bottom bar visible and handles no menu items; its lifecycle hooks do nothing.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import unnamed.ComponentContainer;
import unnamed.TitleBarViews;
import unnamed.TitleStruct;

public class HangQingGlobalTableContainer extends RelativeLayout implements ComponentContainer {

    public HangQingGlobalTableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct title = new TitleStruct();
        // A new title structure with a fresh search view is built on every call.
        title.setCustomView(TitleBarViews.createSearchTitleView(getContext()));
        return title;
    }

    @Override
    public boolean getBottomVisiable() {
        // Always asks for the bottom bar to be shown.
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerRemove() {
    }
}
