/*
 * Resolves a stock's name and market for a caller-supplied code and delivers the result through a
 * StockInfoCallback on the main thread. fetchStockInfo hands the work to a thread-pool task, which
 * first asks the local database through MiddlewareProxy. If that record lacks a valid market or
 * name, or belongs to the HK market, the task queries a search URL over HTTP and parses the
 * pipe-separated reply. The worker never touches the UI directly: it posts numbered messages to a
 * main-looper Handler, which shows or cancels the waiting dialog and calls the callback. Valid
 * results are also written back to the database through mergeStockInfo, and close drops the
 * callback and the dialog.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.UnsupportedEncodingException;

/**
 * 查询股票的名称和市场信息, 本地数据库无效时通过 http 获取
 */
public class StockInfoFetcher {

	/**
	 * Bound to the main looper, so every message posted by the worker thread is handled on the UI
	 * thread. Codes 1 to 3 are handled alike: each hands its object to the callback when one is
	 * set.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		    switch (msg.what) {
		    // 1: http 失败, 2: http 解析结果, 3: 本地或原始结果
		    case 1:
		    case 2:
		    case 3:
		        Logger.debug(TAG, "HANDLER_DATA_REVEIVE");
		        // Messages whose obj is null or of another type are dropped, and once close has
		        // cleared the callback, late results are ignored.
		        if (callback != null && (msg.obj instanceof EQBasicStockInfo)) {
		            callback.dispatchStockInfo((EQBasicStockInfo) msg.obj);
		        }
		        break;
		    case 4:
		        showWaitingDialog();
		        break;
		    case 5:
		        cancelWaitingDialog();
		        break;
		    default:
		        break;
		    }

		}
	};
	private StockInfoCallback callback;
    private static final String TAG = "StockInfoHttpClient";
	/**
	 * Passed as both timeout arguments of HttpCacheTools.fetchBytes.
	 */
	private static final int _TIME_OUT = 3000;
	/**
	 * Built on the first show and reused until close sets it back to null.
	 */
	private LoadingDialog waitingDialog;

	/**
	 * 显示等待对话框
	 */
	private void showWaitingDialog() {
		// Without a UI manager there is no activity to host the dialog, so nothing is shown.
		if (MiddlewareProxy.getUiManager() == null) {
			Logger.debug(TAG, "showWaitingDialog isRequestFinish");
			return;
		}
		Activity activity = MiddlewareProxy.getUiManager().getCurrentActivity();
		// A new dialog is built only while the current activity is not finishing; a dialog already
		// built is shown again instead of being rebuilt.
		if (waitingDialog == null && !activity.isFinishing()) {
			waitingDialog = new LoadingDialog(activity);
			waitingDialog
					.setMessage(activity.getResources().getString(
							R.string.waiting_dialog_notice));
		}
		
		if (waitingDialog != null) {
			waitingDialog.show();
		}
	}

