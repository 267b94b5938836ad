/*
 * Shows the trade-fill query list as a table whose columns can be dragged, loading its column
 * titles from resources when constructed. A request goes out only if checkLogin passes. The
 * reply's StuffTableStruct is turned into a TableDisplayData row by column, then posted to
 * tableDataHandler. Rows are drawn with alternating backgrounds, and rows outside the data show
 * loading text. The title bar has a refresh button limited to one press per three seconds and a
 * settings button that opens another page.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evtanix.android.component.ColumnDragableTable;
import com.evtanix.android.component.DragableListViewItem;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import unnamed.ActionRequest;
import unnamed.ServerMessage;
import unnamed.CbasJumpPageModel;
import unnamed.DialogFactory;
import unnamed.DialogMessage;
import unnamed.StatHelper;
import unnamed.TableDisplayData;
import unnamed.TitleBarViews;
import unnamed.TitleStruct;

/**
 * 成交查询table
 * 
 */
public class WeiTuoChengJiaoColumnDragableTable extends WeiTuoBaseColumnDragableTable {

	/**
	 * Starts at 11608, but getBaseDataCollect replaces it with the middleware's current page id,
	 * so refreshRequest sends whichever value was set last.
	 */
	private int pageId = 11608;
	private int functionId = 22307;
	private long lastRefreshTime = 0;
	/**
	 * In milliseconds. If a refresh is accepted at t=10000, a click at 12500 (gap 2500) is ignored
	 * and one at 13000 (gap 3000) goes through.
	 */
	private final long refreshInterval = 3000;

	/**
	 * 排序id
	 */
	private static final int[] columnIds = new int[] {
			2102, 4056,
			2128, 2129,
			4062, 2142
			};

	public WeiTuoChengJiaoColumnDragableTable(Context context) {
		super(context);
		requestLoginIfNeeded();
	}

	public WeiTuoChengJiaoColumnDragableTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		requestLoginIfNeeded();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	protected void applyTheme() {
		// Work is done only when the global theme differs from the one last applied, so repeat
		// calls with an unchanged theme do nothing.
		if (currentTheme != ThemeManager.getCurrentTheme()) {
			currentTheme = ThemeManager.getCurrentTheme();
			setBackgroundColor(getContext().getResources().getColor(R.color.transaction_bg_111314));
			if (listView != null) {
				listView.setDivider(null);
				listView.setDividerHeight(0);
			}
			if (header != null) {
				header.initTheme();
			}
		}
	}
	
	private void requestLoginIfNeeded() {
		// Clears fixedDataIds before the titles are loaded. Both constructors run this, so
		// titleArray is set before any reply is parsed.
		fixedDataIds.clear();
		titleArray = getContext().getResources().getStringArray(R.array.weituo_chengjiao_title);
	}

	@Override
	public ColumnDragableTable.BaseDataCollect getBaseDataCollect() {
		// Reads the current page id on each call and turns off header sorting before building the
		// collect parameters.
		pageId = MiddlewareProxy.getCurrentPageId();
		setHeaderSortAble(false);
		return new ColumnDragableTable.BaseDataCollect(0, functionId, pageId, pageSize, columnIds, titleArray, null);
	}

    @Override
    protected void showChicangDialog() {
        //do nothing
    }

    @Override
    public void onForeground() {
		super.onForeground();
	}

	@Override
	protected String getNoDataTipStr() {
		return getResources().getString(R.string.weituo_chengjiao_list_no_data_tip);
	}

	@Override
	public void receive(final ServerMessage data) {
		if (data instanceof StuffTableStruct) {
			StuffTableStruct stuffTableStruct = (StuffTableStruct) data;
			// row sizes both arrays. The arrays have one column per entry of columnIds, while col
			// from the reply is only passed on to setColCount.
			int row = stuffTableStruct.j();
			int col = stuffTableStruct.k();
			String[] titles = titleArray;
			int[] ids = columnIds;
			if (ids != null && titles != null) {
				ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
				collectMatchedIndexes(ids, fixedDataIds, selectedPositions);
				int collen = ids.length;
				int frozenLeft = 0;
				int frozenRight = 0;
				String frozenLeftName = String.valueOf(stuffTableStruct.c(34056));
				String frozenRightName = String.valueOf(stuffTableStruct.c(34055));
				// A missing or non-numeric value leaves the frozen count at 0.
				if (HexinUtils.isDigital(frozenLeftName)) {
					frozenLeft = Integer.valueOf(frozenLeftName);
				}
				if (HexinUtils.isDigital(frozenRightName)) {
					frozenRight = Integer.valueOf(frozenRightName);
				}
				int[][] colorArray = new int[row][collen];
				String[][] valueArray = new String[row][collen];
				for (int j = 0; j < collen; j++) {
					int id = ids[j];
					String[] values = stuffTableStruct.a(id);
					int[] colorDatas = stuffTableStruct.b(id);
					// A column whose values or colours are null stays null/0 in every row. If row
					// is 5 but a column has 3 values, rows 3 and 4 of that column stay null/0.
					if (values != null && colorDatas != null) {
						for (int i = 0; i < row; i++) {
							if (i < values.length && i < colorDatas.length) {
								valueArray[i][j] = values[i];
								colorArray[i][j] = colorDatas[i];
							}
						}
					}
				}
				TableDisplayData tableDisplayData = new TableDisplayData(-1);
				tableDisplayData.setIds(ids);
				tableDisplayData.setRowCount(row);
				tableDisplayData.setColCount(col);
				tableDisplayData.setValues(valueArray);
				tableDisplayData.setColors(colorArray);
				tableDisplayData.setFrozenLeft(frozenLeft);
				tableDisplayData.setTitles(titles);
				tableDisplayData.setFrozenRight(frozenRight);
				tableDisplayData.setSelectedPositions(selectedPositions);
				// The table is handed to tableDataHandler as message 1 rather than applied here, so the
				// views are updated by that handler.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = tableDisplayData;
				tableDataHandler.sendMessage(msg);
			}
		} else if (data instanceof DialogMessage) {
			// Only DialogMessage replies go to the base class. Any other message type is ignored.
			super.receive(data);
		}
	}

