package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.evtanix.android.view.PullToRefreshExpandableListView;

/**
 * Pull-to-refresh frame of a news list: the list is built from the same layout attributes, a pull
 * requests the list again, and the header shows when the last request started.
 */
public class NewsPullToRefreshComponent extends PullToRefreshExpandableListView
        implements PullToRefreshExpandableListView.OnRefreshListener {

    private long requestTimeBefore;

    public NewsPullToRefreshComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(this);
    }

    @Override
    public ListView createRefreshableView(Context context, AttributeSet attrs) {
        NewsTouTiao list = new NewsTouTiao(context, attrs);
        list.setPullToRefresh(this);
        return list;
    }

    public void setRequestTimeBefore(long time) {
        requestTimeBefore = time;
    }

    @Override
    public String getLastRequstTime() {
        return requestTimeBefore == 0 ? "" : ((NewsBase) getRefreshableView()).getRefreshShowTime(new java.util.Date(requestTimeBefore));
    }

    @Override
    public void onRefresh(int refreshMode) {
        ((NewsBase) getRefreshableView()).requestWhenPullToFresh();
    }
}
