/*
 * Shows the user's own stock list as a landscape table with draggable columns, fed by a realtime
 * subscription. When the list changes, reloadSelfStocks copies it into selfStockList and into
 * pipe-joined code and market strings. getExtrRequestStr puts those strings into the request that
 * subscribeData sends. Each reply goes through doAfterReceiveData into stockValuesMap, keyed by
 * stock code, so getCustomItemView can still draw rows the current model does not cover. It also
 * runs a login or add footer, a long-press popup that deletes or moves a stock, and a guide
 * overlay shown at most twice per install. onBackground unsubscribes and saves the last table to
 * the mobile cache. onForeground refreshes the column layout and can show that cached table before
 * new data comes in.
 */
package com.evtanix.android.component.hangqing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.ColumnDragableListView;
import com.evtanix.android.component.ColumnDragableTable;
import com.evtanix.android.component.DragableListViewItem;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.StockActionRequest;
import unnamed.CbasJumpPageModel;
import unnamed.Logger;
import unnamed.ServerMessage;
import unnamed.SelfCodePcManager;
import unnamed.SelfCodeSyncManager;
import unnamed.SelfStockInfo;
import unnamed.SelfStockListener;
import unnamed.SharedPrefs;
import unnamed.SortData;
import unnamed.StatHelper;
import unnamed.StringList;
import unnamed.TableDisplayData;
import unnamed.TitleLabelList;
import unnamed.ThreadPool;
import unnamed.UiManager;

public class HangQingSelfcodeTableLandscape extends ColumnDragableTable implements SelfStockListener {

	public static final String TAG = "HangQingSelfcodeTableLandscape";

	/**
	 * Set when the stock list changes and cleared by getExtrRequestStr, so "update=1" goes out
	 * with one request only.
	 */
	private volatile boolean pendingUpdate = false;

	/**
	 * Set by loadPageInfo from the current page; subscribeData sends nothing unless the current
	 * page id matches it.
	 */
	private int pageId;

	/**
	 * Chosen by loadPageInfo (1 or 3) and read by onItemClick; any other value makes row clicks do
	 * nothing.
	 */
	private int clickMode;

	/**
	 * Compared with the frame sort state in updateCustomItemState; no code in this class changes
	 * it from -1.
	 */
	private int sortId = -1;

	/**
	 * Last values, colors, row kind and the data id 34338 text for each stock code. It lets rows
	 * render from earlier data and gates onItemClick. It is cleared when the column ids change.
	 */
	private Map<String, StockValues> stockValuesMap = new HashMap<String, StockValues>();

	/**
	 * Copy of the middleware list in display order; getCustomItemView falls back to it when a
	 * position has no valid model row.
	 */
	private Vector<SelfStockInfo> selfStockList = new Vector<SelfStockInfo>();

	/**
	 * Makes sure the saved table from the mobile cache is fed to receive at most once per
	 * instance.
	 */
	private boolean cacheNotLoaded = true;

	/**
	 * Last reply taken while the model had no frozen rows (frozenRight == 0); saveCacheAsync
	 * persists it.
	 */
	private StuffTableStruct cachedStruct;
	/**
	 * Positions in columnIds whose id is one of fixedDataIds; passed as the selected positions
	 * when a row is drawn from selfStockList.
	 */
	private ArrayList<Integer> specialColumnIndexes = new ArrayList<Integer>();
	/**
	 * Set in onForeground from the ids 4 and 55; while either is -1, getColumnValueByName returns
	 * "--".
	 */
	private int codeColumnIndex = -1;
	private int nameColumnIndex = -1;

	public SelfCodePcManager selfCodeSyncPcManager;

	private LayoutInflater layoutInflater;

	public static final int SHOW_POP_UP_NOTICE = 1;
	public static final int DISMISS_POP_UP_NOTICE = 2;
	public static final int MOVE_TO_TOP = 1;
	public static final int MOVE_TO_BOTTOM = 2;

	private ColumnDragableListView footerListView;
	private View loginFooterView;
	private Button loginButton;

	/**
	 * Last x coordinate reported to onTouch; -1 until the first touch, which centres the edit
	 * popup on the window instead.
	 */
	private float touchX = -1;

	/**
	 * Server id of each column, in display order; replaced from SelfCodePcManager in onForeground.
	 */
	private int[] columnIds;

	private String[] selfCodeNames = null;

	/**
	 * Column ids, each followed by a pipe; ids {55, 4} give "55|4|".
	 */
	private StringBuilder columnOrderBuilder = new StringBuilder();

	/**
	 * Stock codes joined by pipes with no trailing pipe; empty when there is no list or the user
	 * is temporary.
	 */
	private StringBuilder stockListBuilder = new StringBuilder();

	/**
	 * Market of each stock in the same order as stockListBuilder, with "0" where the market is
	 * empty.
	 */
	private StringBuilder marketListBuilder = new StringBuilder();

	private PopupWindow editPopWindow;

	private boolean attachedToWindow = false;

	private boolean inBackground = false;

	private PopupWindow guidePopWindow;

	/**
	 * Static, so the guide check in showGuidePopWindow runs at most once per process, across
	 * instances.
	 */
	private static boolean guideShown = false;

