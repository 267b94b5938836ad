/*
 * Shows the live-room node of the first page: a header image and a list of live entries, two per
 * page, that moves to the next page every five seconds with a fade-in. JSON arrives first from a
 * cache file or the bundled asset in loadContent, and later from entity.url in cancelPendingLoad.
 * Both sources are parsed by parseLiveData and passed to notifyNodeDataArrive, and handleNodeData
 * then refills itemList and restarts paging. pageIndex, pageCount and the adapter share the paging
 * state, and the adapter reads only the current page's slice. onForeground starts the page
 * rotation and the periodic refresh, and onBackground stops both.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CbasJumpPageModel;
import unnamed.HexinUrlJumper;
import unnamed.FirstpageNodeConfig;
import unnamed.NodeLoadState;
import unnamed.StatHelper;
import unnamed.ThreadPool;

/**
 * 直播间节点
 */
public class Live extends AbsFirstpageNode implements View.OnClickListener, Animation.AnimationListener,
		AdapterView.OnItemClickListener, FirstpageBitmapManager.BitmapDownloadListener {

	/** 轮播一条 */
	public static final int SWITCH_TO_NEXT_PAGE = 0;
	/**
	 * LayoutInflater
	 */
	private LayoutInflater inflater = null;
	/** 直播间ICON */
	private ImageView iconView;
	/** 直播间标题 */
	private TextView titleView;
	/** 直播间内容列表 */
	private ListView listView = null;
	/** 适配器 */
	private LiveAdapter adapter = null;
	/** 内容列表数据 */
	private ArrayList<LiveItem> itemList = null;
	/** 页面大小，一页存放几条内容 */
	private final int pageSize = 2;
	/** 直播间主图 */
	private ImageView headImage;
	/** 上次加载数据的时间 */
	private long lastLoadTime;
	/** 定时刷新间隔(毫秒) */
	private int refreshInterval = 5 * 60 * 1000;
	/** 轮换请求间隔(毫秒) */
	private int switchInterval = 5 * 1000;
	/** 当前展示第几页 */
	private int pageIndex = 0;
	/** 页总数 */
	private int pageCount = 0;
	/** 主图链接 */
	private String imageUrl;
	/**
	 * Played on the list at each page switch. Its start redraws the list with the new page and its
	 * end schedules the next switch, so it keeps the rotation going.
	 */
	private Animation fadeInAnimation;
	/** 标题内容layout */
	private RelativeLayout titleLayout;
	/** 更多跳转链接 */
	private String jumpUrl;

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates the view; SWITCH_TO_NEXT_PAGE is the only message it acts on.
	 */
	private Handler switchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The zero check guards the modulo below: pageCount is itemList.size() / pageSize
			// rounded up, so it is 0 only while the list is empty.
			if (msg.what == SWITCH_TO_NEXT_PAGE && pageCount != 0) {
				++pageIndex;
				// pageIndex cycles 0, 1, ..., pageCount - 1, 0. With 5 items and pageSize 2,
				// pageCount is 3, so pages 0, 1 and 2 are shown.
				pageIndex = pageIndex % pageCount;
				// The new page is not drawn here: onAnimationStart refreshes the adapter and
				// onAnimationEnd queues the next switch.
				listView.startAnimation(fadeInAnimation);
			}
		}
	};

	/**
	 * Built the same way as switchHandler, so refreshTask runs on the thread that created the
	 * view.
	 */
	private Handler refreshHandler = new Handler();
	/**
	 * Checks once a minute and fetches only when refreshInterval has passed since lastLoadTime, so
	 * with a five-minute interval most runs do nothing.
	 */
	private Runnable refreshTask = new Runnable() {
		public void run() {
			if (System.currentTimeMillis() - lastLoadTime >= refreshInterval) {
				ThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// cancelPendingLoad requests entity.url here, so it runs on a pool
						// thread and not on the handler's thread.
						cancelPendingLoad(entity, Live.this);
					}
				});
			}
			// Reposts itself whether or not a fetch started; onBackground and onForeground are the
			// only places that remove it.
			refreshHandler.postDelayed(this, 60000);
		}
	};

	public Live(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Live(Context context) {
		super(context);
	}

	/**
	 * Finds the views, binds the adapter to itemList and hides the node until handleNodeData
	 * receives content.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflater = LayoutInflater.from(getContext());
		iconView = (ImageView) this.findViewById(R.id.iv_icon);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		headImage = (ImageView) this.findViewById(R.id.iv_headImage);
		listView = (ListView) findViewById(R.id.lv_liveContent);
		listView.setOnItemClickListener(this);
		itemList = new ArrayList<Live.LiveItem>();
		// The adapter keeps this same list object, so later updates must change itemList in place
		// rather than replace it.
		adapter = new LiveAdapter(itemList);
		listView.setAdapter(adapter);

		titleLayout = (RelativeLayout) findViewById(R.id.rl_liveTitle);
		titleLayout.setBackgroundResource(R.drawable.selector_firstpage_item_bg);

		fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.lgt_fade_in);
		fadeInAnimation.setAnimationListener(this);
		listView.setAnimation(fadeInAnimation);
		setVisibility(View.GONE);

	}

	/**
	 * Every row opens the node's titleUrl with its title, whatever the position, and the click is
	 * recorded only when the URL passes Line.isUrlValid.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String url = entity.titleUrl;
		String title = entity.title;
		if (Line.isUrlValid(url)) {
			HexinUrlJumper.openClientUrl(url, title, 2804);
			reportClick(url);
		}

	}

	/**
	 * Records the jump under the tag shouye_zhibo, with the web id taken from the URL or
	 * defaulting to the code passed to openClientUrl, plus entity.webrsid.
	 */
	private void reportClick(String url) {
		StatHelper.recordPageWithTag("shouye_zhibo", new CbasJumpPageModel(
				HexinUrlJumper.getWebIdOrDefault(url, String.valueOf(2804)), null, entity.webrsid), false,
				"4");
	}

	/**
	 * Reads the firstpage cache file named by getCacheFileName and falls back to the bundled
	 * asset; nothing is delivered when both are empty.
	 */
	@Override
	protected void loadContent(FirstpageNodeConfig entity, NodeLoadState state) {
		if (entity != null) {
			File dir = HexinUtils.makeCacheDirIfNotExist(getContext());
			String data = HexinUtils.readStringCache(new File(dir.getAbsolutePath() + File.separator
					+ "firstpage" + File.separator + getCacheFileName("live.txt")));
			if (TextUtils.isEmpty(data)) {
				data = HexinUtils.readStringFromAssets(getContext().getAssets(), "firstpage"
						+ File.separator + "live.txt");
			}
			if (!TextUtils.isEmpty(data)) {
				notifyNodeDataArrive(parseLiveData(data));
			}
		}

	}

	/**
	 * Makes a blocking request to entity.url; a non-empty reply is written to the firstpage cache
	 * before it is parsed and delivered.
	 */
	@Override
	protected void cancelPendingLoad(FirstpageNodeConfig entity, NodeLoadState state) {
		if (entity != null && entity.url != null) {
			String data = HexinUtils.requestJsonString(entity.url);
			// Set even when the reply is empty, so after a failed request refreshTask also waits a
			// full refreshInterval before trying again.
			lastLoadTime = System.currentTimeMillis();
			if (!TextUtils.isEmpty(data)) {
				HexinUtils.writeStringCache(
						new File(getContext().getCacheDir().getAbsolutePath() + File.separator
								+ "firstpage" + File.separator + getCacheFileName("live.txt")),
						data);
				notifyNodeDataArrive(parseLiveData(data));
			}
		}

	}

	/**
	 * imgurl becomes imageUrl, or null when absent, and each object in content becomes a LiveItem,
	 * with position and type 0 and empty strings for missing keys. Any JSON error returns null,
	 * which handleNodeData treats as no data.
	 */
	private LiveData parseLiveData(String result) {
		LiveData liveData = new LiveData();
		try {
			JSONObject jobj = new JSONObject(result);

			liveData.imageUrl = jobj.optString("imgurl", null);
			JSONArray jArray = jobj.optJSONArray("content");
			// Without a content array, itemList stays null and handleNodeData hides the node.
			if (jArray != null) {
				ArrayList<LiveItem> list = new ArrayList<LiveItem>();
				for (int i = 0; i < jArray.length(); ++i) {
					JSONObject jobjItem = jArray.getJSONObject(i);
					LiveItem item = new LiveItem();
					item.position = jobjItem.optInt("position");
					item.type = jobjItem.optInt("type");
					item.name = jobjItem.optString("name");
					item.content = jobjItem.optString("content");
					list.add(item);
				}
				liveData.itemList = list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			liveData = null;
		}
		return liveData;
	}

	@Override
	public void notifyNodeDataArrive(Object data) {
		super.notifyNodeDataArrive(data);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void handleNodeData(Object data) {
		// Hides the node for null, wrong-typed or empty data; otherwise shows it, loads the head
		// image and restarts paging at page 0.
		if (data instanceof LiveData) {
			LiveData liveData = (LiveData) data;
			if (liveData.itemList == null || liveData.itemList.size() == 0) {
				setVisibility(View.GONE);
			} else {
				setVisibility(View.VISIBLE);
				imageUrl = liveData.imageUrl;
				loadBitmap();

				ArrayList<LiveItem> list = liveData.itemList;
				// Copied into the adapter's own list in place, then sorted by position.
				itemList.clear();
				itemList.addAll(list);
				Collections.sort(itemList, itemComparator);
				pageIndex = 0;
				// Ceiling division: 5 items with pageSize 2 give (5 + 1) / 2 = 3 pages, and 4
				// items give 2.
				pageCount = (itemList.size() + pageSize - 1) / pageSize;
				adapter.notifyDataSetChanged();
				// Removing first leaves a single pending switch, so new data does not start a
				// second rotation timer.
				switchHandler.removeMessages(SWITCH_TO_NEXT_PAGE);
				switchHandler.sendEmptyMessageDelayed(SWITCH_TO_NEXT_PAGE, switchInterval);
			}

		} else {
			setVisibility(View.GONE);
		}

	}

	@Override
	public void setEntity(FirstpageNodeConfig entity) {
		super.setEntity(entity);
		if (entity != null) {
			titleView.setText(entity.title);
			jumpUrl = entity.titleUrl;
		}
	}

	@Override
	public void onForeground() {
		super.onForeground();
		// Both timers restart from scratch: the first refresh check runs after refreshInterval and
		// the first page switch after switchInterval.
		refreshHandler.removeCallbacks(refreshTask);
		refreshHandler.postDelayed(refreshTask, refreshInterval);
		switchHandler.removeMessages(SWITCH_TO_NEXT_PAGE);
		switchHandler.sendEmptyMessageDelayed(SWITCH_TO_NEXT_PAGE, switchInterval);
	}

	@Override
	public void onBackground() {
		super.onBackground();
		// Stops both timers, so no fetch or page switch happens while the node is in the
		// background.
		refreshHandler.removeCallbacks(refreshTask);
		switchHandler.removeMessages(SWITCH_TO_NEXT_PAGE);
	}

	/**
	 * 加载图片
	 */
	private void loadBitmap() {
		// Posts to the view's queue, so the lookup and setImageBitmap run on the UI thread. This
		// node is passed as the listener, and onBitmapDownloadComplete repeats the lookup after a
		// download finishes.
		if (!TextUtils.isEmpty(imageUrl)) {
			post(new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap = FirstpageBitmapManager.getInstance().get(
							HexinApplication.getInstance(), imageUrl, Live.this, true);
					if (bitmap != null) {
						headImage.setImageBitmap(bitmap);
					}
				}
			});

		}
	}

	@Override
	public void onBitmapDownloadComplete() {
		loadBitmap();

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The next switch is queued only after the fade ends, so each page stays up for
		// switchInterval plus the animation time.
		switchHandler.removeMessages(SWITCH_TO_NEXT_PAGE);
		switchHandler.sendEmptyMessageDelayed(SWITCH_TO_NEXT_PAGE, switchInterval);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Refreshing here makes the fade-in show the page that handleMessage has just selected.
		adapter.notifyDataSetChanged();
	}

	/** 内容比较器，按节点位置从小到大排序 */
	private Comparator<LiveItem> itemComparator = new Comparator<LiveItem>() {
		@Override
		public int compare(LiveItem o1, LiveItem o2) {
			return compareItems(o1, o2);
		}

		public int compareItems(LiveItem o1, LiveItem o2) {
			// Compares with < and == rather than subtraction, so extreme positions cannot
			// overflow. Collections.sort is stable, so equal positions keep their JSON order.
			return o1.position < o2.position ? -1 : (o1.position == o2.position ? 0 : 1);
		}
	};

	/**
	 * Shows only the current page's slice of items, using the node's pageIndex and pageSize.
	 */
	class LiveAdapter extends BaseAdapter {
		/** 内容列表数据 */
		private ArrayList<LiveItem> items = null;

		public LiveAdapter(ArrayList<LiveItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// With 5 items and pageIndex 2 this gives min(2, 5 - 4) = 1, so the last page holds
			// one row.
			return items == null ? 0 : Math.min(pageSize, items.size() - (pageIndex * pageSize));
		}

		public LiveItem getLiveItem(int position) {
			// Maps a row to the full list: row 1 on page 1 is item 1 * 2 + 1 = 3.
			return items.get((pageIndex * pageSize) + position);
		}

		@Override
		public Object getItem(int position) {
			return getLiveItem(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the index in the full list rather than the row position.
			return (pageIndex * pageSize) + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.firstpage_live_item, null);
			}
			convertView.setBackgroundResource(R.drawable.selector_firstpage_item_bg);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
			TextView contentView = (TextView) convertView.findViewById(R.id.tv_content);
			int type = getLiveItem(position).type;
			if (type == 1) {
				iconView.setImageResource(R.drawable.firstpage_live_question_icon);

			} else if (type == 2) {
				iconView.setImageResource(R.drawable.firstpage_live_answer_icon);
			}
			nameView.setText(getLiveItem(position).name);
			contentView.setText(getLiveItem(position).content);
			return convertView;
		}
	}

	/**
	 * One parsed entry of the content array; position sets the sort order and type picks the row
	 * icon.
	 */
	static class LiveItem {
		int position;
		int type;
		String name;
		String content;

		private LiveItem() {
		}

		@Override
		public String toString() {
			return "ContentModel{" + "position=" + position + ", type=" + type + ", name='" + name
					+ '\'' + ", content='" + content + '\'' + '}';
		}
	}

	/**
	 * Result of parseLiveData and the payload handleNodeData expects; itemList is null when the
	 * reply had no content array.
	 */
	static class LiveData {
		/**直播间图片地址*/
		String imageUrl = null;
		/**内容列表*/
		ArrayList<LiveItem> itemList = null;

		private LiveData() {
		}

		@Override
		public String toString() {
			return "LiveModel{" + "imgurl='" + imageUrl + '\'' + ", contentModelList="
					+ itemList + '}';
		}
	}

}
