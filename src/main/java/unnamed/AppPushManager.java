/*
 * Handles push messages handed in through receivePushMessage, receiveHuaweiPush and the Xiaomi
 * callbacks. It stores them in a local store capped per day, then shows each one either as a
 * system notification or, while a dialog context is set, inside the app. Arrival paths meet in
 * processPushMessage, which sends action "80" chat messages to processHXIMMessage and stores the
 * rest before showing them. Taps come back through doPushMessage, openChat or a launched Hexin
 * activity. One instance holds the store, the loaded properties and the initialized flag;
 * initializePush must succeed before the store is used, and release closes the store and drops the
 * instance.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.pushservice.Client;
import com.evtanix.android.pushservice.PushManager;
import com.evtanix.android.pushservice.message.PushMessage;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.hximclient.common.utils.MessageUtil;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.persistence.dao.MessageDAO;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPushManager {
	private static AppPushManager instance;
	
	/**
	 * Android vibration pattern for every system notification built here: the first value is the
	 * delay before vibrating, then on and off durations alternate, in milliseconds.
	 */
	private static final long[] vibratePattern = new long[] { 50L, 100L, 50L, 20L, 200L, 100L, 50L, 20L };
	/**
	 * Loaded from the push.properties asset. It is null when loading failed, and then
	 * getLongProperty returns its defaults.
	 */
	private Properties pushProperties;
	
	/**
	 * Local store of received pushes. initializePush opens it and stopPush closes it, so every use
	 * assumes initializePush has succeeded.
	 */
	private PushDbHelper messageStore;
	
	/**
	 * Set only after the properties load and the store opens. initializePush retries on each call
	 * until then, and stopPush clears it.
	 */
	private boolean initialized;
	/**
	 * Changed only by enablePush and disablePush, and read only by isPushStarted.
	 */
	private boolean pushStarted;
	
	// the application context.
	private Context appContext;
	// set while push dialogs may be shown in app; null otherwise.
	private Context dialogContext;
	
	/**
	 * Receiver action and receiver class name, registered with the push client in startPush.
	 */
	public static String pushActionName = "com.evtanix.android.moneyshot.push.action";
	public static String pushReceiverName = "com.evtanix.android.service.push.PushMessageReceiver";
	
	/**
	 * The store is created before initializePush, which opens it. If the properties asset fails to
	 * load, the store stays unopened until a later initializePush succeeds.
	 */
	public AppPushManager() {
        messageStore = new PushDbHelper();
        
		initializePush(HexinApplication.getInstance());
		
        appContext = HexinApplication.getInstance();
	}
	
	/**
	 * Lazily creates the single instance; synchronized so that concurrent first calls build only
	 * one. After release, the next call builds a fresh instance and reopens the store.
	 */
	public static synchronized AppPushManager getInstance() {
		if (instance == null) {
			instance = new AppPushManager();	
		}
		return instance;
	}
	
	/**
	 * Reads key/value settings such as total_count from assets. On any IO error it returns false
	 * and nulls the properties; the stream is closed in every case.
	 */
	private boolean loadPushProperties() {
		InputStream is = null;
		
		try {
			is = HexinApplication.getInstance().getAssets().open("push.properties");
			pushProperties = new Properties();
			pushProperties.load(is);
			
			return true;
		} catch (IOException e) {
			pushProperties = null;
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// Ignored	
				}
			}
		}
	}

	/**
	 * Binds to the push service only while open_push is not false. The app id here must match the
	 * one isMoneyshotPush checks, otherwise received messages are dropped.
	 */
	public void startPush() {
		initializePush(HexinApplication.getInstance());
		
		if (isPushOpen()) {
			Logger.d("AM_PUSH", "startPush open");
			Client pushBindInfo = new Client();
			
			pushBindInfo.setAppId(ProductConfig.isHxBuild ? "137" : "138");
			pushBindInfo.setMessageReceiverAction(pushActionName);
			pushBindInfo.setMessageReceiverName(pushReceiverName);
			pushBindInfo.setPackageName(HexinApplication.getInstance().getPackageName());
			pushBindInfo.setUid(MiddlewareProxy.getUserId());
	
			PushManager.startWork(HexinApplication.getInstance(), pushBindInfo);
		}
	}

	/**
	 * Entry point for the built-in channel. Foreign app ids and messages without an app payload
	 * are dropped, and while Xiaomi or Huawei push is in use the message is ignored here, since
	 * those channels have their own entry points.
	 */
	public void receivePushMessage(AppPushMessage message) {
		Logger.d("AM_PUSH", "doReceivePushMessage:" + message.toString());
		//只处理本应用的推送
		if(isMoneyshotPush(message)){
            if (message.getAppMsg() != null) {
            	//使用第三方推送时不在此处理
            	if(MiddlewareProxy.isUseXiaoPush(CommunicationService.getInstance()) || MiddlewareProxy.isUseHuaweiPush(CommunicationService.getInstance())){
            		return;
            	}
            	
            	// Action 80 marks a chat message. processPushMessage routes it the same way, so
            	// both branches reach the same handlers.
            	if(TextUtils.equals(String.valueOf(80), message.getAction())){
            		processHXIMMessage(message, true);
            	}else{
            		processPushMessage(message, true);
            	}
            }
		}
	}
	
	/**
	 * 判断是否本应用的推送消息
	 */
	private boolean isMoneyshotPush(AppPushMessage pushMessage){
		String appId = pushMessage.getAppId();
		String standardId;
		if(ProductConfig.isHxBuild){
			standardId = "137";
		}else {
			standardId = "138";
		}
		// Compares against "137" or "138" by build flag, the same ids that startPush registers.
		return appId.equals(standardId);
	}
    
    /**
     * Stores and shows a regular push. Today's range is refreshed first so the cap counts per day;
     * with total_count unset or unparsable the cap is 500, so once 500 are stored today the next
     * is dropped. Push ids must be all digits. For an id already in the store, saveIfAbsent
     * returns -1, so duplicates are neither stored nor shown again.
     */
    private void processPushMessage(AppPushMessage message, boolean showInForegound) {
    	if(TextUtils.equals(String.valueOf(80), message.getAction())){
    		processHXIMMessage(message, showInForegound);
    		return;
    	}
    	int totalCount;
    	
    	logPush("processPushMsg:" + message.toString());
        messageStore.refreshTodayRange();
        totalCount = messageStore.countToday();
        if (HexinUtils.isDigital(message.getPushId())) {
            long id = Long.parseLong(message.getPushId());
            
            if (totalCount >= getLongProperty("total_count", 500L)) {
        		logPush("processSan:null:info=outCount" + ",totalCount=" + totalCount);
        	} else {
        		// Records that the current user, or the is_new_push key, has received pushes,
        		// before the message is stored.
        		savePushSetting(true);
        		// The raw id is looked up, matching the id that insertPushMessage stores.
        		int pushId = findMessageId(message.getPushId());
        		pushId= saveIfAbsent(message, pushId);
        		logPush("processSan:null:info=checkReceivedPush" + ",id=" + pushId);
        		if( pushId!= -1) { //存储成功 开始显示推送
        			// aPushId is the store row id and id is the server push id; the row id is what
        			// later tap handling looks up.
        			showPushContent(message.getDesc(), pushId, id, showInForegound, message.getAppMsg());
        		}
        	}
    		
        }
    }
    
    /**
     * Handles chat pushes through the chat message store, not the push store. Group messages are
     * rewritten as private messages to the current user: a group message from sid 42 gets cindex
     * private_42. A message already present is only updated, not shown. A new one is shown, but it
     * is inserted only when it came from a group, so other new messages are shown with id 0.
     */
    private void processHXIMMessage(AppPushMessage message, boolean showInForegound){
    	logPush("processHXIMMsg:" + message.toString());
    	//转换为Message
    	Message m = MessageUtil.parseAppPushMessageToMessage(message);
    	boolean isHasMsg = false;
    	boolean isTransGroup2Pri = false;
    	if(m != null){
    		//group消息转为private消息
    		if(m != null && TextUtils.equals("group", m.getRtype())){
    			m.setRid(MiddlewareProxy.getUserId());
    			m.setRtype("private");
    			m.setCindex(m.getRtype() + "_" + m.getSid());
    			isTransGroup2Pri = true;
    		}
    		MessageDAO messageDAO = MessageDAO.get(m.getRid());
    		isHasMsg = messageDAO.hasMessage(HexinApplication.getInstance(), m.getCindex(), m.getMid());
    		if(isHasMsg){
    			messageDAO.updateMessage(HexinApplication.getInstance(), m);
    			logPush("processHXIMMsg isHasMsg:" + isHasMsg);
    		}else{
    			long msgDbId = 0L;
    			if(isTransGroup2Pri){
    				msgDbId = messageDAO.insertMessage(HexinApplication.getInstance(), m);
    			}
    			logPush("processHXIMMsg insertMessage msgDbId:" + msgDbId);
    			showHXIMUpdate(message.getDesc(), msgDbId, showInForegound);
    		}
    	}
    }
    
    /**
     * Same routing as showPushContent. With no dialog context, a system notification appears only
     * when showInForegound is true; with one set, the in-app popup is used whatever that flag is.
     * The row id is narrowed to int for both.
     */
    private void showHXIMUpdate(String content, long msgdbid, boolean showInForegound){
    	if(dialogContext == null){
    		if(showInForegound){
    			logPush("processSan:null showHXIMUIUpdate:info=showNotification");
    			showNotification(appContext, content, (int)msgdbid, true);
    		}
    	}else{
    		logPush("processSan:null showHXIMUIUpdate:" + "ishowPushDialog:" + "content:"
					+ content + " msgdbid:" + msgdbid);
			showForegroundUpdate(content, (int)msgdbid);
    	}
    }
    
	/**
	 * Xiaomi arrivals pass showInForegound false, so without a dialog context they are stored but
	 * not notified here.
	 */
	private void showPushContent(String aString, int aPushId, long pushId, boolean showInForegound, String appmsg) {
		if(dialogContext == null){
    		if(showInForegound){
				logPush("processSan:null:info=showNotification");
				showNotification(appContext, aString, aPushId, false);
    		}
		}else{
			logPush("processSan:null:ishowPushDialog:" + "content:"
					+ aString + " dbid:" + aPushId + " pushId:" + pushId);
			showPushWithPayload(aString, aPushId, pushId, appmsg);
		}
	}
	
	/**
	 * Builds the popup list from the JSON payload: IC is the icon code, ST the title and ST2 the
	 * extra line, with missing keys read as "". A numeric TY of 10 or less selects the popup;
	 * anything else selects the dialog. For example, {"TY":"3","IC":"1","ST":"Filled"} gives the
	 * popup with list [1, Filled, ""], which PushPopupManager shows with its success icon.
	 */
	public void showPushWithPayload(String aString, int aPushId, long pushId, String appmsg) {
		ArrayList<String> backReportList = new ArrayList<String>();
		String type = "";
		try {
			JSONObject appmsgJson = new JSONObject(appmsg);
			type = appmsgJson.optString("TY", null);
			String ic = appmsgJson.optString("IC");
			String st1 = appmsgJson.optString("ST");
			String st2 = appmsgJson.optString("ST2");
			backReportList.add(ic);
			backReportList.add(st1);
			backReportList.add(st2);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
			if (HexinUtils.isDigital(type) && (Integer.parseInt(type) <= 10)) { //应用内显示推送
				StatHelper.recordNamed("jiaoyi_huibao", false);
				showPushPopupWindow(aString, aPushId, backReportList);
			} else {
				showPushDialog(aString, aPushId, pushId);
			}
	}
	
	/**
	 * 在前台进行推送，显示定制弹窗
	 */
	public void showForegroundUpdate(String aString, int msgdbid) {
		// Chat popup list. Icon code 4 selects the chat icon in PushPopupManager, the chat tip
		// string is the title, and there is no extra line. "true" at index 3 makes a tap open the
		// chat and makes the close button record jiaoyi_tougu.close.
		ArrayList<String> backReportList = new ArrayList<String>();
		backReportList.add("4");
		backReportList.add(HexinApplication.getInstance().getResources().getString(R.string.hxim_push_tip_title));
		backReportList.add("");
		backReportList.add(Boolean.toString(true));
		Logger.d("push", "showHXIMUIUpdateOnForeground:backReportList:" + backReportList.size());
		StatHelper.recordNamed("jiaoyi_tougu", false);
		showPushPopupWindow(aString, msgdbid, backReportList);
	}
	
    /**
     * Posts a system notification that reopens Hexin with ACCESS=PUSH, PUSH_ID and IS_HXIM_PUSH
     * extras; empty content, a negative id or a null context cancels it. The id is the
     * pending-intent request code, so each id keeps its own extras. It is also the notification id
     * offset by 10000, so id 7 posts notification 10007, and a repeat of the same id replaces the
     * earlier notification.
     */
    private void showNotification(Context aContext, String aString, int aPushId, boolean isHXPush) {
    	if (Logger.isDebug()) {
			Logger.trace("push", -1, -1, -1, "AM_PUSH_processSan:null:info=showNotification" + ",content="
                    + aString + "id=" + aPushId + "notificationWindow=" + aContext);
    	}
    	
        if (aString == null || aString.length() == 0 || aPushId < 0 || aContext == null) {
			Logger.d("AM_PUSH", "PushService_showNotification:something wrong!" + ",content="
					+ aString + ",id=" + aPushId + ",notificationWindow=" + aContext);
        	return;
        }

		String notificationTitle = aContext.getResources().getString(R.string.push_notification_title);
		if(isHXPush){
			notificationTitle = aContext.getResources().getString(R.string.hxim_push_tip_title);
		}
		// pack the push id in this intent data.
        Bundle bundle = new Bundle(2);
        bundle.putString("ACCESS", "PUSH");
        bundle.putInt("PUSH_ID", aPushId);
        bundle.putBoolean("IS_HXIM_PUSH", isHXPush);
        Intent intent = new Intent(aContext, Hexin.class);
        intent.putExtras(bundle);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                aContext);
        // Set the small icon and the notification title.
        builder.setSmallIcon(R.drawable.icon_push_notify);
        builder.setContentTitle(notificationTitle);
        Bitmap largeIcon = BitmapFactory.decodeResource(aContext.getResources(),
                R.drawable.push_big_icon);
        builder.setLargeIcon(largeIcon);
        builder.setAutoCancel(true); //点击后自动取消消息提醒小图标
        int notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

        builder.setDefaults(notificationDefaults);// 默认是声音和指示灯
        builder.setVibrate(vibratePattern);

        // the push id is the request code of the pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(aContext,
                aPushId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        builder.setContentIntent(pendingIntent);
        builder.setContentText(aString);
        builder.extend(buildWearableExtender(aContext, builder));
		Notification notification;
    	// Below API 16 the plain builder is used; from 16 on, BigTextStyle lets the full text
    	// expand.
    	if (Build.VERSION.SDK_INT < 16){
        	notification = builder.build();
    	} else{
    		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
    		bigTextStyle.bigText(aString);
        	notification = bigTextStyle.build();
    	}

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) aContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
    	if (Logger.isDebug())
    		Logger.trace("push", -1, -1, -1, "AM_PUSH_processSan:null:info=showNotification" + ",show");
    	
		// Failures from notify are printed and swallowed, so posting never throws out of this
		// method.
		if(notificationManager != null) {
			try {
				notificationManager.notify(aPushId + 10000, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Adds a wearable background decoded from the same drawable as the large icon.
     */
    private NotificationCompat.WearableExtender buildWearableExtender(Context context, NotificationCompat.Builder builder) {
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 480;
        options.outHeight = 480;
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.push_big_icon, options);
        wearableExtender.setBackground(bgBitmap);
        return wearableExtender;
    }
    
    /**
     * Nothing is shown when MiddlewareProxy has no UI manager.
     */
    private void showPushDialog(String content, int pushId, long aPushId) {
    	logPush("showPushDialog:null:info=in app");
		UiManager uiManager = MiddlewareProxy.getUiManager();
		if (uiManager != null) {
			uiManager.showPushDialog(content, pushId);
		} else {
			logPush("showPushDialog:null:info=in app,else,not show");
		}
	}

    /**
     * The list has the order [icon code, title, extra line, chat flag], as built by
     * showPushWithPayload and showForegroundUpdate.
     */
    public void showPushPopupWindow(String content, int pushId, ArrayList<String> backReportList) {
    	logPush("showPushPopuwindow:null:info=in app");
		UiManager uiManager = MiddlewareProxy.getUiManager();
		if (uiManager != null) {
			uiManager.showPushPopup(content, pushId, backReportList);
		} else {
			logPush("showPushPopuwindow:null:info=in app,else,not show");
		}
	}
    
    /**
     * Wraps Huawei pass-through content in a PushMessage, with the user id as title and the app id
     * filled by resolveAppId, then processes it as a foreground push. It is ignored unless Huawei
     * push is enabled.
     */
    public void receiveHuaweiPush(Context context, String sPushContent){
    	if (context ==  null || sPushContent == null) {
			return;
		}
    	if(!MiddlewareProxy.isUseHuaweiPush(HexinApplication.getInstance())) {
    		return;
    	}
		PushMessage message = new PushMessage();
        message.setTitle(MiddlewareProxy.getUserId());
        message.setContent(sPushContent);
        message.resolveAppId();
		initializePush(context);
		processPushMessage(new AppPushMessage(message), true);
    }
	
	/**
	 * Returns the new row id when pushId is -1 (not yet stored), otherwise -1, so callers treat an
	 * existing message as nothing to show.
	 */
	private int saveIfAbsent(AppPushMessage message, int pushId) {
		int ret = -1;
		if (pushId == -1) {
			logPush("processSan:null:info=insertSANMessage_before");
			ret = insertPushMessage(message, 0, -1);
		} else {
			logPush("processSan:null:info=pushid is aready exist!");
		}
		return ret;
	}
	
	/**
	 * Stores the message fields with the given flag and notification id. Rows added through
	 * saveIfAbsent get flag 0 and notification id -1.
	 */
	public int insertPushMessage(AppPushMessage message, int aFlag, int aNotifyId) {
		return messageStore.insertMessage(message.getDesc(), message.getAppId(), 
				message.getAppMsg(), message.getAction(), message.getPushId(),
				aFlag, message.getPushTitle(), message.getTipType(), message.getUid(), aNotifyId);

	}
	
	/**
	 * Returns -1 when no row holds this push id.
	 */
	private int findMessageId(String pushId) {
		return messageStore.findIdByPushId(pushId);
	}
	
    /**
     * Handles a tap on a stored push, by row id. The tracker and behavior log get the server push
     * id, and a Xiaomi status-bar notification is cleared when one was recorded. Action 70 turns
     * the payload into jump parameters, adds the title and, when it parses, the time, and resets
     * the enter counter before jumping. Numeric action 60 opens stock detail for the code in field
     * C, only when its name is known, and marks the row read; other actions do nothing further.
     */
    public void doPushMessage(int pushId) {
    	if (pushId < 0) {
    		return;
    	}

        AppPushMessage message = getPushMessage(pushId);
        if (message != null) {
        	Logger.d("AM_PUSH", "doPushMessage:" + message.toString());
        	logPush("doPushMessage:info=notifyId = " + message.getNotifyId());
			Logger.i("AM_PUSH", "PushService_doPushMessage():" + message);
			if (message == null) {
				return;
			}
			
	        // 获取个股代码
			String sIC = message.optJsonString("C", message.getAppMsg());
			String sPushId = message.getPushId();
			int notifyId = message.getNotifyId();
	        PushTracker tracker = PushTracker.getInstance();
	        tracker.track(sPushId);
	        //notifyId不为-1时，清除小米推送在状态栏的通知
	        if (notifyId != -1) {
            	MiPushClient.clearNotification(HexinApplication.getInstance()
					.getApplicationContext(), notifyId);
	        }
	        
			String appMsg = message.getAppMsg();
			String actionStr = message.getAction();
	        
			if(TextUtils.equals(String.valueOf(70), actionStr)){
				try {
	        		JSONObject jsonObject = new JSONObject(appMsg);
					ConfigParams params = HexinUtils.parseJsonToModel(jsonObject);
					if(params!=null) {
						params.extra = message.getPushTitle();
						try {
							// An unparsable time leaves the timestamp unset, but the jump still
							// happens.
							long timestamp = Long.parseLong(message.getTime());
							params.timestamp = timestamp;
						}catch (Exception e){
							Logger.w("AM_PUSH", "PushService_doPushMessage():time is invalid！！！！");
						}
						//重置txxx进入次数
		                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    				SharedPrefs.putInt(HexinApplication.getInstance().getApplicationContext(), "sp_enter_txxx_skim",  
		    						"sp_key_enter_txxx_num", 0);
		    			}
		                
						HexinUrlJumper.jumpByModel(params);

						BehaviorLogger aBehaviorLogger = MiddlewareProxy.getUserBehaviorInstance();
						if (aBehaviorLogger != null) {
							if (Logger.isDebug())
								Logger.trace("push", -1, -1, -1, "AM_PUSH_doPushMessage:userBehaviorAnalysis:info=type M");
	        				aBehaviorLogger.logPush(sPushId, 1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (HexinUtils.isDigital(actionStr)) {
				String stockDetailCode, stockName;
				switch (Integer.valueOf(actionStr)) {
	        	case 60:
	        		stockDetailCode = sIC;
	        		stockName = MiddlewareProxy.getStockName(stockDetailCode);
	        		if (null != stockName) {
	        			EQBasicStockInfo info = new EQBasicStockInfo(stockName, stockDetailCode);
	        			markPushRead(pushId);
	        			
	        			StockActionRequest req = new StockActionRequest(
	        			1, 2351,
	        			(byte) 1, null);
	        			
	        			ActionParam param = new ActionParam(1, info);
	        			param.prepare();
	        			req.setParam(param);
	        			MiddlewareProxy.executorAction(req);
	        			BehaviorLogger iHexinInterface = MiddlewareProxy.getUserBehaviorInstance();
	        			if (iHexinInterface != null) {
	        				iHexinInterface.logPush(sPushId, 1);
	        			}
	        		}
	        		break;
	        	}
			}
        }
    }
    
    /**
     * 进入通信
     */
    public void openChat(int aPushId) {
    	// Opens the chat screen; the push id is not used.
    	HXIMManager.get().gotoChat();
    }
	
	public void resendPushMessage(String pushId) {
		// Only positive server push ids are resent, and the stored message must be found with a
		// row id above 0. The raw id is looked up, as insertPushMessage stores it.
		if (Long.parseLong(pushId) <= 0) {
			return;
		}

		int messageId = findMessageId(pushId);
		if (messageId > 0) {
			AppPushMessage message = getPushMessage(messageId);
			if (message != null) {
				// Replays the stored message through the push client's click handling.
				PushMessage aPushMessage = message.toPushMessage();
				if (aPushMessage != null) {
					PushManager.onPushClick(HexinApplication.getInstance(), aPushMessage);
				}
			}
		}
	}

	public AppPushMessage getPushMessage(int id) {
		// Returns whatever the store holds for this row id; callers check the result for null.
		return messageStore.getMessage(id);
	}
	
	public void markPushRead(int messageId) {
		// Flag 1 marks the row read; rows inserted through saveIfAbsent start at 0.
		messageStore.updateFlag(messageId, 1);
	}
	
   
    /**
     * Handles a tap on a Xiaomi notification while Xiaomi push is on. Chat pushes (action 80) skip
     * storage and open Hexin with PUSH_ID 0. Other pushes need a push id other than "0"; they are
     * stored if absent and open Hexin with their row id, and if storing fails nothing opens. The
     * extras use the same keys as the intent in showNotification.
     */
    public void onXiaomiPushClicked(AppPushMessage xiaomiPushMsg, Context context){
		logPush("processXiaomiPushClicked:null:info=enter");

		if (MiddlewareProxy.isUseXiaoPush(HexinApplication.getInstance()) == false 
				|| xiaomiPushMsg == null
				|| xiaomiPushMsg.getAppMsg() == null) {
			return;
		}
		
		int ret = 0;
		boolean isHXPush = TextUtils.equals(String.valueOf(80), xiaomiPushMsg.getAction());
		if(!isHXPush){
    		initializePush(context);
    		if ("0".equals(xiaomiPushMsg.getPushId())) {
    			logPush("processXiaomiPushClicked:null:info=message push id invalid!" + " pushId = " + xiaomiPushMsg.getPushId());
    			return; 
    		}
    		
    		savePushSetting(true);
    		int pushId = findMessageId(xiaomiPushMsg.getPushId());
    		if (pushId == -1) {
    			pushId = saveIfAbsent(xiaomiPushMsg, pushId);
    		}
    		
    		if (pushId == -1) {
    			return;
    		}
    		ret = pushId;
		}
		
        if (context != null) {
			logPush("processXiaomiPushClicked:null:info=new activity");
			
			Bundle bundle = new Bundle(2);
			bundle.putString("ACCESS", "PUSH");
			bundle.putInt("PUSH_ID", ret);
			bundle.putBoolean("IS_HXIM_PUSH", isHXPush);
			Intent intent = new Intent(context, Hexin.class);
			intent.putExtras(bundle);                

			// NEW_TASK is required when starting an activity from a context that is not an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		logPush("processXiaomiPushClicked:null:info=out");
    }

    public void onXiaomiPushArrived(AppPushMessage xiaomiPushMsg, Context context){
		if (context ==  null || xiaomiPushMsg == null) {
			return;
		}
    	Logger.e("XIAOMI_TAG", "processXiaomiPushArrived:" + xiaomiPushMsg.toString());
		if(!MiddlewareProxy.isUseXiaoPush(HexinApplication.getInstance())) {
    		return;
    	}
		
		// Processed with showInForegound false, so these are stored and shown only as an in-app
		// popup or dialog while a dialog context is set.
		processPushMessage(xiaomiPushMsg, false);
    
    }
    
	/**
	 * Writes under the current user's id, or under is_new_push when there is no user info.
	 * isPushOpen reads a different key, open_push.
	 */
	private void savePushSetting(boolean value) {
		final SharedPreferences sharedPrefs = HexinApplication.getInstance().getSharedPreferences("push_setting.dat", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor ed = sharedPrefs.edit();
			if (ed != null) {
				UserInfo aUserInfo = MiddlewareProxy.getUserInfo();
				ed.putBoolean(aUserInfo != null ? aUserInfo.getUserId() : "is_new_push", value);
				ed.commit();
			}
		}
	}

	/**
	 * Parses the property as an int and widens it to long. A missing key, or a value that isn't an
	 * int (including one beyond int range), gives defaultValue. Example: with no total_count
	 * entry, parseInt(null) throws and 500 is returned.
	 */
	public long getLongProperty(final String pushKey, final long defaultValue) {
		long ret = defaultValue;
		if (pushProperties != null) {
			String t = pushProperties.getProperty(pushKey);
			try {
				ret = Integer.parseInt(t);
			} catch (NumberFormatException ex)  {
				// Ignored
			}
		}

		return ret;
	}

	/**
	 * Logs at error level under tag push, with an AM_PUSH prefix.
	 */
	private void logPush(final String aString) {
		Logger.e("push", "AM_PUSH " + aString);
	}
	
	/**
	 * @return the dialogContext
	 */
	public Context getDialogContext() {
		return dialogContext;
	}

	/**
	 * A set context sends new pushes to in-app popups and dialogs; clearing it sends them to
	 * system notifications.
	 */
	public void setDialogContext(Context context) {
		this.dialogContext = context;
	}
	
	public void clearDialogContext() {
		this.dialogContext = null;
	}

	/**
	 * Defaults to true when open_push was never written.
	 */
	public boolean isPushOpen() {
		boolean ret = false;
		final Context context = HexinApplication.getInstance();
		final SharedPreferences sharedPrefs = context.getSharedPreferences("push_setting.dat", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			ret = sharedPrefs.getBoolean("open_push", true);			
		}
		return ret;
	}
	
	/**
	 * Does nothing once it has succeeded. A failed properties load leaves initialized false, so
	 * the next call tries again.
	 */
	private void initializePush(Context aContext) {
		if (!initialized) {
			logPush("processXiaomiPushClicked:null:info=initialize");
			if (loadPushProperties()) {
	        	messageStore.open(aContext);
	        	messageStore.refreshTodayRange();
				initialized = true;
			}
		}
	}
	
	/**
	 * Succeeds only after initialization and while open_push is on; startPush binds the client
	 * again on each call.
	 */
	public boolean enablePush() {
		final boolean isInit = initialized && isPushOpen();
		if (isInit) {
			startPush();
			pushStarted = true;
		}
		
		return isInit;
	}
	
	/**
	 * Only clears pushStarted; the push client binding is left as it is.
	 */
	public boolean disablePush() {
		boolean ret = false;
		if (initialized) {
			pushStarted = false;
			ret = true;
		}
		return ret;
	}

	public boolean isPushStarted() {
		return pushStarted;
	}
	
	/**
	 * Closes the store and drops the singleton, so the next getInstance starts over.
	 */
	public static void release() {
		if (instance != null) {
			instance.stopPush();
			instance = null;
		}
	}
	
	/**
	 * Clears initialized as well as closing the store, so a later initializePush reopens it.
	 */
	private void stopPush() {
		if (initialized) {
			initialized = false;
			if (messageStore != null) {
				messageStore.close();
			}
		}
	}
}
