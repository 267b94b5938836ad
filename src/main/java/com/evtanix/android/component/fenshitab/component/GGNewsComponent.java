/*
 * Shows the news list for one stock inside the time-share tab. parseRuntimeParam stores the stock
 * and builds a URL builder. onForeground clears the list, reads a cached copy of page 1 on a pool
 * thread and requests page 1 from the network. Both paths go through handleNewsData, which turns
 * JSON rows into NewsItem objects and posts them to NewsHandler, so the shared items list is
 * changed only on the handler's thread. The handler merges rows into items, and status event 2
 * copies them into NewsAdapter for the base list to draw. Clicks mark an item read, record a
 * statistic and open the article through a middleware action, while loadMore follows the server's
 * nextpage value.
 */
package com.evtanix.android.component.fenshitab.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ActionBase;
import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.CbasJumpPageModel;
import unnamed.InfoStruct;
import unnamed.JsonResponseData;
import unnamed.NewsInfo;
import unnamed.NewsUrlFactory;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.StatHelper;
import unnamed.TabStateHolder;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.HexinUrlJumper;

public class GGNewsComponent extends NewsGroupBase implements PageComponent, ListBaseContent.OnItemClickListener {
    public static final String TAG_CURRENTPAGE = "currentPage";
    public static final String TAG_PAGES = "pages";
    public static final String TAG_TITLE = "title";
    public static final String TAG_CTIME = "ctime";
    public static final String TAG_URL = "url";
    public static final String TAG_SEQ = "seq";
    public static final int DEFAULT_PAGES = 1;
    public static final int DEFAULT_CURRENTPAGE = 1;
    /**
     * Directory under the app cache where page responses are kept; it is built in
     * initFromAttributes and joined with the file name from HexinUtils.createFileName.
     */
    private String cacheDir;
    private EQBasicStockInfo stockInfo;
    private String stockCode = "";
    /**
     * Stock code of the last request sent. onForeground compares it with stockCode and skips
     * refetching when they match and the adapter has rows. It is reset to empty after an error or
     * by resetRequestState, so the next foreground fetches again.
     */
    private String currentRequestKey = "";
    /**
     * The handler is created when the component is constructed, so its messages run on that
     * thread's looper. Pool threads reach the list only through this handler.
     */
    private NewsHandler handler = new NewsHandler();
    /**
     * Rows accumulated from cache and network. The adapter holds a separate copy, filled from this
     * list on message 0.
     */
    private List<NewsItem> items;
    private NewsAdapter newsAdapter = null;
    // 下次请求的pages
    private String nextPage = "";
    // 是否删除旧数据的标志
    private boolean reloadFlag = false;
    /**
     * Page requested by requestNewsList. It is private and never reassigned, so it stays 1; later
     * pages go through nextPage in loadMore.
     */
    private int pageNo = 1;
    private NewsUrlFactory.UrlBuilder newsRequest;
    /**
     * Read once when the component is created; reportNewsClick uses it to choose the statistics
     * page id.
     */
    private int contentType = TabStateHolder.getCurrentTabType();