	/**
	 * Static flag read and cleared by the next onForeground, which then restores the horizontal
	 * list position.
	 */
	private static boolean restoreNeeded = false;

	public static final String TIP = "landscape_tip";

	/**
	 * Posted four seconds after the guide appears; the guide's dismiss listener removes it again.
	 */
	class DismissGuideRunnable implements Runnable {

		private DismissGuideRunnable() {
		}

		@Override
		public void run() {
			dismissWindow(guidePopWindow);
		}
	}

	private DismissGuideRunnable dismissGuideRunnable;

	/**
	 * Registers for stock-list changes; onRemove unregisters. specialColumnIndexes is built only
	 * here, from the column ids known at construction. For example, ids {55, 4, 10, 34338} give
	 * indexes [1, 3].
	 */
	public HangQingSelfcodeTableLandscape(Context context, AttributeSet attrs) {
		super(context, attrs);
		MiddlewareProxy.addSelfStockChangeListener(this);
		selfCodeSyncPcManager = SelfCodePcManager.getInstance(context);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		columnIds = selfCodeSyncPcManager.getCodeIds();
		selfCodeNames = selfCodeSyncPcManager.getCodeNames();

		fixedDataIds = new ArrayList<Integer>();
		fixedDataIds.add(4);
		fixedDataIds.add(5);
		fixedDataIds.add(34393);
		fixedDataIds.add(34338);
		if (null != columnIds) {
			int lenght = columnIds.length;
			for (int i = 0; i < lenght; i++) {
				if (fixedDataIds.contains(columnIds[i])) {
					specialColumnIndexes.add(i);
				}
			}
		}
		overlayEnabled = true;
	}

	class ItemLongClickListener implements ColumnDragableListView.OnItemLongClickListener {

		private ItemLongClickListener() {
		}

		@Override
		public boolean onItemLongClick(View view, int position) {
			return onItemLongPress(view, position);
		}

	}

	/**
	 * Routes long presses to onItemLongPress and styles the header once the layout is inflated.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setLongClickable(true);

		setOnItemLongClickListener(new ItemLongClickListener());
		setHeaderFixColumnVisisble(true);
		header.setBackgroundColorResId(R.color.hangqing_drag_listview_header_bg);
		header.setTopDividerColorResId(R.color.black);
		header.setBottomDividerColorResId(-1);
		header.setTextColor(getContext().getResources().getColor(
				R.color.hangqing_drag_listview_header_textcolor));
	}

	/**
	 * 应用主题功能
	 */
	@Override
	protected void applyTheme() {
		// Does the work only when the global theme differs from the one last applied.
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
		computeColumnWidthByColumnCount();
	}

	@Override
	public void setHeaderFixColumnVisisble(boolean visible) {
		super.setHeaderFixColumnVisisble(visible);
	}

	/**
	 * Rebuilds the string from scratch; with null or empty ids it keeps its previous contents.
	 */
	private void buildColumnOrder() {
		if (columnIds != null && columnIds.length > 0) {
			columnOrderBuilder.delete(0, columnOrderBuilder.length());
			for (int i = 0; i < columnIds.length; i++) {
				columnOrderBuilder.append(columnIds[i]).append("|");
			}
		}
	}

	/**
	 * Returns true, and turns custom item views off, only when a sort state for frame 4052 exists
	 * with a sort id other than sortId. Otherwise custom views stay on and it returns false.
	 * Example: a state sort id of 10 against sortId -1 gives true.
	 */
	private boolean updateCustomItemState() {
		boolean changed = true;
		setNeedCustomItemView(true);
		if (getSortStateData(4052) != null && getSortStateData(4052).getSortId() != sortId) {
			setNeedCustomItemView(false);
		} else {
			changed = false;
		}
		return changed;
	}

	/**
	 * Rows whose data id 4 value is null are skipped, and a later row with the same code
	 * overwrites an earlier one. The arrays are stored by reference from data.
	 */
	private void fillStockValues(TableDisplayData data) {
		stockValuesMap.clear();
		for (int i = 0; i < data.getRowCount(); i++) {
			String stockcode = data.getValue(i, 4);
			if (stockcode != null) {
				StockValues stockValues = new StockValues();
				stockValues.values = data.getValues()[i];
				stockValues.colors = data.getColors()[i];
				stockValues.rowKind = data.getRowKind(i);
				stockValues.extraText = data.getValue(i, 34338);
				stockValuesMap.put(stockcode, stockValues);
			}
		}

	}

	class StockValues {
		public String[] values;

		public int[] colors;

		public int rowKind;

		public String extraText;

		private StockValues() {
		}
	}

	/**
	 * Both list callbacks post to the UI handler and are dropped when none exists. The list is
	 * reloaded before the flag is set, so the request carries the new stocks.
	 */
	@Override
	public void selfStockChange(boolean suc, String strMsg) {
		if (getUIHandler() != null) {
			getUIHandler().post(new Runnable() {
				@Override
				public void run() {
					reloadSelfStocks();
					pendingUpdate = true;
					subscribeData();
				}
			});
		}
	}

