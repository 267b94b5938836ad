/*
 * Shows a paged list of news articles in the inherited list view, loading pages as JSON through
 * the inherited loadData, caching thumbnails on disk and marking items as read. A response arrives
 * in onStructLoaded, which parses it into the shared items list. onStatusChanged then posts a
 * message so UiHandler copies items into NewsAdapter and adds or removes the loading footer.
 * Scrolling onto the footer requests nextPageUrl, and onForeground chooses between a first
 * request, a full reload and a refresh of read flags. Thumbnails missing from the cache folder are
 * tracked by file name, downloaded on demand from getView and redrawn when ImageDownloadListener
 * posts UPDATE_IMAGE.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.middleware.data.news.StuffTouTiaoAdsStruct;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.ApkDownloadManager;
import unnamed.AppResources;
import unnamed.CbasJumpPageModel;
import unnamed.DownloadNotifyListener;
import unnamed.HexinUrlJumper;
import unnamed.InfoStruct;
import unnamed.JsonResponseData;
import unnamed.Logger;
import unnamed.NewsInfo;
import unnamed.PageComponent;
import unnamed.AppPushManager;
import unnamed.JsonNewsParser;
import unnamed.RuntimeParam;
import unnamed.StatHelper;
import unnamed.ThreadPool;
import unnamed.ToastUtil;

/**
 * Registers itself as its own scroll and item-click listener in initAttributes, so the listener
 * methods below only fire after that setup has run.
 */
