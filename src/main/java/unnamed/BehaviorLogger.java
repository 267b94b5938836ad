/*
 * Records user-behavior events such as page views, events, pushes, network samples and timeouts.
 * Each becomes a tab-separated line ending in a one-character separator, buffered per user name
 * and uploaded through MiddlewareProxy.request. Network samples are cached in offlineLogs while
 * authenticated. Samples and timeouts logged while not authenticated are appended to private files
 * of "userName=<user>&netinfos=<records>" sections, which a later connected flush uploads and
 * empties. Flushing happens on a fixed-rate timer, on every record in realTime mode, or when a
 * cache holds 50 entries. setContext must run before any file access, and updateTimer applies an
 * interval that setIntervalSeconds only stores.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BehaviorLogger implements DataChannel {
	/**
	 * One buffered record per call; flushing reads only content, which already holds the full
	 * separator-terminated line, while time and userId are kept alongside.
	 */
	static class LogEntry {
		String content;
		String time;
		String userId;
		
		public LogEntry (String content, String time,String userId) {
			this.content = content;
			this.time = time;
			this.userId = userId;
		}
	}

	 /**
	  * When true, saveOperation and cacheOffline clear their cache before adding and flush at
	  * once, so each upload carries just the newest record; updateTimer sets it for interval 0 and
	  * reset clears it for negative intervals.
	  */
	 public boolean realTime = false;
	 // page ids that are never reported
	 public static final int[] blockedIds = new int[] {
		 2203,
		 2240,
		 2682,
		 2604,
		 2683,
		 2605,
		 2698
	 };

	 /**
	  * 0 means real-time sending, a positive value is the timer period in seconds, and -1 makes
	  * saveOperation drop every record; setIntervalSeconds caps it at 300.
	  */
	 private int intervalSeconds = 5;
	 /**
	  * Holds timeout records logged while not authenticated; flushMemoryLogs uploads it before
	  * sending memoryLogs.
	  */
	 private String netTimeoutFileName = "saveNetTimeout.txt";
	 /**
	  * Holds network samples logged while not authenticated, plus offlineLogs written out when a
	  * forced flush finds no connection.
	  */
	 private String connectInfoFileName = "saveConnectInfo.txt";
	 private Context context;
	 /**
	  * Static, so every instance shares the value assigned by the constructor; sendChunked splits
	  * on it and every record ends with it.
	  */
	 private static String separator;
	 /**
	  * cancelTimer cancels this handle but leaves the reference in place, so a later cancel is
	  * repeated on the already cancelled future.
	  */
	 private ScheduledFuture<?> timerFuture;
	 private byte[] pendingBytes;
	 
	 /**
	  * Runs with ignoreInput false, so a timer tick while disconnected keeps both caches intact
	  * for the next tick.
	  */
	 private Runnable flushTask = new Runnable() {
		 @Override
		 public void run() {
			 flush(false);
		 }
	 };

	 /**
	  * Keyed by user name; each list gathers the records saveOperation accepted for that user
	  * until flushMemoryLogs sends and clears them.
	  */
	 private ConcurrentHashMap<String, List<LogEntry>> memoryLogs = new ConcurrentHashMap<String, List<LogEntry>>();
	 /**
	  * Network samples captured while authenticated, keyed by user name, waiting for
	  * flushOfflineCache.
	  */
	 private ConcurrentHashMap<String, List<LogEntry>> offlineLogs = new ConcurrentHashMap<String, List<LogEntry>>();
	 


	 /**
	  * Every file method and CbasLogger.getInstance use this context, so it has to be set before
	  * any logging call reaches them.
	  */
	 public void setContext(Context context) {
		 this.context = context;
	 }

	 public BehaviorLogger() {
		 separator = BehaviorLogger.getSeparator();
	 }

	 /**
	  * Stops periodic flushing first; with cleanAll the unsent memoryLogs are dropped without
	  * upload, while offlineLogs are left as they are.
	  */
	 public synchronized void reset(boolean cleanAll) {
		 cancelTimer();
		 if (getIntervalSeconds() < 0) {
			 realTime = false;
		 }
		 
		 if (cleanAll) {
		  if(null != memoryLogs) {		   
		   memoryLogs.clear();
		  }
		 }
	 }

	 /**
	  * Negative intervals change nothing here. For example, 30 makes flushTask run at once and
	  * then every 30000 ms, while 0 switches to per-record sending with no timer.
	  */
	 public synchronized void updateTimer() {
		 if (intervalSeconds == 0) {
			 realTime = true;
			 cancelTimer();
		 } else if (intervalSeconds > 0) {
			 realTime = false;
			 startTimer();
		 }
	 }

	 private void sendBytes(byte[] bytes) {
		 // The whole array goes out as a single request; nothing here reads a reply.
		 MiddlewareProxy.request(2200, 65280, 1179650, bytes, 0, bytes.length, true, true, false, 1);
	 }

	 /**
	  * Server messages on this channel are not handled, since uploads only go outward through
	  * sendBytes.
	  */
	 @Override
	 public void receive(ServerMessage msg) {
	 }
	 
	 

	 @Override
	 public void request() {
	 }

	 public int getIntervalSeconds() {
		 return intervalSeconds;
	 }

	 private void startTimer() {
		 cancelTimer();
		 // Initial delay 0 gives an immediate flush; the 300-second cap keeps the millisecond
		 // period at or below 300000, and updateTimer only calls this for positive intervals, so
		 // the period is never zero.
		 timerFuture = ThreadPool.getScheduler().scheduleAtFixedRate(flushTask, 0, intervalSeconds * 1000, TimeUnit.MILLISECONDS);
	 }

	 private void cancelTimer() {
		 if (timerFuture != null) {
			 ThreadPool.cancel(timerFuture, true);
		 }
	 }

	 // triggers a reconnect when the connection is down
	 private boolean isConnected() {
		 // Only the authenticated state counts as connected; when it is false a reconnect to the
		 // next server is requested and false is still returned, so the caller treats this round
		 // as offline.
		 final CommunicationService service = CommunicationService.getInstance();
		 boolean result = false; 
		 CommunicationManager connector = service.getConnectionManager();
		 if(connector.isCbasAuthed()){
			 result = true; 
		 } else {
			 connector.reconnectNextServer();
		 }
		 return result;
	 }
	 
	 /**
	  * Whole seconds since the reference instant parsed from the literal, read in the device's
	  * default time zone; one day after it gives 86400, and a parse failure returns 0.
	  */
	 public static long secondsSince2011(){
		 SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		 String date = "01/01/2011 00:00:00";
		 long d=0;
			try {
				d = System.currentTimeMillis() - sdf.parse(date).getTime();
				d=d/1000;//to second
			} catch (ParseException e) {
				e.printStackTrace();
			}
		return d;
	 }

	 /**
	  * Builds "<timeStamp>\tgj_<behaviorObj>\t<stationCode>\t" plus the separator. For example
	  * ("page_x", 30, 1000) gives "1000\tgj_page_x\t30\t" and the separator. The record is
	  * buffered (which may flush), posted to the behavior handler, and stored by CbasLogger with
	  * the session tag.
	  */
	 public void logAction(String behaviorObj, int stationCode, long timeStamp) {
		 Logger.debug("UserBehaviorAnalysis", "actionType:" + stationCode);
		 Logger.debug("UserBehaviorAnalysis", "behaviorObj:" + behaviorObj);
		 Logger.debug("UserBehaviorAnalysis", "actionTime:" + timeStamp);
		 StringBuilder buffer = new StringBuilder();
		 buffer.append(timeStamp);
		 buffer.append('\t');
		 // Marks the position after the timestamp and tab, so the handler message below is the
		 // record without its timestamp.
		 int begin = buffer.length();
		 // append returns the same builder, so app and buffer are one object and these appends
		 // extend the record.
		 StringBuilder app = buffer.append("gj_");
		 app.append(behaviorObj);
		 app.append('\t');
		 app.append(stationCode);
		 buffer.append('\t').append(separator);
		 saveOperation(buffer.toString());

		 Handler handler = BehaviorManager.getInstance(HexinApplication.getInstance()).getHandler();
		 if (handler != null) {
			 Message data = handler.obtainMessage();
			 data.arg1 = 0;
			 data.obj = buffer.toString().substring(begin);
			 handler.sendMessage(data);
		 }
		 
		 // Stays null when the service or its connection manager is absent, and CbasLogger
		 // receives null then.
		 String sessionId = null;
		 if(CommunicationService.getInstance() != null
			&& CommunicationService.getInstance().getConnectionManager() != null) {
			 sessionId = CommunicationService.getInstance().getConnectionManager().getSessionTag();
		 }
		 CbasLogger cbasLogger = CbasLogger.getInstance(context);
		 cbasLogger.save(timeStamp, sessionId, behaviorObj, stationCode);
	 }
	 
	 /**
	  * Same record layout as logAction but with no "gj_" prefix. It first prints an aligned table
	  * to the log and finally passes the timestamp-free tail to CbasUploader as well.
	  */
	 public void logCbas(int code, long timeStamp, String behaviorObjInfo) {	 	
		 Logger.debug("UserBehaviorAnalysis", "cbasType:" + code);
		 Logger.debug("UserBehaviorAnalysis", "cbasInfo:" + behaviorObjInfo);
		 Logger.debug("UserBehaviorAnalysis", "actionTime:" + timeStamp);
		 
		 logTable(formatTable(behaviorObjInfo), code, timeStamp);
		 StringBuilder buffer = new StringBuilder();
		 buffer.append(timeStamp);
		 buffer.append('\t');
		 int begin = buffer.length();
		 StringBuilder app = buffer.append(behaviorObjInfo);
		 app.append('\t');
		 app.append(code);
		 buffer.append('\t').append(separator);
		 saveOperation(buffer.toString());

		 Handler handler = BehaviorManager.getInstance(HexinApplication.getInstance()).getHandler();
		 if (handler != null) {
			 Message data = handler.obtainMessage();
			 data.arg1 = 0;
			 data.obj = buffer.toString().substring(begin);
			 handler.sendMessage(data);
		 }
		 
		 String sessionId = null;
		 if(CommunicationService.getInstance() != null 
			&& CommunicationService.getInstance().getConnectionManager() != null) {
			 sessionId = CommunicationService.getInstance().getConnectionManager().getSessionTag();
		 }
		 CbasLogger cbasLogger = CbasLogger.getInstance(context);
		 cbasLogger.save(timeStamp, sessionId, behaviorObjInfo, code);
		 
		 CbasUploader.upload(buffer.toString().substring(begin));
		 
	 }

	 /**
	  * Expects the three strings from formatTable: title row, value row and a dash line of the
	  * title row's width.
	  */
	 private void logTable(String[] strings, int code, long timeStamp) {
			Logger.debug("UserBehaviorAnalysis", "actionType:" + code);
			Logger.info("UserBehaviorAnalysis", "--divider--:" + strings[2] );
			Logger.info("UserBehaviorAnalysis", "---title---:|" + strings[0]);
			Logger.info("UserBehaviorAnalysis", "--divider--:|" + strings[2] );
			Logger.info("UserBehaviorAnalysis", "behaviorObj:|" + strings[1] );
			Logger.info("UserBehaviorAnalysis", "--divider--:" + strings[2] );
			Logger.debug("UserBehaviorAnalysis", "actionTime:" + timeStamp);
	 }

	 /**
	  * The appended "| " gives the text a non-empty last field, so split keeps any empty fields
	  * that come before it. Each title is paired with the value at the same index, and the shorter
	  * of the two is padded with spaces. For example "Type" with "ab" gives value "ab  ", and "ID"
	  * with "12345" gives title "ID   ".
	  */
	 private String[] formatTable(final String behaviorObjInfo) {
		 Resources resource = HexinApplication.getInstance().getResources();
		 String[] titles = resource.getStringArray(R.array.cbas_log_title);
		 StringBuilder builder = new StringBuilder(behaviorObjInfo);
		 builder.append("| ");
		 String[] msgs = builder.toString().split("\\|");
		 StringBuilder titleStr = new StringBuilder();
		 StringBuilder msgStr = new StringBuilder();
		 // Values beyond the number of titles, including the padding field, are left out of the
		 // table.
		 int l = Math.min(titles.length, msgs.length);
		 
		 for(int i = 0; i < l; i++) {
			 if(titles[i].length() < msgs[i].length()) {
				 builder = new StringBuilder(titles[i]);
				 for(int j = titles[i].length(); j < msgs[i].length(); j++) {
					 builder.append(" ");
				 }
				 titleStr.append(builder.toString()).append("|");
				 msgStr.append(msgs[i]).append("|");
			 } else {
				 StringBuffer strBuffer = new StringBuffer(msgs[i]);
				 for(int j = msgs[i].length(); j < titles[i].length(); j++) {
					 strBuffer.append(" ");
				 }
				 titleStr.append(titles[i]).append("|");
				 msgStr.append(strBuffer.toString()).append("|");
			 }
		 }
		 
		 // Built to the same length as the title row so the divider lines up with the columns.
		 String dashStr = "";
		 for(int i = 0; i < titleStr.length(); i++) {
			 dashStr +="-";
		 }
		 return new String[]{titleStr.toString(), msgStr.toString(), dashStr};
	 }

	 /**
	  * Page type -1, blocked page types and a null command are not logged. For quote pages with
	  * stock info, ".<market>.<code>" is appended; a blank market is looked up from the code, and
	  * "QT" stands in for a null value. Market "48" also changes "dapan" to "bankuai", so
	  * "fenshi.dapan" becomes "fenshi.bankuai.48.X" for code "X".
	  */
	 public void logPage(int pageType, EQBasicStockInfo resultInfo, String pageCommand) {
		 if (pageType != -1) {
			 if (isReportable(pageType) && pageCommand != null) {
				 if (isQuoteKey(pageCommand) 
					 && resultInfo != null) {
					 String stockCode = resultInfo.stockCode;
					 String marketType = resultInfo.market;
					 if(null == marketType || marketType.trim().length() <= 0) {
						 marketType= MiddlewareProxy.getStockMarket(stockCode);
					 }
					 if(null != marketType && marketType.trim().length() > 0) {
						 if(marketType.equals("48")) {
							 pageCommand = pageCommand.replace("dapan", "bankuai");
						 }
					 }
					 pageCommand += ("." 
							 		 + (marketType == null ? "QT" : marketType)
					 				 + "." 
					 				 + (stockCode == null ? "QT" : stockCode)
					 				);
				 }
				 String behaviorObj = "page_" + pageCommand;
				 logAction(behaviorObj, 30, secondsSince2011());
			 }
		 }
	 }


	 /**
	  * Linear scan of blockedIds; any page type not in the list is reported.
	  */
	 private boolean isReportable(int pageType) {
		for (int id : blockedIds) {
			if (id == pageType) return false;
		}
		return true;
	}

	private boolean isQuoteKey(String pageCommand) {
		 // "fenshi." must lead the command, while "kxian." may occur anywhere in it.
		 return (pageCommand.startsWith("fenshi.") || pageCommand.contains("kxian."));
	}
	
	 /**
	  * eventId, 事件id
	  * eventName 事件名称
	  */
	 public void logEvent(int eventId, String eventName) {
		 // The event is logged as "<eventId>.<eventName>" with station code 5, for example
		 // "12.open".
		 long timeStamp = BehaviorLogger.secondsSince2011();
		 String behaviorObj = String.valueOf(eventId) + "." + eventName;
		 logAction(behaviorObj, 5, timeStamp);
	 }

	 /**
	  * Logged as "6.<pageId>.<eventId>" with code 5, for example "6.2205.3"; without a UI manager
	  * or current page nothing is recorded.
	  */
	 public void logPageEvent(int eventId) {
		 UiManager uiManager = MiddlewareProxy.getUiManager();
		 if (null != uiManager) {
			 StockPageController activePage = uiManager.getCurrentPage();
			 if (null != activePage) {
				 int pageId = activePage.getId();
				 StringBuilder builder = new StringBuilder();
				 builder.append(6).append('.').append(pageId).append('.').append(eventId);
				 logAction(builder.toString(), 5, secondsSince2011());
			 }
		 }
	 }
	 
	/**
	 * The parameter hides the field, so the same count works for both caches; the 50-entry limit
	 * applies to the total across all users, not to each user.
	 */
	private boolean isCacheFull(ConcurrentHashMap<String, List<LogEntry>> memoryLogs) {
		int total = 0;
		if(memoryLogs != null&&memoryLogs.size()>0){
			for(String userKey:memoryLogs.keySet()){
				List<BehaviorLogger.LogEntry> entre = memoryLogs.get(userKey);
				total+=entre.size();
			}
		}
		if (total>=50) {
			return true;
		} else {
			return false;
		}
	}
	 
	 /**
	  * One connectivity check is shared by both flushes so they agree on the state; ignoreInput
	  * forces a clear even when offline, which drops memoryLogs but saves offlineLogs to the
	  * connect info file.
	  */
	 public void flush(boolean ignoreInput) {
		 boolean isConnected = isConnected();
		 flushMemoryLogs(ignoreInput, isConnected);
		 flushOfflineCache(ignoreInput, isConnected);
	 }
	 
	 /**
	  * When connected, the saved connect info file goes first, then each user's cached samples
	  * joined into one string and sent in 512-character packets.
	  */
	 private void flushOfflineCache(boolean ignoreInput, boolean isConnected) {
		 if (isConnected) {
			 uploadSavedFile(connectInfoFileName);//upload saved connect info
			 if(offlineLogs != null&&offlineLogs.size()>0) {
				 for(String userKey:offlineLogs.keySet()){
					 	StringBuffer str = new StringBuffer();
					 	List<BehaviorLogger.LogEntry> entre = offlineLogs.get(userKey);
					 	for (int i = 0; i < entre.size(); i++) {
					 		if (null != entre.get(i).content) {
					 			str.append(entre.get(i).content);
					 		}
					 	}
					 	sendChunked(str.toString(), userKey, true);
				 }
				 offlineLogs.clear();
			 }
		 }
			 
		 // Only a forced flush while offline moves the samples to disk; an unforced offline flush
		 // keeps them in memory.
		 if(!isConnected
		   && ignoreInput
		   && offlineLogs != null&&offlineLogs.size()>0) {
			 for(String userKey:offlineLogs.keySet()){
				 List<BehaviorLogger.LogEntry> entre = offlineLogs.get(userKey);
				 for(LogEntry log : entre) {
					 appendToFile(userKey, connectInfoFileName, log.content, 32768); 
				 }
			 }
			 offlineLogs.clear();
		 }
	 }

	/**
	 * Synchronized with saveOperation so records are not added to a list while it is being joined.
	 * Connected flushes send the timeout file first, then one unchunked upload per user; the cache
	 * is kept only when offline and not forced.
	 */
	public synchronized void flushMemoryLogs(boolean ignoreInput, boolean isConnected) {
		 if (isConnected) {
			 uploadSavedFile(netTimeoutFileName);
			 if(null != memoryLogs && memoryLogs.size() > 0) {
				 for(String userKey:memoryLogs.keySet()){
					 StringBuffer str = new StringBuffer();
					 List<BehaviorLogger.LogEntry> entre = memoryLogs.get(userKey);
					 for (int i = 0; i < entre.size(); i++) {
					 	if (null != entre.get(i).content) {
					 		str.append(entre.get(i).content);
					 	}
					 }
					 sendLogData(str.toString(), userKey);
				 }
			 }
		 }
		 
		 if(isConnected || ignoreInput) {
			 if(null != memoryLogs) {		   
				 memoryLogs.clear();
			 }
		 }
	 }
	 
	
	 //extract log info to upload
	 public void uploadSavedFile(String fileName) {
		 // A file name that is null or empty means nothing to upload.
		 if(null == fileName || "".equals(fileName)) {
			 return;
		 }
		 String content = readFile(fileName);
		 if( null == content
			 || content.length() <= 0) {
			 return;
		 }
		 // Splitting "userName=u1&netinfos=AAAuserName=u2&netinfos=BBB" gives an empty first
		 // piece, which is skipped, then "u1&netinfos=AAA" and "u2&netinfos=BBB", so AAA is sent
		 // as u1 and BBB as u2.
		 String [] usersArray = content.split("userName=");//userName=userid&netinfos=message
		 if(null != usersArray) {
			 if(usersArray.length > 0) {
				 // Only the connect info file is split into packets; timeout records go out one
				 // section at a time.
				 boolean needFullUpload = connectInfoFileName.equals(fileName);
				 for(String userMsgInfo : usersArray) {
					if (userMsgInfo != null
						   && userMsgInfo.length() > 0) {
						StringBuffer userInfoBuffer = new StringBuffer();
						int index = userMsgInfo.indexOf("&netinfos=");
						if(index >= 0
							&& index < userMsgInfo.length()) {
							String userName = userMsgInfo.substring(0,index);
							if(userName != null
								&& MiddlewareProxy.getUserInfo() != null
								&& userMsgInfo.length() > (userName.length()+"&netinfos=".length())){
								userMsgInfo = userInfoBuffer.append(userMsgInfo
									.substring(userName.length()+"&netinfos=".length())).toString();
								sendChunked(userMsgInfo, userName, needFullUpload);
							} 
						}
					}
				}
				clearFile(fileName);
			}
		}
	 }
	 
	 private void sendChunked(final String encoded, String userName, boolean fullUpload) {
		 if(TextUtils.isEmpty(encoded)) {
			 return;
		 }
		 // long payloads are sent in packets of about 512 characters, split at record separators
		 if (fullUpload 
			 && encoded.length() > 512) {
			 // Each line gets its separator back. A packet is sent once it reaches 512 characters
			 // or when the next line would push it past 512, so a line longer than 512 travels
			 // alone. With 300-character lines every packet holds one line: 301 plus 300 exceeds
			 // 512.
			 String[] logLines = encoded.split(separator);
			 if (null != logLines
				 && logLines.length > 0) {
				 StringBuffer buffer = new StringBuffer();
				 int count = logLines.length;
				 for (int i = 0; i < count; i++) {
					 buffer.append(logLines[i]).append(separator);
					 if(buffer.length() >= 512) {
						sendLogData(buffer.toString(),userName);
						buffer.setLength(0);
					 } else if (i+1 < count
						         && (logLines[i+1] != null)
						         && (buffer.length()+logLines[i+1].length() > 512)) {
							 sendLogData(buffer.toString(),userName);
							 buffer.setLength(0);
					 }
				 }
				 if(buffer.length() > 0) {
					 sendLogData(buffer.toString(),userName);
				 }
			 }
		 } else {
			 sendLogData(encoded,userName);			
		 }
	 }

	 /**
	  * A one-character string holding the character with code 1; it is neither a regex
	  * metacharacter nor likely inside field values, which keeps splits on it literal.
	  */
	 public static String getSeparator() {
		 char[] data = {(char) 1};
		 return new String(data);
	 }

	 public void setUserLevel(int init) {
		 UserInfo user = MiddlewareProxy.getUserInfo();
		 if (null != user) {
			 user.setLevel(init);
		 }
	 }

	 public void setUserStatus(int status) {
		 UserInfo user = MiddlewareProxy.getUserInfo();
		 if (null != user) {
			 user.setStatus(status);
		 }
	 }
	 
	 /**
	  * Only an upper bound applies: 600 becomes 300, while -1 passes through and turns off
	  * saveOperation.
	  */
	 public void setIntervalSeconds(int n) {
		 intervalSeconds = n > 300 ? 300 : n;// capped at 300 seconds
	 }

	 
	 /**
	  * Encodes the text as UTF-8 and logs it before handing the bytes to sendBytes as one request.
	  */
	 private void sendLogData(String dataStr, String userName) {
		 String encoded = nullIfEmpty(dataStr, userName);
		 byte[] bytes = null;
		 try {
			 bytes = encoded.getBytes("UTF-8");
		 } catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		 }
		 Logger.error("UserBehaviorAnalysis", "send username="+userName+", addHeadData "+encoded+", length="+bytes.length);
		 sendBytes(bytes);
		 
	 }

	 /**
	  * Null and the empty string both come back as null; any other text is returned unchanged.
	  */
	 private String nullIfEmpty(String str, String name) {
		 if (str == null || str.equals("")) {
			 return null;
		 }
		 return str;
	 } 

	 /**
	  * Records a network connection sample; it is cached for upload while connected,
	  * otherwise appended to the connect info file.
	  */
	 public void logNetwork(int f, long adu, long cdu, 
			 			    String dns, String[] dip,
			 			    int ret, String ip_i, String ip_c, 
			 			    int net_s, int net_t) {

		 // Fields are written as key=value joined by '^'; the DNS value is read from the system
		 // property and falls back to the literal "dns1".
		 StringBuilder builder = new StringBuilder();
           builder.append("f=").append(f).append("^");
           builder.append("adu=").append(adu).append("^");
           builder.append("cdu=").append(cdu).append("^");
           String realDns = CommunicationManager.getSystemProperty("net.dns1");
           if(realDns == null || TextUtils.equals("", realDns)) {
        	   realDns = "dns1";
           }
           builder.append("dns=").append(realDns).append("^");

           StringBuffer dipBuffer = new StringBuffer();
           String ips = "";
           // The addresses are joined with '#' and the trailing '#' is cut, so {"a","b"} becomes
           // "a#b"; a null or empty array leaves the field empty.
           if(dip!=null&&dip.length>0){
	           for(String ip : dip) {
	        	   dipBuffer.append(ip).append("#");
	           }
	           ips = dipBuffer.substring(0, dipBuffer.lastIndexOf("#"));
           }
           builder.append("dip=").append(ips).append("^");
           builder.append("oinf=").append(ret).append("^");
           builder.append("ip_i=").append(ip_i).append("^");
           builder.append("ip_c=").append(ip_c).append("^");
           builder.append("net_s=").append(net_s).append("^");
           builder.append("net_t=").append(net_t);
		 
		 StringBuilder buffer = new StringBuilder();
		 // Wrapped like other records as "<seconds>\t<fields>\t25\t" plus the separator.
		 buffer.append(secondsSince2011()).append('\t');
		 buffer.append(builder).append('\t');
		 buffer.append(25).append('\t').append(separator);
		 Logger.error("sendlog",buffer.toString());
	 	boolean isConnected = false; 
		CommunicationService service = CommunicationService.getInstance();
		if(service != null) {
			CommunicationManager client = service.getConnectionManager();
			 if(client != null 
			   && client.isCbasAuthed()) {
				 isConnected = true;
			} 
		}
		// While authenticated the sample waits in offlineLogs for the next flush; otherwise it
		// goes straight into the connect info file under the current user's name.
		if(isConnected) {
			 cacheOffline(buffer.toString());
		} else {
			String userName = null;
			if (MiddlewareProxy.getUserInfo() != null) {
				userName = MiddlewareProxy.getUserInfo().getUserName();
			}
			appendToFile(userName, connectInfoFileName, buffer.toString(),32768);
		 }
	}

	/**
	 * Mirrors saveOperation but for offlineLogs. Samples with no user name are dropped, and any
	 * exception is printed and swallowed. A full cache forces flushOfflineCache, so it is written
	 * to disk if offline.
	 */
	private void cacheOffline(String info) {
		try {
			Calendar calendar = Calendar.getInstance();
			UserInfo user = MiddlewareProxy.getUserInfo();
			if (user.getUserName() != null && !user.getUserName().equals("")) {
				LogEntry entry = new LogEntry(info, String.valueOf(calendar.getTimeInMillis()),user.getUserName());
				if (realTime) {
					if(offlineLogs!=null){
						offlineLogs.clear();
					}					
				}
				List<LogEntry> list = null;
				if(offlineLogs.get(user.getUserName())!=null){
					list = offlineLogs.get(user.getUserName());
				}else{
				    list = new ArrayList<LogEntry>();
				}
				if(list!=null){
					list.add(entry);
				}
				if(offlineLogs!=null&&list!=null){
					offlineLogs.put(user.getUserName(), list);
				}			
				boolean full = isCacheFull(offlineLogs);
				if (realTime || full) {
					flushOfflineCache(full, isConnected());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Builds "<pageId or -1>.<timeoutType>.<networkType or 0>" plus either ".<detail>" or, for
	  * detail -1 and type 23, ".<networkTypeName>". For example page 2205, type 23, network 4,
	  * detail -1 and name "wifi" give "2205.23.4.wifi".
	  */
	 public void logNetTimeout(int actionType, int timeoutType, int detail) {
		 UiManager uiManager = MiddlewareProxy.getUiManager();
		 StringBuilder builder = new StringBuilder();
		 if (null != uiManager) {
			 StockPageController activePage = uiManager.getCurrentPage();
			 if (null != activePage) {
				 builder.append(activePage.getId()).append('.');
			 } else {
				 builder.append("-1").append('.');
			 }
		 } else {
			 builder.append("-1").append('.');
		 }
		 builder.append(timeoutType).append(".");
		 CommunicationService service = CommunicationService.getInstance();
		 if (service != null) {
			 builder.append(service.getConnectionManager().getNetworkType());
		 } else {
			 builder.append("0");
		 }
		 if (detail != -1) {
			 builder.append(".").append(detail);
		 } else if (timeoutType == 23) {
			 CommunicationService currentService = CommunicationService.getInstance();
			 if (currentService != null) {
				 CommunicationManager client = currentService.getConnectionManager();
				 if (client != null) {
					 builder.append(".").append(client.getNetworkTypeName());
				 }
			 }
		 }
		 // append("") returns the same builder, so behaviorObj is builder itself.
		 StringBuilder behaviorObj = builder.append("");
		 StringBuilder buffer = new StringBuilder();
		 buffer.append(secondsSince2011()).append("\t");
		 buffer.append("gj_");
		 buffer.append(behaviorObj).append("\t");
		 // Unlike logAction, no tab comes before the separator in this record.
		 buffer.append(actionType).append(separator);
		 boolean saved = false;
		 CommunicationService currentService = CommunicationService.getInstance();
		 if (currentService != null) {
			 CommunicationManager client = currentService.getConnectionManager();
			 if (client != null && client.isCbasAuthed()) {
				 saved = true;
				 saveOperation(buffer.toString());
			 }
		 }
		 // Records are buffered only while authenticated; otherwise they go to the timeout file
		 // and are uploaded on the next connected memory flush.
		 if (!saved) {
			 String userName = null;
			 if (MiddlewareProxy.getUserInfo() != null) {
				 userName = MiddlewareProxy.getUserInfo().getUserName();
			 }
			 appendToFile(userName, netTimeoutFileName, buffer.toString(), 32768);
		 }
	 }
	 
	 /**
	  * Interval -1 drops every record, and so does a missing or empty user name. A full cache
	  * forces flushMemoryLogs even when offline, which discards the cached records. Exceptions are
	  * printed and swallowed, so logging never fails the caller.
	  */
	 private synchronized void saveOperation(final String logString) {
		 try {
			 if (intervalSeconds != -1) {
				Calendar calendar = Calendar.getInstance();
				UserInfo user = MiddlewareProxy.getUserInfo();
				if (null != user && !TextUtils.isEmpty(user.getUserName())) {
					LogEntry entry = new LogEntry(logString,String.valueOf(calendar.getTimeInMillis()),user.getUserName());
					if(realTime) {
						if(null != memoryLogs) {		   
							memoryLogs.clear();
						}
					}
					List<LogEntry> list = null;
					if(memoryLogs.get(user.getUserName())!=null){
						list = memoryLogs.get(user.getUserName());
					}else{
					    list = new ArrayList<LogEntry>();
					}
					if(list!=null){
						list.add(entry);
					}
					if(memoryLogs!=null&&list!=null){
						memoryLogs.put(user.getUserName(), list);
					}
				Logger.info("UserBehaviorAnalysis", "saveOperation " + logString);
					 boolean full = isCacheFull(memoryLogs);
					if (realTime || full) {
						Logger.warn("UserBehaviorAnalysis", "saveOperation isInTime " + realTime);
						boolean isConnected = isConnected();
						flushMemoryLogs(full, isConnected);
					}
				}
			}
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	 }
	 
	 /**
	  * openFileOutput in MODE_PRIVATE truncates the file, so opening it already empties it; a
	  * missing file is left missing.
	  */
	 public void clearFile (String fileName) {
		 FileOutputStream fos = null;
			try {
				File file = new File(context.getFilesDir() + File.separator + fileName);
				if (file.exists()) {
					fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
					try {
						fos.write("".getBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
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
	 
	 /**
	  * Returns null when the file is missing or opening fails, "" for an empty file, and otherwise
	  * decodes the bytes with the platform default charset.
	  */
	 public String readFile(String fname) {// read file as string
		 FileInputStream in = null;
		 byte[] bytes = null;
		 ByteArrayOutputStream os = new ByteArrayOutputStream();
		 byte[] buf = new byte[1024];

		 try {
			 File file = new File(context.getFilesDir() + File.separator
					 + fname);
			 if(file.exists()) {
				 in = context.openFileInput(fname);
				 if (null != in) {
					 	 int readLength = 0;
						 while ((readLength = in.read(buf)) != -1) {
							 os.write(buf, 0, readLength);
						 }
				 }
				 if (null != os) {
					 bytes = os.toByteArray();
				 }
			 }
		 } catch (FileNotFoundException e) {
			 e.printStackTrace();
		 } catch (IOException e) {
			 e.printStackTrace();
		 } finally {
			 try {
				 if (null != os) {
					 os.close();
				 }
				 if (null != in) {
					 in.close();
				 }
			 } catch (IOException e) {
				 e.printStackTrace();
			 }

		 }
		 return (bytes != null) ? new String(bytes) : null;
	 }
	 
	 // adds content to the current user's section of the file, or a new section for userName
	 public void appendToFile(String userName, String fname, String content,int flag) {
		 // Nothing is written when the file name or content is null or empty.
		 FileOutputStream fos = null;
		 if(fname==null||fname.length()<=0||content==null||content.length()<=0){
			 return ;
		 }
		 ByteArrayOutputStream os = new ByteArrayOutputStream();
		 byte[] buf = new byte[1024];
		 byte[] bytes = null;
		 FileInputStream in = null;
		 try {
			 File file = new File(context.getFilesDir() + File.separator + fname);
			 if(!file.exists()) {
				 file.createNewFile();
			 }
			 if (file.exists()) {
				 in = context.openFileInput(fname);
				 if (null != in) {
						 int readLength = 0;
						 while ((readLength = in.read(buf)) != -1) {
							 os.write(buf, 0, readLength);
						 }
				 }
				 if (null != os) {
					 bytes = os.toByteArray();
				 }
				 StringBuffer newInfo = new StringBuffer();
				 boolean notAdd = false;
				 if (bytes != null && bytes.length > 0) {
					 // Rebuilds the file section by section: the current user's section gets
					 // content added at its end, other sections are copied unchanged, and pieces
					 // lacking "&netinfos=" are dropped.
					 String[] usersArray = new String(bytes).split("userName=");
					 if(null != usersArray) {
						 if(usersArray.length > 0) {
							 for(String userMsgInfo : usersArray) {
								if (userMsgInfo != null) {
									StringBuffer userInfoBuffer = new StringBuffer();
									int index = userMsgInfo.indexOf("&netinfos=");
									if(index >= 0
										&& index < userMsgInfo.length()) {
										String savedUser = userMsgInfo.substring(0,index);

										if(savedUser != null){
											// After this, userMsgInfo holds the section from
											// "&netinfos=" on, so the rebuilt text is "userName="
											// + user + that.
											userMsgInfo = userInfoBuffer.append(userMsgInfo
												.substring(savedUser.length())).toString();
											if(MiddlewareProxy.getUserInfo() != null
												&& savedUser.equals(MiddlewareProxy.getUserInfo().getUserName())) {
												notAdd = true;
												userMsgInfo = userMsgInfo + content;
											}
											newInfo.append("userName=").append(savedUser)
													.append(userMsgInfo);
										} 
									}
								}
							 }
						}
					 }
				 }
				 // With no matching section the content starts a new section under the userName
				 // argument; with no current user info nothing is added.
				 if(!notAdd && MiddlewareProxy.getUserInfo() != null){					 
					 newInfo.append("userName=").append(userName).append(
							 "&netinfos=").append(content);
				 }
				 // When the rebuilt text plus the content passes 2097152 characters, all earlier
				 // sections, other users' included, are discarded and only the new section is
				 // written.
				 if(connectInfoFileName.equals(fname)
					&& newInfo.length() + content.length() > 2097152){// keep the connect info file under 2 MB
					 newInfo = new StringBuffer();
					 newInfo.append("userName=").append(userName).append(
					 "&netinfos=").append(content);
				 }
				 // MODE_PRIVATE truncates, so the rebuilt text replaces the whole file.
				 fos = context.openFileOutput(fname,Context.MODE_PRIVATE);
				 fos.write(("").getBytes());
				 fos.write(newInfo.toString().getBytes());
			 }
		 } catch (FileNotFoundException e) {
			 e.printStackTrace();
		 } catch (IOException e) {
			 e.printStackTrace();
		 } finally {
			 try {
				 if (null != os) {
					 os.close();
				 }
				 if (null != in) {
					 in.close();
				 }
				 if (fos != null) {
					 fos.close();
				 }
				 
			 } catch (IOException e) {
				 e.printStackTrace();
			 }
		 }
	}

	 /**
	  * Only action code 2 carries the tab and version: (2, 1, 5) gives "2.1.5", while (3, 1, 5)
	  * gives "3"; both are logged with code 20.
	  */
	 public void logVersion(int actionCode, int tab, int version) {
			 String behaviorObj = String.valueOf(actionCode);
			 if (actionCode == 2) {
				 behaviorObj += ("."
								 + String.valueOf(tab)
								 + "." 
								 + String.valueOf(version));
			 }
			 logAction(behaviorObj, 20, secondsSince2011());
	 }

	 public void logInt(int data) {
		 logAction(String.valueOf(data), 21, secondsSince2011());
	 }

	 /**
	  * Null or blank strings are skipped; anything else is logged as given with code 6.
	  */
	 public void logString(String data) {
		 if (null != data && data.trim().length() > 0) {
			 logAction(data, 6, secondsSince2011());
		 }
	 }

	 /**
	  * A non-empty key is first handed to the push manager for resending. An empty key is written
	  * as "0" and any type other than 0 or 1 as -1, so (null, 7) logs "push.0.-1" with code 13.
	  */
	 public void logPush(String timeStamp, int type) {
		 String msgKey = timeStamp; 
		 if (!TextUtils.isEmpty(msgKey)) {
			 AppPushManager.getInstance().resendPushMessage(msgKey);
		 }
		 String command = "push";
		 if (timeStamp == null || timeStamp.equals("")) {
			 timeStamp = "0";
		 }
		 if ( type != 0 && type != 1) {
			 type = -1;
		 }
		 command += ("." 
					 + timeStamp
					 + "." 
					 + String.valueOf(type));
		 
		 long ts = secondsSince2011();
		 logAction(command, 13, ts);
	 }
	 
	 /**
	  * Logs "<pageId>.<elapsed>" with code 14 only when there is a current page.
	  */
	 public void logPageAction(TimeInterval interval) {
	     UiManager uiManager = MiddlewareProxy.getUiManager();
		 if (null != uiManager) {
			 StockPageController activePage = uiManager.getCurrentPage();
			 if (null != activePage) {
				 final int pageId = activePage.getId();
				 String command = String.valueOf(pageId);
				 command += ("." 
						 	+ String.valueOf(interval.getElapsed()));	   
				 logAction(command, 14, secondsSince2011());
			 }
		 }
	 }

	 /**
	  * Type 0 and type 1 map to their two suffixes and every other type to the error suffix; all
	  * are logged with code 1.
	  */
	 public void logAlipay(int type) {
		 String command = "alipay";
		 command += ".";
		 if( 0 == type) {
			 command += "install";
		 } else if( 1 == type) {
			 command += "cancel";
		 } else  {
			 command += "unknow error";
		 }
		 logAction(command, 1, secondsSince2011());
	 }
	 
	 // parses "key=value;" pairs: SessId, GPInt, Addr, Port, GID, FirstLogin
	 public void updateCbasInfo(String info) {
		 // Each part is matched by where its key occurs, and the first key found in the listed
		 // order wins. A bad number skips only that part, leaving the default. For example
		 // "SessId=ab;GPInt=30;Port=8000" gives session "ab", interval 30, port 8000 and a null
		 // address.
		 if(null == info
			|| info.length() == 0) {
			 return;
		 }
		 String addressTemp = null;
		 int portTemp = 0;
		 int gid = 0;
		 int interval = -1;
		 String sessionId = null;
		 int userGid = 0;
		 String[] infoArray = info.split(";");
		 for(String part : infoArray) {
			 if(part == null
				|| part.length() == 0) {
				 continue;
			 }
			 try {
				 if(part.indexOf("SessId=") >= 0) {
					 sessionId = part.substring("SessId=".length());
				 } else if(part.indexOf("GPInt=") >= 0) {
					 interval = Integer.valueOf(part.substring("GPInt=".length()));
				 } else if(part.indexOf("Addr=") >= 0) {
					 addressTemp = part.substring("Addr=".length());
				 } else if(part.indexOf("Port=") >= 0) {
					 portTemp = Integer.valueOf(part.substring("Port=".length()));
				 } else if(part.indexOf("GID=") >= 0) {
					 gid = Integer.valueOf(part.substring("GID=".length()));
				 } else if(part.indexOf("FirstLogin=") >= 0) {
					 userGid = Integer.valueOf(part.substring("FirstLogin=".length()));
				 }
			 } catch (NumberFormatException e) {
				Logger.info("UserBehaviorAnalysis", "updateCbasInfo parse userGid numberformatException");
			}				
		 }

		 Logger.info("sendlog", info);
		 // A missing GPInt leaves -1, so memoryLogs are dropped and the stored -1 turns off
		 // further saving. reset runs before the new interval is stored, so its realTime check
		 // sees the previous value.
		 if(interval == -1) {
			 reset(true);
		 }
		 // The push connection is restarted with whatever was parsed, even null values. The flush
		 // timer is not re-armed here; updateTimer does that.
		 PushConnectManager.getInstance().updatePushServerAndStartPush(addressTemp, portTemp, sessionId);
		 setIntervalSeconds(interval);
		 setUserLevel(gid);
		 setUserStatus(userGid);
	 }
}
