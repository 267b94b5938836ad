/*
 * Serves page JavaScript requests to read, query, add, delete or replace entries in the user's
 * self-selected stock list held by MiddlewareProxy. onEventAction parses the JSON message into an
 * ActionParams kept in dataOrigin, stores the action in mAction and dispatches to one handler. A
 * handler that changes the list registers this object as a SelfStockListener and pushes the new
 * '|'-joined code list to SelfCodeSyncManager. It then waits for syncSelfStockSuccess before
 * replying; if nothing changed, it replies at once. handlerResult builds every reply, sends it
 * through onActionCallBack and then detaches the listener.
 */
package com.evtanix.android.component.webjs;

import android.content.Context;
import android.webkit.WebView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;
import unnamed.SelfCodeSyncManager;
import unnamed.SelfStockInfo;
import unnamed.SelfStockListener;
import unnamed.ToastUtil;

public class SelfCodeJsInterface extends BaseJavaScriptInterface implements SelfStockListener {

	private static final String LOG_SELF_CODE = "SelfCodeJsInterface";
	private static final String ACTION_GET_STOCK_LIST = "getAllStocks";
	private static final String ACTION_QUERY_SELF_STOCK = "queryStocks";
	private static final String ACTION_ADD_SELF_STOCK = "addStocks";
	private static final String ACTION_DEL_SELF_STOCK = "delStocks";
	private static final String ACTION_UPDATE_SELF_STOCK = "updateStocks";

    private static final int RESULT_ACTION_ADD_SUCCESS = 1;
	private static final int RESULT_ACTION_BEYOND_LIMIT = 2;
    private static final int RESULT_ACTION_DEL_SUCCESS = 10;
    private static final int RESULT_ACTION_UPDATE_SUCCESS = 15;
    private static final int RESULT_ACTION_LIST_EMPTY = 20;
	private static final int RESULT_ACTION_ERROR_ACTION = 21;
	private static final int RESULT_ACTION_GET_SUCCESS = 30;
	private static final int RESULT_ACTION_QUERY_SUCCESS = 40;

	/**
	 * Stops the listener from being registered twice; the modifying handlers set it, and
	 * handlerResult and onInterfaceRemoved clear it.
	 */
	private boolean hasAddSelfCodeChangeListener = false;
	/**
	 * Set only when a loop really inserted or deleted a code, and reset before syncing so the next
	 * request starts from false.
	 */
	private boolean isNeedSync = false;
	/**
	 * Snapshot of MiddlewareProxy's code list, refreshed by getSelfStockInfoSize and before each
	 * sync; getReqStr reads from it.
	 */
	private String[] selfCodeList;
	/**
	 * resultMsgToJSON and syncSelfStockSuccess read this again later, so it must hold the action
	 * of the request still in flight when they run.
	 */
	private String mAction = null;
	private ActionParams dataOrigin;

	@Override
    public void onEventAction(WebView webView, String cbid, String params) {
        super.onEventAction(webView, cbid, params);
		// A null webView or blank params end the call with no reply.
		if (webView == null || params == null || "".equals(params.trim()))
			return;

		Logger.log(LOG_SELF_CODE, "SelfCodeJsInterface onEventAction message=" + params);

		dataOrigin = parseMsgData(params);
		// parseMsgData gives null only for malformed JSON, and that case also gets no reply.
		if (dataOrigin == null) {
			return;
		}

		// A missing action arrives as "" from optString, matches no branch, and is answered with
		// RESULT_ACTION_ERROR_ACTION.
		mAction = dataOrigin.getAction();
		if (mAction.equals(ACTION_GET_STOCK_LIST)) {
			// Reading the list changes nothing, so no listener is registered and the reply goes
			// out at once with the stored stocks.
			handlerResult(RESULT_ACTION_GET_SUCCESS);// 获取自选股列表
			return;
		} else if (mAction.equals(ACTION_ADD_SELF_STOCK)) {
			addSelfCodeList(dataOrigin.getAddList());
		} else if (mAction.equals(ACTION_DEL_SELF_STOCK)) {
			delSelfCodeList(dataOrigin.getDeleteList());
		} else if (mAction.equals(ACTION_QUERY_SELF_STOCK)) {
			querySelfCodes(dataOrigin.getQueryList());
		} else if (mAction.equals(ACTION_UPDATE_SELF_STOCK)) {
			updateSelfCodes(dataOrigin.getAddList(), dataOrigin.getDeleteList());
		} else {
			handlerResult(RESULT_ACTION_ERROR_ACTION);
			return;
		}
	}