public class NewsTouTiao extends NewsBase implements PageComponent,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private StuffTouTiaoAdsStruct.TouTiaoAdModel adModel;
    private NewsTouTiaoAdsView adsView;
    private String imageCachePath;
    private ImageDownloadListener downloadListener;
    /**
     * File names of thumbnails that were not on disk when a page arrived; getView treats a listed
     * name as still loading until the file appears or the download callback removes it. It is
     * copy-on-write because a pool thread fills it while the UI thread reads it.
     */
    private CopyOnWriteArrayList<String> loadingImages = new CopyOnWriteArrayList<String>();
    /**
     * Holds file names, not URLs, already handed to the downloader; requestPage empties it, so
     * each new page request allows one more attempt per missing image.
     */
    private CopyOnWriteArrayList<String> requestedUrls = new CopyOnWriteArrayList<String>();
    private String columnName;
    /**
     * Every row freshly inflated by getView, kept so releaseResources can recycle their bitmaps
     * and onRemove can empty them.
     */
    private List<RelativeLayout> itemViews = new ArrayList<RelativeLayout>();

    protected View progressView;
    /**
     * Master list filled by onStructLoaded; NewsAdapter shows a copy that is replaced only through
     * handler messages 3 and 5.
     */
    protected List<NewsItem> items = new ArrayList<NewsItem>();
    private Handler uiHandler = new UiHandler();
    protected NewsAdapter adapter;
    protected boolean dataLoaded = false;
    /**
     * Number of entries in the latest response, not in the whole list; status 2 rebinds the
     * adapter only when this is above zero.
     */
    protected int totalItems;
    protected int totalPages;
    protected int currentPage;
    /**
     * Pages appended since the last reset; message 5 compares it with totalPages to decide whether
     * the footer stays.
     */
    protected int loadedPages = 0;
    protected String nextPageUrl;

    /**
     * Set by any failed load or layout error, so the next onForeground requests newsUrl again.
     */
    protected boolean loadError = false;
    /**
     * True until the adapter is first filled; it gates the first request, the cleanup of expired
     * images and the scroll back to the top.
     */
    protected boolean firstLoad;
    /**
     * Set from the NewsGroup style attribute, or -1 when that attribute is missing; it stays 0
     * when initAttributes gets no attrs. It picks the column name used to mark articles read.
     */
    protected int groupType;
    private long lastLoadTime = 0;
    /**
     * Set by a tap so the next onForeground only refreshes read flags instead of reloading; reset
     * at the end of onForeground.
     */
    private boolean itemClicked = false;

    /**
     * Same code as UiHandler case 1, which redraws the rows once a thumbnail finishes downloading.
     */
    public static final int UPDATE_IMAGE = 1;
    /**
     * Counts page loads after the first one since the last onForeground, and numbers the load.N
     * statistic.
     */
    private int loadCount;
    /**
     * Row count last given to the adapter; the footer sits at this position, which the scroll
     * logic tests.
     */
    private int itemCount;

    public NewsTouTiao(Context context) {
        super(context);
    }

    public NewsTouTiao(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsTouTiao(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 更新theme
     */
    private void updateTheme() {
        // Runs on each onForeground and re-reads the footer text color from ThemeManager, because
        // initAttributes set it from the plain resource.
        if (progressView != null) {
            ((TextView) progressView.findViewById(R.id.progress_text)).setTextColor(ThemeManager.getColor(getContext(), R.color.textcolor_dark));
        }
    }

    /**
     * 读取布局属性并初始化列表
     *
     * @param context 上下文
     * @param attrs   布局属性
     */
    protected void initAttributes(Context context, AttributeSet attrs) {
        super.initAttributes(context, attrs);
        if (context != null && attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.NewsGroup);
            groupType = typedArray.getInt(0, -1);
            typedArray.recycle();
        }
        // Thumbnails live in a newsimage folder under the app cache. The path ends with a
        // separator, so imageCachePath + fileName in getView forms a file path.
        imageCachePath = context.getCacheDir() + File.separator + "newsimage" + File.separator;
        File cacheDir = new File(imageCachePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        adapter = new NewsAdapter();
        progressView = inflate(getContext(), R.layout.view_progressbar, null);
        ((TextView) progressView.findViewById(R.id.progress_text)).setTextColor(getContext().getResources().getColor(R.color.textcolor_dark));
        firstLoad = true;
        // The footer is added before setAdapter, which ListView required for footers before API
        // 19. Its row sits at position itemCount, which the scroll and click checks rely on.
        addFooterView(progressView);
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
        setOnScrollListener(this);
        setAdapter(adapter);
        setDivider(null);
        setDividerHeight(0);
    }

    /*
     * 不拦截触摸事件
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns false without calling super, so the list never takes over a gesture a child is
        // already handling; it scrolls only through onTouchEvent on events no child consumed.
        return false;
    }

    /**
     * 删除一天前的缓存图片
     */
    public void deleteExpiredImage() {
        // Runs on a pool thread so listing files stays off the UI thread; it is called on the
        // first foreground and from onRemove.
        ThreadPool.getExecutor().execute(new Runnable() {
            public void run() {
                // The cutoff is 1000*60*60*24 = 86,400,000 ms before now, so a file last written
                // 25 hours ago is deleted and one from 23 hours ago is kept.
                long ago = 1000 * 60 * 60 * 24;
                long now = new Date().getTime();
                long expired = now - ago;
                File cache = new File(imageCachePath);
                if (cache.exists()) {
                    File[] files = cache.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        long lastModified = file.lastModified();
                        if (lastModified < expired) {
                            file.delete();
                        }
                    }
                }
            }
        });
    }

    /**
     * Turns a news item into an ad model for adsView. The existing adModel object is kept when
     * adsView reports the same ad, and adsView is then told the load finished. Nothing happens
     * without an item or an adsView.
     */
    private void setFirstItem(NewsItem item) {
        if (item != null) {
            StuffTouTiaoAdsStruct.TouTiaoAdModel firstAd = new StuffTouTiaoAdsStruct.TouTiaoAdModel();
            firstAd.setImageUrl(item.imageUrl);
            firstAd.setClickUrl(item.url);
            if (adsView != null) {
                if (adModel == null || !adsView.isSameAd(adModel, firstAd)) {
                    adModel = firstAd;
                }
                adsView.notifyLoadFinished(adModel);
            }
        }
    }

    /**
     * Takes the text after the last slash as the cache file name, so a URL ending in /a/b.jpg
     * gives b.jpg; with no slash it returns null. Two URLs with the same last segment share one
     * cache file.
     */
    private String getFileName(String imageUrl) {
        String fileName = null;
        int pos = imageUrl.lastIndexOf("/");
        if (pos != -1) {
            fileName = imageUrl.substring(pos + 1);
        }
        return fileName;
    }

    protected void downloadImage(String urlString, String fileName) {
        // A file name already requested since the last requestPage is skipped; the name is
        // recorded only after download() has been started.
        if (requestedUrls.contains(fileName)) {
            return;
        }
        EQSiteInfoBean info = new EQSiteInfoBean();
        info.setPath(imageCachePath);
        info.setUrl(urlString);
        info.setFileName(fileName);
        download(info);
        requestedUrls.add(fileName);
    }

    protected void download(EQSiteInfoBean info) {
        // The listener is created on first use and shared, so every download reports to the same
        // ImageDownloadListener.
        if (downloadListener == null) {
            downloadListener = new ImageDownloadListener();
        }
        ApkDownloadManager.getInstance().startDownload(info, downloadListener);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View b, int index, long arg3) {
        // Positions come from the list and include the footer. The adapter count check below
        // rejects a tap on the footer, though itemClicked is already set by then.
        if (items == null || items.size() == 0 || index < 0) {
            return;
        }
        itemClicked = true;
        if (adapter == null || adapter.getCount() <= index) {
            return;
        }

        NewsItem item = adapter.getItemAt(index);
        //更新新闻item点击次数统计
        reportItemClick(item, index);

        // Type -1, the default in NewsItem, marks an ordinary article; other types are push
        // messages identified by articleId.
        if (item.getType() != -1) {
            // Type 3 items open nothing from here; other push types go through AppPushManager.
            if (item.getType() != 3) {
                AppPushManager.getInstance().doPushMessage(item.getArticleId());
            }
        } else {
            // 资讯类型
            String columnName = null;
            // Column for the read record: fixed names for groupType 1 and 0, and the
            // server-supplied columnName for 2. Any other groupType leaves it null, so the item is
            // not marked read but still opens.
            if (1 == groupType) {
                columnName = "自选股";
            } else if (groupType == 0) {
                columnName = "每日精选";
            } else if (2 == groupType) {
                columnName = this.columnName;
            }
            // 读过标记
            if (!item.isClicked() && columnName != null) {
                try {
                    // The flag is set first, so if the styling or the read insert throws (for a
                    // non-numeric seq or a missing ctime, say) the row still counts as read until
                    // a read-state refresh changes it. Styling the tapped row directly shows the
                    // change without waiting for a rebind.
                    item.setClicked(true);
                    ((TextView) b.findViewById(R.id.view_newsgroup_item_title)).setTypeface(Typeface.DEFAULT);
                    ((TextView) b.findViewById(R.id.view_newsgroup_item_title)).setTextColor(0xff808080);
                    b.findViewById(R.id.view_background).setBackgroundColor(0x0);
                    MiddlewareProxy.insertNewsReaded(Long.parseLong(item.getSeq()), columnName, item.getCtime().getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 详情页面跳转
            NewsInfo newsInfo = new NewsInfo();
            newsInfo.setPosition(index);
            newsInfo.setUrl(item.getUrl());
            newsInfo.setSeq(item.getSeq());
            if (item.getCtime() != null) {
                newsInfo.setCtime(Long.valueOf(item.getCtime().getTime()));
            }
            String pageName = null;
            if (MiddlewareProxy.getCurrentPage() != null && MiddlewareProxy.getCurrentPage().getConfig() != null) {
                pageName = MiddlewareProxy.getCurrentPage().getConfig().getTitle();
            }
            newsInfo.setPageName(pageName);
            newsInfo.setFromList(true);
            newsInfo.setColumnName(columnName);
            newsInfo.setTitle(item.getTitle());
            newsInfo.setShareTitle(item.getTitle());
            newsInfo.setFromPush(false);
            newsInfo.setSourceType(1);
            //跳转资讯详情页面
            ActionRequest action = null;
            // When the current page id is 2997, the URL opens in page 2804 with param type 19.
            // Otherwise page 2704 receives the full NewsInfo under param type 24.
            if (MiddlewareProxy.getCurrentPageId() == 2997) {
                // 当前为首页时用通用浏览器页面打开
                action = new ActionRequest(1, 2804);
                ActionParam comActionParam = new ActionParam(19, CommonBrowserLayout.createCommonBrowserEnity(pageName, item.getUrl()));
                action.setActionParam(comActionParam);
            } else {
                action = new ActionRequest(1, 2704);
                ActionParam actionParam = new ActionParam(24, null);
                actionParam.setValue(newsInfo);
                action.setActionParam(actionParam);
            }
            MiddlewareProxy.executorAction(action);
        }

    }

    /**
     * 统计点击次数
     *
     * @param item     统计对象
     * @param position 位置
     */
    private void reportItemClick(NewsItem item, int position) {
        if (item != null && position >= 0 && item.getCtime() != null) {
            //组装数据
            String pageName = HexinUrlJumper.getWebIdOrDefault(null, "2704");
            CbasJumpPageModel cbasPageModel = new CbasJumpPageModel(pageName, null,
                    "seq_" + item.seq);
            Date ctime = item.getCtime();
            // The key is the article date as yyMMdd plus the 1-based position, so the third row
            // gives "<yyMMdd>.3". Items without ctime are not reported.
            String ctimeStr = new SimpleDateFormat("yyMMdd").format(ctime);
            StatHelper.recordPage(ctimeStr + "."
                            + (position + 1)
                    , cbasPageModel);
        }
    }


    /**
     * 处理点赞数和 评论数的显示数量
     */
    public String dealCount(String count) {
        String ret = "0";
        if (!TextUtils.isEmpty(count) && HexinUtils.isDigital(count)) {
            int num = Integer.parseInt(count);
            // Counts above 1000 are shown in thousands with one decimal through formatDouble, so
            // 1500 becomes 1.5 followed by k. Exactly 1000 stays "1000", and empty or non-digit
            // input gives "0".
            if (num > 1000) {
                ret = HexinUtils.formatDouble(num / 1000.0, 1) + "k";
            } else {
                ret = num + "";
            }
        }
        return ret;
    }

    /**
     * Tells getView whether it may read the thumbnail from disk now. A name not in loadingImages
     * counts as ready even if the file is absent, and getView then falls back to the default
     * image. A pending name becomes ready once its file exists; otherwise a download is started,
     * at most once per requestPage, and false is returned. Items without a file name return false.
     */
    boolean ensureImageLoaded(NewsItem item) {
        if (item != null) {
            String fileName = item.getImageFileName();
            if (fileName != null) {
                if (!loadingImages.contains(fileName)) {
                    return true;
                } else {
                    File image = new File(imageCachePath, fileName);
                    if (image.exists()) {
                        loadingImages.remove(fileName);
                        return true;
                    }
                    downloadImage(item.getImageUrl(), item.getImageFileName());
                }
            }
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * A null or empty nextPage is treated as the end of the list.
     */
    private String getNextPageRequestUrl() {
        return (nextPageUrl != null && !"".equals(nextPageUrl)) ? nextPageUrl : null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                if (!isRequesting()) {
                    // The footer occupies position itemCount, so a last visible position of
                    // itemCount or more means it is on screen. With itemCount 20, reaching
                    // position 20 requests the next page.
                    if (getLastVisiblePosition() >= itemCount) {
                        if (getNextPageRequestUrl() != null)
                            requestPage(getNextPageRequestUrl());
                    } else if(itemCount > 1 && getLastVisiblePosition() >= itemCount -1 && getNextPageRequestUrl() == null){
                        ToastUtil.showToast(getContext(), getResources().getString(R.string.zixun_no_more_data), 2000, 1);
                    }
                }
                break;
            case SCROLL_STATE_FLING:
                // A fling that already shows the footer starts the next page without waiting for
                // the list to stop; the itemCount > 0 test keeps an empty list from paging.
                if (!isRequesting() && itemCount > 0 && getLastVisiblePosition() >= itemCount && getNextPageRequestUrl() != null) {
                    requestPage(getNextPageRequestUrl());
                }
                break;
        }
    }

    @Override
    public void onBackground() {
        if (adsView != null) {
            adsView.onBackground();
            adsView.removeTask();
        }
        if (uiHandler != null) {
            // Message 6 calls releaseResources after 60,000 ms. onForeground removes it, so
            // returning within a minute keeps the bitmaps.
            uiHandler.sendEmptyMessageDelayed(6, 1000 * 60);// 后台1分钟后释放图片资源
        }
    }

    @Override
    public void onForeground() {
        updateTheme();
        if (uiHandler != null) {
            uiHandler.removeMessages(6);
        }
        if (adsView != null) {
            adsView.onForeground();
            adsView.iteratorviews(true);
        }
        // Expired thumbnails are purged only before the first load.
        if (firstLoad) {
            deleteExpiredImage();
        }
        if (newsUrl != null) {
            if (firstLoad
                    || loadError) {
                // In debug mode the address is replaced by a fixed test server before the first or
                // retried request.
                if (MiddlewareProxy.getDebugMode()) {
                    newsUrl = "http://203.0.113.42:8080/news/headline/head_zixun.xml";
                }
                lastLoadTime = new Date().getTime();
                requestPage(newsUrl);
                loadError = false;
            } else {
                long now = new Date().getTime();
                // Within 300,000 ms (five minutes) of the last full load, or after a tap, only the
                // read flags are re-read on a copy of items. Returning after 3 minutes refreshes
                // the flags; returning after 6 minutes without a tap reloads everything.
                if (itemClicked || (now - lastLoadTime < 1000 * 60 * 5)) {
                    if (adapter != null && items != null && items.size() > 0) {
                        List<NewsItem> list = new ArrayList<NewsItem>();
                        list.addAll(items);
                        refreshReadState(list);
                    }
                } else {
                    reloadData();
                }
            }
        }
        // Both are reset on every foreground, so the next tap and the load statistics count from
        // here.
        itemClicked = false;
        loadCount = 0;
    }

    /**
     * Works on a snapshot list holding the same NewsItem objects, so flags changed on the pool
     * thread show through the items field.
     */
    private void refreshReadState(final List<NewsItem> items) {
        // 异步更新读过状态
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int length = items.size();
                for (int i = 0; i < length; ++i) {
                    NewsItem ni = items.get(i);
                    int readState;
                    // Push items map flag 1 to read and 0 to unread; articles map news state 2 to
                    // read and 0 to unread. Any other value leaves the flag as it is, and an
                    // article with a non-numeric seq is skipped with a logged exception.
                    if (ni.getType() != -1) {
                        readState = AppPushManager.getInstance().getPushMessage(ni.getArticleId()).getFlag();
                        if (readState == 1) {
                            ni.setClicked(true);
                        } else if (readState == 0) {
                            ni.setClicked(false);
                        }
                    } else {
                        try {
                            // 资讯类型
                            readState = MiddlewareProxy.getNewsState(Long.parseLong(ni.getSeq()), null);
                            if (readState == 0) {
                                ni.setClicked(false);
                            } else if (readState == 2) {
                                ni.setClicked(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Message 3 refreshes the adapter from the field on the UI thread, so items and
                // the adapter are only changed there.
                Handler handler = uiHandler;
                if (handler != null) {
                    Message msg = handler.obtainMessage(3, items);
                    msg.sendToTarget();
                }
            }
        });

    }

    @Override
    protected String getClassName() {
        return "NewsTouTiao";
    }

    @Override
    protected void onStructLoaded(InfoStruct struct) {

        // Only JsonResponseData is handled, and pages and currentPage must parse as integers.
        if (struct instanceof JsonResponseData) {
            JsonResponseData data = (JsonResponseData) struct;
            columnName = data.getValue("columnName");
            totalPages = Integer.parseInt(data.getValue("pages"));
            currentPage = Integer.parseInt(data.getValue("currentPage"));
            nextPageUrl = data.getValue("nextPage");
            String[] seq = data.getValues("seq");
            String[] title = data.getValues("title");
            String[] times = data.getValues("ctime");
            String[] sources = data.getValues("source");
            String[] urls = data.getValues("url");
            String[] imageUrls = data.getValues("imgurl");
            String[] commentNums = data.getValues("commentnum");
            String[] likeNums = data.getValues("likenum");
            if (imageUrls != null) {
                // cacheImages marks the file names not yet on disk as loading, on a pool thread.
                cacheImages(imageUrls);
            }
            totalItems = data.getCount();
            // A first page arriving while items exist is a refresh: the list and loadedPages
            // restart, so loadedPages is 1 after this response. Later pages are appended.
            if (currentPage == 1 && items.size() != 0) {
                items.clear();
                loadedPages = 0;
            }
            parseNewsList(data.getCount(), seq, title, times, sources, urls, imageUrls, commentNums, likeNums, items);
            loadedPages = loadedPages + 1;
            reportLoadStat();
        }
    }

    /**
     * Cached responses are ignored; the list fills only from onStructLoaded.
     */
    @Override
    protected void onCacheStructLoaded(InfoStruct struct) {
    }

    /**
     * Builds one NewsItem per index up to count. Entries with an empty url, title or seq are
     * skipped. An exception for one index, from a short array or a non-numeric seq, is logged and
     * drops only that entry.
     */
    private void parseNewsList(int count, String[] seq, String[] title, String[] times, String[] sources, String[] urls, String[] imageUrls,
                               String[] commentNums, String[] likeNums, List<NewsItem> items) {
        for (int i = 0; i < count; i++) {
            try {
                NewsItem item = new NewsItem();
                if ("".equals(urls[i]) || "".equals(title[i]) || "".equals(seq[i])) {
                    continue;
                }
                item.setSeq(seq[i]);
                item.setTitle(title[i] != null ? title[i].trim() : title[i]);
                item.setCtimeText(times[i]);
                item.setSource(sources[i]);
                item.setUrl(urls[i]);
                // Comment and like counts are used only when their arrays match count in length;
                // otherwise the row gets an empty value, which dealCount shows as 0.
                item.setCommentCount(commentNums != null && commentNums.length == count ? commentNums[i] : "");
                item.setLikeCount(likeNums != null && likeNums.length == count ? likeNums[i] : "");
                if (imageUrls != null && i < imageUrls.length) {
                    item.setImageUrl(imageUrls[i]);
                    item.setImageFileName(getFileName(imageUrls[i]));
                }
                item.setPageIndex(currentPage);
                // Stored read state 2 marks the item read and 0 unread; other values keep the
                // default of unread.
                int readState = MiddlewareProxy.getNewsState(Long.parseLong(item.getSeq()), null);
                if (readState == 0) {
                    item.setClicked(false);
                } else if (readState == 2) {
                    item.setClicked(true);
                }
                addIfAbsent(items, item);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Appends only when no existing item has the same seq, so a page that overlaps the previous
     * one adds no repeats. Items with a null seq are never added. The scan is linear per insert
     * and runs over a copy of the list.
     */
    private void addIfAbsent(List<NewsItem> list, NewsItem item) {
        if (list == null || item == null || item.getSeq() == null) {
            return;
        }
        // 在副本上查找相同seq的条目
        List<NewsItem> copyList = new ArrayList<NewsItem>();
        copyList.addAll(list);
        boolean isDuplicate = false;
        for (int i = copyList.size() - 1; i >= 0; i--) {
            NewsItem temp = copyList.get(i);
            if (temp == null || temp.getSeq() == null) {
                continue;
            }
            if (temp.getSeq().equals(item.getSeq())) {
                isDuplicate = true;
                break;
            }
        }
        if (!isDuplicate) {
            list.add(item);
        }
    }

    private void cacheImages(final String[] images) {
        // On a pool thread, each non-empty URL that yields a file name whose file is missing gets
        // that name added to loadingImages, so later getView calls take the download path in
        // ensureImageLoaded.
        ThreadPool.getExecutor().execute(new Runnable() {
            public void run() {
                synchronized (loadingImages) {
                    for (int i = 0, s = images.length; i < s; i++) {
                        String url = images[i];
                        if (url != null && !"".equals(url)) {
                            String fileName = getFileName(url);
                            if (fileName == null) {
                                continue;
                            }
                            File image = new File(imageCachePath, fileName);
                            if (!image.exists()) {
                                loadingImages.add(fileName);
                            } else {
                                continue;
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Creates the JSON parser on first use and empties requestedUrls, so images that failed before
     * may be requested again for this load.
     */
    protected void requestPage(String url) {
        if (parser == null) {
            parser = new JsonNewsParser();
        }
        requestedUrls.clear();
        loadData(url, parser);
    }

    /**
     * The first page is skipped. With loadedPages 2, the first extra load records load.1, page 3
     * records load.2, and so on until onForeground resets loadCount.
     */
    private void reportLoadStat() {
        if (loadedPages != 1) {
            loadCount++;
            StatHelper.recordSecondary("load." + loadCount, true);
        }
    }

    @Override
    protected void onStatusChanged(int status) {
        Logger.d("KOP", "status" + status);
        super.onStatusChanged(status);
        if (uiHandler != null) {
            // Statuses 4, 5, 6 and 7 set loadError, show a toast (network unavailable for 6,
            // request error otherwise) and post message 4 to drop the footer. Status 2 marks the
            // data loaded and rebinds the list through message 5 when the response had entries.
            switch (status) {
                case 4:
                case 5:
                    loadError = true;
                    ToastUtil.showToast(getContext(), getResources().getString(R.string.data_request_error), 2000,
                            3);
                    uiHandler.obtainMessage(4).sendToTarget();
                    break;
                case 7:
                    loadError = true;
                    ToastUtil.showToast(getContext(), getResources().getString(R.string.data_request_error), 2000,
                            3);
                    uiHandler.obtainMessage(4).sendToTarget();
                    break;
                case 6:
                    loadError = true;
                    ToastUtil.showToast(getContext(), getResources().getString(R.string.network_not_avaliable), 2000,
                            3);
                    uiHandler.obtainMessage(4).sendToTarget();
                    break;
                case 2:
                    this.dataLoaded = true;
                    if (totalItems > 0) {
                        uiHandler.obtainMessage(5).sendToTarget();
                    }
                    break;
                case 8:
                    if (!dataLoaded && totalItems > 0) {
                        uiHandler.obtainMessage(8).sendToTarget();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean handle = false;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_1_DOWN:
                // A secondary pointer going down with a negative action index is consumed and
                // logged here instead of reaching the list's own handling; the case then falls
                // through to the default break.
                int index = ev.getActionIndex();
                if (index < 0) {
                    handle = true;
                    Logger.d("sendlog", "NewsTouTiao onTouchEvent index=" + index);
                }
            default:
                break;
        }
        return handle ? handle : super.onTouchEvent(ev);
    }

    @Override
    protected void layoutChildren() {
        // 布局异常时隐藏底部加载视图
        try {
            // ListView throws IllegalStateException when its adapter changed without notification.
            // Here it is logged, loadError is set so the next onForeground reloads, and message 4
            // removes the footer.
            super.layoutChildren();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            loadError = true;
            uiHandler.obtainMessage(4).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created together with the view, so it uses that thread's Looper. The adapter's contents are
     * replaced only inside this handler.
     */
    class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    releaseResources();
                    break;
                case 1:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Full reload: empties both lists and resets loadedPages, stamps lastLoadTime,
                // then requests newsUrl from its first page.
                case 2:
                    if (adapter != null) {
                        items.clear();
                        loadedPages = 0;
                        adapter.clearItems();
                        lastLoadTime = new Date().getTime();
                        requestPage(newsUrl);
                    }
                    break;
                case 3:
                    // Rebinds the adapter after refreshReadState updated the shared items' flags.
                    if (adapter != null) {
                        adapter.setItems(items);
                    }
                    break;
                // Drops the loading footer after an error; the footer-count guard makes a repeated
                // message harmless.
                case 4:
                    if (getFooterViewsCount() > 0) {
                        removeFooterView(progressView);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Keeps the footer while pages remain and a nextPage URL exists, as with
                // totalPages 3 and loadedPages 1. It is removed once loadedPages reaches 3 or
                // nextPage is empty, and then items are copied into the adapter.
                case 5:
                    if (adapter != null) {
                        if (totalItems > 0) {
                            if (loadedPages < totalPages &&
                                    getNextPageRequestUrl() != null) {
                                if (getFooterViewsCount() == 0) {
                                    addFooterView(progressView);
                                }
                            } else {
                                if (getFooterViewsCount() > 0) {
                                    removeFooterView(progressView);
                                }
                            }
                        }
                        adapter.setItems(items);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Posts message 2 so the reset and the request run on the handler's thread; it is used by
     * onForeground after five minutes and by parseRuntimeParam.
     */
    protected void reloadData() {
        uiHandler.obtainMessage(2).sendToTarget();
    }

    /**
     * One row, filled by parseNewsList. clicked drives the title color and is kept in step with
     * the stored read state.
     */
    public class NewsItem {
        private String seq;
        private String title;
        private String source;
        private String url;
        private String imageUrl;
        private String imageFileName;
        private String commentCount;
        private String likeCount;
        private String ctimeText;
        private Date ctime;
        private int pageIndex;
        private boolean clicked = false;
        private int type = -1;
        private int articleId = -1;

        protected NewsItem() {

        }

        public int getArticleId() {
            return articleId;
        }

        public int getType() {
            return type;
        }

        public Date getCtime() {
            return ctime;
        }

        public boolean isClicked() {
            return clicked;
        }

        public void setClicked(boolean clicked) {
            this.clicked = clicked;
        }

        public String getSeq() {
            return seq;
        }

        public void setSeq(String seq) {
            this.seq = seq;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageFileName() {
            return imageFileName;
        }

        public void setImageFileName(String imageFileName) {
            this.imageFileName = imageFileName;
        }

        public String getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(String commentCount) {
            this.commentCount = commentCount;
        }

        public String getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(String likeCount) {
            this.likeCount = likeCount;
        }

        /**
         * Parses yyyy-MM-dd HH:mm:ss with Locale.CHINA. On a parse failure ctime keeps its
         * previous value, null for a new item, and click statistics then skip the row.
         */
        public void setCtimeText(String ctimeText) {
            this.ctimeText = ctimeText;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            try {
                ctime = formatter.parse(ctimeText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

    }

    /**
     * Holds its own copy of the rows, so changes to the outer items list reach the screen only at
     * the next setItems.
     */
    public class NewsAdapter extends BaseAdapter {
        private List<NewsItem> items;

        public NewsAdapter() {
        }

        public Object getItem(int position) {
            return getItemAt(position);
        }

        public void setItems(List<NewsItem> items) {
            if (this.items == null) {
                this.items = new ArrayList<NewsItem>();
            }
            this.items.clear();
            this.items.addAll(items);

            // 记录列表条数，滑动到底部时用于判断
            itemCount = this.items.size();
            notifyDataSetChanged();
            // Only the first fill after creation scrolls back to the top; later fills keep the
            // position.
            if (firstLoad && getCount() > 0) {
                setSelection(0);
            }
            if (firstLoad) {
                firstLoad = false;
            }
        }

        public void clearItems() {
            if (items != null) {
                items.clear();
            }
            notifyDataSetChanged();
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Returns null before the first setItems. A position past the end throws, which is why
         * onItemClick checks getCount first.
         */
        public NewsItem getItemAt(int position) {
            return items == null ? null : items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int index, View view, ViewGroup parent) {
            NewsItem item = items.get(index);
            RelativeLayout currentView = null;
            // Freshly inflated rows are tracked in itemViews for bitmap recycling. A recycled view
            // without the title view is replaced by a new inflation.
            if (view == null) {
                currentView = (RelativeLayout) inflate(getContext(), itemLayoutRes, null);
                itemViews.add(currentView);
            } else {
                currentView = (RelativeLayout) view;
                if (null == currentView.findViewById(R.id.view_newsgroup_item_title)) {
                    currentView = (RelativeLayout) inflate(getContext(), itemLayoutRes, null);
                }
            }
            view = currentView;
            currentView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.selector_firstpage_item_bg));

            final ImageView imageView = (ImageView) currentView.findViewById(R.id.image_item);
            final String fileName = item.getImageFileName();
            Bitmap bm = null;
            // The cached file is loaded at the image view's current size. When the image is not
            // ready or yields no bitmap, the default thumbnail is used.
            if (ensureImageLoaded(item) && fileName != null) {
                final String imageUrl = imageCachePath + fileName;
                bm = BitmapCacheManager.getInstance().getBitmap(imageUrl, imageView.getWidth(), imageView.getHeight());
            }
            if (bm == null) {
                bm = BitmapCacheManager.getInstance().getBitmap(getContext(), R.drawable.zixun_image_default);
            }
            // A recycled bitmap is never set on the view.
            if (!bm.isRecycled()) {
                imageView.setImageBitmap(bm);
            }

            TextView tv = (TextView) currentView.findViewById(R.id.view_newsgroup_item_title);

            tv.setText(item.getTitle());

            int color = ThemeManager.getColor(getContext(), R.color.guijinshu_text_light_color);
            int color1 = ThemeManager.getColor(getContext(), R.color.guijinshu_text_dark_color);
            // Read items use the light color and unread ones the dark color, matching the flags
            // that refreshReadState and onItemClick maintain.
            if (item.isClicked()) {
                tv.setTextColor(color);
            } else {
                tv.setTextColor(color1);
            }

            TextView sourceTextVew = (TextView) currentView.findViewById(R.id.view_newsgroup_item_source);
            sourceTextVew.setTextColor(color);
            sourceTextVew.setText(getRefreshShowTime(item.getCtime()));

            ((TextView) currentView.findViewById(R.id.count_of_zan)).setText(dealCount(item.getLikeCount()));
            ((TextView) currentView.findViewById(R.id.count_of_pinglun)).setText(dealCount(item.getCommentCount()));
            ((TextView) currentView.findViewById(R.id.count_of_zan)).setTextColor(color);
            ((TextView) currentView.findViewById(R.id.count_of_pinglun)).setTextColor(color);

            ImageView mFeedCommentsImage = (ImageView) currentView.findViewById(R.id.pinglun_img);
            ImageView mFeedLikeImage = (ImageView) currentView.findViewById(R.id.dianzan_img);

            // 设置评论和点赞图标
            mFeedCommentsImage.setImageResource(R.drawable.pinglun);
            mFeedLikeImage.setImageResource(R.drawable.dianzan);

            return view;
        }

    }

    public class ImageDownloadListener implements DownloadNotifyListener {


        @Override
        public void onNotifyfinish(EQSiteInfoBean info) {
            final String fileName = info.getFileName();
            if (uiHandler != null) {
                // Removing the name makes ensureImageLoaded report the image as ready, and
                // UPDATE_IMAGE redraws the rows to pick it up.
                loadingImages.remove(fileName);

                Message msg = new Message();
                msg.what = UPDATE_IMAGE;
                uiHandler.sendMessage(msg);
            }

        }

        @Override
        public void onNotifyProgress(String fileName, boolean finished, long startPos, long endPos) {

        }

        @Override
        public void onNotifyStoped(boolean isStoped) {

        }

        /**
         * A failed download leaves the name in loadingImages, so getView keeps showing the default
         * image and asks again. downloadImage ignores the name until the next requestPage empties
         * requestedUrls.
         */
        @Override
        public void onNotifyDownLoadError(int errorCode, EQSiteInfoBean info) {

        }
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onRemove() {
        // Tears down in order: stop the request, purge old files and recycle bitmaps, then drop
        // the lists, adapter, handler and listener. After this items is null, so onItemClick
        // returns at once.
        cancelRequest();
        deleteExpiredImage();
        releaseResources();

        if (items != null) {
            items.clear();
            items = null;
        }
        if (adapter != null) {
            adapter.clearItems();
            adapter = null;
        }
        if (uiHandler != null) {
            // Later download callbacks check uiHandler for null and do nothing once it is cleared
            // here.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (itemViews != null) {
            clearItemViews();
        }
        if (downloadListener != null) {
            downloadListener = null;
        }
    }

    private void releaseResources() {
        // Releases the ads view and recycles the bitmaps of every tracked row; it runs a minute
        // after going to the background and from onRemove.
        if (adsView != null) {
            adsView.release();
            adsView = null;
        }

        for (int i = 0, s = itemViews.size(); i < s; i++) {
            BitmapCacheManager.getInstance().recycleBitmapByView(itemViews.get(i));
        }
    }

    private void clearItemViews() {
        // Empties every tracked row and then drops the list itself; onRemove is its only caller.
        for (RelativeLayout item : itemViews) {
            item.removeAllViews();
        }
        itemViews.clear();
        itemViews = null;
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam data) {
        // Value type 19 carries a new news URL as a String; the list is then reset and reloaded
        // from it.
        if (data.getValueType() == 19) {
            newsUrl = (String) data.getValue();
            reloadData();
        }
    }


    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    public int OnNotifyProcess(String msg) {
        return 0;
    }

}