	/** 取消加载等待对话框 */
	private void cancelWaitingDialog() {
		Logger.debug(TAG, "cancelWaitingDialog");
		// Cancels only a dialog that is showing, so an extra message 5 has no effect.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.cancel();
		}
	}

    /**
     * 获取股票信息和市场信息
     * @param srcStockInfo 用于获取stockCode
     */
    public void fetchStockInfo(EQBasicStockInfo srcStockInfo) {
        Logger.debug(TAG, "getStockCodeMarketId");
        // A null stock is passed straight to the callback as null, synchronously on the calling
        // thread.
        if(srcStockInfo != null){
            requestStockInfoByHttp(srcStockInfo);            
        }else if (callback != null){            
                callback.dispatchStockInfo(srcStockInfo);
        }else{
                Logger.warn(TAG, "mStockInfoCallBack is null and srcStockInfo is null when execute getStockInfo() method");
        }

    }

	/**
	 * Results still in flight reach the handler afterwards but no longer reach any callback.
	 */
	public void close() {
		callback = null;
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}
	
	/**
	 * 先查本地数据库, 本地信息无效时由http来获取市场信息
	 */
    private void requestStockInfoByHttp(final EQBasicStockInfo srcStockInfo) {
        Logger.debug(TAG, "handleStockInfoByHttpRequest()");     
        // Without a stock code no lookup is possible, so the source object goes to the callback
        // directly on the caller's thread.
        if(srcStockInfo != null && srcStockInfo.hasStockCode()) {               
            // The URL template comes from a string resource, with the stock code substituted by
            // String.format.
            final String stockSearchUrl = String.format(StringResourceManager.getString(R.string.stock_search_url), srcStockInfo.stockCode);            
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread, because the database lookup and the HTTP request
                    // both block.
                    EQBasicStockInfo stockInfo = MiddlewareProxy
                            .getStockInfo(srcStockInfo.stockCode);
                    Logger.debug(TAG,
                            "EQgotoUnknownFrame 查询数据库marketId="
                                    + (stockInfo == null ? "null" : stockInfo.market));
                    // The local record is accepted only with a valid market, a name, and a market
                    // other than HK, so HK stocks always go to HTTP.
                    if(stockInfo != null 
                            && stockInfo.isMarketValid() 
                            && stockInfo.hasStockName() 
                            && MiddlewareProxy.isHKMarket(stockInfo.market) == false){                        
                        // merge stockInfo;    
                        if (srcStockInfo.hasStockName()
                                && srcStockInfo.stockName
                                        .trim().equals(stockInfo.stockName.trim()) == false) {
                            // When the caller's name differs from the stored one after trimming,
                            // the caller receives a copy of the database record carrying the
                            // caller's name. mergeStockInfo then copies that name into the
                            // database record and saves it.
                            EQBasicStockInfo mergeInfo = new EQBasicStockInfo(stockInfo);
                            mergeInfo.stockName = srcStockInfo.stockName;
                            Message handlerMessage = handler.obtainMessage(3,
                                    mergeInfo);
                            handler.sendMessage(handlerMessage);
                            
                            mergeStockInfo(stockInfo, mergeInfo);
                        }else{
                            Message handlerMessage = handler.obtainMessage(3,
                                    stockInfo);
                            handler.sendMessage(handlerMessage);
                        }                                                    
                    }   else{                  
                        
                        try {
                            // 关闭旧的等待对话框, 再显示新的
                            handler.sendEmptyMessage(5);
                            handler.sendEmptyMessage(4);
                            
                            // Blocks until a reply arrives or the timeouts expire; the dialog
                            // stays up meanwhile.
                            HttpCacheTools.HttpBytesResult msg = HttpCacheTools.fetchBytes(stockSearchUrl, null, true,_TIME_OUT, _TIME_OUT);
                            
                            // 请求结束, 关闭等待对话框
                            handler.sendEmptyMessage(5); 
                            
                            if (msg != null) {
                                Logger.debug(TAG, " handleStockInfoByHttpRequest msg.code="+ msg.resultCode);                                                
                                // Any status other than 200 returns the source object with code 1
                                // and skips the code-3 fallback below.
                                if (msg.resultCode != 200) {
                                    Message handlerMessage = handler.obtainMessage(1,srcStockInfo);
                                    handler.sendMessage(handlerMessage);
                                    Logger.debug(TAG, " http connected fail when getStockInfoByHttpRequest");                
                                    return;
                                } else{
                                    if (msg.content != null){
                                        String content = decodeContent(msg);
                                        if (content == null || content.trim().equals("")) {
                                            Logger.debug(TAG,
                                                    " response content is null or other request is finished  when getStockInfoByHttpRequest");
                                        }else{ 
                                            // The parsed record is delivered when one was found,
                                            // otherwise the source. mergeStockInfo then updates
                                            // the source object and the database only if the
                                            // parsed code equals the source code.
                                            EQBasicStockInfo parseStockSearchData = parseStockSearchData(content, srcStockInfo.stockCode);                   
                                            Message handlerMessage = handler.obtainMessage(2, parseStockSearchData != null ? parseStockSearchData : srcStockInfo);
                                            handler.sendMessage(handlerMessage);
                                            mergeStockInfo(srcStockInfo,parseStockSearchData);
                                            // Returning here keeps the code-3 fallback below from
                                            // sending a second result.
                                            return ;
                                        }
                                    }else {
                                        Logger.debug(TAG,"msg.contentBytes==null when execute getStockInfoByHttpRequest method");
                                    }
                                            
                                }           
                            }else{
                                Logger.debug(TAG,
                                        " http request occur a badly problem when execute getStockInfoByHttpRequest() method");
                            }
                            
                            //search failed , callback original stockInfo
                            Message handlerMessage = handler.obtainMessage(3,srcStockInfo);
                            // Reached when the request gave nothing usable: no result, no body or
                            // blank text.
                            handler.sendMessage(handlerMessage);
                        } catch (UnsupportedEncodingException e) {
                            // If decoding throws, only the stack trace is printed and no message
                            // reaches the callback.
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The task is queued on the shared pool, and its results arrive later through the
            // handler.
            ThreadPool.getInstance().execute(runnable);            
        } else if (callback != null) {
            callback.dispatchStockInfo(srcStockInfo);
        } else {
            Logger.debug(TAG,
                    "mStockInfoCallBack is null when execute handleStockInfoByHttpRequest method");
        }
    }

    private EQBasicStockInfo parseStockSearchData(String content, String stockCode) {
        Logger.debug(TAG, " parseStockSearchData");
        EQBasicStockInfo stockInfo = null;
        if (content != null && !content.equals("")) {
            String[] stockArray = content.split("\n");
            // search match data
            stockInfo = findStockInfoInLines(stockArray,stockCode);
            if(stockInfo == null){
                //not found ,default use first data
                //行格式: code|name|pinyin|market
                
                if(stockArray!=null && stockArray.length >0)
                {
                   // The pipe is escaped because split takes a regular expression.
                   String[] items = stockArray[0].split("\\|");
                   
                   // A first line with fewer than four fields gives null; extra fields are allowed
                   // and unused.
                   if (items != null && items.length >= 4) {
                       stockInfo = new EQBasicStockInfo();                       
                       stockInfo.stockCode = items[0];
                       stockInfo.stockName = items[1];
                       stockInfo.pinyin = items[2];
                       stockInfo.market = items[3];
                   }
                }
            }
        }
        return stockInfo;
    }

    /**
     * Returns the first line with at least four fields whose first field equals stockCode exactly,
     * or null.
     */
    private EQBasicStockInfo findStockInfoInLines(String[] stockArray, String stockCode) {
        if(stockArray == null || stockArray.length ==0 || stockCode == null){
            return null;
        }else{
            for(int i=0;i<stockArray.length;i++)
            {
                String[] items = stockArray[i].split("\\|");
                if(items!=null && items.length>=4)
                {
                    if(stockCode.equals(items[0]))
                    {
                        //find precise data
                        EQBasicStockInfo precise_stockinfo = new EQBasicStockInfo();                       
                        precise_stockinfo.stockCode = items[0];
                        precise_stockinfo.stockName = items[1];
                        precise_stockinfo.pinyin = items[2];
                        precise_stockinfo.market = items[3];
                        return precise_stockinfo;
                    }
                }
                
            }
            return null;
        }
    }
    
    /**
     * Replaces any earlier callback; null turns off delivery.
     */
    public void setCallback(StockInfoCallback callback) {
        this.callback = callback;
    }
    
    public interface StockInfoCallback {
        void dispatchStockInfo(EQBasicStockInfo stockInfo);
    }
    
    private String decodeContent(HttpCacheTools.HttpBytesResult msg) throws UnsupportedEncodingException {
        // Any charset other than UTF-8, including a null charset, is decoded as GBK.
        if("GBK".equalsIgnoreCase(msg.charset)){
            return new String(msg.content, "GBK");
        } else if("UTF-8".equalsIgnoreCase(msg.charset)){
            return new String(msg.content, "UTF-8");
        } else {
            return new String(msg.content, "GBK");
        }
    }
    
    /**
     * 用 server 中有效的市场、名称、拼音更新 local 并存入数据库; server 为别的代码时(搜索结果的首行)不合并
     * @param local
     * @param server
     */
    private void mergeStockInfo(EQBasicStockInfo local,EQBasicStockInfo server) {
        // The code check keeps a fallback first-line result for another stock from overwriting
        // local. The update changes local in place before it is saved.
        if (server != null && server.isMarketValid()
                && server.hasStockName() && local.stockCode.equals(server.stockCode)) {
            //be careful update to local
            local.market = server.market;
            local.stockName = server.stockName;
            local.pinyin = server.pinyin;
            MiddlewareProxy.mergeStockInfoToDB(local);
        } 
    }
}
