/*
 * A compact list view that hands its touch handling to a TopViewHelper created after inflation,
 * which receives the top view mode and parent over-scroll state pushed through the
 * TabScrollListener callbacks.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.TabScrollListener;
import unnamed.TopViewHelper;

public class TopViewListView extends CompactListView implements TabScrollListener{
    public TopViewListView(Context context) {
        super(context);
    }

    public TopViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopViewListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Replaces the inherited touchProcess; the casts in both notify methods rely on this
        // having run first.
        touchProcess = new TopViewHelper(this);
    }

    @Override
    public void notifyTopViewMode(boolean topMode) {
        ((TopViewHelper)touchProcess).setTopViewMode(topMode);
    }

    @Override
    public void notifyParentOverScroll(boolean parentOverScroll) {
        ((TopViewHelper)touchProcess).setParentOverScroll(parentOverScroll);
    }
}
