/*
 * A pull-to-refresh list whose inner view is a plain ListView built in code; attrs reach only the
 * outer widget.
 */
package com.evtanix.hximclient.userdef;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.evtanix.android.view.PullToRefreshExpandableListView;

/**
 * The chat history list; pulling down loads older messages.
 */
public class ChatPullListView extends PullToRefreshExpandableListView {

    public ChatPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // Removes the divider, so message rows sit directly against each other.
        listView.setDivider(null);
        return listView;
    }
}
