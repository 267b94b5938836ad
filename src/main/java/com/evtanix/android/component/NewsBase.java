/*
 * Abstract base for news list views, wrapping a NewsRequestManager that fetches and parses a feed.
 * The loader reports status through changeInfoStatus; postStatus stores the value and posts a
 * message, and the handler then adjusts the bound pull-to-refresh list and calls onStatusChanged
 * on the thread that created the view. Parsed data goes from handleStruct straight to the
 * subclass's onStructLoaded. Construction reads the news URL, item layout and cache directory from
 * XML attributes, then calls initAttributes so subclasses can read their own attributes. A cached
 * copy of the feed can be parsed in the background with loadInformationCache.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.evtanix.android.view.HexinAbsListView;
import com.evtanix.android.view.PullToRefreshExpandableListView;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.AppResources;
import unnamed.InfoStruct;
import unnamed.Logger;
import unnamed.NewsRequestManager;
import unnamed.StringResourceManager;
import unnamed.StructParser;
import unnamed.ThreadPool;
import unnamed.ToastUtils;

/**
 * 资讯列表基类
 */
public abstract class NewsBase extends HexinAbsListView implements NewsRequestManager.StatusListener {
    /**
     * Passed to onStatusChanged after a cached struct has been delivered, using the same hook that
     * the loader's status values go through.
     */
    public static final int LOAD_CACHE_SUCCESS = 8;
    public static final String TAG = "NewsBase";
    public static final int WHAT_STATUS_CHANGED = 0;

    /**
     * 为了兼容 Linux/Win 时间戳，统一添加毫秒 。
     */
    public static final String TIME_FROM_LINUX_WIN ="000";

    /**
     * PullToRefreshExpandableListView
     */
    protected PullToRefreshExpandableListView listView;
    protected NewsRequestManager loader;

    /**
     * parser由子类初始化
     */
    protected StructParser parser;
    /**
     * Written by postStatus and read later when the handler runs. Messages carry no value, so if
     * two statuses are posted before the first is handled, both handlings see the later value.
     */
    private int status;
    /**
     * layout id
     */
    protected int itemLayoutRes;
    /**
     * news url 资讯链接
     */
    protected String newsUrl;
    protected String baseUrl;

    /**
     * 资讯链接的字符串资源id
     */
    private int titleResId = 0;

    protected String cacheDir;

