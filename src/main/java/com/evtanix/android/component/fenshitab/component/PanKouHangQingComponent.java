/*
 * Detail table view for a stock's quote data, tied into the page request framework. XML attribute
 * 0 sets a table type, which picks both the HangQingDataModel layout and the page id for requests.
 * A stock passed in through parseRuntimeParam lets request() queue a stockcode request. Server
 * replies arriving at receive() are parsed into a fresh model and shown in the
 * HangQingInfoTableView. Coming to the foreground refreshes the nearest RefreshableContainer
 * ancestor and redraws the table.
 */
package com.evtanix.android.component.fenshitab.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.evtanix.android.component.fenshitab.TabContentView;
import com.evtanix.android.component.fenshitab.view.HangQingInfoTableView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.AppResources;
import unnamed.ServerMessage;
import unnamed.HangQingDataModel;
import unnamed.InstanceIdManager;
import unnamed.PageComponent;
import unnamed.RefreshableContainer;
import unnamed.DataReceiver;
import unnamed.RuntimeParam;

/**
 * 盘口行情控件,封装盘口行情需要的各个数据表及各个数据表之间的关联。
 *
 */
public class PanKouHangQingComponent extends LinearLayout implements PageComponent, DataReceiver {
	/**
	 * 控件类型
	 */
	private int tableType;

	/**
	 * 行情信息表格
	 */
	private HangQingInfoTableView tableView;

	/**
	 * 基本数据
	 */
	private EQBasicStockInfo stockInfo;
	
	/**
	 * Attributes are not read, so tableType stays 0, which getPageId maps to -1.
	 */
	public PanKouHangQingComponent(Context context) {
		super(context);
	}

	public PanKouHangQingComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.PanKouHangQing);
		// Only set when the attribute is present; otherwise tableType keeps 0.
		if(a.hasValue(0)) {
			this.tableType = a.getInteger(0, 1);
		}
		a.recycle();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tableView = (HangQingInfoTableView)findViewById(R.id.fenshi_hangqing_detail_layout);
		// Fills the table with the model's default data before any server reply arrives.
		HangQingDataModel model = new HangQingDataModel(tableType);
		model.initDefaultData();
		tableView.setData(model);
	}

	/**
	 * 递归查找刷新父控件
	 */
	private RefreshableContainer findRefreshParent(ViewGroup v) {
		// Walks up the parents and returns the first RefreshableContainer. It returns null once it
		// reaches a TabContentView or a parent that is not a ViewGroup.
		ViewParent parent = v.getParent();
		if(parent != null && parent instanceof ViewGroup) {
			if(parent instanceof RefreshableContainer) {
				return (RefreshableContainer)parent;
			}
			else if(parent instanceof TabContentView){//找到TabContentView父控件则无需刷新
				return null;
			}
			else {
				return findRefreshParent((ViewGroup)parent);
			}
		}
		return null;
	}
	@Override
	public void onPageFinishInflate() {}

	public int OnNotifyProcess(String str) {
		return 0;
	}

	@Override
	public void onBackground() {}
	@Override
	public void onForeground() {
		refreshParentView();
	}
	private void refreshParentView() {
		RefreshableContainer rc = findRefreshParent(this);
		if(rc != null) {
			rc.refresh();
		}
		// The table is redrawn whether or not a refresh parent was found.
		tableView.invalidate();
	}
	
	@Override
	public void onRemove() {
		// Releases the id handed out through getInstanceid.
		InstanceIdManager.releaseInstanceId(this);

	}

	@Override
	public void onActivity() {
		tableView.clearData();
	}

	@Override
	public void lock() {}
	@Override
	public void unlock() {}
	@Override
	public void parseRuntimeParam(RuntimeParam param) {

		if(param != null) {
			Object obj = param.getValue();
			// Values of other types are ignored, and the previous stockInfo is kept.
			if(obj instanceof EQBasicStockInfo) {
				stockInfo = (EQBasicStockInfo)obj;
			}
		}
	}
	@Override
	public void receive(ServerMessage msg) {
		if(msg instanceof StuffTableStruct) {
			StuffTableStruct tableStruct = (StuffTableStruct)msg;
			if(tableStruct != null) {
				HangQingDataModel model = new HangQingDataModel(tableType);
				// A reply that fails to parse leaves the current table data in place; each good
				// reply replaces the whole model.
				if(model.parseData(tableStruct)) {
					tableView.setData(model);
				}
			}
		}
	}
	
	@Override
	public void request() {
		// Nothing is queued until parseRuntimeParam has supplied a stock with a non-empty code.
		if(stockInfo != null) {
			String stockcode = stockInfo.stockCode;
			if(stockcode != null && !"".equals(stockcode)) {
				String content = "\r\nstockcode=" + stockcode;
				MiddlewareProxy.addRequestToBuffer(MiddlewareProxy.getCurrentPageId(), getPageId(), getInstanceid(), content);
			}
		}
	}
	
	private int getPageId() {
		int pageid = -1;
		// Types 1, 2, 3, 5, 6 and 8 share page 1255, type 4 uses 1253 and type 9 uses 1268. Any
		// other value, including the 0 default, gives -1.
		switch(tableType) {
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 8:
			pageid = 1255;
			break;
		case 4:
			pageid = 1253;
			break;
		case 9:
			pageid = 1268;
			break;
		}
		return pageid;
	}
	@Override
	public void onRequestRemove() {
		// Uses the same page and instance ids as request(), so the matching queued request is
		// removed.
		MiddlewareProxy.removeRequestStruct(MiddlewareProxy.getCurrentPageId(), getPageId(),getInstanceid());
	}
	
	private int getInstanceid() {
		int instanceid = 0;
		try {
			// If the id queue is full, the exception is printed and 0 is used.
			instanceid = InstanceIdManager.acquireInstanceId(this);
		} catch (QueueFullException e) {
			e.printStackTrace();
		}
		return instanceid;
	}
}
