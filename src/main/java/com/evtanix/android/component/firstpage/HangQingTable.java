/*
 * Shows up to twelve stock quotes as pages of a three-column, two-row grid inside a ViewPager,
 * with an "add" cell after the stocks when there is room. refreshData builds the stock list from
 * the node config JSON for temporary users, or from the self-stock list otherwise. It rebuilds the
 * grid pages only when the set of codes changes, then requests quotes. receive converts each
 * StuffTableStruct reply on the receiving thread and hands it to uiHandler, which marks price
 * changes, replaces dataItems and redraws the grids so changed cells flash. Every PageGridAdapter
 * reads the same dataItems list and shows its own six-item window of it.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.view.PageIndex;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.StockActionRequest;
import unnamed.CbasJumpPageModel;
import unnamed.DataChannel;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.FirstpageNodeConfig;
import unnamed.NodeLoadState;
import unnamed.SelfStockInfo;
import unnamed.SelfStockListener;
import unnamed.StatHelper;
import unnamed.StringList;
import unnamed.TableDataModel;
import unnamed.TitleLabelList;

/**
 * 首页-行情Table
 */
public class HangQingTable extends AbsFirstpageNode implements
		DataChannel, SelfStockListener,
		View.OnClickListener, FirstpageBitmapManager.BitmapDownloadListener {

	/* 股票名称，现价，涨跌幅，股票代码 */
	private static final int[] fieldIds = {
			55,
			10,
			34818,
			4
	};

	private final String logTag = "HangQingTable";
	
	
	private TextView titleView;
	private ImageView icon;
	private ViewPager viewPager = null;
	private PageAdapter pagerAdapter = null;
	private RelativeLayout titleBar;
	private String imageUrl;
	
	/**
	 * Fills the whole ViewPager; instantiateItem uses it each time it attaches a page.
	 */
	private ViewGroup.LayoutParams pageLayoutParams = null;
	/**
	 * Size of one grid cell: a third of the window width by 90dp, the same row height
	 * updateGridPages uses to size the pager.
	 */
	private AbsListView.LayoutParams itemLayoutParams = null;
	
	/**
	 * Stock items in display order, plus the add cell when one is appended. The same list object
	 * is shared by every PageGridAdapter, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<DataItemModel> dataItems = new ArrayList<DataItemModel>();
	private boolean paused = false;
	// 数据项数量(不含添加项)
	private int dataCount = 0;
	private PageIndex pageIndex = null;
	/**
	 * Previous and current page, kept so onPageScrollStateChanged can report which page the user
	 * moved from and to.
	 */
	private int lastPage = 0;
	private int currentPage = 0;
	
	
	/**
	 * One GridView per page. updateGridPages rebuilds it and PageAdapter reads it directly.
	 */
	private List<GridView> gridViews = new ArrayList<GridView>();
	
	/**
	 * Runs on the main looper, so the quote replies built in receive on another thread touch views
	 * and dataItems only here.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// msg.obj is the list built by convertTableData and carries one item per returned
				// row.
				List<DataItemModel> items = (ArrayList<DataItemModel>)msg.obj;
				// 网络请求回来后，需要做根据这个判断是否继续更新界面.下面两个变量为空时，网络请求到来后，不需要继续更新数据。
				if (dataItems == null || pagerAdapter == null || gridViews == null || dataCount != items.size()) {
					return;
				}
				// 计算哪些items需要做背景flash(新旧数据进行比较)
				markChangedItems(items);
				// 末尾添加“添加”项
				DataItemModel addItems = new DataItemModel();
				// The add cell is appended even when there are twelve stocks. The grids were then
				// built from twelve items, and page 1 is capped at six cells, so a thirteenth item
				// is never shown.
				addItems.showAddImage = true;
				items.add(addItems);
				
				// Refilled in place so the PageGridAdapters, which hold this same list, see the
				// new quotes.
				dataItems.clear();
				dataItems.addAll(items);
				
				// Stops when no grid page exists yet for the current page, for example before the
				// first updateGridPages.
				if (gridViews == null || gridViews.size() <= currentPage) {
					return;
				}
				
				// Only pages the ViewPager has attached are refreshed; detached pages call
				// notifyDataSetChanged again when instantiateItem re-adds them.
				int length = viewPager.getChildCount();
				for (int i = 0; i < length; ++i) {
					((PageGridAdapter) (((GridView)viewPager.getChildAt(i)).getAdapter())).notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	
	};
	
	public HangQingTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HangQingTable(Context context) {
		super(context);
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Page dots drawn by drawPageIndex over the bottom of this view, yellow for the current
		// page and grey for the others.
		pageIndex = new PageIndex(getContext());
		pageIndex.setPosition(1);
		pageIndex.setType(2);
		pageIndex.setCurrentColor(getContext().getResources().getColor(R.color.bg_ffc600));
		pageIndex.setDefaultColor(getContext().getResources().getColor(R.color.color_999999));

		
		icon = (ImageView) findViewById(R.id.iv_icon);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleBar = (RelativeLayout) findViewById(R.id.rl_hangqingTitle);
		titleBar.setBackgroundResource(R.drawable.selector_firstpage_hangqing_table_title);
		titleBar.setOnClickListener(this);
		
		pageLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Three columns fill the window width, matching setNumColumns(3) in updateGridPages.
		int width = HexinUtils.getWindowWidth() / 3;
		int height = getResources().getDimensionPixelSize(R.dimen.dimen_90dp);
		itemLayoutParams = new AbsListView.LayoutParams(width, height);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager_hangqing);
		pagerAdapter = new PageAdapter(gridViews);
		viewPager.setAdapter(pagerAdapter);
		
		// Keeps the dot indicator in step with paging and records the page pair for the scroll
		// statistic.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				lastPage = currentPage;
				currentPage = position;
				pageIndex.setCurrentIndex(position);
				invalidate();
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				pageIndex.setCurrentIndex(position);
				invalidate();
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
				// The parameter is the scroll state, and 0 means the pager has settled. A move
				// from page 0 to page 1 logs "scroll.0.to.1".
				if (position == 0 && (lastPage != currentPage)) {
					String s = String.format("scroll.%s.to.%s", lastPage, currentPage);
					StatHelper.trackPage(s);
				}
			}
		});
		
		setOffsetTopAndBottom(-1);

	}
	
	@Override
	public void onClick(View view) {
		// Tapping the title bar records a statistic and opens the target page through a
		// StockActionRequest.
		if (view == titleBar) {
			StatHelper.recordPageWithTag("shouye_baojia.0", new CbasJumpPageModel("2205", null, null), false, "1");
			StockActionRequest request = new StockActionRequest(1, 2309, 2201);
			MiddlewareProxy.executorAction(request);
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawPageIndex(canvas);
	}
	
	/**
	 * Called from dispatchDraw after the children, so the dots are painted over the grid.
	 */
	private void drawPageIndex(Canvas canvas) {
		if (pageIndex == null) {
			pageIndex = new PageIndex(getContext());
		}
		// The dots are offset by scrollX so they stay in the visible area, and they sit at 96% of
		// the view height. The canvas is translated back afterwards so later drawing is not
		// shifted.
		int left = getScrollX();
		int top = (int)(getHeight() * 0.96);
		canvas.translate(left, top);
		pageIndex.draw(canvas);
		canvas.translate(-left, -top);
	}

	

	/**
	 * Content is loaded by refreshData from setEntity, onForeground and syncSelfStockSuccess, not
	 * through this hook.
	 */
	@Override
	protected void loadContent(FirstpageNodeConfig nodeEntity, NodeLoadState state) {
		
	}

	@Override
	protected void  cancelPendingLoad(FirstpageNodeConfig nodeEntity, NodeLoadState state) {}
	
	@Override
	public void notifyNodeDataArrive(Object obj) {
		super.notifyNodeDataArrive(obj);
	}
	
	@Override
	protected void handleNodeData(Object obj) {
	}
	
	/**
	 * A null config hides the whole panel. Otherwise the panel is shown, the title is set and the
	 * data is refreshed.
	 */
	@Override
	public void setEntity(FirstpageNodeConfig entity) {
		super.setEntity(entity);
		
		if (entity == null) {
			setVisibility(GONE);
			return;
		}
		
		setVisibility(VISIBLE);
		
		titleView.setText(entity.title);
		
		refreshData();
		
	}
	// 数据处理
	private void refreshData() {
		
		// Releases this node's instance id before requestStockQuote obtains one again through
		// getInstanceId.
		InstanceIdManager.releaseInstanceId(this);
		
		// 获取数据
		ArrayList<DataItemModel> dataItemModels = getNeedShowDataItemModels();
		// When the codes are unchanged, the grid pages and current quotes are kept and only a new
		// quote request is sent.
		if (isDataChanged(dataItemModels)) {
			// 数据有变化才重新显示
			dataItems.clear();
			
			// 设置界面显示
			dataCount = dataItemModels.size();
			// dataCount is set before the add cell is appended, so it counts stocks only;
			// uiHandler compares it with the reply's row count.
			if (dataItemModels.size() < 12) {
				// 添加位置的DataItemModel
				DataItemModel addItem= new DataItemModel();
				addItem.showAddImage = true;
				dataItemModels.add(addItem);
			}
			dataItems.addAll(dataItemModels);
			
			// Must run after dataItems is refilled, because the page count and pager height come
			// from dataItems.size().
			updateGridPages();
		}
		// 请求行情数据
		requestStockQuote();
		
	}
	// 数据是否有变化
	private boolean isDataChanged(ArrayList<DataItemModel> newData) {
		// The code keys are compared only when the new list is non-empty and the same size as the
		// current one. An empty list or a different count is always treated as a change.
		if (newData != null && newData.size() > 0 && dataCount == newData.size()) {
			String key = buildCodeKey(dataItems);
			String otherKey = buildCodeKey(newData);
			return !TextUtils.equals(key, otherKey);
		}
		return true;
	}
	// 构建代码组成的键
	private String buildCodeKey(ArrayList<DataItemModel> datas) {
		// Joins every non-add, non-empty code with a trailing bar, so codes A and B give "A|B|".
		// The key depends on order, so reordering the same stocks counts as a change.
		String result = null;
		if (datas != null && datas.size() >= 0) {
			StringBuffer sb = new StringBuffer();
			for (DataItemModel model : datas) {
				if (model != null && !model.showAddImage && !TextUtils.isEmpty(model.code)) {
					sb.append(model.code).append("|");
				}
			}
			result = sb.toString();
		}
		return result;
	}
	
	/**
	 * Rebuilds every page from scratch and resizes the pager and this view to one or two grid
	 * rows.
	 */
	private void updateGridPages() {
		// 固定高度,3*2
		int pageCount = 0;
		// Pages hold six items and at most twelve items are paged. Six items give 1 page, eight
		// items give 2, and thirteen items are capped to twelve and give 2.
		int count = Math.min(dataItems.size(), 12);
		if (count % 6 == 0) {
			pageCount = count / 6;
		} else {
			pageCount = count / 6 + 1;
		}
		// 只有一页时不显示页码指示
		pageIndex.setCount(pageCount < 2 ? 0 : pageCount);
		
		// The old grids are dropped and the pager is emptied; PageAdapter returns POSITION_NONE,
		// so notifyDataSetChanged below makes it re-instantiate each page from the new list.
		gridViews.clear();
		viewPager.removeAllViews();
		
		for (int i = 0; i < pageCount; ++i) {
			GridView viewGrid = new LineGridView(getContext(), getContext().getResources().getColor(R.color.firstpage_hangqing_content_divider_line));
			viewGrid.setAdapter(new PageGridAdapter(dataItems, i));
			viewGrid.setClipChildren(false);
			viewGrid.setClickable(true);
			viewGrid.setFocusable(true);
			viewGrid.setSelector(R.color.transparent);
			viewGrid.setGravity(Gravity.CENTER_HORIZONTAL);
			viewGrid.setNumColumns(3);
			gridViews.add(viewGrid);
		}
		
		// Also refreshes every new grid's adapter through PageAdapter's override.
		pagerAdapter.notifyDataSetChanged();
		int indexHeight = getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
		int gridHeight = getResources().getDimensionPixelSize(R.dimen.dimen_90dp);
		
		// 配合该控件实际表现，控制显示多行时的显示情况(如果此控件高度改变，需要在这里因地制宜)
		if (dataItems.size() > 3) {
			// More than three items need two rows of 90dp; three or fewer fit in one. The extra
			// 40dp leaves room for the page dots.
			viewPager.setLayoutParams(new LinearLayout.LayoutParams(-1, gridHeight * 2));
			setLayoutParams(new LinearLayout.LayoutParams(-1, indexHeight + gridHeight * 2));
		} else {
			viewPager.setLayoutParams(new LinearLayout.LayoutParams(-1, gridHeight));
			setLayoutParams(new LinearLayout.LayoutParams(-1, indexHeight + gridHeight));
		}
		
	}
	
	// 加载标题图标
	private void loadBackgroundBitmap() {
		// Posted to the view's queue. If the bitmap is not yet cached, get is given this node as
		// the download listener, and onBitmapDownloadComplete calls back here to retry.
		if (!TextUtils.isEmpty(imageUrl)) {
			post(new Runnable() {
				@Override
				public void run() {
					Bitmap bmp = FirstpageBitmapManager.getInstance().get(HexinApplication.getInstance(), imageUrl, HangQingTable.this, true);
					if (bmp != null) {
						icon.setImageBitmap(bmp);
					}
				}
			});
		}
	}
	
	/**
	 * Retries loadBackgroundBitmap once the image manager reports a finished download.
	 */
	@Override
	public void onBitmapDownloadComplete() {
		loadBackgroundBitmap();
	}
	
	
	/**
	 * Expects a JSON array of objects with a "code" field. Only the first twelve entries are read,
	 * and entries without a code or without known stock info are dropped, so fewer than twelve
	 * items can result.
	 */
	private ArrayList<DataItemModel> parseStockList(String codeList) {
		ArrayList<DataItemModel> dataItemModels = null;
		if (codeList != null) {
			ArrayList<DataItemModel> parsedItems = new ArrayList<DataItemModel>();
			try {
				JSONArray jsonArray = new JSONArray(codeList);
				int count = Math.min(jsonArray.length(), 12);
				DataItemModel dataItem = null;
				for (int i = 0; i < count; ++i) {
					JSONObject object = jsonArray.optJSONObject(i);
					if (object != null) {
						String code = object.optString(DataItemModel.CODE_KEY, null);
						if (!TextUtils.isEmpty(code)) {
							// Names and markets come from the locally known stock info; codes it
							// does not know are skipped.
							EQBasicStockInfo stockInfo = MiddlewareProxy.getStockInfo(code);
							if (stockInfo != null) {
								dataItem = new DataItemModel();
								dataItem.code = code;
								dataItem.name = stockInfo.stockName;
								dataItem.market = stockInfo.market;
								parsedItems.add(dataItem);
							}
						}
					}
				}
				dataItemModels = parsedItems;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dataItemModels;
	}
	
	/**
	 * 获取需要显示的model对象
	 * @return
	 */
	private ArrayList<DataItemModel> getNeedShowDataItemModels() {
		// Never returns null; when no source yields stocks it returns an empty list, which
		// isDataChanged treats as a change.
		ArrayList<DataItemModel> models = new ArrayList<DataItemModel>();
		
		
		// Temporary users have no self-stock list, so the stocks configured in the node's data
		// string are shown instead.
		if (MiddlewareProxy.isUserInfoTemp()) {
			FirstpageNodeConfig entity = getFirstpageNodeEnity();
			if (entity != null && !TextUtils.isEmpty(entity.data)) {
				ArrayList<DataItemModel> parsed = parseStockList(entity.data);
				if (parsed != null) {
					models = parsed;
				}
			}
		} else {
			// Takes the first twelve self stocks in list order; entries with an empty code are
			// skipped and do not free a slot for a later stock.
			Vector<SelfStockInfo> selfstocks = MiddlewareProxy.getSelfStockInfoList();
			if (selfstocks != null && selfstocks.size() > 0) {
				
				// 最多只能显示12条数据
				int count = Math.min(selfstocks.size(), 12);
				SelfStockInfo info = null;
				DataItemModel dataItem = null;
				for (int i = 0; i < count; ++i) {
					info = selfstocks.get(i);
					if (info != null && !TextUtils.isEmpty(info.getCode())) {
						// 有效的数据
						dataItem = new DataItemModel();
						dataItem.name = info.getName();
						dataItem.code = info.getCode();
						dataItem.market = info.getMarket();
						models.add(dataItem);
					}
				}
			}
		}
		
		return models;
	}
	
	// 请求股票行情
	private void requestStockQuote() {

		// Builds parallel code and market lists from dataItems, skipping the add cell and empty
		// codes, so each index refers to the same stock in both lists.
		ArrayList<String> stockList = new ArrayList<String>();
		ArrayList<String> marketList = new ArrayList<String>();

		String stockCode = null;
		String market = null;
		if (dataItems != null && dataItems.size() > 0) {
			int size = dataItems.size();
			DataItemModel model = null;
			for (int i = 0; i < size; ++i) {
				model = dataItems.get(i);
				if (model != null && !TextUtils.isEmpty(model.code) && !model.showAddImage) {
					stockCode = model.code;
					market = model.market;
					stockList.add(stockCode);
					// An empty market is sent as "0", which keeps the two lists the same length.
					if (TextUtils.isEmpty(market)) {
						market = "0";
					}
					marketList.add(market);
				}
			}
		}
		String content = buildRequestBody(stockList, marketList);
		// With no stocks, buildRequestBody returns null and no request is sent.
		if (content != null) {
			
			MiddlewareProxy.request(2350, 1206, getInstanceId(), content);
		}
	}
	
	@Override
	public void request() {}
	
	/**
	 * Returns -1 when acquiring an id throws.
	 */
	private int getInstanceId() {
		int instanceId = -1;
		try {
			instanceId = InstanceIdManager.acquireInstanceId(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instanceId;
	}
	
	// 构造协议参数
	private String buildRequestBody(List<String> stockCodeList, List<String> marketCodeList) {
		// Codes A, B with markets 1, 0 give "stocklist=A|B\r\nmarketlist=1|0\r\nrowcount=15". Null
		// lists, lists of different length or empty lists give null.
		String content = null;
		if (stockCodeList != null && marketCodeList != null
				&& stockCodeList.size() == marketCodeList.size() && stockCodeList.size() != 0) {
			int size = stockCodeList.size();
			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append("stocklist").append('=');
			for (int i = 0; i < size; i++) {
				stringBuilder.append(stockCodeList.get(i));
				if (!(i == size - 1)) {
					stringBuilder.append('|');
				}
			}

			stringBuilder.append("\r\n");

			stringBuilder.append("marketlist").append('=');
			for (int i = 0; i < size; i++) {
				stringBuilder.append(marketCodeList.get(i));
				if (!(i == size - 1)) {
					stringBuilder.append('|');
				}
			}

			stringBuilder.append("\r\n");
			// The row count sent is a fixed 15.
			stringBuilder.append("rowcount").append('=').append("15");

			content = stringBuilder.toString();
		}
		return content;
	}
	/**
	 * Only StuffTableStruct replies are handled. The conversion happens on the calling thread and
	 * the result goes to uiHandler with what = 1.
	 */
	@Override
	public void receive(ServerMessage message) {
		if (message instanceof StuffTableStruct) {
			StuffTableStruct struct = (StuffTableStruct) message;
			
			List<DataItemModel> items = convertTableData(struct);
			
			if (uiHandler != null) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = items;
				uiHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Registers for self-stock sync events before refreshing, so a sync that completes during the
	 * refresh still triggers another refreshData.
	 */
	@Override
	public void onForeground() {
		super.onForeground();
		
		MiddlewareProxy.addSelfStockChangeListener(this);
		
		refreshData();
		
		paused = false;
	}

	/**
	 * Stops the real-time quote push for this page and the self-stock callbacks while the panel is
	 * not visible.
	 */
	@Override
	public void onBackground() {
		super.onBackground();
		
		paused = true;
		MiddlewareProxy.removeSelfStockChangeListener(this);
		MiddlewareProxy.requestStopRealTimeData(2350);
	}

	/**
	 * Releases the quote instance id and the self-stock listener when the node is taken off the
	 * page.
	 */
	@Override
	public void onRemove() {
		super.onRemove();
		
		InstanceIdManager.releaseInstanceId(this);
		MiddlewareProxy.removeSelfStockChangeListener(this);
	}

	

	@Override
	public void selfStockChange(boolean b, String s) {}
	
	/**
	 * Posted so refreshData, which changes views and dataItems, runs on the UI thread.
	 */
	@Override
	public void syncSelfStockSuccess() {
		post(new Runnable() {
			
			@Override
			public void run() {
				refreshData();
			}
		});
	}
	
	// 在接收数据的线程中执行，结果通过uiHandler交给主线程
	private List<DataItemModel> convertTableData(StuffTableStruct data) {
		// Copies the four fieldIds columns into row-major arrays, so values[row][k] belongs to
		// fieldIds[k]. A column whose values or colours are missing stays null and 0 in every row.
		int[] ids = fieldIds;
		int rowCount = data.getRowCount();
		int colCount = data.getColumnCount();
			
		String[][] values = new String[rowCount][ids.length];
		int[][] colors = new int[rowCount][ids.length];
				
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			String[] colvalues = data.getData(id);
					
			int[] colCors = data.getDataColor(id);
			// Each column array is read for rowCount rows.
			if (colvalues != null && colCors != null) {
				for (int j = 0; j < rowCount; j++) {
					values[j][i] = colvalues[j];
					colors[j][i] = colCors[j];
				}
			} 
		}
		TableDataModel tableModel = new TableDataModel();
		tableModel.ids = ids;
		tableModel.rowCount = rowCount;
		tableModel.colCount = colCount;
		tableModel.values = values;
		tableModel.colors = colors;
		
		
		// Fresh items keep their default market "0" and have changed set to false;
		// markChangedItems later copies the market from the matching old item.
		List<DataItemModel> items = new ArrayList<HangQingTable.DataItemModel>();
		for (int i = 0; i < tableModel.rowCount; i++) {
			DataItemModel item = new DataItemModel();
			// 名字
			item.name = tableModel.getValue(i, 55);
			item.nameColor = HexinUtils.getTransformedColor(tableModel.getColor(i, 55), getContext());
			// 现价
			item.price = tableModel.getValue(i, 10);
			item.priceColor = HexinUtils.getTransformedColor(tableModel.getColor(i, 10), getContext());
			// 涨跌幅
			item.riseFail = tableModel.getValue(i, 34818);
			item.riseFailColor = HexinUtils.getTransformedColor(tableModel.getColor(i, 34818), getContext());
			// 代码
			item.code = tableModel.getValue(i, 4);
			
			items.add(item);
		}
		
		return items;
	}
	
	/**
	 * Matches each new item to the displayed item with the same code. The match copies the market,
	 * which the reply does not carry, and sets the changed flag that makes the grid flash that
	 * cell.
	 */
	private void markChangedItems(List<DataItemModel> items) {
		if (items == null || dataItems == null) {
			return ;
		}
		int size = dataItems.size();
		String code = null;
		int count = items.size();
		DataItemModel item = null;
		for (int i = 0; i < count; ++i) {
			item = items.get(i);
			code = item.code;
			if (!TextUtils.isEmpty(code)) {
				DataItemModel model = null;
				// This is a linear scan per item, at most twelve by thirteen comparisons. If a
				// code appears twice, the last match wins.
				for (int j = 0; j < size; ++j) {
					model = dataItems.get(j);
					if (model != null && code.equals(model.code)) {
						item.market = model.market;
						// 判断现价是否变化
						item.changed = !"--".equals(model.price) && !item.price.equals(model.price);
						if (item.changed) {
							item.riseFallFlag = HexinUtils.getZhangdiefuFlag(item.riseFail);
						}
					}
				}
			} 
		}
	}

	
	/**
	 * 
	 * 表格model
	 */
	static class DataItemModel {
		/**
		 * Key of the code field in each object of the config JSON read by parseStockList.
		 */
		public static String CODE_KEY = "code";
		/**
		 * "--" is the placeholder before any quote arrives, and markChangedItems relies on it to
		 * skip the first update.
		 */
		String name = "--";
		String price = "--";
		String riseFail = "--";
		// 股票代码
		String code = null;
		String market = "0";
		int nameColor = 0;
		int priceColor = 0;
		int riseFailColor = 0;
		// 是否显示添加图片
		boolean showAddImage = false;
		/**
		 * Set from the rise/fall text only when the price changed. A positive value gives the red
		 * flash, a negative value the green one and 0 no background.
		 */
		int riseFallFlag = 0;
		boolean changed = false;
		/**
		 * Created only inside HangQingTable, either empty as an add cell or filled from stock data
		 * or a quote row.
		 */
		private DataItemModel() {
			
		}
		@Override
		public String toString() {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("DataItemModel{");
			stringBuilder.append("name=").append("'").append(name).append("'").append(", ");
			stringBuilder.append("price=").append("'").append(price).append("'").append(", ");
			stringBuilder.append("riseFail=").append("'").append(riseFail).append("'").append(", ");
			stringBuilder.append("code=").append("'").append(code).append("'").append(", ");
			stringBuilder.append("nameColor=").append(nameColor).append(", ");
			stringBuilder.append("priceColor=").append(priceColor).append(", ");
			stringBuilder.append("riseFailColor=").append(riseFailColor).append(", ");
			stringBuilder.append("isShowAddImage=").append(showAddImage);
			stringBuilder.append("}");
			return stringBuilder.toString();
		}
		
		
	}
	
	// ViewPagerAdapter
	class PageAdapter extends PagerAdapter {

		/**
		 * The list argument is not stored; every method reads the outer gridViews field, so
		 * rebuilding gridViews is visible here without a new adapter.
		 */
		public PageAdapter(List<GridView> list) {
			
		}
		@Override
		public int getCount() {
			return gridViews == null ? 0 : gridViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView gridView = null;
			// Positions past the rebuilt list return null and attach nothing.
			if (position < gridViews.size()) {
				gridView = gridViews.get(position);
				container.addView(gridView, pageLayoutParams);
				// 添加结束就否需要手动显示
				((PageGridAdapter)gridView.getAdapter()).notifyDataSetChanged();
			}
			return gridView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (position < gridViews.size()) {
				container.removeView(gridViews.get(position));
			}
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Makes the ViewPager discard and re-instantiate all pages on every
			// notifyDataSetChanged, which updateGridPages needs because it replaces every
			// GridView.
			return POSITION_NONE;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Beyond the pager update, every grid's adapter is told to redraw, including pages not
			// currently attached.
			super.notifyDataSetChanged();
			if (gridViews == null) {
				return;
			}
			int size = gridViews.size();
			GridView view = null;
			for (int i = 0; i < size; ++i) {
				view = gridViews.get(i);
				if (view != null && view.getAdapter() != null) {
					((PageGridAdapter)view.getAdapter()).notifyDataSetChanged();
				}
			}
		}
		
	}
	// 每页GridView的Adapter
	class PageGridAdapter extends BaseAdapter {

		/**
		 * Zero-based page number; this adapter shows items pageNo*6 through pageNo*6+5 of the
		 * shared list.
		 */
		private int pageNo;
		private ArrayList<DataItemModel> items;
		public PageGridAdapter(ArrayList<DataItemModel> datas, int pageNo) {
			this.items = datas;
			this.pageNo = pageNo;
		}

		@Override
		public int getCount() {
			int count = 6;
			if (items == null || (pageNo >= 0 && pageNo * 6 > items.size())) {
				count = 0;
			}
			// The cell count is the items left after earlier pages, clamped to 0..6. With eight
			// items, page 0 shows 6 and page 1 shows 2.
			count = items.size() - pageNo * 6;
			
			if (count >= 6) {
				count = 6;
			} else {
				count = (count > 0 && count < 6) ? count : 0;
			}
			return count;
		}
		
		public DataItemModel getItemModel(int position) {
			DataItemModel dataItem = null;
			if (items != null) {
				// Turns the page-local position into an index in the shared list; position 1 on
				// page 1 is item 7.
				position = pageNo * 6 + position;
				if (position < items.size()) {
					dataItem = items.get(position);
				}
			}
			return dataItem;
		}

		@Override
		public Object getItem(int position) {
			return getItemModel(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// A new cell view is inflated on every call, so each redraw starts with a fresh
			// overlay and an item still marked changed flashes again.
			View itemView = inflater.inflate(R.layout.firstpage_hangqing_gridview_item, null);
			ItemViewHolder holder = new ItemViewHolder();
			holder.nameView = (TextView)itemView.findViewById(R.id.tv_typeName);
			holder.priceView = (TextView)itemView.findViewById(R.id.tv_price);
			holder.riseFailView = (TextView)itemView.findViewById(R.id.tv_rise_fail);
			holder.addImage = (ImageView) itemView.findViewById(R.id.iv_add);
			itemView.setTag(holder);
			itemView.setLayoutParams(itemLayoutParams);
			itemView.setBackgroundResource(R.drawable.firstpage_hangqing_gridview_item_bg);
			
			final View overlay = itemView.findViewById(R.id.overlay);
			// Placeholder text and white colour used for missing values.
			final String defalutText = getResources().getString(R.string.firstpage_market_default_string);
			final int defaultColor = getResources().getColor(R.color.white);
			// 先从数据池里面取数据
			final DataItemModel model = getItemModel(position);
			if (model != null) {
				if (!model.showAddImage) {
					String name = model.name;
					String price = model.price;
					String riseFail = model.riseFail;
					holder.nameView.setText(name == null ? defalutText : name);
					// A colour of 0 means none was supplied, and white is used instead.
					holder.nameView.setTextColor(model.nameColor == 0 ? defaultColor : model.nameColor);
					holder.priceView.setText(price == null ? defalutText : price);
					holder.priceView.setTextColor(model.priceColor == 0 ? defaultColor : model.priceColor);
					holder.riseFailView.setText(riseFail == null ? defalutText : riseFail);
					holder.riseFailView.setTextColor(model.riseFailColor == 0 ? defaultColor : model.riseFailColor);
					// 是否需要显示"＋"
					setItemAddMode(holder, false);
					
					// Flashes only when markChangedItems flagged the price as changed.
					startOverlayFlash(model, overlay);
				} else {
					setItemAddMode(holder, true);
					overlay.setVisibility(View.GONE);
				}
				
			} else {
				// When no model exists for this position, placeholders are shown in stock mode.
				holder.nameView.setText(defalutText);
				holder.nameView.setTextColor(defaultColor);
				holder.priceView.setText(defalutText);
				holder.priceView.setTextColor(defaultColor);
				holder.riseFailView.setText(defalutText);
				holder.riseFailView.setTextColor(defaultColor);
				// 是否需要显示"＋"
				setItemAddMode(holder, false);
			}

			// The listener captures this call's model and position, so a click acts on the item
			// this cell was built from.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The add cell sends temporary users to login, and other users to the
					// add-stock page after recording a statistic.
					if (model.showAddImage) {
						// 点击了添加选项
						// 临时用户先登录
						if (MiddlewareProxy.isUserInfoTemp()) {
							// 显示登录界面
							MiddlewareProxy.gotoLoginActivity();
						} else {
							StatHelper.recordPageWithTag("shouye_baojia.tianjia", new CbasJumpPageModel("2205", null, null), false, "1");
							// 显示添加自选股界面
							ActionRequest actionRequest = new ActionRequest(1, 2228);
							MiddlewareProxy.executorAction(actionRequest);
						}
					} else {
						final EQBasicStockInfo stockInfo = new EQBasicStockInfo(model.name, model.code);
						// The saved index is in the shared list. Because the add cell is last, it
						// equals the stock's index among the saved names and codes.
						saveTitleLabels(pageNo * 6 + position, items);
						reportStockClick(stockInfo, pageNo, position);
						StockActionRequest actionRequest = new StockActionRequest(1, 2351, (byte)1, null);
						actionRequest.setParam(new ActionParam(1, stockInfo));
						MiddlewareProxy.executorAction(actionRequest);
					}
				}
			});
			return itemView;
		}
		
		/**
		 * Records two statistics, one keyed by the one-based grid slot and one by stock code. Page
		 * 1, position 2 gives "shouye_baojia.9".
		 */
		protected void reportStockClick(EQBasicStockInfo stockInfo, int curPageIndex, int inPageIndex) {
			// 上报
			if (stockInfo == null || stockInfo.stockCode == null) {
				return ;
			}
			CbasJumpPageModel cbasModel = new CbasJumpPageModel("2205", null, null, stockInfo.stockCode);
			// Slots count across pages, so the first cell of page 1 is 7.
			String positionKey = "shouye_baojia." + (curPageIndex * 6 + inPageIndex + 1);
			String stockKey = "shouye_baojia." + stockInfo.stockCode;
			StatHelper.recordPageWithTag(positionKey, cbasModel, false, "1");
			StatHelper.recordPageWithTag(stockKey, cbasModel, false, "1");
		}
		
		class ItemViewHolder {
			TextView nameView;
			TextView priceView;
			TextView riseFailView;
			ImageView addImage;

			private ItemViewHolder() {}
		}
		// 保存标题列表信息
		public void saveTitleLabels(int clickPosition, ArrayList<DataItemModel> items) {
			// Returns without saving when the list is empty or the clicked index lies beyond it.
			if (items == null || items.size() <= 0 || items.size() <= clickPosition) {
				return;
			}
			TitleLabelList tl = new TitleLabelList();
			StringList nl = new StringList();
			StringList cl = new StringList();
			DataItemModel item = null;
			// Iterates over a shallow copy of the list rather than the shared list itself.
			items = (ArrayList<DataItemModel>) items.clone();
			int count = items.size();
			for (int i = 0; i < count; ++i) {
				item = items.get(i);
				if (item != null && !item.showAddImage) {
					nl.add(item.name);
					cl.add(item.code);
				}
			}
			// Stores the names and codes of every stock cell in list order, with the clicked
			// index, through MiddlewareProxy.
			tl.setCurrentIndex(clickPosition);
			tl.setNameList(nl);
			tl.setCodeList(cl);
			tl.setExtraList(null);
			tl.setFlag(false);
			MiddlewareProxy.saveTitleLabelListStruct(tl);
		}
		/**
		 * 设置每一个item的添加模式中的控件的初始状态
		 * @param holder
		 * @param addMode 是否添加
		 */
		private void setItemAddMode(ItemViewHolder holder, boolean addMode) {
			// Add mode hides the three text fields and shows the plus image; stock mode does the
			// reverse.
			if (holder != null) {
				if (addMode) {
					holder.nameView.setVisibility(View.GONE);
					holder.priceView.setVisibility(View.GONE);
					holder.riseFailView.setVisibility(View.GONE);
					holder.addImage.setVisibility(View.VISIBLE);
				} else {
					holder.nameView.setVisibility(View.VISIBLE);
					holder.priceView.setVisibility(View.VISIBLE);
					holder.riseFailView.setVisibility(View.VISIBLE);
					holder.addImage.setVisibility(View.GONE);
				}
			}
		}
		
		private void startOverlayFlash(DataItemModel model, View overlay) {
			// Does nothing unless the model was flagged as changed in the latest quote update.
			if (model == null || overlay == null || !model.changed) {
				return;
			}
			flashOverlay(overlay, getOverlayBackground(model.riseFallFlag));
		}
		
		private int getOverlayBackground(int zdflag) {
			// Maps the sign of the flag to a red or green overlay. A zero flag returns 0, which
			// means no background.
			int bgId = 0;
			if (zdflag > 0) {
				bgId =  R.drawable.firstpage_hangqing_overlay_bg_red;
			} else if (zdflag < 0) {
				bgId = R.drawable.firstpage_hangqing_overlay_bg_green;
			}
			return bgId;
		}
		// 用渐变动画
		private void flashOverlay(final View overlay, final int bgId) {
			if (overlay == null) {
				return;
			}
			
			// Cancels any flash already running on this overlay before starting a new one.
			overlay.clearAnimation();
			
			Animation showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.item_selfstock_fade_in);
			showAnim.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation anim) {
					// The colour is applied only as the fade-in starts, so the overlay has no
					// background before the flash.
					overlay.setBackgroundResource(bgId);
				}
				@Override
				public void onAnimationRepeat(Animation anim) {}
				@Override
				public void onAnimationEnd(Animation anim) {
					overlay.clearAnimation();
					// The fade-in chains directly into the fade-out, which completes one flash.
					fadeOutOverlay(overlay);
				}
				
			});
			overlay.startAnimation(showAnim);
		}
		
		private void fadeOutOverlay(final View overlay) {
			if (overlay == null) {
				return;
			}
			
			Animation hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.item_selfstock_fade_out);
			hideAnim.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation anim) {
				}
				@Override
				public void onAnimationRepeat(Animation anim) {}
				@Override
				public void onAnimationEnd(Animation anim) {
					overlay.clearAnimation();
					// Removing the background after the fade-out returns the cell to its normal
					// look.
					overlay.setBackgroundResource(0);
				}
				
			});
			overlay.startAnimation(hideAnim);
		}
		
	}
	
}
