/*
 * Shows a read-only, unsortable table of rows that the server returns for function 22308.
 * getBaseDataCollect tells the base table what to request, and request, the refresh button and
 * requestRefreshData all re-query with the stored pageId. receive turns a StuffTableStruct into a
 * TableDisplayData of six columns in a single text color and posts it with what=1 to
 * tableDataHandler. A DialogMessage goes to the base class.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
import unnamed.TitleBarViews;
import unnamed.TableDisplayData;
import unnamed.TitleStruct;

public class WeiTuoTransferMoneyFlow extends WeiTuoBaseColumnDragableTable
{
	/**
	 * Field initializers run after the super constructor, so getContext is already available here;
	 * this one color is applied to every cell.
	 */
	int textColor = getContext().getResources().getColor(
			R.color.color_333333);

	/********** 原生list的一些变量 *************/
	/* 需要显示的数据的id */
	private final static int[] columnIds = new int[] {
            2141, 4045,
            4041, 4044,
            4040,
            2147};

	/********* 与行情交互时的一些ID *********/
	/* pageid,functionid是用于从行情要数据时使用的 */
	private int pageId = 11624;
	/**
	 * pageId is replaced with the current page id each time getBaseDataCollect runs, and every
	 * later request uses that stored value.
	 */
	private int functionId = 22308;

	public WeiTuoTransferMoneyFlow(Context context)
	{
		super(context);
		// Runs in both constructors, so each instance starts with no fixed columns and with titles
		// from weituo_zjls_title.
		notifyDataReceive();
	}

	public WeiTuoTransferMoneyFlow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		notifyDataReceive();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		setBackgroundColor(getContext().getResources().getColor(
				R.color.guijinshu_global_bg));
		// ///设置header等的一些属性
		header.setBackgroundColorResId(R.color.hangqing_white);
		// ///隐藏header上方的分割线
		header.setTopDividerColorResId(-1);
		// ///header下方的分割线还是跟表格的底部分割线一致的
		header.setBottomDividerColorResId(R.color.color_cccccc);
		// ///设置字体的颜色
		header.setTextColor(getContext().getResources().getColor(
				R.color.color_555555));
	}

	@Override
	protected void applyTheme()
	{
		// Reapplies colors only when the theme has changed since the last call, so repeated calls
		// on the same theme do nothing.
		if (currentTheme != ThemeManager.getCurrentTheme())
		{
			currentTheme = ThemeManager.getCurrentTheme();
			setBackgroundColor(getContext().getResources().getColor(
					R.color.guijinshu_global_bg));
			if (listView != null)
			{
				listView.setDivider(new ColorDrawable(getContext()
						.getResources().getColor(R.color.color_cccccc)));
				listView.setDividerHeight(1);
				listView.setBackgroundColor(getContext().getResources()
						.getColor(R.color.color_white));
			}
			if (header != null)
			{
				header.initTheme();
			}
		}
	}

	private void notifyDataReceive()
	{
		// 清空固定列
		this.fixedDataIds.clear();
		// 加载标题的资源
		this.titleArray = getContext().getResources().getStringArray(
				R.array.weituo_zjls_title);
	}

	// ////////////////////////////////////////////////////////////////////
	// 以下为实现的继承的抽象方法
	// //////////////////////////////////////////////////////////////////
	/*
	 * getBaseDataCollect方法继承自基类
	 */
	@Override
	public ColumnDragableTable.BaseDataCollect getBaseDataCollect()
	{
		pageId = MiddlewareProxy.getCurrentPageId();
		setHeaderSortAble(false);
		ColumnDragableTable.BaseDataCollect data = new ColumnDragableTable.BaseDataCollect(0, functionId, pageId,
				pageSize, columnIds, titleArray, null);
		return data;
	}

	/*
	 * requestRefreshData方法继承自基类，用于列表下拉刷新数据
	 */
	@Override
	public void requestRefreshData()
	{
		MiddlewareProxy.request(pageId, functionId, getInstanceId(), "", true,false);
	}

	/*
	 * 重写从基类中抽象出的该方法，设置仓位页面的点击item弹出dialog
	 */
	@Override
	protected void showChicangDialog()
	{

	}

	/*
	 * 重写基类
	 */
	@Override
	public void onForeground()
	{
		super.onForeground();
	}

	@Override
	protected String getNoDataTipStr()
	{
		return getResources().getString(R.string.weituo_zjls_list_no_data_tip);
	}

	//// //////////////////////////////////////////////////////////////////
	// / 抽象通信协议接收，后期在这里面可以添加各类协议接收。
	// / 需要保证通信信息各个字段的设置至关重要。
	// ///////////////////////////////////////////////////////////////////
	@Override
	public void receive(ServerMessage msg)
	{
		if (msg instanceof StuffTableStruct)
		{
			final StuffTableStruct struct = (StuffTableStruct) msg;
			final int row = struct.getRowCount();
			final int column = struct.getColumnCount();

			final String[] titleArray = this.titleArray;
			final int[] columnIds = this.columnIds;
			if (columnIds == null || titleArray == null)
			{
				return;
			}
			ArrayList<Integer> lockColumnIndex = new ArrayList<Integer>();
			collectMatchedIndexes(columnIds, fixedDataIds, lockColumnIndex);
			// The grid is always six columns wide, matching columnIds, whatever column count the
			// struct reports.
			int collength = columnIds.length;
			
			String frozenColumnsStr = String.valueOf(struct
					.getExtData(34056));
			String frozenRowsStr = String.valueOf(struct
					.getExtData(34055));
	        int frozenColumnsNum = 0;
            // Extra data 34056 and 34055 count only when their string form is all digits; a
            // missing value becomes "null" through String.valueOf and falls back to 0.
            if (HexinUtils.isDigital(frozenColumnsStr)) {
                frozenColumnsNum = Integer.valueOf(frozenColumnsStr);
            }
            int frozenRowsNum = 0;
            if (HexinUtils.isDigital(frozenRowsStr)) {
                frozenRowsNum = Integer.valueOf(frozenRowsStr);
            }

			final int[][] colors = new int[row][collength];
			final String[][] stringData = new String[row][collength];

			int cindex = 0;
			for (int id : columnIds)
			{
				String[] data = struct.getColumnData(id);
				int[] color = struct.getColumnColors(id);
				if (data != null && color != null)
				{
					// Copies rows up to the smallest of the struct row count, the column length
					// and the color length. Example: 10 rows with 8 values leaves rows 8 and 9
					// null with color 0. A column with no data or colors stays null throughout.
					int rlen = row < data.length ? row : data.length;
					for (int i = 0; i < rlen && i < color.length; i++)
					{
						stringData[i][cindex] = data[i];
						colors[i][cindex] = textColor;
					}
				}
				cindex++;
			}

			final TableDisplayData displayData = new TableDisplayData(
					-1);
			displayData.setIds(columnIds);
			displayData.setRowCount(row);
			displayData.setColCount(column);
			displayData.setValues(stringData);
			displayData.setColors(colors);
			displayData
			.setFrozenLeft(frozenColumnsNum);
			displayData.setTitles(titleArray);
			// The value read from 34055 is passed to setFrozenRight.
			displayData.setFrozenRight(frozenRowsNum);
			displayData.setSelectedPositions(lockColumnIndex);

			Message msg2 = new Message();
			msg2.what = 1;
			msg2.obj = displayData;
			tableDataHandler.sendMessage(msg2);
		}
		else if(msg instanceof DialogMessage) {
            super.receive(msg);
        }
	}

	@Override
    public void showTipsDialog(String title, String message)
	{
		// Closes any visible earlier dialog first, so the shared dialog field only ever tracks one
		// shown prompt.
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}

		dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) message,
				getResources().getString(R.string.button_ok));

		/* 对话框相关组件事件 */
		if (dialog != null) 
		{
			dialog.findViewById(R.id.ok_btn).setOnClickListener(
					new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// ////点击确定，消失
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	/*
	 * <p>使用该方法可以自定义点击行的事件</p>
	 */
	@Override
	public void performOnItemClickUserDefined(AdapterView<?> parent, View view,
			int position, long id, EQBasicStockInfo info)
	{
	}

	/**
	 * 重写基类的方法，在这里请求
	 */
	@Override
	public void request()
	{
		refreshRequest();
	}

	/**
	 * <p>自定义的基类中没有调用的刷新方法</p>
	 */
	public void refreshRequest()
	{
		MiddlewareProxy.request(pageId, functionId, getInstanceId(), "");
	}
	
	/*
	 *<p>设置title栏下面的一栏是否显示</p> 
	 */
	@Override
	public boolean getBottomVisiable()
	{
		return false;
	}
	
	/*
	 * <p>设置title栏的刷新事件</p>
	 */
	@Override
	public TitleStruct getTitleStruct()
	{
		TitleStruct titleStruct = new TitleStruct();
		
		// A new refresh view is built on every call; its click goes through request to
		// refreshRequest.
		View refresh_btn = TitleBarViews.createOneImageTitleBar(
				getContext(), R.drawable.trade_refresh);
		
		final View refreshView = refresh_btn;
		// 刷新点击事件
		refreshView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				request();
			}
		});
		
		titleStruct.setRightView(refresh_btn);
		titleStruct.setLeftView((View) null);
		
		return titleStruct;
	}

}
