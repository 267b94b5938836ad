// Stand-in for the pull-to-refresh library's scroll view wrapper, whose refreshable view in this
// app is the first page's FirstpageVerticalScroller.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.android.component.firstpage.FirstpageVerticalScroller;

public class PullToRefreshScrollView extends PullToRefreshBase<FirstpageVerticalScroller> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected FirstpageVerticalScroller createRefreshableView(Context context, AttributeSet attrs) {
        // The library builds a ScrollView; here the app's scroller is made, with no id and
        // ignoring attrs.
        return new FirstpageVerticalScroller(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }
}
