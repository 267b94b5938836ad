/*
 * Shows a paged grid of entry icons: setEntity parses a JSON array of entries, keeps those whose
 * version window covers the app's own version, sorts them by position and splits them into
 * GridViews of four cells, which EntryPagerAdapter hands to the ViewPager while a PageIndex is
 * drawn over the bottom. Each cell takes its icon from FirstpageBitmapManager, falls back to a
 * default drawable, and starts at most one background icon download at a time through
 * iconRequestAllowed. A tap reads the cell's EntryHolder tag and either offers an upgrade or
 * routes the jump URL. Going to background schedules a bitmap recycle, which coming back cancels
 * before rebinding every cell.
 */
package com.evtanix.android.component.firstpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.PageIndex;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CbasJumpPageModel;
import unnamed.FirstpageNodeManager;
import unnamed.HexinUrlJumper;
import unnamed.FirstpageNodeConfig;
import unnamed.NodeDataCallback;
import unnamed.NodeLoadState;
import unnamed.SpUtils;
import unnamed.StatHelper;
import unnamed.TabUIManager;
import unnamed.ThreadPool;

/**
 * 入口列表节点
 * 
 *
 */
public class EntryList extends AbsFirstpageNode implements OnClickListener {
	private ViewPager viewPager = null;
	private PageIndex pageIndex = null;//分页指示器
	private LayoutInflater inflater = null;
	/**
	 * Sorted by position and shared by every GridPageAdapter, each of which reads its own
	 * four-item slice of it.
	 */
	private ArrayList<EntryItem> entries = null;//入口参数列表
	/**
	 * One GridView per page, in page order; EntryPagerAdapter takes both its page count and its
	 * page views from this list.
	 */
	private ArrayList<GridView> gridViews = null;
	private EntryPagerAdapter pagerAdapter = null;//数据设置适配器
	private int previousPage = 0; //上一页坐标
	private int currentPage = 0;  //当前页码
	private AbsListView.LayoutParams itemLayoutParams = null;//布局参数
	private HxURLIntent urlIntent = null;
	private LayoutParams pageLayoutParams = null;
	/**
	 * Cleared when a download task is started and set back on the main thread once that task ends,
	 * so only one icon download runs at a time.
	 */
	private boolean iconRequestAllowed = true;//控制图标下载请求的频率

	public EntryList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflater = LayoutInflater.from(getContext());
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		//设置分页指示器
		pageIndex = new PageIndex(getContext());
		pageIndex.setPosition(1);
		pageIndex.setType(2);
		pageIndex.setCurrentColor(getContext().getResources().getColor(R.color.bg_ffc600));
		pageIndex.setDefaultColor(getContext().getResources().getColor(R.color.color_999999));

		//数据适配器
		pagerAdapter = new EntryPagerAdapter();
		// The adapter is attached before any data exists; its getCount returns 0 while gridViews
		// is null.
		viewPager.setAdapter(pagerAdapter);