	private String[] getSelfCodeList() {
		return MiddlewareProxy.getSelfCodeList();
	}

	private void addSelfCodeList(Vector<StockEntry> stockList) {
		if (stockList == null || stockList.size() == 0) {
			handlerResult(RESULT_ACTION_LIST_EMPTY);
			return;
		}

		// Registered before any change so that the later sync completion reaches
		// syncSelfStockSuccess.
		if (!hasAddSelfCodeChangeListener) {
			hasAddSelfCodeChangeListener = true;
			MiddlewareProxy.addSelfStockChangeListener(this);
		}

		String stockCode = null;
		int size = stockList.size();
		// The limit counts every requested code, even ones already stored: with 595 stored and 5
		// requested, 595 + 5 = 600 is refused even if all 5 are already in the list.
		if (getSelfStockInfoSize() + size >= 600) {// 自选股达到600
			handlerResult(RESULT_ACTION_BEYOND_LIMIT);
			return;
		}

		for (int i = 0; i < size; i++) {
			stockCode = stockList.get(i).getStockCode();
			// Codes already stored are skipped, so only real inserts set isNeedSync.
			if (!MiddlewareProxy.isSelfStock(stockCode)) {
				MiddlewareProxy.addSelfStockToDB(stockCode, null);
				isNeedSync = true;
			}
		}

		if (isNeedSync) {
			isNeedSync = false;
			// The snapshot is refreshed after the inserts so getReqStr sends the new list; the
			// page reply waits for syncSelfStockSuccess.
			selfCodeList = getSelfCodeList();
			SelfCodeSyncManager.getInstance().setSelfCodes(getReqStr());
		} else {// 没有新增不用后台同步
			handlerResult(RESULT_ACTION_ADD_SUCCESS);
		}
	}

	private void delSelfCodeList(Vector<StockEntry> stockList) {
		if (stockList == null || stockList.size() == 0) {
			handlerResult(RESULT_ACTION_LIST_EMPTY);
			return;
		}

		if (!hasAddSelfCodeChangeListener) {
			hasAddSelfCodeChangeListener = true;
			MiddlewareProxy.addSelfStockChangeListener(this);
		}

		String stockCode = null;
		int size = stockList.size();
		for (int i = 0; i < size; i++) {
			stockCode = stockList.get(i).getStockCode();
			// Only codes currently stored are deleted, and only those count as a change.
			if (MiddlewareProxy.isSelfStock(stockCode)) {
				MiddlewareProxy.deleteSelfStock(stockCode);
				isNeedSync = true;
			}
		}

		if (isNeedSync) {
			isNeedSync = false;
			selfCodeList = getSelfCodeList();
			SelfCodeSyncManager.getInstance().setSelfCodes(getReqStr());
			// If the deletions emptied the list, getReqStr has just given null to setSelfCodes,
			// and the self stock manager is told the list is now empty.
			if (getSelfStockInfoSize() == 0) {
				MiddlewareProxy.getSelfStockManager().onSelfStockListEmpty();
			}
		}  else {// 没有删除不用后台同步
			handlerResult(RESULT_ACTION_DEL_SUCCESS);
		}
	}

	private void querySelfCodes(Vector<StockEntry> stockList) {
		if (stockList == null || stockList.size() == 0) {
			handlerResult(RESULT_ACTION_LIST_EMPTY);
			return;
		}

		boolean isSelf = false;
		// Each queried entry is marked in place inside dataOrigin's query list, which
		// handlerResult then returns with isSelfCode flags.
		for (int i = 0;  i < stockList.size(); i++) {
			isSelf = MiddlewareProxy.isSelfStock(stockList.get(i).getStockCode());
			stockList.get(i).setSelected(isSelf);
		}

		handlerResult(RESULT_ACTION_QUERY_SUCCESS);
	}

