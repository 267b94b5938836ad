/*
 * Shows the investment-reference node of the first page: a clickable header and a short list of
 * news titles. Content comes as a JSON array, either read from a cache file or the bundled asset
 * in loadContent or fetched from entity.url in cancelPendingLoad. It is parsed by parseNews and
 * handed to the load state. handleNodeData copies the sorted items into newsList, which
 * NewsAdapter shares. The adapter puts the first and last items side by side in row 0 and lists
 * the rest below it, and its click handlers open each item's URL and record a tag that follows
 * that layout.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 投资参考节点
 */
public class News extends AbsFirstpageNode implements View.OnClickListener,
		FirstpageBitmapManager.BitmapDownloadListener {

	/** LayoutInflater */
	private LayoutInflater inflater = null;
	/** 图标 */
	private ImageView iconView;
	/** 新闻标题 */
	private TextView titleView;
	/** 标题layout */
	private RelativeLayout titleLayout;
	/** 新闻列表 */
	private ListView listView;
	/** 列表适配器 */
	private NewsAdapter adapter = null;
	/** 新闻条目列表 */
	private ArrayList<NewsItem> newsList = null;
	/** 图标图片地址 */
	private String imageUrl;

	public News(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public News(Context context) {
		super(context);
	}

	/**
	 * Finds the views and binds the adapter. The list is disabled, so rows respond only through
	 * the listeners set in getView, and the node stays hidden until data arrives.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflater = LayoutInflater.from(getContext());
		iconView = (ImageView) this.findViewById(R.id.iv_icon);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_newsTitle);
		titleLayout.setBackgroundResource(R.drawable.selector_firstpage_item_bg);
		listView = (ListView) findViewById(R.id.lv_news);
		listView.setEnabled(false);
		newsList = new ArrayList<News.NewsItem>();
		adapter = new NewsAdapter(newsList);
		listView.setAdapter(adapter);
		setVisibility(View.GONE);
	}

	/**
	 * Each return to the foreground runs requestContent on a pool thread, not on the caller's
	 * thread.
	 */
	@Override
	public void onForeground() {
		super.onForeground();
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				requestContent(true);
			}
		});
	}

	/**
	 * Tries the firstpage cache file first and the bundled asset second; nothing is delivered when
	 * both are empty.
	 */
	@Override
	protected void loadContent(FirstpageNodeConfig entity, NodeLoadState state) {
		if (entity != null) {
			File dir = HexinUtils.makeCacheDirIfNotExist(getContext());
			String data = HexinUtils.readStringCache(new File(dir.getAbsolutePath() + File.separator
					+ "firstpage" + File.separator + getCacheFileName("news.txt")));
			if (TextUtils.isEmpty(data)) {
				data = HexinUtils.readStringFromAssets(getContext().getAssets(), "firstpage"
						+ File.separator + "news.txt");
			}
			if (!TextUtils.isEmpty(data)) {
				state.notifyNodeDataArrive(parseNews(data));
			}
		}

	}

	/**
	 * Makes a blocking request to entity.url; a non-empty reply is cached before it is parsed and
	 * delivered.
	 */
	@Override
	protected void cancelPendingLoad(FirstpageNodeConfig entity, NodeLoadState state) {
		if (entity != null && entity.url != null) {
			String data = HexinUtils.requestJsonString(entity.url);
			if (!TextUtils.isEmpty(data)) {
				HexinUtils.writeStringCache(
						new File(getContext().getCacheDir().getAbsolutePath() + File.separator
								+ "firstpage" + File.separator + getCacheFileName("news.txt")),
						data);
				state.notifyNodeDataArrive(parseNews(data));
			}
		}

	}

	/**
	 * Expects a top-level JSON array. Missing keys give position 0 and empty strings, and any
	 * parse error returns null, so handleNodeData hides the node.
	 */
	private ArrayList<NewsItem> parseNews(final String result) {
		ArrayList<NewsItem> list = new ArrayList<NewsItem>();
		try {
			JSONArray json = new JSONArray(result);
			for (int i = 0; i < json.length(); i++) {
				JSONObject jobj = json.getJSONObject(i);
				NewsItem item = new NewsItem();
				item.position = jobj.optInt("position");
				item.label = jobj.optString("label");
				item.title = jobj.optString("newstitle");
				item.url = jobj.optString("newsurl");
				item.seq = jobj.optString("seq");
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	@Override
	public void notifyNodeDataArrive(Object data) {
		super.notifyNodeDataArrive(data);
	}

	@Override
	protected void handleNodeData(Object data) {

		// Any list shows the node, even an empty one, for which the adapter reports no rows; null
		// hides it.
		if (data instanceof ArrayList<?>) {
			setVisibility(View.VISIBLE);
			ArrayList<NewsItem> list = (ArrayList<NewsItem>) data;
			newsList.clear();
			newsList.addAll(list);
			// Sorted by position in ascending order, in place, because the adapter holds the same
			// list.
			Collections.sort(newsList, newsComparator);
			adapter.notifyDataSetChanged();
		} else {
			setVisibility(View.GONE);
		}

	}

	/**
	 * Lays out size - 1 rows: row 0 holds item 0 and the last item, and each row k from 1 to size
	 * - 2 holds item k.
	 */
	class NewsAdapter extends BaseAdapter implements View.OnClickListener {

		private ArrayList<NewsItem> items = null;

		public NewsAdapter(ArrayList<NewsItem> items) {

			this.items = items;
		}

		@Override
		public int getCount() {
			// A single item still gives one row, with title1 and title2 both showing item 0; four
			// items give three rows.
			return items == null || items.isEmpty() ? 0 : Math.max(items.size() - 1, 1);
		}

		public NewsItem getNewsItem(int position) {
			return items.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getNewsItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v;
			// The two row kinds use different layouts, so each call inflates a fresh view instead
			// of reusing convertView.
			if (position == 0) {
				v = inflater.inflate(R.layout.firstpage_node_tzck_first_item, null);
				TextView title1 = (TextView) v.findViewById(R.id.item_title1);
				title1.setOnClickListener(this);
				TextView title2 = (TextView) v.findViewById(R.id.item_title2);
				title2.setOnClickListener(this);
				title1.setText(getNewsItem(position).title);
				// size - 1 is the index of the last item.
				title2.setText(getNewsItem(items.size() - 1).title);
			} else {
				v = inflater.inflate(R.layout.firstpage_node_tzck_item, null);
				// Row k passes k + 1, which reportItemClick maps back to item k; for example, row
				// 1 records shouye_cankao.3 for item 1.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = getNewsItem(position).url;
						String title = getResources().getString(R.string.tzck_title);
						if (Line.isUrlValid(url)) {
							reportItemClick(position + 1);
							HexinUrlJumper.openClientUrl(url, title, 2804);
						}

					}
				});
				TextView text = (TextView) v.findViewById(R.id.item_title);
				text.setText(getNewsItem(position).title);
			}
			return v;
		}

		/**
		 * The tag is shouye_cankao. followed by the argument plus 1, so title1 records .1 and
		 * title2 records .2. The model carries the clicked item's seq.
		 */
		private void reportItemClick(int position) {
			// Argument 0 is item 0, 1 is the last item, and k above 1 is item k - 1.
			int index = position == 0 ? 0 : (position == 1 ? items.size() - 1 : position - 1);
			CbasJumpPageModel pageModel = new CbasJumpPageModel(
					HexinUrlJumper.getWebIdOrDefault(null, String.valueOf(2804)), null, "seq_"
							+ getNewsItem(index).seq);

			StatHelper.recordPageWithTag(String.format("shouye_cankao.%s", position + 1),
					pageModel, false, "3");
		}

		/**
		 * Handles the two titles in row 0: title1 opens item 0 and title2 opens the last item,
		 * each only when its URL is valid.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item_title1) {
				String url = getNewsItem(0).url;
				String title = getResources().getString(R.string.tzck_title);
				if (Line.isUrlValid(url)) {
					reportItemClick(0);
					HexinUrlJumper.openClientUrl(url, title, 2804);
				}
			}
			if (v.getId() == R.id.item_title2) {
				String url = getNewsItem(items.size() - 1).url;
				String title = getResources().getString(R.string.tzck_title);
				if (Line.isUrlValid(url)) {
					reportItemClick(1);
					HexinUrlJumper.openClientUrl(url, title, 2804);
				}
			}

		}
	}

	/**
	 * The header gets a click listener only when titleUrl passes Line.isUrlValid; otherwise it
	 * ignores clicks.
	 */
	@Override
	public void setEntity(FirstpageNodeConfig entity) {
		super.setEntity(entity);
		if (entity != null) {
			titleView.setText(entity.title);
			if (Line.isUrlValid(entity.titleUrl)) {
				titleLayout.setOnClickListener(this);
			}
		}
	}

	/**
	 * Header clicks record tag shouye_cankao.0 and open titleUrl with 2997 rather than the 2804
	 * used for item clicks.
	 */
	@Override
	public void onClick(View v) {
		if (v == titleLayout) {
			StatHelper.recordPageWithTag("shouye_cankao.0", new CbasJumpPageModel("2690", null,
					null), false, "3");
			HexinUrlJumper.openClientUrl(entity.titleUrl, entity.title, 2997);
		}
	}

	/**
	 * 加载图片
	 */
	private void loadBitmap() {
		// Posts the lookup to the view's queue and sets the icon once a bitmap is returned;
		// onBitmapDownloadComplete runs it again after a download.
		if (!TextUtils.isEmpty(imageUrl)) {
			post(new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap = FirstpageBitmapManager.getInstance().get(
							HexinApplication.getInstance(), imageUrl, News.this, true);
					if (bitmap != null) {
						iconView.setImageBitmap(bitmap);
					}
				}
			});

		}
	}

	@Override
	public void onBitmapDownloadComplete() {
		loadBitmap();

	}

	/**
	 * One entry of the JSON array: position sets the sort order, url is opened on click and seq
	 * goes into the click record.
	 */
	static class NewsItem {
		int position;
		String label;
		String title;
		String url;
		String seq;

		private NewsItem() {
		}

		public String toString() {
			return "NewsModel{" + "position=" + position + ", label='" + label + '\''
					+ ", newstitle='" + title + '\'' + ", newsurl='" + url + '\'' + '}';
		}
	}

	/** 内容比较器，按节点位置从小到大排序 */
	private Comparator<NewsItem> newsComparator = new Comparator<NewsItem>() {
		@Override
		public int compare(NewsItem o1, NewsItem o2) {
			return compareItems(o1, o2);
		}

		public int compareItems(NewsItem o1, NewsItem o2) {
			// Compares without subtraction, so large positions cannot overflow; equal positions
			// keep their parsed order because Collections.sort is stable.
			return o1.position < o2.position ? -1 : (o1.position == o2.position ? 0 : 1);
		}
	};

}