    private int firstVisiblePosition = -1;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view, and status work runs on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_STATUS_CHANGED:
                    if (listView != null){
                    	// Status 1 disables pull-to-refresh. Statuses 2, 4, 5 and 7 finish the
                    	// refresh and enable pulling again. Any other value leaves the list
                    	// unchanged, but onStatusChanged is still called, even when no list is
                    	// bound.
                    	if(1==status){
                    		listView.setPullToRefreshEnabled(false);
                    	}else if(2 == status || 4 == status
                    			|| 7 == status || 5 == status){
                    			listView.onRefreshComplete();
                    	        listView.setPullToRefreshEnabled(true);
                    	}
                    }
                    onStatusChanged(status);
                    break;
            }
        }

    };

    public NewsBase(Context context){
        this(context, null);
    }

    public NewsBase(Context context, AttributeSet attrs) {
        super(context,attrs);
        // getClassName runs here, during construction and before subclass field initialisers, so
        // subclasses must return a constant. This and the three-argument constructor create the
        // loader and register this view as its listener.
        loader = new NewsRequestManager(context, getClassName());
        loader.setListener(this);
        initFromAttributes(context, attrs);
    }

    public NewsBase(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        loader = new NewsRequestManager(context, getClassName());
        loader.setListener(this);
        initFromAttributes(context,attrs);
    }

    public int getStatus() {
        // Asks the loader directly, so for a short time this can differ from the status most
        // recently handled by the handler.
        return loader.getStatus();
    }

    public boolean isRequesting() {
        return loader.isRequesting();
    }

    /**
     * When context or attrs is null, no attributes are read: newsUrl, baseUrl and cacheDir stay
     * null and itemLayoutRes stays 0, but initAttributes is still called.
     */
    private final void initFromAttributes(Context context, AttributeSet attrs) {
        if(context != null && attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.NewsBase);

            // The default of -1 replaces the field's initial 0, so once attributes are read, a
            // missing attribute leaves titleResId at -1.
            titleResId = a.getResourceId(0, -1);
            if(titleResId!=-1){
                newsUrl = getResources().getString(titleResId);
                newsUrl = HexinUtils.formatNewsUrl(newsUrl,null);
                baseUrl = newsUrl;
            }
            itemLayoutRes = a.getResourceId(1, 0);

            a.recycle();

            // Ends with a separator so that loadInformationCache can simply append a file name to
            // it.
            cacheDir = context.getCacheDir() + File.separator + "infomationCache" + File.separator;
        }
        initAttributes(context,attrs);
    }

    /**
     * 初始化其他属性
     */
    protected void initAttributes(Context context, AttributeSet attrs){
    }

    /**
     * 加载显示页面
     */
    protected void loadData(String requestUrl,StructParser parser){
        loadData(requestUrl, parser,false);
    }
    /**
     * Saves the request start time on the list before requesting, when the list is a
     * NewsPullToRefreshComponent; bForceRequest is passed to the loader unchanged.
     */
    protected void loadData(String requestUrl,StructParser parser, boolean bForceRequest){
        if(listView instanceof NewsPullToRefreshComponent){
            ((NewsPullToRefreshComponent)listView).setRequestTimeBefore(System.currentTimeMillis());
        }
        loader.request(requestUrl, parser, null, null, bForceRequest);
    }

    protected void loadDataWithMessage(String requestUrl,StructParser parser,String msg) {
        if(listView instanceof NewsPullToRefreshComponent){
            ((NewsPullToRefreshComponent)listView).setRequestTimeBefore(System.currentTimeMillis());
        }
        loader.requestWithMessage(requestUrl,parser,msg);
    }

    public void requestWhenPullToFresh() {
        // Without a URL a pull does nothing at all, not even a header reset.
        if (newsUrl == null)
            return;
        // If the URL contains both "stock_mlist" and "%s", the subclass hook runs first, then the
        // second block resets the header, shows a toast and returns without making a request.
        if(newsUrl.indexOf("stock_mlist")!=-1){
        	if(newsUrl.indexOf("%s")!=-1){
        		onRefreshStockList();
        	}
        }
        if(newsUrl.indexOf("stock_mlist")!=-1){
	        if(newsUrl.indexOf("%s")!=-1){
	        	if(listView != null){
	        		listView.resetHeader();
	        	}
	        	ToastUtils.show(getContext(), "您未添加自选股", 2000, 3);
	        	return;
	        }
        }

        if(listView instanceof NewsPullToRefreshComponent){
            ((NewsPullToRefreshComponent)listView).setRequestTimeBefore(System.currentTimeMillis());
        }
        // 调试模式下重新读取资讯链接并请求测试地址，始终强制刷新
        if (Logger.isDebugMode()) {
        	// Debug mode rebuilds newsUrl from the resource, but the request itself goes to
        	// getTestUrl, and it is forced in both modes.
        	newsUrl = getResources().getString(titleResId);
        	newsUrl = HexinUtils.formatNewsUrl(newsUrl,null);
		}
        loadData(Logger.isDebugMode() ? getTestUrl() : newsUrl, parser,true);
    }

    private String getTestUrl(){
    	// Uses the same resource id as newsUrl, but looks it up through StringResourceManager
    	// instead of getResources.
    	String test_newsUrl = StringResourceManager.getString(titleResId);
    	test_newsUrl = HexinUtils.formatNewsUrl(test_newsUrl,null);
        return test_newsUrl;

    }

    protected void onRefreshStockList(){
    
    }
    protected void cancelRequest(){
    	if(loader != null){
    		loader.cancel();
    	}
    }
    protected void onStatusChanged(int newStatus){
        // to be overrided
    }

    protected abstract void onStructLoaded(InfoStruct struct);

    protected abstract String getClassName();

    // /////////////////////////////////////////////////////////////////////////
    // debug>>

    // intercept for data request test

    protected InputStream getDebugStream(){
        return null;
    }

    // <<end debug
    // /////////////////////////////////////////////////////////////////////////

    protected void postStatus(int status) {
        // Safe to call from the loader's thread: only the field write happens here, and all UI
        // work is done when the handler message runs.
        this.status = status;
        handler.sendMessage(handler.obtainMessage(WHAT_STATUS_CHANGED));
    }

    /**
     * 绑定下拉刷新列表
     */
    public void setPullToRefresh(PullToRefreshExpandableListView listView) {
        this.listView = listView;
    }

    // /////////////////////////////////////////////////////////////////////////
    // utility methods>>>

    /**
     * 格式化时间数据
     * @param date
     * @return 如果是当天，则显示为“HH:mm”，如果不是，显示为"MM月dd日"
     */
    public String getRefreshShowTime(Date date){
        // Returns "" for null. Otherwise the date is compared with the current time by year and
        // day-of-year in the default time zone: a match gives "HH:mm", for example "09:05", and
        // any other day gives "MM月dd日".
        String showTime = "";
        if(date!=null){
            Calendar c = Calendar.getInstance();// 获得系统时间.
            c.setTime(new Date());
            Calendar info = Calendar.getInstance();
            info.setTime(date);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat();

            // 如果是同一天的，显示时间；其他，显示日期。
            if(info.get(Calendar.YEAR) == c.get(Calendar.YEAR) &&
                    info.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)){
                simpleDateFormat.applyPattern("HH:mm");
            }else{
                simpleDateFormat.applyPattern("MM月dd日");
            }

            showTime = simpleDateFormat.format(date);
        }
        return showTime;
    }

    public String getRefreshShowTime(String dateString){
        String refreshTime = "";
        // Non-digit or null input gives "". A value with fewer than 11 digits is taken as seconds:
        // a 10-digit value gets "000" appended and becomes a 13-digit millisecond value, while a
        // 13-digit value is parsed as it is.
        if(dateString != null && HexinUtils.isDigital(dateString)){
        	if(dateString.length()<11){
        		dateString+=TIME_FROM_LINUX_WIN;
        	}
            refreshTime = getRefreshShowTime(new Date(Long.parseLong(dateString)));
        }
        return refreshTime;
    }

    protected void onCacheStructLoaded(InfoStruct struct) {
    }

    /**
     * Does nothing if the file is missing. Parsing runs on a ThreadPool thread; the callbacks are
     * posted to the handler, on the UI thread.
     */
    public void loadInformationCache(String name, final StructParser parser) {
        final String fullPath = cacheDir + name;
        File file = new File(fullPath);
        // If the file does not exist, no task is queued and no callback runs.
        if (file.exists()) {
            ThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    try {
                        FileInputStream inStream = new FileInputStream(fullPath);
                        final InfoStruct struct;
                        try {
                            // The stream is closed in the finally block even when parse throws.
                            // Only IOException and FileNotFoundException are caught and printed,
                            // and a null struct produces no callback.
                            struct = parser.parse(inStream);
                        } finally {
                            inStream.close();
                        }

                        if (struct != null) {
                            // Posting to the handler makes the subclass callbacks run on the
                            // view's thread and not on the pool thread.
                            handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        // If onCacheStructLoaded throws, the exception is printed
                                        // and LOAD_CACHE_SUCCESS is not reported.
                                        onCacheStructLoaded(struct);
                                        onStatusChanged(LOAD_CACHE_SUCCESS);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= 14) {
            firstVisiblePosition = getFirstVisiblePosition();
        }
    }

    // end utility methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public final void changeInfoStatus(int status) {
        // Final so that every status change from the loader goes through postStatus and the
        // handler.
        postStatus(status);
    }

    @Override
    public final void handleStruct(InfoStruct struct) {
        // Unlike status changes, this does not go through the handler, so onStructLoaded runs on
        // whichever thread the loader calls it from.
        onStructLoaded(struct);
    }
}