	private void updateSelfCodes(Vector<StockEntry> addList, Vector<StockEntry> deleteList) {
		if ((addList == null || addList.size() == 0) && (deleteList == null || deleteList.size() == 0)) {
			handlerResult(RESULT_ACTION_LIST_EMPTY);
			return;
		}

		if (!hasAddSelfCodeChangeListener) {
			hasAddSelfCodeChangeListener = true;
			MiddlewareProxy.addSelfStockChangeListener(this);
		}

		// Estimates the size after the update as stored + requested adds - adds already stored -
		// deletes currently stored. For example, 590 stored, 12 adds of which 2 are stored, and 3
		// stored deletes give 590 + 12 - 2 - 3 = 597, so the update goes ahead; 600 or more is
		// refused.
		if (getSelfStockInfoSize() + (addList != null ? addList.size() : 0) - getSelfCodeCountInList(addList) -
				getSelfCodeCountInList(deleteList) >= 600) {// 达到600
			handlerResult(RESULT_ACTION_BEYOND_LIMIT);
			return;
		}

		String stockCode = null;
		// Adds run before deletes, so a code that appears in both lists ends up removed.
		if (addList != null && addList.size() > 0) {
			int size = addList.size();
			for (int i = 0; i < size; i++) {
				stockCode = addList.get(i).getStockCode();
				if (!MiddlewareProxy.isSelfStock(stockCode)) {
					MiddlewareProxy.addSelfStockToDB(stockCode, null);
					isNeedSync = true;
				}
			}
		}
		if (deleteList != null && deleteList.size() > 0 ) {
			int size = deleteList.size();
			for (int i = 0; i < size; i++) {
				stockCode = deleteList.get(i).getStockCode();
				if (MiddlewareProxy.isSelfStock(stockCode)) {
					MiddlewareProxy.deleteSelfStock(stockCode);
					isNeedSync = true;
				}
			}
		}

		if (isNeedSync) {
			isNeedSync = false;
			selfCodeList = getSelfCodeList();
			SelfCodeSyncManager.getInstance().setSelfCodes(getReqStr());
			if (getSelfStockInfoSize() == 0) {
				MiddlewareProxy.getSelfStockManager().onSelfStockListEmpty();
			}
		} else {// 没有新增或删除不用后台同步
			handlerResult(RESULT_ACTION_UPDATE_SUCCESS);
		}
	}

	private Vector<StockEntry> getStockListFromJsMsg(String listName, JSONObject jsonObject) {
		// A missing or empty array gives null, which the handlers treat as an empty list.
		JSONArray array = jsonObject.optJSONArray(listName);
		if (array == null || array.length() <= 0) {
			return null;
		}

		Vector<StockEntry> stockList = new Vector<StockEntry>();
		JSONObject object;
		StockEntry stockEntry;
		for (int i = 0;i < array.length(); i++) {
			object = array.optJSONObject(i);
			// Array items that are not objects are skipped, missing fields become "" through
			// optString, and every entry starts unselected.
			if (object != null) {
				stockEntry = new StockEntry(object.optString("stockcode"), object.optString("marketid"), false);
				stockList.add(stockEntry);
			}
		}

		return stockList;
	}