	@Override
	public void syncSelfStockSuccess() {
		if (getUIHandler() != null) {
			getUIHandler().post(new Runnable() {
				@Override
				public void run() {
					reloadSelfStocks();
					pendingUpdate = true;
					subscribeData();
				}
			});
		}
	}

	/**
	 * Builds CRLF-separated key=value lines. With ids {55,4}, stocks A and B in markets 111 and
	 * 222, and no custom sort, the text is "columnorder=55|4|", "newrealtime=1",
	 * "selfstockcustom=1", "stocklist=A|B", "marketlist=111|222". It adds "update=1" without a
	 * trailing CRLF when pendingUpdate is set.
	 */
	@Override
	public String getExtrRequestStr(boolean isFromBackground) {
		StringBuffer sb = new StringBuffer();
		buildColumnOrder();
		sb.append("columnorder=").append(columnOrderBuilder)
				.append("\r\n");
		if (!updateCustomItemState()) {
			sb.append("newrealtime=1").append("\r\n");
		}
		sb.append("selfstockcustom=1").append("\r\n");
		sb.append("stocklist=").append(stockListBuilder).append("\r\n");
		sb.append("marketlist=").append(marketListBuilder).append("\r\n");
		if (pendingUpdate) {
			sb.append("update=1");
			pendingUpdate = false;
		}
		return sb.toString();
	}

	/**
	 * Adds a default sort entry for frame 4052 only when none exists, so later getSortStateData
	 * calls find one; the id passed always equals sortId.
	 */
	private void ensureSortData() {
		if (getSortStateData(4052) == null) {
			int id = (sortId != -1) ? sortId : -1;
			addFrameSortData(4052, new SortData(0, id, null, "sortid=-1\nsortorder=0"));
		}
	}

	/**
	 * pageId follows any current page, but clickMode changes only for pages 2201 and 2238 and
	 * otherwise keeps its previous value.
	 */
	private void loadPageInfo() {
		UiManager manager = MiddlewareProxy.getUiManager();
		if (manager != null && manager.getCurrentPage() != null) {
			int currPageId = manager.getCurrentPage().getPageId();
			switch (currPageId) {
				case 2201:
					clickMode = 1;
					break;
				case 2238:
					clickMode = 3;
					break;
				default:
					break;
			}
			pageId = currPageId;
		}

	}

	/**
	 * Page info is loaded first because pageId and clickMode go into the returned collect.
	 */
	@Override
	public BaseDataCollect getBaseDataCollect() {
		setNeedHeaderrestoreButton(true);
		loadPageInfo();
		ensureSortData();
		return new BaseDataCollect(4052, 1264, pageId, clickMode, columnIds,
				selfCodeNames, "sortorder=0\nsortid=-1");
	}