    public GGNewsComponent(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public GGNewsComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public GGNewsComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    /**
     * Shared by all three constructors. The cache directory is created here so that loadCache and
     * the request manager have a place for their files.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        items = new ArrayList<NewsItem>();
        newsAdapter = new NewsAdapter();
        setAdapter(newsAdapter);
        setOnItemClickListener(this);
        cacheDir = context.getCacheDir() + File.separator + "ggNewsCache" + File.separator;
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    protected void onStructReceived(InfoStruct infoStruct) {
        handleNewsData(infoStruct, false);
    }

    /**
     * Converts one parsed response into NewsItem rows and posts them as message 3 for cache data
     * or message 2 for network data. Nothing is posted when no stock is set, when the struct is
     * not JSON, or when the row or page count is zero or less. The title, seq and ctime arrays are
     * read for every index below getRowCount. The url array may be shorter or absent, and a
     * missing entry gives a null URL. For cache loads this runs on a pool thread, so it only
     * builds a new list and never touches items.
     */
    private void handleNewsData(InfoStruct infoStruct, boolean isCache) {
        if (!(infoStruct instanceof JsonResponseData) || stockInfo == null) {
            return;
        }

        JsonResponseData jsonInfo = (JsonResponseData) infoStruct;
        String[] ctime = jsonInfo.getStringArray(TAG_CTIME);
        String[] title = jsonInfo.getStringArray(TAG_TITLE);
        String[] url = jsonInfo.getStringArray(TAG_URL);
        String[] seq = jsonInfo.getStringArray(TAG_SEQ);
        int size = jsonInfo.getRowCount();
        int pages = jsonInfo.getPageCount();
        if (size <= 0 || pages <= 0) {
            return;
        }
        try {
            // nextpage holds the token for the next loadMore call. A missing value becomes empty,
            // which later ends paging.
            String temDate = jsonInfo.getString("nextpage");
            nextPage = temDate == null ? "" : temDate;
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        List<NewsItem> tempItems = new ArrayList<NewsItem>(size);
        NewsItem item;
        for (int i = 0; i < size; i++) {
            item = new NewsItem();
            item.setTitle(title[i]);
            if (url != null && url.length > i) {
                item.setUrl(url[i]);
            } else {
                item.setUrl(null);
            }

            item.setSeq(seq[i]);
            // Read state comes from the middleware store: a numeric seq whose news state equals 2
            // is shown as read, and a non-numeric seq is always unread.
            if (HexinUtils.isDigital(seq[i])) {
                if (MiddlewareProxy.getNewsState(Integer.parseInt(item.getSeq()), null) == 2) {
                    item.setRead(true);
                } else {
                    item.setRead(false);
                }
            } else {
                item.setRead(false);
            }
            item.setTime(ctime[i]);
            tempItems.add(item);
        }
        Message msg = new Message();
        msg.what = isCache ? 3 : 2;
        msg.obj = tempItems;

        handler.sendMessage(msg);
    }

    @Override
    protected String getClassName() {
        return "FenshiGGNewsComponent";
    }

    /**
     * @param view
     * @param position 被点击条目的索引
     * @see ListBaseContent.OnItemClickListener#onItemClick(android.view.View, int)
     */
    @Override
    public void onItemClick(View view, int position) {
        // Ignores clicks when no rows are held or the position is outside the adapter, so getItem
        // below returns an item.
        if (items == null || items.size() == 0 || newsAdapter == null || (position < 0 || position >= newsAdapter.getCount())) {
            return;
        }
        NewsItem item = newsAdapter.getItem(position);
        // The row is marked read in memory at once, so the next getView draws it in the read
        // color; the stored record is written on a pool thread.
        item.setRead(true);
        String seq = item.getSeq();
        final String time = item.getTime();
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat simpleDate = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                try {
                    //解析time字符串
                    Date date = simpleDate.parse(time);
                    MiddlewareProxy.insertNewsReaded(Integer.parseInt(seq),
                            "FenshiGGNewsComponent", date.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        reportNewsClick(item, position);
        // Article page parameters: the position, the URL with the _liejin marker, the current
        // stock name and the title, flagged as a second page with caller 1.
        NewsInfo newsInfo = new NewsInfo();
        newsInfo.setIndex(position);
        newsInfo.setUrl(appendLiejinSuffix(item.getUrl(), seq));//URL
        newsInfo.setStockName(stockInfo.stockName);//当前股票名字
        newsInfo.setTitle(item.getTitle());//当前文章的标题
        newsInfo.setSecondPage(true);
        newsInfo.setCaller(1);//设置调用方

        // 2209 is the same id that reportNewsClick passes to HexinUrlJumper.
        ActionBase requst = new ActionRequest(1, 2209);
        // Wraps newsInfo as parameter type 24 of the action that the middleware executes.
        ActionParam actionParam = new ActionParam(24, null);
        actionParam.setValue(newsInfo);
        requst.setParam(actionParam);
        MiddlewareProxy.executorAction(requst);
    }

    /**
     * Inserts _liejin after every occurrence of seq in the URL unless the URL already ends with
     * _liejin or _liejin/. For example, url a/12345.html with seq 12345 gives a/12345_liejin.html.
     * An empty url or seq, or a URL that does not contain seq, is returned unchanged.
     */
    private String appendLiejinSuffix(String url, String seq) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(seq)) {
            return url;
        }

        if (url.contains(seq) && !url.endsWith("_liejin/") && !url.endsWith("_liejin")) {
            return url.replace(seq, seq + "_liejin");
        }

        return url;
    }

    /**
     * Records a click statistic with item id seq_ followed by the seq, plus the web id for 2209.
     * The page id is one-based: position 0 under content type 4 becomes fenshi_xinwen.1. Content
     * types other than 28, 29 and 4 leave pageId null, so nothing is recorded.
     */
    private void reportNewsClick(NewsItem item, int position) {
        if (item != null && position >= 0) {
            String itemId = String.format("seq_%s", item.seq);
            String webId = HexinUrlJumper.getWebIdOrDefault(null, String.valueOf(2209));
            CbasJumpPageModel cbasJumpPageModel = new CbasJumpPageModel(webId, null, itemId);
            String pageId = null;
            if (contentType == 28) {
                pageId = "fenshi_jiepan.%s";
            } else if (contentType == 29) {
                pageId = "fenshi_jingping.%s";
            }else if (contentType == 4) {
                pageId = "fenshi_xinwen.%s";
            }

            if (!TextUtils.isEmpty(pageId)) {
                StatHelper.recordPageFlagged(String.format(pageId, position + 1), cbasJumpPageModel, false);
            }
        }
    }

    public int OnNotifyProcess(String str) {
        return 0;
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onForeground() {
        // Load-more is re-enabled on every return to the foreground, before any early exit.
        hasMoreData = true;
        if (stockCode == null || currentRequestKey == null) {
            return;
        }
        // When the same stock was already requested and rows are present, the list is only
        // redrawn; otherwise old rows are dropped and the data is fetched again.
        if (stockCode.equals(currentRequestKey) && (newsAdapter == null || newsAdapter.getCount() > 0)) {
            notifyDataChanged();
        } else {
            clearNewsItems();
            if (newsRequest != null) {
                startPullDown();
                // The cache file name comes from the page-1 URL and the builder suffix. The same
                // name is passed with cacheDir to requestManager.request.
                final String fileName = HexinUtils.createFileName(newsRequest.buildUrl("1"), newsRequest.suffix);
                // The cache is read before the request is issued; NewsHandler explains how cache
                // rows are then replaced by network rows.
                loadCache(fileName);
                requestNewsList(stockCode, fileName);
            } else {
                notifyDataChanged();
            }
        }


    }

    /**
     * Parses the cached file with the builder's parser on a pool thread. handleNewsData posts the
     * rows as message 3, and postStatusChanged(2) queues message 0 so they reach the adapter. A
     * missing file means no work, and a null parse result posts nothing.
     */
    private void loadCache(final String fileName) {
        final String path = cacheDir + fileName;
        if (new File(path).exists()) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(path);
                        InfoStruct infoStruct = newsRequest.helper.parse(inputStream);
                        if (infoStruct == null) {
                            return;
                        }
                        handleNewsData(infoStruct, true);
                        postStatusChanged(2);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Empties items and the adapter copy, and clears currentRequestKey along with any pending
     * handler messages.
     */
    private void clearNewsItems() {
        if (items != null) {
            items.clear();
        }
        resetRequestState();
    }


    @Override
    public void onBackground() {

        // Pending list updates are dropped when the screen is left. A running spinner is stopped
        // so the list does not stay in loading mode.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (isLoading()) {
            onRefreshComplete();
        }
    }

    @Override
    public void onRemove() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // In-flight requests are cancelled before the state is cleared; release then detaches all
        // rows and pull views.
        requestManager.cancel();
        clearNewsItems();
        resetRequestState();
        release();

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }


    /**
     * Clearing currentRequestKey makes the next onForeground issue a fresh request. Removing
     * messages stops queued rows from refilling the list afterwards.
     */
    private void resetRequestState() {
        currentRequestKey = "";
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (newsAdapter != null) {
            newsAdapter.clearItems();
        }
    }

    @Override
    public void parseRuntimeParam(RuntimeParam runtimeParam) {
        // Only types 1 and 21 carry an EQBasicStockInfo value; other types are ignored.
        int type = runtimeParam.getType();
        if (type == 1 || type == 21) {
            stockInfo = (EQBasicStockInfo) runtimeParam.getValue();
            stockCode = stockInfo.stockCode;
            loadStockMarket(stockInfo);
        }
    }

    private void loadStockMarket(EQBasicStockInfo stockInfo) {
        if (stockInfo != null) {
            String stockMarket = stockInfo.market;
            // An empty market on the stock info is looked up from the middleware by stock code.
            if (stockMarket == null || "".equals(stockMarket)) {
                stockMarket = MiddlewareProxy.getStockMarket(stockInfo.stockCode);
            }
            createRequest(stockMarket, stockInfo);
        }

    }

    private void createRequest(String stockMarket, EQBasicStockInfo stockInfo) {
        // A non-numeric market string falls back to market 0.
        int market = HexinUtils.isDigital(stockMarket) ? Integer.valueOf(stockMarket) : 0;
        newsRequest = new NewsUrlFactory().createUrlBuilder(getContext(), market, stockInfo);
    }

    public void requestNewsList(String stockCode2, final String fileName) {
        // Does nothing for a null or empty code, or before a stock has been parsed; otherwise it
        // records the code as the current request key.
        if (stockCode2 != null && !"".equals(stockCode2) && newsRequest != null) {
            currentRequestKey = stockCode2;
            requestManager.request(newsRequest.buildUrl("" + pageNo), newsRequest.helper, cacheDir, fileName, false);
        }
    }

    @Override
    protected void postStatusChanged(int event) {
        super.postStatusChanged(event);
        // Events 4 and 7 only reach the base class. Events 5 and 6 show the matching string
        // resource through message 1, replacing any message not yet shown. Event 2 queues message
        // 0, which copies items into the adapter.
        if (event == 4 || event == 7) {
            return;
        } else if (event == 5) {//请求超时
            String errorMsg = getContext().getResources().getString(R.string.request_timeout_tip);
            handler.removeMessages(1);
            Message msg = handler.obtainMessage(1, errorMsg);
            handler.sendMessage(msg);
        } else if (event == 6) {
            String errorMsg = getContext().getResources().getString(R.string.network_not_avaliable);
            handler.removeMessages(1);
            Message msg = handler.obtainMessage(1, errorMsg);
            handler.sendMessage(msg);
        } else if (event == 2) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void notifyTopViewMode(boolean top) {

    }

    @Override
    protected void onStatusChanged(int statusFlag1) {
        super.onStatusChanged(statusFlag1);
    }

    @Override
    protected void loadMore() {
        // nextPage from the last response drives paging. When it is empty, load-more is turned off
        // and the footer spinner removed. newsRequest must be set here, because its helper parses
        // the next page.
        if (nextPage != null && !"".equals(nextPage)) {
            requestData(nextPage, newsRequest.helper);
        } else {
            hasMoreData = false;
            onRefreshComplete();
        }

    }

    /**
     * One row of the list; the read flag selects the text colors in getView.
     */
    public class NewsItem {
        private String title;
        private String time;
        private String seq;
        private String url;
        private boolean read;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getSeq() {
            return seq;
        }

        public void setSeq(String seq) {
            this.seq = seq;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Keeps its own copy of the rows, filled by setItems on message 0, so later changes to the
     * outer items list are not drawn until the next copy.
     */
    public class NewsAdapter implements ContentAdapter {
        protected List<NewsItem> items;

        protected NewsAdapter() {
        }

        /**
         * Replaces the whole copy with addAll of the given list and then redraws.
         */
        public void setItems(List<NewsItem> items) {
            if (this.items == null) {
                this.items = new ArrayList<NewsItem>();
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataChanged();
        }

        public void clearItems() {
            if (items != null) {
                items.clear();
            }
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        public NewsItem getItem(int position) {
            return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
        }

        /**
         * Reuses convertView as a RelativeLayout, or else inflates typeResourceId. Read rows draw
         * the title and time in the light color. Unread rows draw the title in the dark color and
         * keep the time light.
         */
        @Override
        public View getView(int position, View convertView) {
            RelativeLayout layout;
            if (convertView == null) {
                convertView = layout = (RelativeLayout) View.inflate(getContext(), typeResourceId, null);
            } else {
                layout = (RelativeLayout) convertView;
            }
            NewsItem item = items.get(position);
            TextView title = (TextView) layout.findViewById(R.id.view_newsgroup_item_title);
            title.setText(item.getTitle().trim());
            TextView time = (TextView) layout.findViewById(R.id.view_newsgroup_item_source);
            time.setText(getRefreshShowTime(item.getTime()));

            int c1 = ThemeManager.getColor(getContext(), R.color.weituo_firstpage_font_light_color);
            int c2 = ThemeManager.getColor(getContext(), R.color.weituo_firstpage_font_dark_color);
            if (item.isRead()) {
                title.setTextColor(c1);
                time.setTextColor(c1);
            } else {
                title.setTextColor(c2);
                time.setTextColor(c1);
            }
            layout.findViewById(R.id.view_newsgroup_item_source_layout).setBackgroundResource(
                    ThemeManager.getDrawableRes(getContext(), R.drawable.fenshi_news_item_time_background));
            layout.findViewById(R.id.fenshi_ggnews_group_divider)
                    .setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_2d3336));
            convertView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.fenshi_news_item_time_background));
            return convertView;
        }
    }

    /**
     * Runs on the thread that created the component. Message 0 publishes items to the adapter and
     * sets hasMoreData from nextPage, message 1 shows an error toast, and messages 2 and 3 merge
     * network and cache rows. Every message ends with a redraw and onRefreshComplete.
     */
    class NewsHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    newsAdapter.setItems(items);
                    if (nextPage == null || "".equals(nextPage)) {
                        hasMoreData = false;
                    } else {
                        hasMoreData = true;
                    }
                    break;
                case 1:
                    String errorMsg = (String) msg.obj;
                    ToastUtil.show(getContext(), errorMsg, 2000, 3);
                    // 请求不成功的话，currentRequestKey置空，为再次切换到此界面可以重新发请求取数据显示
                    currentRequestKey = "";
                    break;
                case 2:// 从服务器返回新闻列表
                case 3:// 从cache返回新闻列表
                     /*如果 reloadFlag 为true时，且msg.what == 2 时
                     * 或则 reloadFlag  为false, msg.what == 3 时
                     * 满足这需要条件时，则清空原有的item。只保存最新的数据。
                     */
                    if (msg.obj instanceof ArrayList<?>) {
                        // reloadFlag starts false. When cache rows (3) arrive first, the flag is
                        // false, so items are cleared and the flag is set true. The network rows
                        // (2) then find it true, clear the cache rows and set it back to false.
                        // Without a cache file, and for later pages, message 2 arrives with the
                        // flag false and appends.
                        if (reloadFlag && msg.what == 2 || !reloadFlag && msg.what == 3) {
                            items.clear();
                            reloadFlag = reloadFlag ? false : true;
                        }
                        @SuppressWarnings("unchecked")
                        List<NewsItem> list = (List<NewsItem>) msg.obj;
                        items.addAll(list);
                    }
                    break;
                default:
                    break;
            }
            notifyDataChanged();
            onRefreshComplete();
        }
    }
}
