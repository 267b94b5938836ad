/*
 * Keeps the user's watch list in memory as a Vector of SelfStockInfo and sends change events to
 * registered listeners. addStock and removeStock change the list under its lock, rebuild a
 * '|'-joined code string for SelfCodeSyncManager, and then notify listeners. replaceStocks writes
 * the whole list to a per-user file as "code,name#" records. Only when that write succeeds does it
 * swap the in-memory list on the main thread and fire the sync-success notice. loadSelfStocks
 * reads the same format back, and onAppExit drops every listener.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
  * @class : SelfStockManager
  * @desc : 自选股管理类(添加、删除股票事件、自选列表读取、自选股同步)
  */
public class SelfStockManager implements AppExitListener{
    public static final String[] DEFAULT_CODES = {"AUTD","AGTD","mAUTD","USDIND"};
    /**
     * Bound to the main looper at construction, so the list swap and sync notice posted by
     * replaceStocks always run on the main thread, whichever thread called it.
     */
    private Handler mainHandler;
    /** 自选股改变监听事件列表*/
    private CopyOnWriteArrayList<SelfStockListener> listeners = new CopyOnWriteArrayList<SelfStockListener>();
    /**
     * The watch list, with the latest addStock at index 0. The methods here that write it lock on
     * this Vector itself, and getSelfStockVector hands out this same instance.
     */
    private Vector<SelfStockInfo> selfStocks = new Vector<SelfStockInfo>();
    /**
     * <p>Description: 构造函数</p>
     * void
     */
    public SelfStockManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * 
     *  Description: 注册自选股修改事件监听
     * @param l : 监听事件
     * void
     */
    public void addSelfStockListener(SelfStockListener l) {
        // The contains check and the add run under one lock, so two threads registering the same
        // listener still leave a single entry; a repeated registration is ignored.
        synchronized(listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
            Logger.info("SelfStockManager", "selfStockListenerList.size()=" + listeners.size());
        }
    }
    
    /**
     * 
     *  Description: 移除自选股修改事件监听
     * @param l : 监听事件
     * void
     */
    public void removeSelfStockListener(SelfStockListener l) 
    {
        synchronized(listeners) {
            // Removing a listener that was never registered leaves the list unchanged.
            listeners.remove(l);
        }
    }
    
    /**
     * 
     *  Description: 通知添加或者删除某只股票
     * @param isAdd  true为添加自选，false为删除自选
     * @param code : 股票代码
     */
    public void notifySelfStockChange(boolean isAdd, String code) 
    {
        
        synchronized(listeners) {
            if(listeners.size() > 0)
            {
                // Callbacks run on the caller's thread while the listener lock is held. The list is
                // copy-on-write, so a listener may add or remove listeners from inside the callback.
                for (SelfStockListener l : listeners)
                {
                    if(l != null)
                    {
                        l.selfStockChange(isAdd, code);
                    }
                }
            }
        }
    }
    
    /**
     * 
     * <p> Description: 自选股同步列表成功</p>
     * void
     */
    public void notifySyncSelfStockSuccess()
    {
        // Takes the same lock as notifySelfStockChange, so the two kinds of notice never
        // interleave. Callbacks run on the calling thread: the main thread when posted by
        // replaceStocks, the loader's thread when reached from loadSelfStocks.
        synchronized(listeners) {
            if(listeners.size() > 0)
            {
                for (SelfStockListener l : listeners)
                {
                    if(l != null)
                    {
                        Logger.d("HangQingTable", "=========================notifySyncSelfStockSuccess======================="+l);
                    }
                    l.syncSelfStockSuccess();
                }
            }
        }
    }
    
    /**
     * 
     *  Description: 自选是否包含给出股票
     * @param code :要查询的股票代码
     * @return boolean : true包含，false不包含 (每次查询都会遍历，效率低，只适用于股票数量少的查询操作)
     */
    public boolean containsStock(String code) 
    {
        // Linear scan comparing code to each entry's code with equals; a null code never matches
        // and yields false. Example: list [A, B] and code B match at i=1, and the loop stops
        // there.
        boolean isExist = false;
        int size = this.selfStocks.size();
        for(int i=0;i<size;++i) {
        	isExist = ((code!=null) && code.equals(this.selfStocks.get(i).getCode()))?true:false;
        	if(isExist)
        		break;
        }
        return isExist;
    }
    
