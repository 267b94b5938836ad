/*
 * Shows a non-clickable, non-sortable table of transfer records in a column-draggable view, with
 * four fixed columns whose titles come from a string array. getBaseDataCollect and the two request
 * methods ask the middleware for data using pageId and functionId, and pageId is replaced by the
 * current page id when the collect is built. receive turns each table response into a
 * TableDisplayData that uses one text colour for every cell and hands it to tableDataHandler,
 * while dialog messages go to the base class. A refresh icon in the title bar calls request again.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.evtanix.android.component.ColumnDragableTable;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import unnamed.DialogFactory;
import unnamed.ServerMessage;
import unnamed.DialogMessage;
import unnamed.TableDisplayData;
import unnamed.TitleBarViews;
import unnamed.TitleStruct;

public class WeiTuoTransferResult extends WeiTuoBaseColumnDragableTable {


	/**
	 * Replaced by the current page id in getBaseDataCollect, so later requests use the page that
	 * was current at that moment.
	 */
	private int pageId = 0x2d67;
	private int functionId = 0x572a;
	/**
	 * Read once at construction; receive paints every cell with this colour and ignores the
	 * server's per-cell colours.
	 */
	int textColor = getContext().getResources().getColor(R.color.color_333333);

	/**
	 * The i-th id fills column i of the arrays built in receive, so this order is the on-screen
	 * column order.
	 */
	private final static int[] columnIds =  {
		2141,
		3658,
		3659,
		4020,
	};

	public WeiTuoTransferResult(Context context) {
		super(context);
		// Both constructors load the titles here; receive returns without drawing while titleArray
		// is null.
		notifyDataReceive();
	}

	public WeiTuoTransferResult(Context context, AttributeSet attrs) {
		super(context, attrs);
		notifyDataReceive();
	}
    @Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setBackgroundColor(getContext().getResources().getColor(R.color.guijinshu_global_bg));
		header.setBackgroundColorResId(R.color.hangqing_white);
		header.setTopDividerColorResId(-1);
		header.setBottomDividerColorResId(R.color.color_cccccc);
		header.setTextColor(getContext().getResources().getColor(R.color.color_555555));
	}

    @Override
    protected void applyTheme() {
      	// Only acts when the theme has changed since the last call, so repeated calls under one
      	// theme do nothing.
      	if(currentTheme != ThemeManager.getCurrentTheme()){
      		currentTheme = ThemeManager.getCurrentTheme(); 
      		setBackgroundColor(getContext().getResources().getColor(R.color.guijinshu_global_bg));
      		if(listView != null){
      		    Drawable listDiv = new ColorDrawable(getContext().getResources().getColor(R.color.color_cccccc));
                listView.setDivider(listDiv);
                listView.setDividerHeight(1);
          		listView.setBackgroundColor(getContext().getResources().getColor(R.color.color_white));
      		}
      		if(header != null){
      			header.initTheme();
      		}
      		
      	}
    }

	private void notifyDataReceive(){
		fixedDataIds.clear();
		titleArray = getContext().getResources().getStringArray(R.array.weituo_zzmx_title);
	}
	

	@Override
	public ColumnDragableTable.BaseDataCollect getBaseDataCollect() {
		pageId = MiddlewareProxy.getCurrentPageId();
		// Header sorting is switched off every time the collect is built.
		setHeaderSortAble(false);
		return new ColumnDragableTable.BaseDataCollect(0, functionId , pageId, pageSize , columnIds, titleArray, null);
	}


	@Override
	public void requestRefreshData() {
		MiddlewareProxy.request(pageId, functionId, getInstanceId(), "", true,
				false);
	}

	@Override
	protected void showChicangDialog() {
	}

	@Override
	public void onForeground() {
		super.onForeground();
	}

	@Override
	protected String getNoDataTipStr() {
		return getResources().getString(R.string.weituo_zzmx_list_no_data_tip);
	}

	@Override
	public void receive(ServerMessage message) {
		if (message instanceof StuffTableStruct) {
			StuffTableStruct tableStruct = (StuffTableStruct) message;
			int row = tableStruct.getRow();
			int col = tableStruct.getCol();

			String[] titles = this.titleArray;
			int[] ids = columnIds;
			if (ids == null || titles == null) {
				return;
			}
			ArrayList<Integer> sortInfos = new ArrayList<Integer>() ;
			// sortInfos is filled from the ids and fixedDataIds and ends up as the table's
			// selected positions.
			collectMatchedIndexes(ids, fixedDataIds, sortInfos);
			int irow = row;
			// The column count comes from the fixed ids, not from the server; col is only passed
			// to setColCount.
			int icol = ids.length;// col 表示列的数目
			// The lock counts stay 0 unless the extended data reads as a number.
			String tempLockRow = String.valueOf(tableStruct.getExtData(34056));
			String tempLockColumn = String.valueOf(tableStruct.getExtData(34055));
			int lockRow = 0;
			int lockColumn = 0;
			if (HexinUtils.isDigital(tempLockRow)) {
				lockRow = Integer.valueOf(tempLockRow);
			}
			if (HexinUtils.isDigital(tempLockColumn)) {
				lockColumn = Integer.valueOf(tempLockColumn);
			}

			// Cells the server doesn't fill stay null in content and 0 in color.
			int[][] color = new int[irow][icol];
			String[][] content = new String[irow][icol];// 每行不一定都会返回全部数据

			for (int i = 0; i < ids.length; i++) {
				int index = ids[i];
				String[] tmpStrArray = tableStruct.getData(index);
				int[] colorArray = tableStruct.getDataColor(index);
				// A missing data or colour array leaves that whole column empty.
				if (tmpStrArray == null || colorArray == null)
					continue;
				for (int j = 0; j < irow; j++) {
					// Short columns are padded: with row 5 and a column array of length 3, rows 3
					// and 4 of that column stay null.
					if (j >= tmpStrArray.length || j >= colorArray.length)
						continue;
					content[j][i] = tmpStrArray[j];
					color[j][i] = textColor;
				}
			}
			TableDisplayData tableData = new TableDisplayData(-1);
			tableData.setIds(ids);
			tableData.setRowCount(row);
			tableData.setColCount( col);
			tableData.setValues(content);
			tableData.setColors(color);
			tableData.setFrozenRight(lockRow);
			tableData.setTitles(titles);
			tableData.setFrozenLeft( lockColumn);
			tableData.setSelectedPositions(sortInfos);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = tableData;
			// The table goes to tableDataHandler as what = 1, so this thread never touches views.
			tableDataHandler.sendMessage(msg);

		} else if(message instanceof DialogMessage){
			// Other message types are dropped.
			super.receive(message);
		}
	}

	@Override
	public void showTipsDialog(String title, String content) {

		// Any open prompt is closed first, so only one tips dialog shows at a time.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) content,getResources().getString(R.string.button_ok));

		if (dialog != null) {
			dialog.findViewById(R.id.ok_btn).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	@Override
	public void performOnItemClickUserDefined(AdapterView<?> parent, View view,
			int position, long id, EQBasicStockInfo info) {
		// 不用弹出详情界面
	}

	
	@Override
	public void request() {
		// The refresh icon and external callers both land in refreshRequest.
		refreshRequest();

	}

	/**
	 * 刷新请求
	 */
	public void refreshRequest() {
		MiddlewareProxy.request(pageId, functionId, getInstanceId(), "");
	}

	@Override
	public boolean getBottomVisiable() {

		return false;
	}

	
	@Override
	public TitleStruct getTitleStruct() {
		TitleStruct mTitleStruct = new TitleStruct();
		View v = TitleBarViews.createOneImageTitleBar(getContext(),
				R.drawable.trade_refresh);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				request();
			}
		});
		mTitleStruct.setRightView(v);
		mTitleStruct.setLeftView((View) null);
		return mTitleStruct;
	}

}
