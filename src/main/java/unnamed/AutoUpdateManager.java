/*
 * Runs update checks as a lazily created singleton: it fetches an update file list from a server,
 * caches it as filelist.xml and hands it to a FileListManager, which decides whether to prompt,
 * download or install. checkAutoUpdate is the entry point; it either re-evaluates the cached list
 * or calls startAutoUpdateTimer, which schedules a 20-second UpdateTimerTask and runs
 * downloadFileList on a thread pool. The volatile isUpdating flag is shared by the calling thread,
 * the worker and the timer thread. When the worker ends it clears the flag and cancels the timer.
 * So the timer task acts, showing a "no new version" prompt for foreground checks, only when the
 * fetch is still running after the delay. onCancel, from the waiting dialog, and release() also
 * cancel the timer.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class AutoUpdateManager implements DialogInterface.OnCancelListener {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000); a background check whose last successful list
     * fetch is at least this old goes back to the server.
     */
    private static final int TIME_ONE_DAY = 86400000;
    
    /**
     * SharedPreferences file holding the time of the last successful list write, under the key
     * "_sp_syn_time_after_auth_success".
     */
    private static final String SHARED_PREFERENCES_NAME = "syn_auto_update";
    
    /**
     * Cleared by release(), so the next getInstance() builds a fresh manager with a new
     * FileListManager.
     */
    private static AutoUpdateManager instance;
    
    private FileListManager fileListManager;
    
    private Timer timer;
    
    /**
     * Pending timeout task; while it is non-null startAutoUpdateTimer schedules no second one.
     */
    private UpdateTimerTask updateTask;
    
    private volatile boolean isUpdating = false;
    
    /**
     * Mode of the most recent checkAutoUpdate call; the timeout task reads it to decide whether to
     * show a prompt.
     */
    private boolean lastBackground = false;
    
    /**
     * Timeout after which an unfinished check counts as "no new version": 20000 ms, i.e. 20
     * seconds.
     */
    private int delayMillis = 20000;
    
    //更新标题
    private String checkTitle = null;
    //正在检查，请稍后
    private String checkingWaitText = null;
    //更新提示
    private String noticeText = null;
    
    //没有新版本
    private String noMessageText = null;
    
    //确定
    private String okButtonText = null;
    
    /**
     * The dialog texts are read from the main activity; without a UiManager they stay null.
     */
    private AutoUpdateManager() {
        fileListManager = new FileListManager();
        timer = new Timer("timer_AutoUpdateManager");
        
        
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if(uiManager != null){
            Activity mainActivity = uiManager.getActivity();
            this.checkTitle = mainActivity.getString(R.string.str_check_update);
            this.checkingWaitText = mainActivity.getString(R.string.str_checking_wait);
            this.noticeText = mainActivity.getString(R.string.revise_notice);
            this.noMessageText = mainActivity.getString(R.string.btn_request_no_message);
            this.okButtonText = mainActivity.getString(R.string.button_ok);
        }
    }
    
    public static AutoUpdateManager getInstance() {
        if (instance == null) {
            instance = new AutoUpdateManager();
        }
        return instance;
    }
    
    public FileListManager getFileListManager() {
        return this.fileListManager;
    }
    
    /**
     * Background calls whose last fetch is a day old or more go to the server, for example 30
     * hours ago gives 108000000 ≥ 86400000. Newer ones only re-run
     * FileListManager.startCheckUpdate on the cached list, with no network. Foreground calls
     * always show the waiting dialog and fetch unless a fetch is already running.
     */
    public void checkAutoUpdate(boolean backGround) {
        // An active package download blocks every check, background or foreground, with a toast.
        if (fileListManager.isDownloading()) {
            Context context = HexinApplication.getInstance();
            if (context != null) {
                ToastUtil.showToast(HexinApplication.getInstance(), context.getResources().getString(R.string.check_update_is_download), 2000, 3);
            }
            //无论是不是静默更新，只要静默更新中就生效
            
            Logger.d("sendlog","AutoUpdateManager checkAutoUpdate fileListManager.isAllreadyInDownload()=true return, backGround=" + backGround + ",isupdate=" + isUpdating);
            return;
        }  
        
        long currentTime = System.currentTimeMillis();
        //从sharedPerfece中读取上次更新时间
        long lastSynTime = SharedPrefs.getLong(MiddlewareProxy.getUiManager().getActivity(), "_sp_syn_time_after_auth_success", SHARED_PREFERENCES_NAME);
        boolean isOverTime = false;
        if (currentTime - lastSynTime >= TIME_ONE_DAY) {
            isOverTime = true;
        }
        
        
        Logger.d("sendlog","AutoUpdateManager checkAutoUpdate backGround=" + backGround + ",isOverTime=" + isOverTime + ",lastSynTime=" + lastSynTime + ",isUpdate=" + isUpdating);        
        
        if (backGround) {//静默更新
            // A background request made while a fetch is running is dropped.
            if (!isUpdating) {
                // Silent mode makes FileListManager skip message dialogs and the storage notice.
                fileListManager.setSilent(true);
                if (isOverTime) {
                    startAutoUpdateTimer(backGround);                    
                }else {
                    fileListManager.startCheckUpdate();
                }
            }
        }else {//主动更新
            UiManager uiManager = MiddlewareProxy.getUiManager();
            if(uiManager != null) {
                // This manager is passed as the cancel listener, so dismissing the dialog reaches
                // onCancel.
                uiManager.showWaitingDialog(this,this.checkTitle,this.checkingWaitText);
            }
            
            fileListManager.setSilent(false);
            // If a fetch is already running, only the dialog is shown; that fetch's worker
            // dismisses it when it ends.
            if (!isUpdating) {
                startAutoUpdateTimer(backGround);
            }
        }
        // Recorded after branching so the timeout task sees the mode of the latest call.
        lastBackground = backGround;
    }
    
    /**
     * Synchronized with cancelAutoUpdate and the worker's final reset. The timer is rebuilt when
     * cancelAutoUpdate has nulled it, because a cancelled java.util.Timer cannot accept new tasks.
     */
    private synchronized void startAutoUpdateTimer(boolean substitute) {
        if (timer == null) {
            timer = new Timer("AutoUpdateManager1");
        }
        if (updateTask == null) {
            updateTask = new UpdateTimerTask();
            timer.schedule(updateTask,delayMillis);
        }
        
        // The flag is raised before the fetch is submitted; raised afterwards, a fast worker could
        // clear it first and leave it stuck true.
        isUpdating = true;        
        downloadFileList();
    }
    
    /**
     * Nulls both fields so the next startAutoUpdateTimer creates a new timer and task.
     */
    private synchronized void cancelAutoUpdate() {
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * On a pool thread it builds the URL, downloads the list bytes, writes them to filelist.xml
     * and records the time. Then FileListManager evaluates the new list. Whether it succeeds or
     * fails, the worker dismisses the waiting dialog, clears isUpdating and cancels the timer, so
     * the timeout prompt cannot follow.
     */
    public void downloadFileList() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                OutputStream fos = null;
                String params = buildUpdateParams();
                String path = StringResourceManager.getString(R.string.upgrade_base_url) + params;
                HttpCacheTools.HttpBytesResult msg = null;
                try {
                    msg = HttpCacheTools.fetchBytes(path.trim(), null, true);

                    if (msg != null) {
                        if (msg.content != null) {
                            byte[] contentBytes= msg.content;                 
                            boolean written = false;
                            try {
                                fos = FileCacheUtil.openFileForWrite(FileListManager.FILELIST_XML);
                                fos.write(contentBytes);
                                fos.flush();
                                written = true;
                                // The timestamp is stored only after a complete write and flush; a
                                // failed write keeps the old time, so the next background check
                                // fetches again.
                                SharedPrefs.putLong("_sp_syn_time_after_auth_success", SHARED_PREFERENCES_NAME, System.currentTimeMillis());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                            // Evaluates only a fully written list; fileListManager may have been
                            // nulled by release() while the fetch ran.
                            if (written && fileListManager != null) {
                                fileListManager.checkUpdateOnLaunch();
                            }
                        }else {
                            Logger.logDetail("AM_LOGIN","FirstPageQueue_ADUpdateTimeVerifyTask_run:msg.contentBytes=null, code=" + msg.resultCode);
                        }
                    }else {
                        Logger.log("AM_LOGIN","FirstPageQueue_ADUpdateTimeVerifyTask_run:msg=null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                
                UiManager uiManager = MiddlewareProxy.getUiManager();
                if(uiManager != null) {
                    uiManager.dismissWaitingDialog();
                }
                
                // Same monitor as the synchronized start and cancel methods, so the reset cannot
                // interleave with a new start.
                synchronized (AutoUpdateManager.this) {
                    isUpdating = false;
                    cancelAutoUpdate();
                }
            }
        });
    }
    
    /**
     * Produces "for=<channel>%5Eapp_version=<version>%5Eprogid=<product>%5Eprotocol=1/", where %5E
     * is the URL-encoded '^' separator. Channel and product keep their built-in defaults unless a
     * push manager is available.
     */
    private String buildUpdateParams() {
        if (fileListManager == null) {
            return null;
        }
        String appVersion = fileListManager.getAppVersion();

        String updateId = "ths_metal_gphone_login";
        String progrId = "600";
        CommunicationService instance = CommunicationService.getInstance();
        if (instance != null) {
            HangqingAuthManager pAuthManager = instance.getPushManager();
            
            if(pAuthManager != null)
            {
                // When a push manager exists, both defaults are replaced by whatever its config
                // returns.
                updateId = pAuthManager.getConfigItem("for");// for 渠道号
                progrId = pAuthManager.getConfigItem("progid"); //产品号
            }
        }
        String params = "for=" + updateId 
            + "%5E" 
            + "app_version=" + appVersion 
            + "%5E" 
            + "progid=" + progrId 
            + "%5E" 
            + "protocol=" + FileListManager.getProtocolVersion() + "/";
        return params;
    }
    
    /**
     * The user closed the waiting dialog: the timeout task is cancelled and will show nothing,
     * while a running fetch still finishes and evaluates the list.
     */
    @Override
    public void onCancel(DialogInterface dialog) {        
        isUpdating = false;
        cancelAutoUpdate();
    }
    
    /**
     * Releases the file manager first, then stops the timer, then drops the singleton.
     */
    public void release() {
        if (fileListManager != null) {
            fileListManager.release();
            fileListManager = null;
        }
        cancelAutoUpdate();
        
        instance = null;
    }
    
    /**
     * Runs once on the Timer thread, delayMillis after being scheduled.
     */
    class UpdateTimerTask extends TimerTask {
        @Override
        public void run() {
            // Still true means the fetch has not finished within the delay.
            if (isUpdating) {
                isUpdating = false;
                
                // Only a foreground check gets the prompt; a background timeout passes silently.
                if (!lastBackground) {
                    UiManager uiManager = MiddlewareProxy.getUiManager();
                    if(uiManager != null){
                        uiManager.dismissWaitingDialog();
                        final Context context =  uiManager.getActivity();
                        final Handler handler = uiManager.getHandler();
                        if (context != null) {
                            // Posted to the UI handler because this code runs on the Timer thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showUpdateDialog(context);
                                }
                            });
                        }
                    }                    
                }                
            }
        }
        
        private void showUpdateDialog(Context context) {
            
            DialogFactory
            .createPromptDialog(context,
                        noticeText,
                        (CharSequence) noMessageText,
                        context.getResources().getString(R.string.label_ok_key))
            .show();
        }
    }
}