    /**
     * 
     *  Description: 添加自选
     * @param code: 证券代码
     * @param stockName
     * void
     */
    public void addStock(String code, String stockName) {
        // A null or empty code is ignored: nothing is added, synced or notified.
        if(code==null || code.length()==0)
        {
            return;
        }
        
        // A missing name is filled from MiddlewareProxy's lookup for the code.
        if(stockName == null || stockName.length()==0)
        {
            //传个默认参数
            stockName = MiddlewareProxy.getStockName(code);
        }
        
        // Name and market are resolved outside the selfStocks lock; only the insert and the code
        // snapshot run while holding it.
        String stockType = MiddlewareProxy.getStockMarket(code);
        List<String> temp = new ArrayList<String>();
        
        synchronized (selfStocks) 
        {
            // New entries go to the front with no duplicate check, so adding a code already
            // present puts a second entry for it at index 0.
            selfStocks.add(0,new SelfStockInfo(code, stockName, stockType));
            int size = selfStocks.size();
            // The codes are copied under the same lock as the insert, so the joined string matches
            // the list as it stood right after this add.
            for (int i = 0; i < size; i++) 
            {
                temp.add(selfStocks.get(i).getCode());
            }
        }
        
        // Example: list [C, A, B] gives "C|A|B". SelfCodeSyncManager receives it before any
        // listener hears of the add.
        String codes = joinCodes(temp.toArray(new String[temp.size()]));
        SelfCodeSyncManager.getInstance().setSelfCodes(codes);
        
        // Listeners are called after the selfStocks lock is released, on the caller's thread.
        notifySelfStockChange(true, code);
    }
    
    /**
     * 
     *  Description: 删除自选
     * @param code: 证券代码
     * void
     */
    public void removeStock(String code) {
        List<String> temp = new ArrayList<String>();
        synchronized (selfStocks) {
            // One pass removes every entry whose code equals code, duplicates included, and
            // collects the codes that remain in their list order.
            Iterator<SelfStockInfo> it = selfStocks.iterator();
            while(it.hasNext()) {
                SelfStockInfo item = it.next();
                // Entries with a null code never match, so they are kept.
                if(item.getCode() != null && item.getCode().equals(code))
                {
                    it.remove();
                }
                else
                {
                    temp.add(item.getCode());
                }
            }
        }
        String codes = joinCodes(temp.toArray(new String[temp.size()]));
        SelfCodeSyncManager.getInstance().setSelfCodes(codes);
        
        // Listeners are told of the removal even when no entry matched.
        notifySelfStockChange(false, code);
    }
    