	/**
	 * The button's text picks the action. With the "add" text, a temporary user goes to login,
	 * others run action 1/2228. With any other text, the click is tracked and then opens login.
	 */
	@Override
	public View getFooterView() {
		footerListView = getListView();
		loginFooterView = inflate(getContext(), R.layout.selfcode_login_view, null);
		loginButton = (Button) loginFooterView.findViewById(R.id.login_button);
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getResources().getString(R.string.selfcode_login_add).equals(loginButton.getText())) {
					if (MiddlewareProxy.isUserInfoTemp()) {
						MiddlewareProxy.gotoLoginActivity();
					} else {
						ActionRequest request = new ActionRequest(1, 2228);
						MiddlewareProxy.executorAction(request);
					}
				} else {
					trackLoginClick();
					MiddlewareProxy.gotoLoginActivity();
				}
			}
		});

		footerListView.setFooterDividersEnabled(false);
		return loginFooterView;
	}

	private void trackLoginClick() {
		StatHelper.recordPageFlagged("tongbu", (CbasJumpPageModel) null, true);
	}

	/**
	 * Applies theme colors to the footer divider, the login button and the tip text.
	 */
	private void applyLoginTheme() {
		loginFooterView.findViewById(
				R.id.login_layout_divide).setBackgroundColor(
				ThemeManager.getColor(getContext(),
						R.color.color_black));

		// 登录按钮
		loginButton
				.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
						R.drawable.stocksearch_background));
		loginButton.setTextColor(ThemeManager.getColor(getContext(),
				R.color.text_dark_color));

		((TextView) loginFooterView.findViewById(R.id.login_tips)).setTextColor(ThemeManager.getColor(getContext(),
				R.color.text_light_color));
	}

	/**
	 * The footer is shown only to a temporary user, whose adapter data is cleared. Column ids are
	 * compared before they are replaced, so values cached for an old layout are dropped.
	 * super.onForeground runs only after the ids are refreshed.
	 */
	@Override
	public void onForeground() {
		loginButton.setText(getResources().getString(R.string.selfcode_login_btm));
		if (!MiddlewareProxy.isUserInfoTemp()) {
			loginFooterView.setVisibility(View.GONE);
			footerListView.setFooterDividersEnabled(true);
		} else {
			loginFooterView.setVisibility(View.VISIBLE);
			footerListView.setFooterDividersEnabled(false);
			if (getSimpleListAdapter() != null) {
				getSimpleListAdapter().clearData();
			}

			applyLoginTheme();
		}
		if (restoreNeeded) {
			setListViewXRestore();
			restoreNeeded = false;
		}

		// A changed column layout makes the per-code values and the cached reply unusable, so both
		// are discarded.
		if (!Arrays.equals(selfCodeSyncPcManager.getCodeIds(), columnIds)) {
			stockValuesMap.clear();
			cachedStruct = null;
		}

		columnIds = selfCodeSyncPcManager.getCodeIds();
		selfCodeNames = selfCodeSyncPcManager.getCodeNames();

		if (columnIds != null) {
			int length = columnIds.length;
			for (int i = 0; i < length; i++) {
				if (columnIds[i] == 55) {
					nameColumnIndex = i;
				} else if (columnIds[i] == 4) {
					codeColumnIndex = i;
				}
			}
		}

		inBackground = false;
		super.onForeground();
		// The cached table is fed to receive only for a signed-in user, only in default order and
		// only the first time.
		if (!MiddlewareProxy.isUserInfoTemp()) {
			reloadSelfStocks();
			if (!updateCustomItemState() && MiddlewareProxy.getMobileDataCache() != null && cacheNotLoaded) {
				cacheNotLoaded = false;
				StuffTableStruct struct = MiddlewareProxy.getMobileDataCache()
						.getSelfStockTable();
				if (struct != null) {
					receive(struct);
				}
			}
		} else {
			// A temporary user gets empty stock and market strings, so the request lists no
			// stocks.
			stockListBuilder.setLength(0);
			marketListBuilder.setLength(0);
		}

		if (header != null) {
			header.setBackgroundColorResId(R.color.hangqing_drag_listview_header_bg);
		}

	}

	@Override
	public void defaultRequest() {
		setListViewXRestore();
		subscribeData();
	}

	/**
	 * Drops the current subscription before the base class switches data sets.
	 */
	@Override
	public void dataSetChanged(int newDataId) {

		MiddlewareProxy.unSubscribe(getInstanceId());

		super.dataSetChanged(newDataId);
	}

	/**
	 * The per-code values survive removal only when the device is in landscape.
	 */
	@Override
	public void onRemove() {
		super.onRemove();
		MiddlewareProxy.removeSelfStockChangeListener(this);
		saveCacheAsync();
		if (!HexinUtils.isLandscape()) {
			stockValuesMap.clear();
		}
	}

	/**
	 * super runs first because model is read after it. Only replies with no frozen rows become the
	 * cached struct; the cast assumes every message is a StuffTableStruct.
	 */
	@Override
	public void doAfterReceiveData(ServerMessage message) {
		super.doAfterReceiveData(message);
		if (model != null) {
			if (model.getFrozenRight() == 0) {
				cachedStruct = (StuffTableStruct) message;
			}

			fillStockValues(model);
			// The guide is offered only once rows exist and the view is in the foreground.
			if (model.getRowCount() > 0 && !inBackground) {
				showGuidePopWindow();
			}
		}
	}

	/**
	 * Only for a signed-in user: on page 2201 an empty stock list turns the footer into an "add"
	 * prompt; otherwise the footer is hidden.
	 */
	private void updateLoginView() {
		if (!MiddlewareProxy.isUserInfoTemp()) {
			boolean selfEmpty = marketListBuilder.length() == 0
					&& stockListBuilder.length() == 0;
			if (selfEmpty && pageId == 2201) {
				loginButton = (Button) loginFooterView.findViewById(R.id.login_button);
				if (loginButton != null) {
					loginButton.setText(getResources().getString(
							R.string.selfcode_login_add));
					applyLoginTheme();
					loginFooterView.setVisibility(View.VISIBLE);
					footerListView.setFooterDividersEnabled(false);
				}
			} else {
				loginFooterView.setVisibility(View.GONE);
				footerListView.setFooterDividersEnabled(true);
			}
		}
	}

	@Override
	public void onBackground() {
		super.onBackground();

		// Marked as background before unsubscribing, so doAfterReceiveData and showGuidePopWindow
		// stop opening the guide.
		inBackground = true;

		MiddlewareProxy.unSubscribe(getInstanceId());

		saveCacheAsync();

		SimpleListAdapter adapter = getSimpleListAdapter();

		if (adapter != null) {
			adapter.clearOverlays();
		}
		dismissWindow(editPopWindow);
		dismissWindow(guidePopWindow);
	}

	/**
	 * Reads cachedStruct into a local before handing off, so the pool thread saves the reply
	 * present at call time; it does nothing when that is null.
	 */
	private void saveCacheAsync() {
		if (MiddlewareProxy.getMobileDataCache() != null) {
			final StuffTableStruct struct = cachedStruct;
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					if (struct != null) {
						MiddlewareProxy.getMobileDataCache().saveSelfStock(
								struct.getCacheData());
					}
				}
			});
		}
	}

	/**
	 * Uses the model row when it is valid. Otherwise it uses the matching selfStockList entry,
	 * with cached values by code or a name-only row. With neither, the view keeps only its font
	 * type.
	 */
	@Override
	protected View getCustomItemView(int position, View convertView,
									 ViewGroup parent, TableDisplayData data, String[] value, int[] color) {
		int realPosition = 0;
		if (data != null) {
			// Model rows are offset by frozenRight: with 3 frozen rows, position 5 reads model row
			// 2, while the fallback still indexes selfStockList by 5.
			realPosition = data.getFrozenRight() <= 0 ? position : position - data.getFrozenRight();
		}

		DragableListViewItem view = null;
		if (convertView == null) {
			if (layoutInflater == null) {
				layoutInflater = LayoutInflater.from(getContext());
			}
			view = (DragableListViewItem) layoutInflater.inflate(
					R.layout.column_dragable_list_item, null);
		} else {
			view = (DragableListViewItem) convertView;
		}
		view.setFontType(fontType);
		if (isValidRow(data, realPosition)) {
			String stockcode = data.getValue(realPosition, 4);

			Logger.debug("AM_REALDATA", "tit():stockcode="
					+ stockcode);
			view.setValues(data.getValues()[realPosition],
					data.getColors()[realPosition], stockcode,
					getColumnWidth(), getFixColumnWidth(),
					data.getSelectedPositions(),
					data.getRowKind(realPosition));

		} else if (selfStockList != null && selfStockList.size() > position) {
			if (selfStockList.get(position) == null) {
				view.setValues(value, color, null, getColumnWidth(),
						getFixColumnWidth(), specialColumnIndexes, 0);
			} else {
				String stockcode = selfStockList.get(position).getCode();
				String[] values = fillRowValues(value, selfStockList
						.get(position).getName());
				if (stockValuesMap.get(stockcode) != null) {
					StockValues stockValues = stockValuesMap.get(stockcode);
					values = stockValues.values;
					color = stockValues.colors;
					int rowKind = stockValues.rowKind;
					view.setValues(values, color, stockcode, getColumnWidth(),
							getFixColumnWidth(), specialColumnIndexes, rowKind);
				} else {
					view.setValues(values, color, stockcode, getColumnWidth(),
							getFixColumnWidth(), specialColumnIndexes, 0);
				}

			}
		}

		return view;
	}

	/**
	 * A row is usable only if it is in range and the value and color arrays exist with equal row
	 * counts.
	 */
	private boolean isValidRow(TableDisplayData data, int pos) {
		if (data == null || pos < 0 || pos >= data.getRowCount()
				|| data.getValues() == null || data.getColors() == null
				|| data.getValues().length != data.getColors().length) {
			return false;
		}
		return true;
	}

	/**
	 * A non-empty array is changed in place, with the name at index 0. Otherwise it builds one
	 * cell per column id, so 3 columns give [name, "--", "--"].
	 */
	private String[] fillRowValues(String[] values, String stockName) {
		if (values != null && values.length > 0) {
			values[0] = stockName;
		} else {
			values = new String[columnIds.length];
			for (int k = 0; k < columnIds.length; k++) {
				if (k == 0) {
					values[k] = stockName;
				} else {
					values[k] = "--";
				}
			}
		}
		return values;
	}

	@Override
	public void request() {
		subscribeData();
	}

	/**
	 * Sends only when this table's page is the current page.
	 */
	private void subscribeData() {
		if (MiddlewareProxy.getCurrentPageId() == pageId) {
			String extraString = getRequestText(false);
			MiddlewareProxy.subscribeRequest(pageId, 1264, getInstanceId(),
					extraString, true, false, columnIds, null,
					1);
		}
	}

	/**
	 * Static accessors for the restore flag that onForeground consumes.
	 */
	public static boolean isNeedRestore() {
		return restoreNeeded;
	}

	public static void setNeedRestore(boolean code) {
		restoreNeeded = code;
	}

	/**
	 * A click acts only when the model, the base data and a cached entry for the stock all exist.
	 * Mode 1 passes the entry's data id 34338 text to the action; mode 3 uses a different function
	 * id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if (getModel() == null || getBaseBaseDataCollect() == null) {
			return;
		}
		DragableListViewItem item = (DragableListViewItem) view;
		EQBasicStockInfo stockInfo = item.getStockInfo();
		if (stockInfo != null && stockValuesMap.get(stockInfo.stockCode) != null) {
			switch (clickMode) {
				case 1:
					perforOnItemClick(position, 2351, view, stockInfo,
							stockValuesMap.get(stockInfo.stockCode).extraText);
					break;
				case 3:
					performOnItemClickGG(position, 2354, view, stockInfo);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Saves the stock list with the selected index before issuing the stock action.
	 */
	public void perforOnItemClick(int position, int functionId, View view,
								  EQBasicStockInfo stockInfo, String newthsUrl) {
		if (stockInfo != null) {
			saveStockListStruct(position, getModel());
			StockActionRequest request = new StockActionRequest(1, functionId, (byte) 1,
					newthsUrl);
			ActionParam param = new ActionParam(1, stockInfo);
			param.build();
			request.setParam(param);
			MiddlewareProxy.executorAction(request);

		}
	}

	/**
	 * Returns the name cell of the first row whose code cell matches and whose length equals the
	 * column count. It returns "--" when there is no match or the indexes are unknown.
	 */
	private String getColumnValueByName(TableDisplayData model,
										String stockCode) {
		if (model == null || model.getValues() == null
				|| model.getValues().length == 0 || stockCode == null || codeColumnIndex == -1
				|| nameColumnIndex == -1) {
			return "--";
		}

		String[][] data = model.getValues();
		for (String[] row : data) {
			if (row.length == columnIds.length && stockCode.equals(row[codeColumnIndex])) {
				return row[nameColumnIndex];
			}
		}
		return "--";
	}

	/**
	 * In default order it builds aligned name, code and market lists from selfStockList. Empty,
	 * "--" or "null" stored names take the model name. A usable model name that differs replaces
	 * the stored one and renames the middleware stock info. Otherwise the stored name is kept. In
	 * sorted order it defers to super.
	 */
	@Override
	public void saveStockListStruct(int indexSelected, TableDisplayData model) {
		if (!updateCustomItemState() && selfStockList.size() > 0) {
			StringList nameList = new StringList();
			StringList codeList = new StringList();
			StringList marketList = new StringList();
			for (int i = 0; i < selfStockList.size(); i++) {
				SelfStockInfo selfStockInfo = selfStockList.get(i);
				if (selfStockInfo != null) {
					String name = getColumnValueByName(model,
							selfStockInfo.getCode());
					if (TextUtils.isEmpty(selfStockInfo.getName())||"--".equals(selfStockInfo.getName())
							||"null".equals(selfStockInfo.getName())) {
						nameList.add(name);
					} else if (!TextUtils.equals(selfStockInfo.getName(), name)
							&& !TextUtils.isEmpty(name)&&!"null".equals(name)
							&&!"--".equals(name)) {
						EQBasicStockInfo stockInfo = MiddlewareProxy
								.getStockInfo(selfStockInfo.getCode());
						if (stockInfo != null) {
							stockInfo.stockName = name;
						}
						nameList.add(name);
					} else {
						nameList.add(selfStockInfo.getName());
					}
					codeList.add(selfStockInfo.getCode());
					// An empty market is looked up from the middleware, and "" is used if that
					// also fails.
					if (TextUtils.isEmpty(selfStockInfo.getMarket())) {
						String market = MiddlewareProxy.getStockMarket(selfStockInfo.getCode());
						if (market == null) {
							market = "";
						}
						marketList.add(market);
					} else {
						marketList.add(selfStockInfo.getMarket());
					}
				}
			}
			// 保存到数据仓库
			TitleLabelList reponseLabelList = new TitleLabelList();
			reponseLabelList.setIndex(indexSelected);
			reponseLabelList.setNames(nameList);
			reponseLabelList.setCodes(codeList);
			reponseLabelList.setMarkets(marketList);
			reponseLabelList.setFlag(false);
			MiddlewareProxy.saveTitleLabelListStruct(reponseLabelList);
		} else {
			super.saveStockListStruct(indexSelected, model);
		}
	}

	/**
	 * Holds the middleware vector's lock across the copy and the string building, so both see the
	 * same contents.
	 */
	private void reloadSelfStocks() {
		Vector<SelfStockInfo> list = MiddlewareProxy.getSelfStockInfoList();
		if (list != null) {
			synchronized (list) {
				selfStockList.clear();
				selfStockList.addAll(list);

				fillStockStrings(list);
				updateLoginView();
			}
		}
	}

	/**
	 * Example: codes A and B with markets "" and "17" give stocklist "A|B" and marketlist "0|17".
	 */
	private void fillStockStrings(Vector<SelfStockInfo> list) {
		stockListBuilder.setLength(0);
		marketListBuilder.setLength(0);
		if (list != null && list.size() > 0) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				String code = list.get(i).getCode();
				String market = list.get(i).getMarket();
				if (TextUtils.isEmpty(market)) {
					market = "0";
				}
				stockListBuilder.append(code).append("|");
				marketListBuilder.append(market).append("|");
			}
			if (len > 0) {
				stockListBuilder.deleteCharAt(stockListBuilder.length() - 1);
				marketListBuilder.deleteCharAt(marketListBuilder.length() - 1);
			}
		}
	}

	/**
	 * A temporary user is sent to login and the press counts as handled. Otherwise the popup opens
	 * only for a list item that carries stock info.
	 */
	private boolean onItemLongPress(View view, int position) {
		boolean result = false;
		if (MiddlewareProxy.isUserInfoTemp()) {
			MiddlewareProxy.gotoLoginActivity();
			return true;
		}
		if (getModel() == null || position < 0
				|| !(view instanceof DragableListViewItem)) {
			return result;
		}
		DragableListViewItem item = (DragableListViewItem) view;
		EQBasicStockInfo stockInfo = item.getStockInfo();
		if (stockInfo != null) {
			showEditPopWindow(view, stockInfo);
			StatHelper.trackPage("g_zixuan.menu");
			result = true;
		}
		return result;
	}

	/**
	 * 显示编辑时的修改窗口
	 */
	private void showEditPopWindow(View v, final EQBasicStockInfo stockInfo) {
		if (editPopWindow == null) {
			createEditPopWindow();
		}
		// The popup is built once, but listeners are rebound on each show to capture this
		// stockInfo. Each action dismisses it and sends the full new code list through
		// SelfCodeSyncManager.
		if (stockInfo != null && stockInfo.hasStockCode()) {
			View rootView = editPopWindow.getContentView();
			if (rootView == null) {
				Logger.error(TAG,
						"rootView is null when showSelfcodeEditPopWindow()");
				return;
			}
			rootView.setBackgroundResource(R.drawable.selfcode_edit_pop_bg);
			TextView deleteTv = (TextView) rootView
					.findViewById(R.id.selfcode_edit_delete);
			TextView moveUp = (TextView) rootView
					.findViewById(R.id.selfcode_edit_totop);
			TextView moveDown = (TextView) rootView
					.findViewById(R.id.selfcode_edit_tobottom);

			deleteTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissWindow(editPopWindow);
					String removeCode = buildRemoveString(stockInfo.stockCode);
					SelfCodeSyncManager.getInstance().setSelfCodes(removeCode);
					StatHelper.trackPage("g_zixuan_menu.del");
				}
			});

			moveUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissWindow(editPopWindow);
					String upCode = buildMoveString(stockInfo.stockCode, MOVE_TO_TOP);
					if (!TextUtils.isEmpty(upCode)) {
						SelfCodeSyncManager.getInstance().setSelfCodes(upCode);
						StatHelper.trackPage("g_zixuan_menu.totop");
					}
				}
			});

			moveDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissWindow(editPopWindow);
					String downCode = buildMoveString(stockInfo.stockCode,
							MOVE_TO_BOTTOM);
					if (!TextUtils.isEmpty(downCode)) {
						SelfCodeSyncManager.getInstance().setSelfCodes(
								downCode);
						StatHelper.trackPage("g_zixuan_menu.toend");
					}
				}
			});
			// Horizontal offset is clamped to [0, window width - popup width]. With a window of
			// 1000 and a popup of 200, touchX 950 gives 850, clamped to 800; touchX 50 gives -50,
			// clamped to 0.
			int windowW = HexinUtils.getWindowWidth();
			int x = windowW / 2;
			final int maxX = windowW - editPopWindow.getWidth();
			int xOffset = x;
			if (touchX != -1) {
				xOffset = (int) touchX - editPopWindow.getWidth() / 2;
			}
			xOffset = Math.min(xOffset, maxX);
			xOffset = Math.max(xOffset, 0);
			// The negative offset lifts the popup above the row. With a row of 60 and a popup of
			// 100, height 150 puts the popup's bottom 10 px below the row's top, or 20 px when the
			// check fails.
			int height = v.getHeight() + editPopWindow.getHeight() - 10;
			if (!isViewNearBottom(v)) {
				height -= 10;
			}
			editPopWindow.showAsDropDown(v, xOffset, -height);
		} else {
			Logger.error(TAG,
					"stockInfo is null or stockcode is invaliable when showSelfcodeEditPopWindow()");
		}

	}

	/**
	 * True when the row's screen y plus 10 reaches the popup height; with a popup of 100, y 95
	 * gives true and y 80 gives false.
	 */
	private boolean isViewNearBottom(View v) {
		boolean nearBottom = false;
		int[] location = { 0, 0 };
		v.getLocationOnScreen(location);
		int y = location[1];
		int bottomThreshold = 10;
		if (y + bottomThreshold >= editPopWindow.getHeight()) {
			nearBottom = true;
		}
		return nearBottom;
	}

	/**
	 * Rebuilds the pipe list without the target and then puts it first or last. For A,B,C moving
	 * B, the top result is "B|A|C|" and the bottom result is "A|C|B". Returns null if the target
	 * is absent or is the only stock.
	 */
	private String buildMoveString(String stockcode, int moveType) {
		Vector<SelfStockInfo> selfcodeInfoVector = MiddlewareProxy.getSelfStockInfoList();
		if (selfcodeInfoVector != null && selfcodeInfoVector.size() > 0) {
			StringBuffer sb = new StringBuffer();
			int size = selfcodeInfoVector.size();
			boolean find = false;
			boolean hasOtherC = false;
			for (int i = 0; i < size; i++) {
				SelfStockInfo info = selfcodeInfoVector.get(i);
				if (info != null) {
					if (!TextUtils.isEmpty(stockcode)
							&& stockcode.equals(info.getCode())) {
						find = true;
					} else {
						sb.append(info.getCode()).append("|");
						hasOtherC = true;
					}
				}

			}
			if (sb.length() > 0 && find) {
				if (moveType == MOVE_TO_BOTTOM) {
					if (hasOtherC) {
						sb.deleteCharAt(sb.length() - 1);
					}
					return sb.toString() + "|" + stockcode;
				}
				return stockcode + "|" + sb.toString();
			}
		}
		return null;
	}

	/**
	 * For A,B,C removing B it returns "A|C"; returns null when the code is absent or is the only
	 * stock.
	 */
	private String buildRemoveString(String stockcode) {
		Vector<SelfStockInfo> selfcodeInfoVector = MiddlewareProxy
				.getSelfStockInfoList();
		if (selfcodeInfoVector != null && selfcodeInfoVector.size() > 0) {
			StringBuffer sb = new StringBuffer();
			int size = selfcodeInfoVector.size();
			boolean find = false;
			boolean hasOtherC = false;
			for (int i = 0; i < size; i++) {
				SelfStockInfo info = selfcodeInfoVector.get(i);
				if (info != null) {
					if (!TextUtils.isEmpty(stockcode)
							&& stockcode.equals(info.getCode())) {
						find = true;
					} else {
						sb.append(info.getCode()).append("|");
						hasOtherC = true;
					}
				}

			}
			if (sb.length() > 0 && find) {
				if (hasOtherC) {
					sb.deleteCharAt(sb.length() - 1);
				}
				return sb.toString();
			}
		}
		return null;
	}

	/**
	 * Gives the popup a background and outside-touch handling so taps outside close it. The
	 * explicit dimension width set later replaces WRAP_CONTENT.
	 */
	private void createEditPopWindow() {
		editPopWindow = new PopupWindow(getContext());
		editPopWindow.setFocusable(true);
		editPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		editPopWindow.setOutsideTouchable(true);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View rootView = inflater.inflate(
				R.layout.view_selfcode_edit_pop_layout, null);

		editPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		int width = getResources().getDimensionPixelSize(R.dimen.selfcode_edit_pop_width);

		int height = getResources().getDimensionPixelSize(R.dimen.selfcode_edit_pop_height);
		editPopWindow.setHeight(height);
		editPopWindow.setWidth(width);
		editPopWindow.setContentView(rootView);
	}

	@Override
	public void onTouch(MotionEvent event) {
		// Records the touch x so the next edit popup can centre on it.
		super.onTouch(event);
		if (event != null) {
			touchX = event.getX();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachedToWindow = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attachedToWindow = false;
	}

	private void dismissWindow(PopupWindow win) {
		if (win != null) {
			if (win.isShowing()) {
				win.dismiss();
			}
		}
	}

	@SuppressLint("NewApi")
	private void showGuidePopWindow() {
		// guideShown is set before the stored count is checked. So even when the count is already
		// 2, no later check happens in this process. The count caps the guide at two showings
		// across launches.
		if (!guideShown && attachedToWindow && !inBackground) {
			guideShown = true;
			int time = SharedPrefs.getInt("_sp_selfstock_xw_tip",
					"sp_key_show_selfcode_guide", 0);
			if (time < 2 && (guidePopWindow == null || !guidePopWindow.isShowing())) {
				time++;
				guidePopWindow = new PopupWindow(getContext());
				guidePopWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				guidePopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				guidePopWindow.setFocusable(true);
				guidePopWindow.setOutsideTouchable(true);
				guidePopWindow.setBackgroundDrawable(new BitmapDrawable());
				RelativeLayout layout = new RelativeLayout(getContext());
				layout.setBackgroundResource(R.drawable.ggqq_yindao_bg);
				layout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				ImageView editTipImageView = new ImageView(getContext());
				int tipImageHeight = getResources().getDimensionPixelSize(R.dimen.selfcode_guide_pop_height);
				RelativeLayout.LayoutParams paramImage = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, tipImageHeight);
				int topDistance = getGuidePopWindowStartOffsetY();
				// On older platform versions the image is placed with a top margin; otherwise it
				// is placed with setY.
				if (Build.VERSION.SDK_INT < 14) {
					paramImage.topMargin = topDistance;
				} else {
					editTipImageView.setY(topDistance);
				}
				editTipImageView
						.setBackgroundResource(R.drawable.selfcode_edit_guide_image);
				layout.addView(editTipImageView, paramImage);

				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissWindow(guidePopWindow);
					}
				});

				guidePopWindow
						.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								removeCallbacks(dismissGuideRunnable);
							}
						});

				guidePopWindow.setContentView(layout);
				guidePopWindow.showAtLocation(HangQingSelfcodeTableLandscape.this, Gravity.CENTER, 0, 0);
				SharedPrefs.putInt("_sp_selfstock_xw_tip",
						"sp_key_show_selfcode_guide", time);
				// The guide closes on a tap or after 4 seconds; dismissing it removes the pending
				// timer.
				dismissGuideRunnable = new DismissGuideRunnable();
				postDelayed(dismissGuideRunnable, 4 * 1000);
			}
		}
	}

	private int getGuidePopWindowStartOffsetY() {
		// 上层标题栏, 自选股tab栏头高度
		int baseHeight = getResources().getDimensionPixelSize(
				R.dimen.titlebar_height)
				+ getResources().getDimensionPixelSize(
				R.dimen.selfstock_tab_height)
				+ getResources().getDimensionPixelSize(
				R.dimen.dragablelist_header_height)
				+ getResources().getDimensionPixelSize(
				R.dimen.dragablelist_cell_height);
		// Sums four dimensions and subtracts 13 px; for example 48 + 40 + 36 + 50 gives 161.
		return -13 + baseHeight;
	}
}
