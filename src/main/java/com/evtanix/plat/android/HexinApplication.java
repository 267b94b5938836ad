/*
 * Application subclass that sets up app-wide services at process start and holds shared state that
 * other classes reach through the static getInstance(). onCreate stores the instance first. It
 * then starts the performance monitor and the bundle manager, reads logging switches from shared
 * preferences, enables StrictMode when debug logging is on, and sets up the HTTP cache, Fresco,
 * activity-lifecycle tracking and the IM manager. Many members are plain getters and setters over
 * page, stock, session and timer state. Two parts carry more logic: an idle timeout that sends a
 * quit request for the trading account, and two timer slots whose setters cancel the old timer
 * when cleared.
 */
package com.evtanix.plat.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.bull.BullBundleManager;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.performancemonitor.EntryParameter;
import com.evtanix.performancemonitor.PerformanceMonitor;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ActivityLifecycleTracker;
import unnamed.ActionRequest;
import unnamed.CbasUploader;
import unnamed.GlobalConfig;
import unnamed.HttpCacheTools;
import unnamed.Logger;
import unnamed.PageNode;
import unnamed.PageQuery;
import unnamed.RuntimeParam;
import unnamed.SharedPrefs;
import unnamed.UiManager;

public class HexinApplication extends MultiDexApplication {
    private final static String logTag = HexinApplication.class.getSimpleName();

    /**
     * Set at the start of onCreate; getInstance returns null before that, which is why
     * ConnectionChangeReceiver checks it before use.
     */
    private static HexinApplication instance = null;

    private int statusCode;

    private PageNode currentPageNode;

    private Typeface fontTypeface;

    private PageQuery primaryDataSet = null, timeShareDataSet = null;

    private PageQuery tradeDataSet = null;

    private PageQuery f10DataSet = null;

    private EQBasicStockInfo currentStockInfo = null;

    private RuntimeParam userSession;

    /**
     * Created lazily by putExtraParam; getExtraParams returns null until the first non-null value
     * is put.
     */
    private Hashtable<String, String> extraParams = null;

    private int pageId;

    public GlobalConfig globalConfig = null;

    private long startTime = 0;

    private boolean firstLaunchDone = false;

    private Timer quitWeituoTimer = null;

    /**
     * True from the moment QuitWeituoTask fires until resetQuitWeituo or a new scheduleQuitWeituo
     * clears it; read and written under the instance lock.
     */
    private boolean quitWeituoPending = false;

    private boolean quoteSpeedEnabled = false;

    private String lastKnownUserId = null;

    private boolean backgroundMode = false;

    /**
     * Timer slots filled by other classes; passing null to a setter cancels and purges the timer
     * held at that moment.
     */
    private Timer primaryTimer = null;

    private Timer secondaryTimer = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup so that code run by the steps below can already reach
        // the instance.
        instance = this;

        // The monitor starts with parameters built from preference switches, before
        // BullBundleManager is initialised.
        PerformanceMonitor.start(createPerformanceParameter());

        BullBundleManager.getInstance().init(this);

        // 是否开启log输出
        boolean isLogKeyOpen = SharedPrefs.getBoolean(this, "log_off_on_state_info",
                "log_key_is_open", false);
        // 是否开启速度相关log输出
        boolean isSpeedLogOpen = SharedPrefs.getBoolean(this, "log_off_on_state_info",
                "log_key_speed_is_open", false);
        Logger.setDebugEnabled(isLogKeyOpen);
        Logger.setSpeedLogEnabled(isSpeedLogOpen);