	private ActionParams parseMsgData(String data) {
		ActionParams params = new ActionParams();
		if (data == null) {
			return null;
		}

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			// Only the list keys that belong to the action are read, so an unknown action leaves
			// all three lists null.
			String action = jsonObject.optString("action");
			if (action.equals(ACTION_ADD_SELF_STOCK)) {
				params.setAddList(getStockListFromJsMsg("selfCodeListAdd", jsonObject));
			} else if (action.equals(ACTION_DEL_SELF_STOCK)) {
				params.setDeleteList(getStockListFromJsMsg("selfCodeListDel", jsonObject));
			} else if (action.equals(ACTION_UPDATE_SELF_STOCK)) {
				params.setAddList(getStockListFromJsMsg("selfCodeListAdd", jsonObject));
				params.setDeleteList(getStockListFromJsMsg("selfCodeListDel", jsonObject));
			} else if (action.equals(ACTION_QUERY_SELF_STOCK)) {
				params.setQueryList(getStockListFromJsMsg("selfCodeList", jsonObject));
			}
			params.setAction(jsonObject.optString("action"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return params;
	}

	/**
	 * Counts the entries that are currently in the stored list; null or empty input counts as 0.
	 */
	private int getSelfCodeCountInList(Vector<StockEntry> list) {
		int count = 0;
		if (list == null || list.size() == 0) {
			return count;
		}

		for (int i = 0; i < list.size(); i++) {
			if (MiddlewareProxy.isSelfStock(list.get(i).getStockCode())) {
				count++;
			}
		}

		return count;
	}

	private Context getContext() {
		return HexinApplication.getInstance();
	}

	/**
	 * Every reply to the page goes through here, whether it comes straight from a handler or later
	 * from syncSelfStockSuccess.
	 */
	private void handlerResult(int code) {
		ResultMessage resultMsg = new ResultMessage();
		String msg = null;
		// Each state code maps to one message text; every outcome except the get and query
		// successes also shows a toast.
		switch (code) {
		case RESULT_ACTION_ADD_SUCCESS:
			msg = getContext().getResources().getString(
					R.string.selfstock_add_success);

			resultMsg.setState(RESULT_ACTION_ADD_SUCCESS);
			resultMsg.setMessage(msg);
			resultMsg.setStockList(null);// null stand for there is no specific data need to return
			showToast(msg);
			break;
		case RESULT_ACTION_BEYOND_LIMIT:
			msg = getContext().getResources().getString(R.string.selfcode_reach_max);

			resultMsg.setState(RESULT_ACTION_BEYOND_LIMIT);
			resultMsg.setMessage(msg);
			resultMsg.setStockList(null);// null stand for there is no specific data need to return
			showToast(msg);
			break;
		case RESULT_ACTION_DEL_SUCCESS:
			msg = getContext().getResources().getString(
					R.string.selfstock_delete_success);

			resultMsg.setState(RESULT_ACTION_DEL_SUCCESS);
			resultMsg.setMessage(msg);
			resultMsg.setStockList(null);
			showToast(msg);
			break;
		case RESULT_ACTION_UPDATE_SUCCESS:
			msg = "自选股列表更新成功";
			resultMsg.setState(RESULT_ACTION_UPDATE_SUCCESS);
			resultMsg.setMessage(msg);
			resultMsg.setStockList(null);
			showToast(msg);
			break;
		case RESULT_ACTION_LIST_EMPTY:
			msg = "参数不正确，列表为空";
			resultMsg.setState(RESULT_ACTION_LIST_EMPTY);
			resultMsg.setMessage(msg);
			resultMsg.setStockList(null);
			showToast(msg);
			break;
		case RESULT_ACTION_ERROR_ACTION:
			msg = "错误的action";
			resultMsg.setState(RESULT_ACTION_ERROR_ACTION);
			resultMsg.setMessage(msg);
			resultMsg.setStockList(null);
			showToast(msg);
			break;
		case RESULT_ACTION_GET_SUCCESS:
			msg = "获取自选股列表成功";
			resultMsg.setState(RESULT_ACTION_GET_SUCCESS);
			resultMsg.setMessage(msg);
			// getStockVector returns null for an empty stored list, so the reply then has no
			// selfCodeList.
			resultMsg.setStockList(getStockVector());
			break;
		case RESULT_ACTION_QUERY_SUCCESS:
			msg = "自选股查询成功";
			resultMsg.setState(RESULT_ACTION_QUERY_SUCCESS);
			resultMsg.setMessage(msg);
			resultMsg.setStockList(dataOrigin.getQueryList());
			break;
		}

		// The listener is detached right after the reply, so it stays registered for only one
		// modifying request.
		onActionCallBack(resultMsgToJSON(resultMsg));

		if (hasAddSelfCodeChangeListener) {
			hasAddSelfCodeChangeListener = false;
			MiddlewareProxy.removeSelfStockChangeListener(this);
		}
	}

	private JSONObject resultMsgToJSON(ResultMessage msg) {
		JSONObject resultMsg = null;
		if (msg != null) {
			resultMsg = new JSONObject();
			try {
				resultMsg.put("state", msg.state);
				resultMsg.put("msg", msg.message);
				if (msg.stockList != null && msg.stockList.size() != 0) {
					// The list is written out only for get and query; add, delete and update
					// replies carry only state and msg.
					if (!mAction.equals(ACTION_ADD_SELF_STOCK) && !mAction.equals(ACTION_DEL_SELF_STOCK) && !mAction.equals(ACTION_UPDATE_SELF_STOCK)) {
						JSONArray array = new JSONArray();
						JSONObject object;
						boolean hasSelStatus = false;
						if (mAction.equals(ACTION_QUERY_SELF_STOCK)) {
							hasSelStatus = true;
						}
						for (int i = 0; i < msg.stockList.size(); i++) {
							object = new JSONObject();
							object.put("stockcode", msg.stockList.get(i).getStockCode());
							// Putting null removes the key in org.json, so marketid does not
							// appear in the output entries.
							object.put("marketid", null);
							if (hasSelStatus) {
								// Only query replies carry isSelfCode, read from the flags that
								// querySelfCodes set.
								object.put("isSelfCode", msg.stockList.get(i).isSelected());
							}
							array.put(object);
						}

						resultMsg.put("selfCodeList", array);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return resultMsg;
	}

	public String getReqStr() {
		StringBuffer reqStrBuffer = new StringBuffer();
		// Joins the snapshot with a '|' after every code, so {"A","B"} gives "A|B|"; a null or
		// empty snapshot gives null.
		int requestStock = selfCodeList != null ? selfCodeList.length : 0;
		if (requestStock == 0) {
			return null;
		}

		for (int i = 0; i < requestStock; i++) {
			reqStrBuffer.append(selfCodeList[i]).append("|");
		}

		return reqStrBuffer.toString();
	}

	private int getSelfStockInfoSize() {
		// Side effect: refreshes selfCodeList, which getReqStr relies on later.
		selfCodeList = getSelfCodeList();
		return (selfCodeList != null ? selfCodeList.length : 0);
	}

	private void showToast(String msg) {
		ToastUtil.showToast(HexinApplication.getInstance(), msg, 4000, 0);
	}

	@Override
	public void selfStockChange(boolean add, String stockCode) {
	}

	@Override
	public void syncSelfStockSuccess() {
		if (mAction.equals(ACTION_ADD_SELF_STOCK)) {
			handlerResult(RESULT_ACTION_ADD_SUCCESS);
		} else if (mAction.equals(ACTION_DEL_SELF_STOCK)) {
			handlerResult(RESULT_ACTION_DEL_SUCCESS);
		} else if (mAction.equals(ACTION_UPDATE_SELF_STOCK)) {
			handlerResult(RESULT_ACTION_UPDATE_SUCCESS);
		}
	}

	private Vector<StockEntry> getStockVector() {
		Vector<StockEntry> stockList = new Vector<SelfCodeJsInterface.StockEntry>();
		String stockCode;
		String marketid;
		StockEntry item;
		Vector<SelfStockInfo> infoList = MiddlewareProxy.getSelfStockInfoList();
		if (infoList == null || infoList.size() == 0) {
			return null;
		}

		for (int i = 0; i < infoList.size(); i++) {
			stockCode = infoList.get(i).getCode();
			marketid = infoList.get(i).getMarket();
			// Entries built from the stored list are marked selected, since each one is already in
			// the list.
			item = new StockEntry(stockCode, marketid, true);
			stockList.add(item);
		}

		return stockList;
	}

	/*
	 * webview界面销毁时去除listener
	 */
	@Override
	public void onInterfaceRemoved() {
		// Detaches the listener when the page goes away, so a registration still waiting on a sync
		// does not outlive the page.
		if (hasAddSelfCodeChangeListener) {
			hasAddSelfCodeChangeListener = false;
			MiddlewareProxy.removeSelfStockChangeListener(this);
		}
	}

	/**
	 * Reply data before conversion; resultMsgToJSON reads its fields directly.
	 */
	class ResultMessage {
		private int state; // 状态码
		private String message; // 提示信息
		private Vector<StockEntry> stockList; // 股票列表

		public void setState(int state) {
			this.state = state;
		}
		public void setMessage(String msg) {
			this.message = msg;
		}
		public void setStockList(Vector<StockEntry> list) {
			this.stockList = list;
		}
	}

	/**
	 * One stock taken from a request or from the stored list; querySelfCodes fills in selected,
	 * and getStockVector sets it to true.
	 */
	class StockEntry {
		private String stockCode;
		private String marketId;
		private boolean selected;// 是否已经加入自选

		public StockEntry(String stockCode, String marketId, boolean selected) {
			this.stockCode = stockCode;
			this.marketId = marketId;
			this.selected = selected;
		}
		public String getStockCode() {
			return stockCode;
		}
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * A parsed request: the action string plus the lists that action uses, with the other lists
	 * left null.
	 */
	class ActionParams {
		String action;
		Vector<StockEntry> addList;
		Vector<StockEntry> deleteList;
		Vector<StockEntry> queryList;

		public void setAddList(Vector<StockEntry> list) {
			this.addList = list;
		}

		public Vector<StockEntry> getAddList() {
			return addList;
		}

		public void setDeleteList(Vector<StockEntry> list) {
			this.deleteList = list;
		}

		public Vector<StockEntry> getDeleteList() {
			return deleteList;
		}

		public void setQueryList(Vector<StockEntry> list) {
			this.queryList = list;
		}

		public Vector<StockEntry> getQueryList() {
			return queryList;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public String getAction() {
			return action;
		}
	}
}
