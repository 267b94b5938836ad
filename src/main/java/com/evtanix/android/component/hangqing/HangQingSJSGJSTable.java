/*
 * Shows a fixed column set in a ColumnDragableTable whose scene and list type come from the
 * current page. Before each collect is built, getBaseDataCollect refreshes the scene and list type
 * and makes sure sort state 4101 exists. The sort state's default string matches the extra string
 * passed to the collect. The header is styled on inflate, and the background and dividers are
 * re-themed only when the theme id changes. The container and page-state callbacks do nothing.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import com.evtanix.android.component.ColumnDragableTable;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ComponentContainer;
import unnamed.PageStateListener;
import unnamed.SortData;
import unnamed.TitleStruct;
import unnamed.UiManager;

public class HangQingSJSGJSTable extends ColumnDragableTable implements ComponentContainer, PageStateListener
{
    /**header显示的名称*/
    private String headerNames[] = null;
    /**
     * Passed as-is to every BaseDataCollect; header names come from the tjgjs_gj array.
     */
    private final int[] columnIds = new int[] { 55, 10, 34818, 34821, 13, 65, 66,4 };
    
    /**
     * Starts at 0 and is changed only by updateSceneType for pages 2353 and 2359.
     */
    private int listType;
    
    /**表数据排序状态id*/
    private int sortStateId = 4101;
    /**表格的场景Id*/
    private int sceneId = 2359;
    /**表格请求ffId*/
    private int functionId = 4015;
    
    public static final String CBS_FLAG = "hangqing";
    public static final String GCX_NO_OPEN = "0";
    
    public HangQingSJSGJSTable(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Only this two-argument constructor loads the header names and turns on overlayEnabled;
        // the one-argument constructor does neither.
        showChicangDialog();
    }
    
    public HangQingSJSGJSTable(Context context)
    {
        super(context);
    }
    
    private void showChicangDialog()
    {
        headerNames = getContext().getResources().getStringArray(R.array.tjgjs_gj);
        overlayEnabled = true;
    }
    
    @Override
    public View getFooterView()
    {
        return null;
    }

    private void ensureSortData(){
        // Sort state is looked up by the static sortStateId key, so it is held by
        // ColumnDragableTable and not by this instance.
        SortData sortData = ColumnDragableTable.getSortStateData(sortStateId);
        // 没有排序数据，添加默认
        if (sortData == null) {
            // The default uses the same "sortorder=0, sortid=-1, marketid=3" text as
            // getBaseDataCollect's extra string, so the first request and a seeded sort state
            // agree.
            sortData =
                    new SortData(0, -1, null, "sortorder=0\r\nsortid=-1\r\nmarketid=3",3);
            ColumnDragableTable.addFrameSortData(sortStateId, sortData);
        }
    }

    /**
     * 更新子场景类型
     */
    private void updateSceneType() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager == null || uiManager.getCurrentPage() == null) {
            return;
        }
        int sceneId = uiManager.getCurrentPage().getPageId();
        int listType = this.listType;
        // Page 2353 gives list type 7 and page 2359 gives 6. Any other page keeps the earlier list
        // type but still takes the new scene id; for example, page 1234 keeps listType and sets
        // sceneId to 1234.
        switch (sceneId) {
        case 2353:
            listType = 7;
            break;
        case 2359:
            listType = 6;
            break;
        }
        this.listType = listType;
        this.sceneId = sceneId;
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_color_111314));
        //header
        setHeaderFixColumnVisisble(true);
        header.setBackgroundColorResId(R.color.hangqing_drag_listview_header_bg);
        header.setTopDividerColorResId(R.color.black);
        header.setBottomDividerColorResId(-1); //不显示下方分隔线
        header.setTextColor(getContext().getResources().getColor(R.color.hangqing_drag_listview_header_textcolor));
        // Market 3 matches the marketid=3 in the default sort and request strings.
        header.setmMarketId(3);
    }
  
    @Override
    protected void applyTheme() {
        int theme = ThemeManager.getCurrentTheme();
        // Re-theming is skipped when the theme id has not changed, which avoids repeat work on
        // every call.
        if (currentTheme != theme)
        {
            currentTheme = ThemeManager.getCurrentTheme();
            setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_color_111314));
            if (listView != null)
            {
                // The divider is cleared again on each theme change.
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }
            // 处理 header
            if (header != null)
                header.initTheme();
        }
    }
    
    @Override
    protected void computeColumnWidth() {
        computeColumnWidthByColumnCount();
    }

    @Override
    public BaseDataCollect getBaseDataCollect() {
        // updateSceneType runs before the collect is built so that sceneId and listType match the
        // page shown now. ensureSortData runs first so that the sort state under 4101 exists.
        setNeedHeaderrestoreButton(true);
        updateSceneType();
        ensureSortData();
        BaseDataCollect baseData =
            new BaseDataCollect(sortStateId, functionId, sceneId, listType, columnIds,
                    headerNames, "sortorder=0\r\nsortid=-1\r\nmarketid=3");
        return baseData;
    }
    
    @Override
    public String getExtrRequestStr(boolean isReload)
    {
        return null;
    }
    
    @Override
    public TitleStruct getTitleStruct()
    {
        TitleStruct ts = new TitleStruct();
        ts.setBackVisible(false);
        return ts;
    }
    
    @Override
    public boolean getBottomVisiable()
    {
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(MenuItem item)
    {
        return false;
    }
    
    @Override
    public void onComponentContainerForeground()
    {
        
    }

    @Override
    public void savePageState() {
        
    }

    @Override
    public void onComponentContainerBackground()
    {
        
    }

    @Override
    public void onComponentContainerRemove()
    {
        
    }
}
