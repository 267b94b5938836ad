/*
 * A settings page that holds a drag-sort list inside a scroll view and registers itself with that
 * list as its vertical scroll listener, so offsets delivered to scroll() are applied to the outer
 * scroll view.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evtanix.android.moneyshot.R;
import com.mobeta.android.dslv.DragSortListView;

import unnamed.PageVerticalScrollListener;

public class SelfCodeSettingPage extends RelativeLayout implements PageVerticalScrollListener {

    private ScrollView scrollView;
    private DragSortListView dragSortListView;

    public SelfCodeSettingPage(Context context) {
        super(context);
    }

    public SelfCodeSettingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        dragSortListView = (DragSortListView) findViewById(R.id.dragsortlist);

        dragSortListView.setmPageVerticalScrollListener(this);
    }

    /**
     * Offsets are relative and are added to the current position by scrollBy; before inflation
     * finishes, scrollView is null and the call is ignored.
     */
    @Override
    public void scroll(int scrollX, int scrollY) {
        if (scrollView != null) {
            scrollView.scrollBy(scrollX, scrollY);
        }
    }
}
