/*
 * Holds the shared constants for the chat client: messaging-server and push settings, activity and
 * permission request codes, message type tags, message-table limits, command-message codes, and
 * the JSON and intent keys read and written elsewhere. Every member is static, so the values are
 * read straight from the class without making an instance.
 */
package com.evtanix.hximclient.constant;

public class HXIMConstants {

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String APP_EXT = "1";

    public static final String APP_MQ_HOST_TEST = "172.20.204.79";
    /**
     * Host and port are kept as strings, not ints; the _TEST pair and the unsuffixed pair below
     * form two separate endpoints of the same kind.
     */
    public static final String APP_MQ_PORT_TEST = "1883";

    public static final String APP_MQ_HOST = "mq.chat-service.example";
    public static final String APP_MQ_PORT = "8080";

    //每页聊天消息最大数目；
    public static final int PAGE_SIZE_DEFAULT = 10;

    //消息ext,图片消息处理；
    public static final String MSG_EXT_KEY_WIDTH = "width";
    public static final String MSG_EXT_KEY_HEIGHT = "height";
    public static final String MSG_EXT_KEY_FILEURL = "fileUrl";


    //图片拍照与相册Request_Code
    public static final int ACTIVITY_REQUEST_CODE_GALLERY = 1102;
    /**
     * The activity request codes 1102 and 1103 do not overlap the permission request codes 1001 to
     * 1003 below, so a request code names exactly one request.
     */
    public static final int ACTIVITY_REQUEST_CODE_CAMARA = 1103;

    //音频录音、图片选择、拍照权限申请；
    public static final int PERMISSION_REQUEST_CODE_AUDIO = 1001;
    public static final int PERMISSION_REQUEST_CODE_GALLERY = 1002;
    public static final int PERMISSION_REQUEST_CODE_CAMARA = 1003;

    //图片选择exta key;
    public static final int GRIDVIEW_APPBEAN_TAG_KEY = 1<<28;

    //音频录音存放地址；
    public static final String TEMP_AUDIO_DIR = "aud.aac";

    //时间间隔10分钟；
    public static final int INTERVAL_10MIN = 1000*60*10;

    //消息类型；
    public static final String MSG_TYPE_TXT = "txt";
    /**
     * The cmd tag is the same literal that CustomMessageDao excludes from its message count with
     * mtype !='cmd'.
     */
    public static final String MSG_TYPE_CMD = "cmd";
    public static final String MSG_TYPE_TIME = "time";
    public static final String MSG_TYPE_IMG = "img";
    public static final String MSG_TYPE_FILE = "file";
    public static final String MSG_TYPE_AUD = "aud";


    //PushToken
    public static final String PUSH_MI_APPID = "YOUR_MI_APP_ID";
    public static final String PUSH_MI_APPKEY = "YOUR_MI_APP_KEY";

    public static final String PUSH_TOKEN_TYPE_MI = "xiaomi";
    public static final String PUSH_TOKEN_TYPE_HW = "huawei";

    //消息-数据库表名
    public static final String HXIM_MESSAGE_TABLE_NAME = "message";
    //消息-表中聊天数目
    public static final int HXIM_MESSAGE_TABLE_SAVE_COUNT = 15;

    //消息命令---区别与聊天消息；
    public static final String CMD_MSG_TYPE_KEY = "cmdtype";
    /**
     * Command codes are ints stored under the cmdtype key; -1 stands apart from the positive run 1
     * to 4.
     */
    public static final int CMD_MSG_TYPE__HIDE = -1;
    public static final int CMD_MSG_TYPE_QUERY_USER = 1;
    public static final int CMD_MSG_TYPE_ZAN = 2;
    public static final int CMD_MSG_TYPE_ZIXUN = 3;
    public static final int CMD_MSG_TYPE_JUMP = 4;

    //消息命令协议
    public static final String CMD_MSG_TYPE_PROTOCOL_KEY = "protocol";
    public static final String TYPE_ALOCATION_USER_SALE = "1";//销售
    public static final String TYPE_ALOCATION_USER_CUSTOMER = "2";//客户
    public static final String TYPE_ALOCATION_USER_OTHER = "3";//第三方

    public static final String HTTP_TYPE_HTTPS = "https";
    public static final String HTTP_TYPE_HTTP = "http";

    //json Key
    public static final String JSON_KEY_RESULT = "result";
    /**
     * Envelope keys for the result payload, the error code and the error message.
     */
    public static final String JSON_KEY_ERRORCODE = "errorcode";
    public static final String JSON_KEY_ERRORMSG = "errormsg";

    public static final String JSON_KEY_ZHENGSHUTYPES = "zhengshutypes";
    public static final String JSON_KEY_USERID = "userid";
    public static final String JSON_KEY_SHOWNAME = "showname";
    public static final String JSON_KEY_AVATAR = "avatar";
    public static final String JSON_KEY_WORKZHIWEI = "workzhiwei";
    public static final String JSON_KEY_WORKTIME = "worktime";
    public static final String JSON_KEY_STARNUM = "starnum";

    public static final String JSON_KEY_INTRODUCTION = "introduction";
    public static final String JSON_KEY_DESC = "desc";
    public static final String JSON_KEY_ZANNICENUM = "zannum";


    //简单聊天
    public static final String JSON_KEY_TYPE = "type";
    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_GREETING = "greeting";
    /**
     * This key has the same string as INTENT_DATA_JUMPURL, and CMD_MSG_TYPE_PROTOCOL_KEY has the
     * same string as INTENT_INTENT_PROTOCOL; editing one constant of a pair leaves the other
     * unchanged.
     */
    public static final String JSON_KEY_JUMPURL = "jumpurl";

    //跳转协议
    public static final String INTENT_INTENT_PROTOCOL = "protocol";
    //跳转协议中的url数据
    public static final String INTENT_DATA_JUMPURL = "jumpurl";

    //聊天跳转Extra数据；
    public static final String PARAM_KEY_USER_ID = "user_id"; //用户Id
    public static final String PARAM_KEY_USER_NAME = "user_name"; //用户姓名
    public static final String PARAM_KEY_CONVERSATION = "key_conversation";

    //表情点击
    public static int EMOTICON_CLICK_TEXT = 1;
    public static int EMOTICON_CLICK_BIGIMAGE = 2;

}