    /**
     * Joins codes with '|' and leaves no trailing separator: {A, B} gives "A|B", while an empty
     * array and null both give "". A null element is appended as the text "null".
     */
    private String joinCodes(String[] codes) 
    {
        String result = "";
        if(codes != null)
        {
            int l = codes.length;
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<l;i++)
            {
                sb.append(codes[i]).append("|");
            }
            if(sb.length() > 0)
            {
                // Drops the separator added after the last code.
                sb = sb.deleteCharAt(sb.length() - 1);
            }
            result = sb.toString();
        }
        return result;
    }
    
    /**
     * 
     *  Description: 替换当前保存的股票代码组
     * @param codes : 需要替换的新代码组
     * @param names : 对应的股票名称
     * void
     */
    public void replaceStocks(String[] codes, String[] names) 
    {
        // The old file is found through the UI manager's context. If there is none, nothing is
        // deleted here, but saveSelfStockList still resolves the file through the application
        // context and overwrites it.
        File file = null;
        if(MiddlewareProxy.getUiManager() != null){
            file = getSelfStockFile(MiddlewareProxy.getUiManager().getContext());
        }
        
        //先删除旧的自选文件
        if(file != null && file.exists())
        {
            file.delete();
        }
        
        // Built on the calling thread and then handed to the posted Runnable; it is not touched
        // again after the post.
        final ArrayList<SelfStockInfo> items = new ArrayList<SelfStockInfo>();
        // This local buffer shadows the selfStocks field; the Runnable reaches the field through
        // SelfStockManager.this.
        StringBuffer selfStocks = new StringBuffer();
        if (codes != null) 
        {
            int l = codes.length;
            // Supplied names are used only when names has exactly as many entries as codes.
            // Example: 3 codes with 2 names means all three names come from MiddlewareProxy.
            boolean namesMatch = (names == null ? 0 : names.length) == l;
            for (int i = 0; i < l; i++) 
            {
                // Empty codes and the "--" placeholder are skipped, so they appear neither in the
                // new list nor in the file.
                if (!TextUtils.isEmpty(codes[i]) && !TextUtils.equals(codes[i], "--")) 
                {
                    String name = null;
                    if (namesMatch) 
                    {
                        if (names[i] == null) 
                        {
                            name = MiddlewareProxy.getStockName(codes[i]);
                        } 
                        else 
                        {
                            name = names[i];
                        }
                    } 
                    else 
                    {
                        name = MiddlewareProxy.getStockName(codes[i]);
                    }
                 
                    // Falls back to the code itself when no name is found; found names are
                    // trimmed.
                    String stockName = (name == null ? codes[i] : name.trim());
                    
                    String stockType = MiddlewareProxy.getStockMarket(codes[i]);
                    items.add(new SelfStockInfo(codes[i], stockName, stockType));
                    
                    // Record format read back by loadSelfStockList. Example: codes {A, B} with
                    // names {x, y} give "A,x#B,y#".
                    selfStocks.append(codes[i]).append(",").append(stockName).append("#");
                }
            }
        }
        
        //将新的自选List保存在文件中
        if (saveSelfStockList(selfStocks.toString())) 
        {
            
            // Only reached when the file was written; otherwise the in-memory list keeps its old
            // content and no notice fires. Clear, addAll and the notice all run under the list
            // lock, so a reader holding that lock never sees a half-replaced list.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (SelfStockManager.this.selfStocks) {
                        SelfStockManager.this.selfStocks.clear();
                        SelfStockManager.this.selfStocks.addAll(items);
                        
                        notifySyncSelfStockSuccess();
                    }
                }
            });
        }
        
    }
    
    /**<p>Description: 存储列表数据</p>
     * @return boolean
     */
    private boolean saveSelfStockList(String data) 
    {
        // Returns true only after the data has been written. A missing file is created first.
        // openFileOutput with MODE_PRIVATE truncates any old content and resolves the bare name in
        // the app's files directory, which is where getSelfStockFile places it.
        boolean write = false;
        Context applicationContext = HexinApplication.getInstance();
        if (applicationContext != null) 
        {
            File file = getSelfStockFile(applicationContext);
            if (file != null) 
            {
                boolean canWrite = false;
                if (file.exists()) 
                {
                    canWrite = true;
                } 
                else 
                {
                    try 
                    {
                        // A createNewFile result of false or an IOException leaves canWrite false,
                        // so nothing is written and the method returns false.
                        canWrite = file.createNewFile();
                    } 
                    catch (IOException e) 
                    {
                        
                    }
                }
                
                if (canWrite) {
                    FileOutputStream fos = null;
                    try {
                        fos = applicationContext.openFileOutput(file.getName(),
                                Context.MODE_PRIVATE);
                        // Encodes with the platform default charset, the same one new
                        // String(bytes) in loadSelfStockList decodes with.
                        fos.write(data.getBytes());
                        write = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return write;
    }
    
    /**
     * 
     * <p>Description: 提取存储自选文件</p>
     * @param context
     * @return
     * File
     */
    private File getSelfStockFile(Context context) 
    {
        // The file name is per user: "<userName>_selfstock_list" when a user name is known,
        // otherwise the cached user id in its place, and just "_selfstock_list" when the cache has
        // none. Returns null only for a null context.
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        String userName = null;
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserName())) 
        {
            userName = userInfo.getUserName() + "_" + "selfstock_list";
        } 
        else 
        {
            userName = HexinUtils.getUserIdFromCache();
            userName = (userName == null ? "" : userName) + "_" + "selfstock_list";
        }
        return (context != null ? new File(context.getFilesDir() + File.separator + userName) : null);
    }
    
    /**
     * 
     *  Description: 加载用户自选股信息
     *  void
     */
    private void loadSelfStockList() {
        // The whole file is read into memory. A missing file or an IOException leaves data null,
        // so nothing is added and no notice fires.
        File storage = getSelfStockFile(HexinApplication.getInstance());
        byte[] data = null;
        if (storage != null) {
            FileInputStream fis = null;
            try {
                if (storage.exists()) {
                    fis = new FileInputStream(storage);
                    data = new byte[fis.available()];
                    fis.read(data);
                }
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

        if (data != null) {
            // Records are split on '#' and fields on ','. Two fields give code and name. More
            // fields, such as a name containing commas, are split at the first comma only, so
            // "A,x,y" gives code A and name "x,y". A record without a comma is dropped. An empty
            // file still yields one empty record, so the notice fires anyway.
            String[] stocks = new String(data).split("#");
            int l = stocks.length;
            if (l > 0) {
                String[] stock = null;
                for (int i = 0; i < l; i++) {
                    stock = stocks[i].split(",");
                    if (stock != null) {
                        if (stock.length == 2) {
                            String stkCode = stock[0];
                            String stkType  = MiddlewareProxy.getStockMarket(stock[0]);
                            // Entries are appended to whatever the list already holds; nothing
                            // clears it before loading.
                            selfStocks.add(new SelfStockInfo(stkCode,stock[1],stkType));
                        } else {
                            int index = stocks[i].indexOf(',');
                            if (index >= 0 && index < stocks[i].length()) {
                                String stkCode = stocks[i].substring(0, index);
                                String stkType  = MiddlewareProxy.getStockMarket(stkCode);
                                selfStocks.add(new SelfStockInfo(stkCode,stocks[i].substring(index + 1),stkType));
                            }
                        }
                    }
                }
                notifySyncSelfStockSuccess();
            }
        }
    }
    
    /**
     * 
     *  Description: 获取自选当中的码表代码
     * @return String[]
     */
    public String[] getSelfStockCodes() {
        // Returns null, not an empty array, when the list is empty.
        String[] selfStocks = null;
        int size = this.selfStocks.size();
        if(size>0) {
            selfStocks = new String[size];
            for(int i=0;i<size;++i) {
                selfStocks[i] = this.selfStocks.get(i).getCode();
            }
        }
        return selfStocks;
    }
    
    /**
     * 
     * <p>Description: 清空自选股数据列表</p>
     *  void
     */
    public void clearSelfStocks()
    {
        synchronized (selfStocks) 
        {
            selfStocks.clear();
        }
    }
    
    /**
     * 
     * <p>Description: 获取自选股列表集合</p>
     * @return
     * Vector<SelfStockInfo>
     */
    public Vector<SelfStockInfo> getSelfStockVector()
    {
        // Returns the live Vector, not a copy. Callers who iterate it can lock on the returned
        // object, the same monitor the writers here use.
        return selfStocks;
    }
    
    /**
     * 
     * <p> Description: 从存储文件加载自选股列表</p>
     *  void
     */
    public void loadSelfStocks()
    {
        loadSelfStockList();
    }

    /**
     * The web page removed the last self stock: the stored file is emptied so a restart keeps the
     * empty list.
     */
    public void onSelfStockListEmpty() {
        // Only the file is emptied. The in-memory list and listeners are untouched, and a later
        // load finds no valid record.
        saveSelfStockList("");
    }

    @Override
    public void onAppExit() {
        // Only listeners are dropped; the watch list and its file stay as they are.
        if(listeners != null) {
            listeners.clear();
        }
    }
    
}
