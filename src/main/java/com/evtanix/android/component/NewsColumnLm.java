/*
 * Shows a single news column chosen in NewsColumn. After inflation it finds its NewsGroup child
 * and passes foreground, background, removal and the runtime parameter on to it. From the NewsItem
 * parameter it keeps the trimmed title for the title bar and the 0-based column index used as the
 * statistics id suffix.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;

import unnamed.ComponentCbasIdListener;
import unnamed.ComponentContainer;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.TitleBarViews;
import unnamed.TitleStruct;

public class NewsColumnLm extends LinearLayout implements PageComponent, ComponentContainer, ComponentCbasIdListener {

    private NewsGroup newsGroup;
    private String columnTitle;
    /**
     * Stays -1 until a NewsItem parameter arrives; getCategoryCode(-1) returns "".
     */
    private int columnIndex = -1;

    public NewsColumnLm(Context context) {
        super(context);
    }

    public NewsColumnLm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initNewsGroup() {
        newsGroup = (NewsGroup) findViewById(R.id.news_group);
    }

    @Override
    public void onPageFinishInflate() {
        initNewsGroup();
    }

    public int OnNotifyProcess(String arg0) {
        return 0;
    }

    @Override
    public void onBackground() {
        // Each forwarding call checks for null, so lifecycle calls made before inflation do
        // nothing.
        if(newsGroup!=null){
            newsGroup.onBackground();
        }
    }

    @Override
    public void onForeground() {
        if(newsGroup!=null){
            newsGroup.onForeground();
        }
    }

    @Override
    public void onRemove() {
        if(newsGroup!=null){
            newsGroup.onRemove();
        }
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        Object obj = param.getValue();
        // Values that are not a NewsItem are ignored entirely and are not forwarded to the
        // NewsGroup.
        if(obj instanceof NewsColumn.NewsItem){
            NewsColumn.NewsItem newsItem = (NewsColumn.NewsItem) obj;
            columnTitle = newsItem.getTitle().trim();
            // The adapter sets the index to position + 1, so this gives back the row position. For
            // example, the third row has index 3, which becomes 2 and maps to "gongsi".
            columnIndex = newsItem.getIndex() - 1;
            if(newsGroup!=null){
                newsGroup.parseRuntimeParam(param);
            }
        }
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
    public TitleStruct getTitleStruct() {
        TitleStruct localTitleStruct = new TitleStruct();
        // columnTitle is null until parseRuntimeParam has received a NewsItem.
        localTitleStruct.setMiddleView(TitleBarViews.createMiddleTitleView(getContext(), columnTitle));
        return localTitleStruct;
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public String onComponentCreateCbasId(String cbasid) {
        // Example: cbasid "abc" with columnIndex 2 gives "abc_gongsi"; with columnIndex -1 the
        // result ends in "_".
        return cbasid + "_" + NewsColumn.NewsItem.getCategoryCode(columnIndex);
    }
}
