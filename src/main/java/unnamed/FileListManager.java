/*
 * Decides and carries out app package updates from the cached filelist.xml. loadFileListFile and
 * parseFileList read that XML into fileList, keeping only its first file entry. startCheckUpdate
 * and checkUpdateOnLaunch compare the entry's version, purpose and file name with the running app
 * and with the records in FileListStore. They then either install a package that is already
 * downloaded (executeInstallAction) or raise an upgrade prompt (executeUpgradeAction). After the
 * user accepts, startUpdate and downloadFirstFile record the entry in the store and start a
 * FileDownloadTask whose results come back through the main-thread handler, which records the file
 * and opens the system installer. The purposes "upgrade", "upgrade_f" and "upgrade_untra" select
 * the actions, the last also depending on the weekday time window in isInUpgradeWindow.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Xml;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileListManager implements unnamed.DownloadNotifyListener {
    public interface DownloadProgressListener {
        
        /**
         * 下载成功时调用
         * 
         * @param filename: 文件名
         */
        public void onDownloadfinish(String path, String filename );
        
        /**
         * 下载进度变化
         */
        public void onDownloadProgress(String filename, long filesize, long processSize );
        
    }
    
    /**
     * XML element names read by parseFileList.
     */
    private static final String MSG = "msg";
    private static final String TYPE = "type";
    private static final String UPDATE_ID = "updateid";
    private static final String APPLET_VERSION = "appletversion";
    private static final String OPTION = "option";
    private static final String PURPOSE = "purpose";
    private static final String FILENAME = "filename";
    private static final String URL = "url";
    private static final String TIP = "tip";
    /**
     * Sent in every list request through getProtocolVersion and used as the default protocol until
     * a filelist element supplies one.
     */
    private static final String PROTOCOL_VERSION = "1"; // 协议版本
    public static final String FILELIST_XML = "filelist.xml";
    protected DownloadProgressListener listener;
    
    /**
     * Set at the start of each check; parseFileList clears it when the list carries a msg element,
     * so the check stops after the message is shown.
     */
    private boolean hasPendingCheck;
    /**
     * After a parse it holds at most one entry, because parsing stops at the first closing file
     * tag.
     */
    protected Vector<FileEntry> fileList = new Vector<FileEntry>();
    /** 当前处理的文件 */
    private FileEntry currentFile;
    /**
     * Stays 0 in this class, so every check looks at the first list entry.
     */
    private int currentIndex = 0;
    
    protected String protocol = PROTOCOL_VERSION;
    /**
     * Version tracked by the store for a download begun or finished; "0" means none. Download
     * start sets it to targetVersion and resetInstalledVersion sets it back to "0".
     */
    protected String installedVersion = "0";
    /**
     * Version of the list's first entry, read at the start of each check.
     */
    protected String targetVersion = "0";
    /**
     * Download destination given to the store and to download tasks.
     */
    private String cacheDir;
    /**
     * Directory searched for filelist.xml by hasLocalFileList.
     */
    private String filesDir;
    /**
     * Set by progress callbacks and cleared on stop, success or error; AutoUpdateManager refuses
     * checks while it is true.
     */
    private boolean isDownloading;
    /** 是否是静默升级,默认为true */
    private boolean silent = true;
    private FileListStore fileStore;
    
    protected String appVersion = "0";
    
    private String updateId = "";
    private String updateTip = "";
    
    /** 默认早上开始时间 */
    public static final int MORNING_START_HOUR = 9;
    
    /** 默认早上结束时间 */
    public static final int MORNING_END_HOUR = 15;
    
    /** 默认晚上开始时间 */
    public static final int EVENING_START_HOUR = 20;
    
    /** 默认晚上结束时间 */
    public static final int EVENING_END_HOUR = 24;
    
    /** 默认结束分钟 */
    public static final int DEFAULT_END_MINUTE = 30;
    
    /**
     * Per-instance copies of the window bounds used by isInUpgradeWindow.
     */
    private int morningStartHour = MORNING_START_HOUR;
    private int morningEndHour = MORNING_END_HOUR;
    private int eveningStartHour = EVENING_START_HOUR;
    private int eveningEndHour = EVENING_END_HOUR;
    private int endMinute = DEFAULT_END_MINUTE;
    
    /**
     * 构造函数
     */
    public FileListManager() {
        initPaths();
    }
    
    public boolean isSilent() {
        return silent;
    }
    
    public void setSilent(boolean silent) {
        this.silent = silent;
    }
    
    /**
     * Needs a UiManager; without one the directories and fileStore stay unset.
     */
    protected void initPaths() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if(uiManager != null){
            Context context = uiManager.getActivity();
            filesDir = context.getFilesDir().getPath();
            cacheDir = context.getCacheDir().getPath();
            fileStore = new FileListStore();
            String tempVersion = fileStore.getInstalledVersion();
            if (tempVersion != null) {
                installedVersion = tempVersion;
            }
            
            // The version reported in update requests is this fixed string, not the package's
            // versionName.
            appVersion = "GJ037.08.212";
        }
    }
    
    /**
     * 获取更新的标识id.
     * 
     * @return update id。
     */
    public String getUpdateId() {
        return updateId;
    }
    
    /**
     * 获取安装的软件版本.
     * 
     * @return 当前软件版本号。
     */
    public String getAppVersion() {
        return appVersion;
    }
    
    private boolean isFileStoreReady() {
        return fileStore.isDownloadComplete();
    }
    
    // 检查已下载的文件是否存在于外部缓存目录中
    private boolean isFileDownloaded() {
        // Looks for the package at <external cache>/10jqka/<store's local name>, the same place
        // installUpdate opens; without external storage it reports false and, outside silent mode,
        // shows the storage notice.
        String fileName = fileStore.getLocalFileName();
        File externalCacheDir = HexinUtils.getExternalCacheDir();
        boolean exists;
        if (externalCacheDir == null) {
            if (!silent) {
                showSdcardNotice();
            }
            exists = false;
        } else {
            exists = new File(externalCacheDir.getPath() + File.separator + "10jqka" + File.separator + fileName).exists();
        }
        return exists;
    }
    
    private void showSdcardNotice() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            Activity activity = uiManager.getActivity();
            new AlertDialog.Builder(activity).setMessage(activity.getResources().getString(R.string.needSdcard))
                    .setTitle(activity.getResources().getString(R.string.notice))
                    .setNeutralButton(R.string.label_ok_key, null).create().show();
        }
    }
    
    
    /**
     * 检查是否有更新时调用
     */
    public void startCheckUpdate() {
        // Evaluates the cached list without downloading it. If the entry's version equals the
        // running app's, the store's records are cleared. If the store already tracks this
        // version, purpose and file name, an "upgrade_f" entry, or an "upgrade_untra" entry
        // outside the window, installs the downloaded file or issues request 2050 with the entry's
        // tip. Otherwise, executeUpgradeAction prompts for the same purposes when the function
        // value "luanch_check_update" (default 1) is 1.
        hasPendingCheck = true;
        if (hasLocalFileList()) {
            loadFileListFile(FILELIST_XML);
            if (fileList != null &&  fileList.size() > 0 && hasPendingCheck) {
                targetVersion = fileList.get(currentIndex).getAppletVersion();
                currentFile = fileList.get(currentIndex);
                String upgradeType=currentFile.getPurpose();
                // For example, versionName "v1.2.3" and list version "1.2.3" compare equal, so the
                // app is current and the records are dropped.
                if(!isVersionDifferent(targetVersion)){
                    resetInstalledVersion();
                } else if (installedVersion.equals(targetVersion)
                        && isUpgradeTypeMatched() && isTargetVersionReady()) {
                    // && binds tighter than ||, so "upgrade_f" always passes, "upgrade_untra"
                    // passes only outside the window, and plain "upgrade" does nothing here; for
                    // example, "upgrade_untra" at 10:00 on a Tuesday is skipped.
                    if ("upgrade_f".equals(upgradeType) || "upgrade_untra".equals(upgradeType) 
                            && !isInUpgradeWindow()) {
                        if (isFileStoreReady() && isFileDownloaded()) {
                            executeInstallAction();
                        } else if(currentFile!=null){
                            // The same request and tip parameter that executeUpgradeAction issues
                            // for "upgrade_f".
                            ActionRequest request = new ActionRequest(0, 2050);
                            RuntimeParam param = new RuntimeParam(
                                    26,currentFile.getTip());
                            request.setNeedRefresh(false);
                            request.setParam(param);
                            MiddlewareProxy.executorAction(request);
                        }
                    }                  
                } else { // 当前版本已经不是最新版，启动升级
                    FunctionManager funManager = MiddlewareProxy.getFunctionManager();
                    if(funManager != null && currentFile!=null) {
                        if (("upgrade_f".equals(upgradeType) || "upgrade_untra".equals(upgradeType) 
                                && !isInUpgradeWindow())
                                && funManager.getFunctionValue("luanch_check_update", 1) == 1) {
                            executeUpgradeAction();
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * 检查升级与安装
     */
    public void checkUpdateOnLaunch() {
        // Run by AutoUpdateManager after a fresh list has been written, and skipped while a
        // download is running. Unlike startCheckUpdate it neither compares with the running app's
        // version nor filters by purpose. If the store fully tracks the entry and the file exists,
        // it installs; in every other case it prompts when "luanch_check_update" is 1.
        hasPendingCheck = true;
        if (hasLocalFileList()) {
            loadFileListFile(FILELIST_XML);
            if (fileList != null && fileList.size() > 0 && hasPendingCheck
                    && !isDownloading) {
                targetVersion = fileList.get(currentIndex).getAppletVersion();
                
                if (installedVersion.equals(targetVersion)
                        && isUpgradeTypeMatched() && isTargetVersionReady()) {
                    if(isFileStoreReady() && isFileDownloaded()){
                        executeInstallAction();
                    } else{
                        FunctionManager pFunManager = MiddlewareProxy
                                .getFunctionManager();
                        if (pFunManager != null
                                && pFunManager.getFunctionValue(
                                        "luanch_check_update", 1) == 1) {
                            executeUpgradeAction();
                        }
                    }
                } else {
                    FunctionManager pFunManager = MiddlewareProxy
                            .getFunctionManager();
                    if (pFunManager != null
                            && pFunManager.getFunctionValue(
                            "luanch_check_update", 1) == 1) {
                        executeUpgradeAction();
                    }
                }
                
            }
        }
    }
    
    /**
     * Matches when the list's file name equals the name the store recorded for its download.
     */
    private boolean isTargetVersionReady() {
        return fileList.get(currentIndex).getFileName().equals(fileStore.getFileName());
    }
    
    /**
     * Matches when the list's purpose equals the upgrade type the store recorded.
     */
    private boolean isUpgradeTypeMatched() {
        return fileList.get(currentIndex).getPurpose().equals(fileStore.getUpgradeType());
    }

    /**
     * Strips one leading 'v' or 'V' from both versions before comparing, so "V2.0" and "2.0" count
     * as equal. If the package lookup fails, the versions count as equal, which makes
     * startCheckUpdate clear the store.
     */
    private boolean isVersionDifferent(String newVersion) {
        boolean isDiff = true;
        try {
            PackageManager manager = HexinApplication.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(HexinApplication.getInstance().getPackageName(), 0);
            String oldVersion = info.versionName;
            if(oldVersion != null && oldVersion.toLowerCase().startsWith("v"))
            {
                oldVersion =  oldVersion.substring(1, oldVersion.length());
            }
            if(newVersion != null && newVersion.toLowerCase().startsWith("v"))
            {
                newVersion = newVersion.substring(1, newVersion.length());
            }
            isDiff = !TextUtils.equals(newVersion,oldVersion);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            isDiff = false;
        }
        return isDiff;
    }
    
    /**
     * Maps the entry's purpose to a prompt request carrying its tip as parameter 26: "upgrade"
     * gives 2052, "upgrade_f" gives 2050, and "upgrade_untra" gives 2052 inside the window and
     * 2050 outside it; other purposes issue nothing.
     */
    private void executeUpgradeAction() {
        if(fileList != null && !fileList.isEmpty()) {
            currentFile = fileList.get(currentIndex);
            String upgradeType = currentFile.getPurpose();
            if (upgradeType.equals("upgrade")) {
                if(currentFile!=null){
                    ActionRequest request = new ActionRequest(0, 2052);
                    RuntimeParam param = new RuntimeParam(
                            26,currentFile.getTip());
                    request.setNeedRefresh(false);
                    request.setParam(param);
                    MiddlewareProxy.executorAction(request);
                }    
            } else if (upgradeType.equals("upgrade_f")) {
                if(currentFile!=null){
                    ActionRequest request = new ActionRequest(0, 2050);
                    RuntimeParam param = new RuntimeParam(
                            26,currentFile.getTip());
                    request.setNeedRefresh(false);
                    request.setParam(param);
                    MiddlewareProxy.executorAction(request);
                }
            } else if (upgradeType.equals("upgrade_untra")) {
                if (isInUpgradeWindow()) {
                    if (currentFile != null) {
                        ActionRequest request = new ActionRequest(0, 2052);
                        RuntimeParam param = new RuntimeParam(
                                26, currentFile.getTip());
                        request.setNeedRefresh(false);
                        request.setParam(param);
                        MiddlewareProxy.executorAction(request);
                    }
                } else {
                    if (currentFile != null) {
                        ActionRequest request = new ActionRequest(0, 2050);
                        RuntimeParam param = new RuntimeParam(
                                26, currentFile.getTip());
                        request.setNeedRefresh(false);
                        request.setParam(param);
                        MiddlewareProxy.executorAction(request);
                    }
                }
            }
        }
    }
    
    /**
     * True only on weekdays, from 9:00 through 15:29 or from 20:00 onward, because HOUR_OF_DAY
     * tops out at 23 and only the morning end hour is cut at endMinute. For example, Wednesday
     * 15:29 is true, 15:30 false, 21:10 true and Saturday 10:00 false.
     */
    public boolean isInUpgradeWindow() {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int week = calendar.get(Calendar.DAY_OF_WEEK);

        if (week != Calendar.SATURDAY && week != Calendar.SUNDAY) {
            if ((hour >= morningStartHour && hour <= morningEndHour)
                   || (hour >= eveningStartHour && hour <= eveningEndHour)) {
                if (hour == morningEndHour) {
                    if (minute > endMinute - 1) {
                        return false;
                    }
                }
                return true;
            }
        } 
        return false;
    }
    
    
    /**
     * Unlike executeUpgradeAction, it chooses by the purpose the store recorded: "upgrade" gives
     * 2057, "upgrade_f" gives 2814, and "upgrade_untra" gives 2057 inside the window and 2814
     * outside it.
     */
    private void executeInstallAction() {
        String upgradeType = fileStore.getUpgradeType();
        if(upgradeType.equals("upgrade")){
            ActionRequest request = 
                    new ActionRequest(0,
                                      2057);
            request.setNeedRefresh(false);
            MiddlewareProxy.executorAction(request);
        } else if(upgradeType.equals("upgrade_f")){
            ActionRequest request_f = 
                    new ActionRequest(0,
                                      2814);
            request_f.setNeedRefresh(false);
            MiddlewareProxy.executorAction(request_f);
        } else if(upgradeType.equals("upgrade_untra")){
            if(isInUpgradeWindow()){
                ActionRequest request = 
                        new ActionRequest(0,
                                          2057);
                request.setNeedRefresh(false);
                MiddlewareProxy.executorAction(request);
            } else{
                ActionRequest request_f = 
                        new ActionRequest(0,
                                          2814);
                request_f.setNeedRefresh(false);
                MiddlewareProxy.executorAction(request_f);
            }
        }
    }
    
    /**
     * Both check methods do nothing unless filelist.xml exists in the app's files directory.
     */
    private boolean hasLocalFileList() {
        return new File(filesDir + File.separator + FILELIST_XML).exists();
    }
    
    /**
     * Pull-parses the list. START_DOCUMENT empties fileList, a filelist element sets protocol, and
     * a file element starts an entry that the following child elements fill. The closing file tag
     * stores that entry and ends parsing. A parse or I/O error leaves the list empty, and the
     * finally block closes the stream on every path, early returns included.
     */
    protected void parseFileList(InputStream inputStream) {
        if (inputStream != null) {
            FileEntry entry = null;
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(inputStream, "UTF-8");
                
                int eventType = parser.getEventType();// 产生第一个事件
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (eventType)// 判断事件类型
                    {
                        case XmlPullParser.START_DOCUMENT:
                            fileList.removeAllElements();
                            break;
                        case XmlPullParser.START_TAG:
                            if ("filelist".equals(name)) {
                                protocol = parser.getAttributeValue(null,
                                                                    "protocol");
                            } else if (MSG.equals(name)) {
                                if(isSilent()){//静默升级跳过提示
                                    // In silent mode parsing stops here; the list was emptied at
                                    // START_DOCUMENT, so the calling check finds no entry and does
                                    // nothing.
                                    return;
                                }
                                String msg = parser.nextText();
                                // Clearing the flag makes the calling check skip the entry logic
                                // after the message.
                                hasPendingCheck = false;
                                showMessage(msg);
                                return;
                            } else if ("file".equals(name)) {
                                entry = new FileEntry();
                            } else if (TYPE.equals(name)) {
                                String type = parser.nextText();
                                if (entry != null) {
                                    entry.setType( type );
                                }
                            } else if (UPDATE_ID.equals(name)) {
                                String id = parser.nextText();
                                if (entry != null) {
                                    // The id is kept on the manager, not on the entry, and only
                                    // while inside a file element.
                                    updateId = id;
                                }
                            } else if (APPLET_VERSION.equals(name)) {
                                String version = parser.nextText();
                                if (entry != null) {
                                    entry.setAppletVersion( version );
                                }
                            }else if (OPTION.equals(name)) {
                                String option =  parser.nextText();
                                if (entry != null) {
                                    entry.setOption( option );
                                }
                            }else if (PURPOSE.equals(name)) {
                                String purpose =  parser.nextText();
                                if (entry != null) {
                                    entry.setPurpose( purpose );
                                }
                            } else if(FILENAME.equals(name)) {
                                String fileName = parser.nextText();
                                if (entry != null) {
                                    entry.setFileName( fileName );
                                }
                            } else if (URL.equals(name)) {
                                String url = parser.nextText();
                                if (entry != null) {
                                    entry.setUrl( url );
                                }
                            } else if (TIP.equals(name)) {
                                String tip = parser.nextText();
                                if (entry != null) {
                                    entry.setTip( tip );
                                }
                            }
                            
                            break;
                        case XmlPullParser.END_TAG:
                            if ("file".equals(name)) {
                                // Only the first complete file is kept; later entries are never
                                // read.
                                fileList.add(entry);
                                // 只解析第一个文件
                                return;
                            }
                            
                            break;
                        default:
                            break;
                    }
                    eventType = parser.next();// 进入下一个元素并触发相应事件
                }
                
            } catch (XmlPullParserException ex) {
                ex.printStackTrace();
                fileList.removeAllElements();
            } catch (IOException ex) {
                ex.printStackTrace();
                fileList.removeAllElements();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            
        }
        
    }
    
    /**
     * Shows the body in a tip dialog and closes any waiting dialog left open by a foreground
     * check.
     */
    public void showMessage(String body) {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if(uiManager != null){
            uiManager.showTipDialog("提示",body);
            uiManager.dismissWaitingDialog();
        }
    }
    
    /**
     * 应用更新, 把file列表的数据加入数据库
     */
    public void applyFileList() {
        if ((fileList != null) && (fileList.size() > 0)) {
            ApkDownloadManager.getInstance().setStopped(false);
            // Set before downloading so that later checks find installedVersion equal to
            // targetVersion and treat the entry as tracked.
            installedVersion = targetVersion;
            
            fileStore.clearRecords();
            // The list returned by the store replaces the parsed one and is what gets queued.
            fileList = fileStore.updateFileList(fileList, cacheDir);
            saveFileList(fileList, this);
        }
    }
    
    /**
     * Bound to the main looper so that the download task's results, and the dialogs and installer
     * they trigger, are handled on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        
        public void handleMessage(Message msg){
            
            switch (msg.what) {                
                // Success: the message bundle carries the saved path and file name; the store
                // records them and the installer opens at once.
                case 0:
                    Bundle bundle = msg.getData();
                    String path = (String)bundle.get("path");
                    String name = (String)bundle.get("filename");
                    isDownloading = false;
                    fileStore.onFileDownloaded(path,name, listener, fileList);
                    installUpdate();
                    break;
                
                case -1:
                    isDownloading = false;
                    int errorCode = msg.arg1;
                    // Every error code except 5 is shown to the user as a message.
                    if(errorCode != 5)
                    {
                        String errorMsg = unnamed.DownloadNotifyListener.ErrorMessages.getErrorMessage(errorCode);                    
                        showMessage(errorMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    
    /**
     * 下载文件列表中的第一个文件
     */
    public void downloadFirstFile() {
        if (HexinUtils.getExternalCacheDir() != null
                && Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
            if (fileList != null && fileList.size() > 0) {
                ApkDownloadManager.getInstance().setStopped(false);
                installedVersion = targetVersion;
                fileStore.clearRecords();
                fileList = fileStore.updateFileList(fileList, cacheDir);
                UiManager uiManager = MiddlewareProxy.getUiManager();
                FileEntry file = fileList.get(0);
                if ((uiManager != null && file != null)
                        && ("add".equalsIgnoreCase(file.getOption()) || "modify"
                                .equalsIgnoreCase(file.getOption()))) {
                    EQSiteInfoBean siteInfo = HexinUtils.buildEQSiteInfoBean(
                                                                             fileList.get(0).getUrl(),
                                                                             fileList.get(0).getFileName());
                    if (siteInfo != null) {
                        siteInfo.setPath(cacheDir);
                        FileDownloadTask task = new FileDownloadTask(handler,uiManager.getActivity(),
                                                                     siteInfo);                        
                        if (ApkDownloadManager.getInstance().addTask(siteInfo, task)) {
                            task.start();
                        }
                    }
                }
            }
        } else if(!silent){
            showSdcardNotice();
        }        
    }
    
    /** The user agreed to update: shows the download progress page and downloads the new version. */
    public void startUpdate() {
        // Silent mode is turned off first so that storage and error notices reach the user during
        // the download.
        silent = false;
        ActionRequest request = new ActionRequest(0, 2053);
        request.setNeedRefresh(false);
        MiddlewareProxy.executorAction(request);
        downloadFirstFile();
    }

    /** Opens the system installer on the downloaded package. */
    public void installUpdate() {
        // Does nothing when external storage, the UI manager or the store's local file name is
        // missing. Otherwise it builds a content URI through FileProvider and grants the installer
        // read access to it.
        File external = HexinUtils.getExternalCacheDir();
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (external != null && uiManager != null && fileStore.getLocalFileName() != null) {
            File apk = new File(external, "10jqka" + File.separator + fileStore.getLocalFileName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(uiManager.getActivity(), ApkDownloadManager.FILE_PROVIDER, apk),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uiManager.getActivity().startActivity(intent);
        }
    }

    /**
     * With the records cleared and the version at "0", the next check no longer treats the entry
     * as tracked.
     */
    public void resetInstalledVersion() {
        fileStore.clearRecords();
        installedVersion = "0";
    }
    
    public void clearFileStore() {
        fileStore.clearAll();
    }
    
    
    @Override
    public void onNotifyfinish(EQSiteInfoBean siteInfo) {        
        fileStore.onFileDownloaded( siteInfo.getPath(), 
                         siteInfo.getFileName(),listener,fileList);
    }
    
    @Override
    public void onNotifyProgress(String fileName, boolean hasNewer, long currentByte, long totalByte) {
        isDownloading = true;
        if (hasNewer && currentByte > 0) {
            ActionRequest request = new ActionRequest(0, 2053);
            request.setNeedRefresh(false);
            MiddlewareProxy.executorAction(request);    
        } else {
            if(listener!=null){
                listener.onDownloadProgress(fileName, currentByte, totalByte);                    
            }
        }
        
    }
    
    @Override
    public void onNotifyDownLoadError(int error, EQSiteInfoBean siteInfo) {
        String errorMsg = unnamed.DownloadNotifyListener.ErrorMessages.getErrorMessage(error);
        showMessage(errorMsg);
    }
    
    /**
     * 将filelist中所有的文件保存到数据库中
     */
    public void saveFileList(Vector<FileEntry> fileList,
            unnamed.DownloadNotifyListener listener) {
        for (int i = 0; i < fileList.size(); i++) {
            FileEntry entry = fileList.elementAt(i);
            EQSiteInfoBean siteInfo = new EQSiteInfoBean();
            siteInfo.setPath( entry.getPath() );
            siteInfo.setUrl( entry.getUrl() );
            siteInfo.setFileName( entry.getFileName() );
            if ("add".equalsIgnoreCase(entry.getOption())
                    || "modify".equalsIgnoreCase(entry.getOption())) {
                ApkDownloadManager.getInstance().addDownload(siteInfo, listener);
            } else if ("del".equalsIgnoreCase(entry.getOption())) {
            }
        }
    }
    
    
    public void setListener(DownloadProgressListener listener) {
        this.listener = listener;
    }
    
    /**
     * Releases the shared download manager, stops the listener when it is a FileDownloadTask and
     * closes the store; fileStore itself is kept.
     */
    public void release() {
        ApkDownloadManager.release();        
        if( listener!=null && listener instanceof FileDownloadTask ){
            ((FileDownloadTask) listener).stop();
            listener = null;
        }
        if(fileStore!=null){
            fileStore.close();            
        }
    }
    
    /**
     * Opens the named file through FileCacheUtil, the same helper AutoUpdateManager writes
     * filelist.xml with, and parses it; parseFileList closes the stream.
     */
    protected void loadFileListFile(String filename){
        Activity curActivity = MiddlewareProxy.getUiManager().getActivity();
        InputStream inputStream = 
                FileCacheUtil.openFileOrAsset(filename);
        parseFileList(inputStream);
    }
    
    public static String getProtocolVersion(){
        return PROTOCOL_VERSION;
    }
    
    @Override
    public void onNotifyStoped(boolean isStoped) {
        isDownloading = false;
    }
    
    public boolean isDownloading() {
        return isDownloading;
    }
    
    /**
     * @param isDownloading the isDownloading to set
     */
    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }
    

}
