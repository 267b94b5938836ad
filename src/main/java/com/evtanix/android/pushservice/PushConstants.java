/*
 * Groups the constants shared by the push client API and the push service into nested holder
 * classes: intent extra keys, their allowed values, action strings, message field keys and numeric
 * codes. PushManager writes extras under IntentKey names with IntentValue method names, and
 * PushServiceIntentProcessor reads the same names back to pick a handler, so both sides must
 * change together.
 */
package com.evtanix.android.pushservice;

/**
 * 统一管理常量
 */
public class PushConstants {

	
	/**
	 * Keys under which PushManager puts request data into service intents; the same keys also name
	 * the entries stored in the CLIENTINFOSP preferences file, so renaming one changes both the
	 * intent extras and the lookup of previously saved client data.
	 */
	public static final class IntentKey{
		
		
		public static final String THS_KEY_APP_ID = "app_id";
		
		public static final String THS_KEY_METHOD = "method";
		

		public static final String THS_KEY_UID = "uid"; 
		
		public static final String THS_KEY_TAGS = "tags"; 
		
		public static final String THS_KEY_EXTRA = "extra"; 
		


		public static final String THS_KEY_METHOD_VERSION = "method_version"; 
		

		public static final String THS_KEY_ACCESS_TOKEN = "access_token";

		

		public static final String THS_KEY_PUSH_ID = "push_id"; 
		
		public static final String THS_KEY_FEEDBACK_TYPE = "type"; 
		

		public static final String THS_KEY_COMPONENT_PACKAGENAME = "packagename"; 
		

		public static final String THS_KEY_MESSAGE_RECEIVER_ACTION = "message_receiver_action"; 
		public static final String THS_KEY_MESSAGE_RECEIVER_NAME = "message_receiver_name"; 
		
		public static final String THS_KEY_CALLBACKACTION = "callbackaction"; 
		
		public static final String THS_KEY_CALLBACKMSG = "callbackmsg"; 
		
		public static final String THS_KEY_DEVICE_ID = "device_id"; 
		
		public static final String HEARTBEAT_INTENT_FLAG = "pushservice_heartbeat";//心跳类型
		
	}
	
	/**
	 * Values paired with IntentKey entries; the method strings are matched by exact equals in
	 * PushServiceIntentProcessor, so a string that matches none of them is ignored there.
	 */
	public static final class IntentValue{
		
		public static final int PUSH_ACTION_REQUESTCODE=10002;
		
		/**
		 * The product evaluates to 6 * 1000 * 10 * 10 = 600000.
		 */
		public static final int PUSH_HEART_PERIOD =6 * 1000 * 10 *10;
		

		public static final String THS_VALUE_METHOD_VERSION = "v1"; 
		

		public static final String THS_VALUE_METHOD_START = "method_start"; 
		public static final String THS_VALUE_METHOD_STOP = "method_stop"; 
		public static final String THS_VALUE_METHOD_BIND = "method_bind"; 
		public static final String THS_VALUE_METHOD_UNBIND = "method_unbind";
		
		public static final String THS_VALUE_METHOD_ADDTAGS = "method_addtags";
		public static final String THS_VALUE_METHOD_DELTAGS = "method_deltags";
		 
		public static final String THS_VALUE_METHOD_FEEDBACK = "method_feedback";
		
		

		/**
		 * PushManager.onPushClick sends this check code as the feedback type for a clicked
		 * message.
		 */
		public static final String THS_VALUE_TYPE_FEEDBACK_CHECK = "PC";
		
		public static final String THS_VALUE_TYPE_FEEDBACK_RECEIVE= "PR";

		public static final String THS_VALUE_CALLBACKACTION_AUTH ="callbackaction_auth";
		public static final String THS_VALUE_CALLBACKACTION_BIND ="callbackaction_bind";
		public static final String THS_VALUE_CALLBACKACTION_UNBIND ="callbackaction_unbind";
		public static final String THS_VALUE_CALLBACKACTION_ADDTAGS ="callbackaction_addtags";
		public static final String THS_VALUE_CALLBACKACTION_DELTAGS ="callbackaction_deltags";
		public static final String THS_VALUE_CALLBACKACTION_PUSHMSG ="callbackaction_pushmsg";
		public static final String THS_VALUE_CALLBACKACTION_RESTART ="callbackaction_restart";

		public static final String HEARTBEAT_INTENT_VALUE = "heartbeat";//心跳时值
		
	}
	
	public static final class ClassPath{
		
		public static final String THS_PUSHSERVICE_PATH="com.evtanix.android.pushservice.PushService"; 
		
	}
	
	/**
	 * Actions that PushServiceIntentProcessor compares against intent.getAction(); METHOD intents
	 * carry a method extra naming the request, and HEARTBEAT starts a heartbeat and sets the
	 * alarm.
	 */
	public static final class Action{
		
		public static final String THS_ACTION_METHOD="com.evtanix.android.push.action.METHOD";
		

		public static final String THS_ACTION_HEARTBEAT="com.evtanix.android.push.action.HEARTBEAT";

		public static final String THS_ACTION_CALLBACKALL="com.evtanix.android.push.action.CALLBACKALL";

	}
	
	public static final class MessageKey{
		
		public static final String THS_MSGKEY_CODE="CODE"; 
		

		public static final String THS_MSGKEY_APPID="APPID"; 
		
		public static final String THS_MSGKEY_PUSHID="ID"; 

		
	}
	public static final class MessageValue{
		
		public static final int THS_MSGVALUE_CODE_SUCCESS=0; 
		
	}
	

	public static final class Num{
		
		public static final int THS_QUERY_SERVICE_MAX_NUM=100;

	}
	public static final class ErrorCode{
		
		public static final int THS_BIND_NOCLIENTINFO=0; 
		

		public static final int THS_BIND_ERROR_MESSAGE=1; 

	}

	
	
    /**
     * Name of the private SharedPreferences file where PushManager caches the client passed to
     * startWork, with each field stored under its IntentKey name.
     */
    public static final String CLIENTINFOSP = "clientinfo_sp";
	
}
