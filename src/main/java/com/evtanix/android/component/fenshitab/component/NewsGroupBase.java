/*
 * Base for list-style news views. It reads a news URL and a type resource from XML attributes,
 * hands fetches to a NewsRequestManager that each instance creates with the subclass's
 * getClassName(), and receives that manager's callbacks as its StatusListener. Status changes are
 * moved onto the view's Handler and delivered to onStatusChanged, while parsed structs go straight
 * to the subclass's onStructReceived. Cached structs can be parsed from files under the app cache
 * directory on a ThreadPool thread and reported through onCacheStructLoaded followed by
 * onStatusChanged(LOAD_CACHE_SUCCESS). It also formats refresh times as a clock time for today or
 * as month and day otherwise.
 */
package com.evtanix.android.component.fenshitab.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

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
import unnamed.NewsRequestManager;
import unnamed.StructParser;
import unnamed.ThreadPool;

public abstract class NewsGroupBase extends ListBaseContent implements NewsRequestManager.StatusListener {

	/**
	 * Created in each constructor before attributes are read; getStatus and isRequesting only
	 * report what this manager holds.
	 */
	protected NewsRequestManager requestManager;
	
    /**
     * Cache folder path ending in a separator, set in initFromAttributes; it stays null when the
     * view is built with a null context.
     */
    private String cacheDirectory;
    
    public static final String TAG = "NewsBase";

    /**
     * 秒数补位为毫秒数
     */
    public static final String TIME_FROM_LINUX_WIN = "000";

    /**
     * 状态发生变化
     */
    public static final int WHAT_STATUS_CHANGED = 0;

    /**
     * 加载本地缓存的新闻数据成功
     */
    public static final int LOAD_CACHE_SUCCESS = 8;

    /**
     * Status handed from postStatusChanged to statusHandler; the message carries only
     * WHAT_STATUS_CHANGED, so the value travels through this field and is read when the message is
     * handled.
     */
    private int pendingStatus;

    /**
     * 新闻分组的构造方法
     * @param context
     * @param attrs
     */
    public NewsGroupBase(Context context, AttributeSet attrs) {
        super(context,attrs);
        // The manager is built and given this view as listener before initFromAttributes, so
        // onInitAttributes overrides can already use requestManager. getClassName() is abstract
        // and runs during construction, before any subclass field initialisers have run.
        requestManager = new NewsRequestManager(context, getClassName());
        requestManager.setStatusListener(this);
        initFromAttributes(context, attrs);
    }

