/*
 * Reuses NewsTouTiao's paged list: a NewsItem parameter points it at that column's URL and
 * reloads, while any other parameter is handled by the parent.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.RuntimeParam;

/**
 * The paged news list of one column, opened with the column's NewsColumn.NewsItem.
 */
public class NewsGroup extends NewsTouTiao {

    public NewsGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void parseRuntimeParam(RuntimeParam data) {
        if (data != null && data.getValue() instanceof NewsColumn.NewsItem) {
            newsUrl = ((NewsColumn.NewsItem) data.getValue()).getUrl();
            // newsUrl is set before reloadData, so the reload fetches the new column.
            reloadData();
        } else {
            super.parseRuntimeParam(data);
        }
    }
}