        // StrictMode is enabled only when the saved debug-log switch is on; it detects every check
        // and only logs, so violations do not stop the app.
        if (Logger.isDebugEnabled()) {

            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll()
                    .penaltyLog().build()); // 打印logcat，当然也可以定位到dropbox，通过文件保存相应的log
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog()
                    .build());
        }

        HttpCacheTools.installCache();

        Fresco.initialize(this);

        // registerActivityLifecycleCallbacks exists from API level 14, hence the version check.
        if(Build.VERSION.SDK_INT >= 14){
            ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
            this.registerActivityLifecycleCallbacks(tracker);
        }

        HXIMManager.get().init();

    }

    public static HexinApplication getInstance() {
        return instance;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public PageNode getCurrentPageNode() {
        return currentPageNode;
    }

    public void setCurrentPageNode(PageNode currentPageNode) {
        this.currentPageNode = currentPageNode;
    }

    public EQBasicStockInfo getCurrentStockInfo() {
        return currentStockInfo;
    }

    public Hashtable<String, String> getExtraParams() {
        return extraParams;
    }

    public void putExtraParam(String key, String param) {
        // Null values are dropped, so putExtraParam(key, null) neither adds nor removes an entry;
        // a repeated key overwrites the old value.
        if (this.extraParams == null) {
            this.extraParams = new Hashtable<String, String>();
        }
        if (param != null) {
            this.extraParams.put(key, param);
        }
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setCurrentStockInfo(EQBasicStockInfo currentStockInfo) {
        this.currentStockInfo = currentStockInfo;
    }

    public Typeface getFontTypeface() {
        return fontTypeface;
    }

    public void setFontTypeface(Typeface fontTypeface) {
        this.fontTypeface = fontTypeface;
    }

    public PageQuery getPrimaryDataSet() {
        return primaryDataSet;
    }

    public void setPrimaryDataSet(PageQuery primaryDataSet) {
        this.primaryDataSet = primaryDataSet;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isKlineAverageOpen(){
        // Kept in preferences rather than in a field, so the choice survives restarts; true when
        // never set.
        return SharedPrefs.getBoolean(getApplicationContext(), "sp_kline_average_open",  "sp_key_kline_average_open", true);
    }
    public void setKlineAverageOpen(boolean isOpen){
        SharedPrefs.putBoolean(getApplicationContext(), "sp_kline_average_open", "sp_key_kline_average_open", isOpen);
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isQuoteSpeedEnabled() {
        return quoteSpeedEnabled;
    }

    public void setQuoteSpeedEnabled(boolean quoteSpeedEnabled) {
        this.quoteSpeedEnabled = quoteSpeedEnabled;
    }

    /**
     * Clears any pending quit first. Does nothing without a logged-in trading account. The timeout
     * is stored in minutes, 30 when not set (as the settings page shows); -1 schedules no task.
     */
    public synchronized void scheduleQuitWeituo() {
        // An earlier pending quit is dropped first, even when the method then returns early.
        quitWeituoPending = false;
        if (MiddlewareProxy.getCommonLoginWeiTuoAccount() == null) {
            return;
        }
        if (quitWeituoTimer == null) {
            // Reused while not null; cancelQuitTimer discards it together with every task still
            // queued on it.
            quitWeituoTimer = new Timer("timer_HexinApplication");
        }
        int timeout = SharedPrefs.getInt(getApplicationContext(), "_sp_quitweituo_timeout",
                "quitweituo_timeout", 30);
        if (timeout == -1) {
            return;
        }
        // Example: the default 30 gives 30 * 60 * 1000 = 1,800,000 ms. The int product stays in
        // range for timeouts up to about 35,791 minutes.
        quitWeituoTimer.schedule(new QuitWeituoTask(), timeout * 60 * 1000);
    }

    /**
     * Runs on the timer thread. It sends the quit request through MiddlewareProxy, then, under the
     * application lock, discards the timer and marks the quit as pending so resetQuitWeituo can
     * react.
     */
    class QuitWeituoTask extends TimerTask {
        @Override
        public void run() {
            MiddlewareProxy.request(11601, 1817, -1, "reqctrl=2021", true, true);
            synchronized (HexinApplication.this) {
                // The lock is needed because the synchronized schedule and reset methods also read
                // and replace the timer and the flag.
                cancelQuitTimer();
                quitWeituoPending = true;
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void cancelQuitTimer() {
        if (quitWeituoTimer != null) {
            quitWeituoTimer.cancel();
            quitWeituoTimer = null;
        }
    }

    /**
     * When a quit has fired and a UI manager exists, the current page id is checked: inside
     * 11601–11999 or 2617–2698 an ActionRequest(0, 11601) is sent. The pending flag is then
     * cleared, and in every case the timer and its queued tasks are cancelled.
     */
    public synchronized void resetQuitWeituo() {
        if (quitWeituoPending) {
            UiManager uiManager = MiddlewareProxy.getUiManager();
            if (uiManager != null) {
                int currentPageId = Integer.valueOf(uiManager.getCurrentPageNode().getPageId());
                if ((currentPageId >= 11601 && currentPageId <= 11999)
                        || (currentPageId >= 2617 && currentPageId <= 2698)) {
                    ActionRequest actionRequest = new ActionRequest(0, 11601);
                    uiManager.sendRequest(actionRequest);
                }
            }
            quitWeituoPending = false;
        }
        cancelQuitTimer();
    }

    public RuntimeParam getUserSession() {
        return userSession;
    }

    public void setUserSession(RuntimeParam userSession) {
        this.userSession = userSession;
    }

    public boolean isBackgroundMode() {
        return backgroundMode;
    }

    public void setBackgroundMode(boolean inBackground) {
        this.backgroundMode = inBackground;
    }

    public Timer getPrimaryTimer() {
        return primaryTimer;
    }

    public void setPrimaryTimer(Timer primaryTimer) {
        // Only a null argument cancels. Setting a new timer over an existing one just replaces the
        // reference, so ConnectionChangeReceiver cancels its old timer itself before storing a new
        // one.
        if (null == primaryTimer) {
            if (null != this.primaryTimer) {
                this.primaryTimer.cancel();
                this.primaryTimer.purge();
            }
        }
        this.primaryTimer = primaryTimer;
    }

    public Timer getSecondaryTimer() {
        return secondaryTimer;
    }

    /**
     * Same rule as setPrimaryTimer; ConnectionChangeReceiver and its RefreshTask use this slot.
     */
    public void setSecondaryTimer(Timer secondaryTimer) {
        if (null == secondaryTimer) {
            if (null != this.secondaryTimer) {
                this.secondaryTimer.cancel();
                this.secondaryTimer.purge();
            }
        }
        this.secondaryTimer = secondaryTimer;
    }

    /**
     * Builds the performance monitor configuration. Exception capture is always on, block and leak
     * detection follow two preference switches that default to false, battery and data monitoring
     * are off, and uploads go through a CbasUploader.
     */
    public EntryParameter createPerformanceParameter() {

        CbasUploader cbasUploader = new CbasUploader();

        boolean isCheckLeak = SharedPrefs.getBoolean("_sp_check_leak", "check_leak", false);
        boolean isCheckBlock = SharedPrefs.getBoolean("_sp_check_block", "check_block", false);

        EntryParameter entryParameter = new EntryParameter();
        entryParameter.setExceptionSwitch(true);

        entryParameter.setBlockSwitch(isCheckBlock);
        entryParameter.setLeakSwitch(isCheckLeak);
        entryParameter.setBatterySwitch(false);
        entryParameter.setDataSwitch(false);
        entryParameter.setMpmContext(cbasUploader);
        entryParameter.setContext(this);

        // The trigger is a PendingIntent that starts CommunicationService with two flag extras.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 0x84, and FLAG_IMMUTABLE keeps whoever fires it from altering the intent.
        Intent triggerIntent = new Intent(this, CommunicationService.class);
        triggerIntent.putExtra("hexin_connect_push_flag_key",
                "hexin_connect_push_flag");
        triggerIntent.putExtra("hexin_exit_intent_startpush_flag_key",
                "hexin_exit_intent_startpush_flag");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0x84, triggerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        entryParameter.setTriggerIntent(pendingIntent);
        entryParameter.setTriggerIntentClassName("CommunicationService");

        return entryParameter;

    }
}