		//设置用户拖动导航界面时手势事件监听  
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				previousPage = currentPage;
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The indicator follows the page being scrolled, and invalidate makes dispatchDraw
				// repaint it.
				pageIndex.setCurrentIndex(position);
				invalidate();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE && previousPage != currentPage) {
					
				}
			}
		});

		urlIntent = new HxURLIntent();
		pageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// One shared params object gives every grid cell full width and a fixed height taken from
		// a dimension resource.
		itemLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
						R.dimen.dimen_113dp));
		setOffsetTopAndBottom(0);
		// Hidden until setEntity finds at least one entry to show.
		setVisibility(View.GONE);
	}
	
	/**
	 * 绘制分页指示器
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pageIndex == null) {
			pageIndex = new PageIndex(getContext());
		}
		// The indicator is drawn after the children so it sits on top; for a height of 300 it is
		// placed at y 276, and translating back leaves the canvas as it was.
		int curScrollX = getScrollX();
		int curScrollY = (int) (getHeight() * 0.92);
		canvas.translate(curScrollX, curScrollY);
		pageIndex.draw(canvas);
		canvas.translate(-curScrollX, -curScrollY);
	}

	//=======================================解析后台json串===============================//
	@Override
	public void setEntity(FirstpageNodeConfig nodeConfig) {
		super.setEntity(nodeConfig);
		// A null config or null data leaves the view unchanged, so it stays hidden if it was never
		// filled.
		if (nodeConfig == null || nodeConfig.data == null) {
			return;
		}
		//解析参数信息
		ArrayList<EntryItem> list = parseAndFilterItems(nodeConfig.data);
		// A null list (empty data or bad JSON) and an empty list both return here, keeping the
		// previous pages and visibility.
		if (list != null && list.size() != 0) {
			setVisibility(View.VISIBLE);
		} else {
			return;
		}
		// Each call builds a new page list, and the pager shows every GridView it holds.
		gridViews = new ArrayList<GridView>();
		// Copying keeps the sort from reordering the list that was returned by the parser.
		entries = new ArrayList<EntryItem>();
		for (EntryItem item : list) {
			entries.add(item);
		}
		Collections.sort(entries, positionComparator);//排序

		//根据参数情况生成数据展示页面
		int page = entries.size() / 4;
		if (entries.size() % 4 != 0) {
			page = page + 1;
		}
		for (int i = 0; i < page; i++) {
			GridView gridView = new GridView(getContext());
			gridView.setNumColumns(4);
			gridView.setAdapter(new GridPageAdapter(entries, i));
			gridView.setClipChildren(false);
			gridView.setClickable(true);
			gridView.setFocusable(true);
			gridView.setSelector(R.color.transparent);
			gridView.setGravity(Gravity.CENTER_HORIZONTAL);
			gridViews.add(gridView);
		}
		pageIndex.setCount(page < 2 ? 0 : page);//设置页数，不足两页时不显示
		// Because getItemPosition returns POSITION_NONE, this makes the pager drop its old pages
		// and build the new GridViews.
		pagerAdapter.notifyDataSetChanged();//数据设置

		// The preference is set only when the delayed task below runs, so the hint shows until one
		// full round trip has completed.
		boolean hasAutoScrolled = SpUtils.getBoolean(getContext(), "sp_firstpage",
				"sp_key_firstpage_entrylist_autoscroll", false);
		if (page > 1 && !hasAutoScrolled) {
			// Moving to the second page shows that more pages exist; the runnable returns to the
			// first page five seconds later.
			viewPager.setCurrentItem(1);//让viewpager自动向后滚动
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Skips the return and leaves the flag unset if the pager has no pages by
					// then.
					if (viewPager.getAdapter().getCount() > 0) {
						viewPager.setCurrentItem(0);//延迟五秒钟自动滚回到第一页
						setAutoScrollComplete();
					}
				}
			}, 5 * 1000);
		}
	}

	/**
	 * 对后台数据进行筛选，返回满足条件的参数信息
	 * @param data 后台传过来的数据
	 * @return 满足条件的数据集合
	 */
	public static ArrayList<EntryItem> parseAndFilterItems(String data) {
		ArrayList<EntryItem> entrys = new ArrayList<EntryItem>();
		// Null or empty input yields null rather than an empty list, and malformed JSON also
		// yields null through the catch below.
		if (data == null || "".equals(data)) {
			return null;
		}
		// Worked through: "GJ037.08.212" becomes "037.08.212", then "03708212" once the dots are
		// removed, and parses to 3708212.
		String interText = "GJ037.08.212".substring(2).replace(".", "");//根据当前版本来更新展示数据参数
		int version = Integer.valueOf(interText);
		try {
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				// An element that is not an object makes getJSONObject throw, which discards the
				// whole list, not just that element.
				JSONObject obj = jsonArray.getJSONObject(i);
				EntryItem item = new EntryItem();
				item.title = obj.optString("title", null);//标题 作为入口名称显示
				item.imageUrl = obj.optString("imgurl", null);//图标
				item.hotImageUrl = obj.optString("pic", null);
				item.jumpUri = obj.optString("jumpurl", null);//跳转地址
				// optInt gives 0 for a missing key, so an entry without startversion passes the
				// lower bound and one without endversion has no upper bound.
				item.position = obj.optInt("position");//展示该节点的顺序
				item.version = obj.optInt("version");
				item.startVersion = obj.optInt("startversion");//可显示的起始版本号
				item.endVersion = obj.optInt("endversion");//终止显示的版本号
				item.tjId = obj.optString("tjid", null);//统计id
				item.webRsId = obj.optString("webrsid", null);
				// The window is inclusive: with start 3700000 and end 3708212 the entry is kept,
				// and with end 3708000 it is dropped unless end is 0.
				if (version >= item.startVersion) {
					if (version <= item.endVersion || item.endVersion == 0) {//终止显示的版本号为零，在所有版本上都会显示
						entrys.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			entrys = null;
		}
		return entrys;
	}

	//===================================页面滚动===========================//

	/* 记录已经完成过自动滚动 */
	public void setAutoScrollComplete() {
		SpUtils.saveBoolean(getContext(), "sp_firstpage", "sp_key_firstpage_entrylist_autoscroll", true);
	}

	@Override
	protected void loadContent(FirstpageNodeConfig nodeConfig, NodeLoadState loadState) {
	}

	@Override
	protected void cancelPendingLoad(FirstpageNodeConfig nodeConfig, NodeLoadState loadState) {
	}

	@Override
	protected void handleNodeData(Object msg) {
	}

	@Override
	public void onForeground() {
		super.onForeground();
		if (handler != null) {
			// Cancelling the pending recycle keeps the icons of a page that came back quickly; the
			// refresh then rebinds every cell so recycled icons are loaded again.
			handler.removeCallbacks(recycleTask);
		}
		refreshAdapters();
	}

	@Override
	public void onBackground() {
		super.onBackground();
		if (handler != null) {
			// The one-second delay gives onForeground a chance to cancel the recycle on a quick
			// return.
			handler.postDelayed(recycleTask, 1000);
		}
	}

	private void showUpgradeDialog() {
		Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("下载升级程序包");
		builder.setMessage("您的版本不支持该功能，点击确定下载最新版本！");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a download URL nothing is started and this listener does not dismiss the
				// dialog itself.
				final String appUrl = FirstpageNodeManager.getInstance().getDownloadUrl();
				if (appUrl != null) {
					final String fileName = FirstpageBitmapManager.createMd5Name(appUrl);
					try {
						EQSiteInfoBean info = HexinUtils.buildEQSiteInfoBean(appUrl, fileName, "更新程序", "");
						// A null bean returns before dismiss; an exception is printed and the
						// dialog is then dismissed.
						if (null == info) {
							return;
						}
						HexinUtils.showLoadingDialog(getContext(), info);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shows one page of the shared list: cell position p maps to item page * 4 + p.
	 */
	class GridPageAdapter extends BaseAdapter {
		private ArrayList<EntryItem> items = null;
		private int page = 0;

		public GridPageAdapter(ArrayList<EntryItem> items, int page) {
			this.items = items;
			this.page = page;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (items == null) {
				return count;
			}
			if (page < 0) {
				return count;
			}
			// With 9 items, page 2 gives 9 - 8 = 1 cell and page 3 gives 0; with 8 items, page 2
			// matches neither branch, so its count stays 0.
			if (page * 4 > items.size()) {
				return count;
			}
			if (items.size() - page * 4 >= 4) {
				count = 4;
			} else if (items.size() - page * 4 < 4 && items.size() - page * 4 > 0) {
				count = items.size() - page * 4;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return items.get(page * 4 + position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call without reusing convertView; the holder set as
			// its tag is what onClick later reads.
			View contentView = inflater.inflate(R.layout.firstpage_node_entrylist_item, null);
			EntryHolder holder = new EntryHolder();
			holder.imageView = (ImageView) contentView.findViewById(R.id.imageView);
			holder.textView = (TextView) contentView.findViewById(R.id.textView);
			holder.hotImageView = (ImageView) contentView.findViewById(R.id.hotImageView);
			
			contentView.setLayoutParams(itemLayoutParams);
			contentView.setTag(holder);
			EntryItem item = items.get(page * 4 + position);
			//设置背景图片
			Bitmap bitmap = FirstpageBitmapManager.getInstance().get(HexinApplication.getInstance(),
					item.imageUrl, null, false);
			// An icon missing from the cache starts one download request and shows the default
			// icon until the callback refreshes the node.
			if (bitmap == null) {
				if (iconRequestAllowed) {
					iconRequestAllowed = false;
					// The FirstPage ancestor is the NodeDataCallback told when new icons arrive;
					// without one no download is started, although the flag stays cleared.
					ViewGroup tempViewGroup = findFirstPageAncestor(EntryList.this);
					if (tempViewGroup != null && tempViewGroup instanceof FirstPage) {
						FirstPage firstpage = (FirstPage) tempViewGroup;
						notifyNeedDownloadIcon(firstpage);
					}
				}
				bitmap = BitmapFactory.decodeResource(HexinApplication.getInstance().getResources(),
						R.drawable.firstpage_entrylist_icon_default);
			}

			if (bitmap != null) {
				// The frame drawable is set as the image and the icon as the background, so the
				// frame is drawn over the icon.
				holder.imageView.setImageResource(R.drawable.firstpage_grideviewitem_bg);
				Drawable drawable = new BitmapDrawable(getResources(), bitmap);
				holder.imageView.setBackgroundDrawable(drawable);
			}

			Bitmap hotBitmap = FirstpageBitmapManager.getInstance().get(HexinApplication.getInstance(),
					item.hotImageUrl, null, false);
			// The badge shows only when its image is already cached; no download is requested for
			// it here.
			if (hotBitmap != null) {
				holder.hotImageView.setImageBitmap(hotBitmap);
				holder.hotImageView.setVisibility(View.VISIBLE);
			} else {
				holder.hotImageView.setVisibility(View.GONE);
			}
			//设置文字  
			holder.textView.setText(item.title);
			holder.textView.setContentDescription(item.title);
			holder.textView.setTextColor(ThemeManager.getColor(getContext(), R.color.textcolor_dark));
			holder.entryItem = item;
			// Every cell shares this EntryList as its click listener and is told apart by its
			// holder tag.
			contentView.setOnClickListener(EntryList.this);
			return contentView;
		}
	}

	class EntryPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return gridViews == null ? 0 : gridViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so a new
			// gridViews list always replaces the old pages.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView v = gridViews.get(position);
			// The stored GridView itself is added and destroyItem only removes it, so the same
			// view can be added again when its page returns.
			container.addView(v, pageLayoutParams);
			((GridPageAdapter) v.getAdapter()).notifyDataSetChanged();
			return v;
		}
	}

	/**
	 * 数据展示
	 *
	 */
	class EntryHolder {
		/**
		 * The entry onClick opens for this cell.
		 */
		EntryItem entryItem;
		ImageView imageView;
		ImageView hotImageView;
		TextView textView;
	}

	/**
	 * 展示数据封装类
	 *
	 */
	public static class EntryItem {
		/**
		 * Filled from the JSON keys title, jumpurl, imgurl, pic, position, version, startversion,
		 * endversion, tjid and webrsid; missing strings stay null and missing numbers become 0.
		 */
		public String title;
		public String jumpUri;
		public String imageUrl;
		public String hotImageUrl;

		public int position;
		public int version;
		public int startVersion;
		public int endVersion;
		public String tjId;
		public String webRsId;

		@Override
		public String toString() {
			return "EntryItem{" + "name='" + title + "', jumpUri='" + jumpUri + "', imageurl='" + imageUrl + "'"
					+ ", hotImageurl='" + hotImageUrl + "'" + ", position=" + position + ", version=" + version
					+ ", startVersion=" + startVersion + ", endVersion=" + endVersion + ", tjID='" + tjId + "'"
					+ ", webRsId='" + webRsId + "'}";
		}
	}

	//数据排序
	private Comparator<EntryItem> positionComparator = new Comparator<EntryItem>() {
		@Override
		public int compare(EntryItem object1, EntryItem object2) {
			return compareByPosition(object1, object2);
		}

		// Orders by ascending position; comparing rather than subtracting cannot overflow, and
		// equal positions keep their order because Collections.sort is stable.
		public int compareByPosition(EntryItem a1, EntryItem a2) {
			if (a1.position < a2.position) {
				return -1;
			} else if (a1.position == a2.position) {
				return 0;
			} else {
				return 1;
			}
		}
	};

	@Override
	public void onPageFinishInflate() {
	}

	/**
	 * 主题切换时刷新列表
	 */
	@Override
	public void notifyThemeChanged() {
		refreshAdapters();
	}

	/**
	 * 刷新分页适配器及各页的适配器
	 */
	private void refreshAdapters() {
		// Re-creates the pager's pages and then rebinds the cells of each page, so theme colors
		// and newly cached icons are applied.
		pagerAdapter.notifyDataSetChanged();
		if (gridViews != null) {
			for (int i = 0; i < gridViews.size(); i++) {
				GridPageAdapter gridPageAdapter = (GridPageAdapter) gridViews.get(i).getAdapter();
				gridPageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 恢复默认的市场设置
	 */
	private void setMarketDefaults() {
		// Called only before a jump whose web id is 2203, storing the id 0, the name 沪深A and the
		// sort id 0.
		SpUtils.saveInt(getContext(), "_sp_hexin_table", "gg_market_id", 0);
		SpUtils.saveString(getContext(), "_sp_hexin_table", "market_name", "沪深A");
		SpUtils.saveInt(getContext(), "_sp_hexin_table", "market_sort_order_id", 0);
	}

	private void openEntry(EntryItem item) {
		if (item != null) {
			int intVersion = Integer.valueOf("GJ037.08.212".substring(2).replace(".", ""));
			// An entry that needs a newer version than the derived 3708212 opens the upgrade
			// dialog instead of its jump.
			if (item.version > intVersion) {//当前版本过低时提示升级
				showUpgradeDialog();
			} else {
				String jumpUri = item.jumpUri;
				if (jumpUri != null) {
					// The statistics page is recorded before any routing, so the early return for
					// web id 11601 is counted as well.
					CbasJumpPageModel mode = new CbasJumpPageModel(HexinUrlJumper.getWebIdOrDefault(jumpUri,
							String.valueOf(2804)), null, item.webRsId);
					StatHelper.recordPageWithTag("shouye_gongge." + item.tjId, mode, false, "2");
					if (HxURLIntent.isComponentJumpAction(jumpUri)) {
						String webId = HexinUrlJumper.getWebId(jumpUri);
						// This web id switches to tab index 3 when the UI manager is a
						// TabUIManager and returns without loading the URL.
						if (TextUtils.equals(webId, "11601")) {
							if (MiddlewareProxy.getUiManager() instanceof TabUIManager) {
								((TabUIManager) MiddlewareProxy.getUiManager()).switchToTab(3, false);
							}
							return;
						}
						if (TextUtils.equals(webId, "2203")) {
							setMarketDefaults();
						}
					}
					// Every other jump is loaded with the entry title as its last argument; the
					// cast requires this view's context to be an Activity.
					urlIntent.urlLoading(null, jumpUri, null, null, (Activity) getContext(), null, true, ""
							+ item.title);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the EntryHolder set in getView; clicks reach here only from cells that
		// getView built.
		EntryHolder holder = (EntryHolder) v.getTag();
		EntryItem item = holder.entryItem;
		if (item != null) {
			openEntry(item);
		}
	}

//==========================================================================================================
	//下载图片icon
	public void notifyNeedDownloadIcon(final NodeDataCallback callback) {
		// The work runs on a pool thread; the node list is copied first, so the checks below use a
		// snapshot.
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					FirstpageNodeManager fm = FirstpageNodeManager.getInstance();
					ArrayList<FirstpageNodeConfig> nodes = new ArrayList<FirstpageNodeConfig>();
					nodes.addAll(fm.getNodes());
					if (nodes == null || nodes.isEmpty()) {
						return;
					}
					// Downloads only when some icon is missing, and the callback is notified only
					// when downloadIcons reports success.
					if (!fm.isAllIconsCached(nodes)) {
						if (fm.downloadIcons(nodes, true)) {
							callback.notifyNodeConfigDataArrive(true);
						}
					}
				} finally {
					// The flag is reset on the main looper because getView reads it on the UI thread.
					// It is reset on every exit, including an empty node list.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							iconRequestAllowed = true;
						}
					});
				}
			}
		});
	}

	/**
	 * Climbs the parent chain recursively and returns null once a parent is not a ViewGroup, such
	 * as at the top of the hierarchy.
	 */
	private ViewGroup findFirstPageAncestor(View v) {
		ViewGroup parent = null;
		if (v.getParent() instanceof ViewGroup) {
			parent = (ViewGroup) v.getParent();
		}
		if (parent == null) {
			return null;
		}
		if (parent instanceof FirstPage) {
			return parent;
		}
		return findFirstPageAncestor(parent);
	}

	//===================================回收===========================//

	/*回收任务*/
	private Runnable recycleTask = new Runnable() {
		@Override
		public void run() {
			// While the current Hexin activity still has queued dialogs, the recycle is skipped.
			if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentActivity() != null) {
				Activity activity = MiddlewareProxy.getUiManager().getCurrentActivity();
				if (activity instanceof Hexin) {
					Hexin hx = (Hexin) activity;
					if (hx.getDialogQueue() != null && hx.getDialogQueue().size() > 0) {
						return;//对话框未关掉，不可以进行回收、
					}
				}
			}
			// Only cells currently attached to each GridView are given to BitmapCacheManager;
			// onForeground's refresh draws them again afterwards.
			if (gridViews != null) {
				for (GridView grideView : gridViews) {
					int count = grideView.getChildCount();
					for (int i = 0; i < count; i++) {
						if (grideView instanceof ViewGroup) {
							ViewGroup gPage = (ViewGroup) grideView.getChildAt(i);
							BitmapCacheManager.getInstance().recycleBitmapByView(gPage);
						}
					}
				}
			}
		}
	};
}
