/*
 * Configures a ColumnDragableTable with fixed column ids, a name array from resources and a sort
 * state kept in the shared static sort store. The base table calls getBaseDataCollect, which first
 * takes the request and sort type from the current frame id, then makes sure a default sort state
 * exists, and then returns the request description. onFinishInflate styles the header, and
 * applyTheme restyles only when the theme has changed. Lifecycle, footer, menu and extra-request
 * hooks do nothing.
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

public class HangQingGJGJSTable extends ColumnDragableTable implements ComponentContainer,
		PageStateListener {
	public static final String CBS_FLAG = "hangqing";
    public static final String GCX_NO_OPEN = "0";
	/**
	 * Column ids passed to the base table in display order, alongside gjsArray.
	 */
	private final int[] columnIds = new int[] { 55, 10, 34818, 34821, 13, 65, 66, 4 };
	private int sortType;
	private int requestId = 4015;
	/**
	 * The key under which this table's sort state lives in the shared static store.
	 */
	private int sortStateKey = 4100;
	private String[] gjsArray = null;

	/**
	 * Starts at 2357 and is replaced by the current page's frame id in updateRequestParams.
	 */
	private int requestType = 2357;

	public HangQingGJGJSTable(Context context) {
		super(context);
	}

	public HangQingGJGJSTable(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		// Only this constructor, used for XML inflation, loads gjsArray, and with the one-argument
		// constructor it stays null.
		showChicangDialog();
	}


	private void showChicangDialog(){
		gjsArray = getContext().getResources().getStringArray(R.array.tjgjs_gj);
		
	}

	private void ensureSortState() {
		SortData localSortData = ColumnDragableTable.getSortStateData(sortStateKey);
		if (localSortData == null) {
			// Registered only when the store has no state under this key, so a sort chosen earlier
			// is kept for later instances. It uses the same parameter string that
			// getBaseDataCollect returns.
			localSortData = new SortData(0, -1, null, "sortorder=0\r\nsortid=-1\r\nmarketid=1", 1);
			ColumnDragableTable.addFrameSortData(sortStateKey, localSortData);
		}
		overlayEnabled = true;
	}

	private void updateRequestParams() {
		UiManager localUiManager = MiddlewareProxy.getUiManager();
		// Without a UI manager or current page, the previous request and sort types are kept.
		if ((localUiManager != null) && (localUiManager.getCurrentPage() != null)) {
			int i = localUiManager.getCurrentPage().getFrameId();
			// Frame 2357 gives sortType 6 and frame 2358 gives 7. Any other frame keeps the
			// previous sortType, while requestType still becomes that frame id.
			switch (i) {
			case 2357:
				sortType = 6;
				break;
			case 2358:
				sortType = 7;
				break;
			}
			requestType = i;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setBackgroundColor(ThemeManager.getColor(getContext(),
				R.color.global_bg_color_111314));
		setHeaderFixColumnVisisble(true);
		header.setBackgroundColorResId(R.color.hangqing_drag_listview_header_bg);
		header.setTopDividerColorResId(R.color.black);
		header.setBottomDividerColorResId(-1);
		header.setTextColor(getContext().getResources().getColor(
				R.color.hangqing_drag_listview_header_textcolor));
		header.setmMarketId(1);
	}

	@Override
	protected void applyTheme() {
		// Compares with the last applied theme, so repeated calls do nothing until the theme
		// changes.
		if (currentTheme != ThemeManager.getCurrentTheme()) {
			currentTheme = ThemeManager.getCurrentTheme();
			setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_color_111314));
			if (listView != null) {
				listView.setDivider(null);
				listView.setDividerHeight(0);
			}
			if (header != null) {
				header.initTheme();
			}
		}
	}

	@Override
	protected void computeColumnWidth() {
		// Widths are derived from the number of columns.
		computeColumnWidthByColumnCount();
	}

	@Override
	public ColumnDragableTable.BaseDataCollect getBaseDataCollect() {
		setNeedHeaderrestoreButton(true);
		// The parameters must be updated and the sort state ensured before the collect object is
		// built, because it reads sortType, requestType and the stored state.
		updateRequestParams();
		ensureSortState();
		return new ColumnDragableTable.BaseDataCollect(sortStateKey, requestId, requestType,
				sortType, columnIds, gjsArray, "sortorder=0\r\nsortid=-1\r\nmarketid=1");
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

	@Override
	public void savePageState() {

	}

	@Override
	public View getFooterView() {
		return null;
	}

	@Override
	public String getExtrRequestStr(boolean refresh) {
		return null;
	}

	@Override
	public TitleStruct getTitleStruct() {
		TitleStruct title = new TitleStruct();
		// No title bar is shown for this table.
		title.setTitleVisible(false);
		return title;
	}

	@Override
	public boolean getBottomVisiable() {
		return true;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

}