	@Override
	public void showTipsDialog(String title, String txt) {
		// The previous prompt is closed first, so at most one of these dialogs is open at a time.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		String btnok = getResources().getString(R.string.button_ok);
		dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) txt, btnok);
		if (dialog != null) {
			View okbtn = dialog.findViewById(R.id.ok_btn);
			okbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}


	@Override
	public void performOnItemClickUserDefined(AdapterView<?> parent, View view, int position, long id, EQBasicStockInfo info) {

	}

	@Override
	public void request() {
		// No request is sent when checkLogin fails.
		if (checkLogin()) {
			refreshRequest();
		}
	}

	public void refreshRequest() {
		MiddlewareProxy.request(pageId, functionId, getInstanceId(), "");
	}

	/**
	 * 定制标题栏
	 */
	@Override
	public TitleStruct getTitleStruct() {
		TitleStruct titleStruct = new TitleStruct();
		titleStruct.setRightView(TitleBarViews.createTwoImageTitleBarWithListener(getContext(), R.drawable.trade_refresh,
				R.drawable.trade_setting, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The left image is the throttled refresh. The right image records the
						// manage event and opens page 10002 through notifyDataReceive.
						if (view.getId() == R.id.rl_leftImageView) {
							if (System.currentTimeMillis() - lastRefreshTime >= refreshInterval) {
								lastRefreshTime = System.currentTimeMillis();
								reportRefreshEvent();
								request();
							}
						} else if (view.getId() == R.id.rl_rightImageView) {
							reportManageEvent();
							notifyDataReceive();
						}
					}
				}));
		titleStruct.setLeftView((View) null);
		return titleStruct;
	}

	protected void notifyDataReceive() {
		int pageid = 10002;
		// Asks the middleware to open page 10002, the same id recorded in reportManageEvent.
		MiddlewareProxy.executorAction(new ActionRequest(1, pageid));
	}

	private void reportRefreshEvent() {
		StatHelper.recordNamed("shuaxin", true);
	}

	private void reportManageEvent() {
		CbasJumpPageModel pageModel = new CbasJumpPageModel("10002");
		StatHelper.recordPageFlagged("guanli", pageModel, true);
	}
	
	@Override
	public View getListItemView(int position, View view, ViewGroup parent, TableDisplayData displayData, String[] itemValue, int[] itemColor) {
		int frozenRight = displayData.getFrozenRight();
		// Shifts the adapter position past frozen rows. With frozenRight 2, positions 0 and 1
		// become -2 and -1, which fall outside the data and show loading text.
		if (frozenRight > 0) {
			position -= frozenRight;
		}
		if (displayData instanceof TableDisplayData) {
			DragableListViewItem temp_view = null;
			if (view == null) {
				view = inflater.inflate(R.layout.column_dragable_list_item, null);
				temp_view = (DragableListViewItem) view;
			} else {
				temp_view = (DragableListViewItem) view;
			}
			temp_view.setFontType(fontType);
			if (position >= 0 && position < displayData.getRowCount()) {
				setItemValues(temp_view, position, displayData);
			} else {
				String[] txtArray = displayData.buildRowValues(loadingText);
				setLoadingItemValues(temp_view, displayData, txtArray, itemColor);
			}
		}
		// Uses the shifted position, so the stripe pattern is based on data rows rather than
		// adapter rows.
		setRowBackground(view, position);
		return view;
	}
	

	private void setRowBackground(View view, int position) {
		// In Java the remainder of a negative odd number is -1, so position -1 gets the second
		// colour and -2 the first, which keeps the stripes alternating.
		if (position % 2 == 0) {
			view.setBackgroundColor(getContext().getResources().getColor(R.color.chicang_listview_item_bg_color0));
		} else {
			view.setBackgroundColor(getContext().getResources().getColor(R.color.chicang_listview_item_bg_color1));
		}
	}

}