    /**
     * Same setup as the two-argument constructor, with a default style passed to the parent.
     */
    public NewsGroupBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        requestManager = new NewsRequestManager(context, getClassName());
        requestManager.setStatusListener(this);
        initFromAttributes(context, attrs);
    }

    public NewsGroupBase(Context context) {
        // Passes null attrs, so initFromAttributes skips the styled attributes: newsUrl and
        // formattedUrl stay null and typeResourceId stays 0, but the cache directory is still set.
        this(context, null);
    }

    /**
     * 请求状态
     * @return
     */
    public int getStatus() {
        return requestManager.getStatus();
    }

    /**
     * 判断是否是在请求状态
     * @return
     */
    public boolean isRequesting() {
        return requestManager.isRequesting();
    }

    protected void createPullViews() {
        // Cancels whatever request the manager has running.
        if (requestManager != null) {
            requestManager.cancelRequest();
        }
    }

    protected String newsUrl;

    /**
     * 最原始的URL
     */
    protected String formattedUrl;

    protected int typeResourceId;

    /**
     * 初始化自定义属性
     */
    private final void initFromAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            // Index 0 is a resource id for the news URL string and index 1 is the type resource
            // id; -1 and 0 are their not-set defaults.
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.NewsBase);

            /**
             * 第0个属性表示新闻地址的资源ID
             */
            int newsUrlId = a.getResourceId(0, -1);
            if (newsUrlId != -1) {
                newsUrl = getResources().getString(newsUrlId);
                newsUrl = HexinUtils.formatNewsUrl(newsUrl, null); // 地址先加上头
                // formattedUrl keeps the prefixed URL as first built, so it still holds that value
                // if a subclass later changes newsUrl.
                formattedUrl = newsUrl;
            }

            typeResourceId = a.getResourceId(1, 0);
            a.recycle();
        }
        if (context != null) {
            /**
             * 获得缓存文件的存储地址
             */
            cacheDirectory = context.getCacheDir() + File.separator + "infomationCache" + File.separator;
        }
        // Called on every construction, even with a null context or attrs, so overrides must
        // handle nulls.
        onInitAttributes(context, attrs);
    }

    /**
     * 初始化其他属性
     * @param context
     * @param attrs
     */
    protected void onInitAttributes(Context context, AttributeSet attrs) {
        // handled by subclass
    }

    /**
     * 请求数据，交给请求管理去做
     */
    protected void requestData(String url, StructParser parser) {
        // Defaults local to false.
        requestData(url, parser, false);
    }

    /**
     * 请求数据，交给请求管理去做
     */
    protected void requestData(String url, StructParser parser, boolean local) {
        // Both overloads end here, and the two null arguments are the same for every request from
        // this class.
        requestManager.request(url, parser, null, null, local);
    }

    protected void onStatusChanged(int status) {
    }

    /**
     * 获得调试流
     * @return
     */
    protected InputStream getDebugStream() {
        return null;
    }

    /**
     * 逻辑线程中转为UI线程进行处理
     * @param status
     */
    protected void postStatusChanged(int status) {
        this.pendingStatus = status; //状态
        // statusHandler was made with the no-argument Handler constructor, so it belongs to the
        // looper of the thread that built the view; the caller's thread may differ.
        statusHandler.sendMessage(statusHandler.obtainMessage(WHAT_STATUS_CHANGED));
    }

    /**
     * 状态信息，将数据模型中的数据状态转移到这里进行处理
     */
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case WHAT_STATUS_CHANGED:
                    // Delivers the status last stored in pendingStatus, not a value taken from the
                    // message.
                    onStatusChanged(pendingStatus);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取刷新时间的显示
     * @param date
     * @return
     */
    public String getRefreshShowTime(Date date) {
        // A null date yields an empty string.
        String displayTime = "";
        if (date != null) {
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            Calendar instTime = Calendar.getInstance();
            instTime.setTime(date);

            SimpleDateFormat sdf = new SimpleDateFormat();
            // Year and day-of-year are both compared because day-of-year alone repeats every year.
            // A time from today prints as hours and minutes, and anything else prints as a
            // two-digit month and day.
            if (instTime.get(Calendar.YEAR) == now.get(Calendar.YEAR) && instTime.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                sdf.applyPattern("HH:mm");
            } else {
                sdf.applyPattern("MM月dd日");
            }
            displayTime = sdf.format(date);
        }

        return displayTime;
    }

    /**
     * 获取刷新时间
     *
     * @param inst  时间数字串(秒数或毫秒数)
     * @return 字符串时间
     */
    public String getRefreshShowTime(String inst) {
        String displayTime = "";

        // Null or non-digit input returns the empty string.
        if (inst != null && HexinUtils.isDigital(inst)) {

            /**
             * 转换为毫秒数
             */
            if (inst.length() < 11) {
                // Values under 11 digits are treated as seconds and get three zeros appended, so
                // 1234567890 becomes 1234567890000 milliseconds; longer values are taken as
                // milliseconds already.
                inst = inst + TIME_FROM_LINUX_WIN;
            }

            Date date = new Date(Long.parseLong(inst));
            displayTime = getRefreshShowTime(date);
        }

        return displayTime;
    }

    /**
     * 返回所属类名
     *
     * @return
     */
    protected abstract String getClassName();

    @Override
    public final void changeInfoStatus(int status) {
        // The manager may call this off the UI thread, so the status is posted to statusHandler
        // instead of being handled here.
        postStatusChanged(status);
    }

    @Override
    public final void handleStruct(InfoStruct infoStruct) {
        // Unlike status changes, structs are passed on directly without the handler, on whichever
        // thread the manager calls from.
        onStructReceived(infoStruct);
    }

    /**
     * 收到结构体
     * @param infoStruct
     */
    protected abstract void onStructReceived(InfoStruct infoStruct);

    /**
     * Does nothing by default; it is called on the handler's thread after a cached struct parses,
     * just before onStatusChanged(LOAD_CACHE_SUCCESS).
     */
    protected void onCacheStructLoaded(InfoStruct infoStruct){

    }

    /**
     * 加载缓存数据
     *
     * @param fileName 缓存文件名
     * @param parser   解析器
     */
    public void loadInfomaitionCache(String fileName, final StructParser parser) {
        final String path = cacheDirectory + fileName;
        // If the file is missing, nothing runs and neither callback fires.
        if (new File(path).exists()) {
            // Parsing runs on a pool thread. onCacheStructLoaded and
            // onStatusChanged(LOAD_CACHE_SUCCESS) are posted to statusHandler, so they run on the
            // UI thread like other status changes.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(path);
                        final InfoStruct info = parser.parse(fis);
                        // A null parse result also skips both callbacks.
                        if (info != null) {
                            statusHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        onCacheStructLoaded(info);
                                        onStatusChanged(LOAD_CACHE_SUCCESS);
                                    } catch (Exception e) {
                                        // Exceptions from the subclass callbacks are caught and
                                        // printed so they do not escape the posted Runnable.
                                        e.printStackTrace();
                                    }
                                }
                            });
                            fis.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        }
    }


}
