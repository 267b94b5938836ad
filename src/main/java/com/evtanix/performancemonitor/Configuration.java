/*
 * Constants shared by the monitoring code: record separators, storage directory names, the keys
 * CommonInfo writes before "=" and "\r\n", the numeric monitor types, upload endpoints and limits,
 * block thresholds and device level values.
 */
package com.evtanix.performancemonitor;

/**
 * 配置参数
 */
public class Configuration {
    /**
     * Joins the nine values in CommonInfo.getInfoStringForLeak.
     */
    public static final String LEAK_INFO_SEPARATOR = "^^^";
    public static final String CBASINFO_SEPARATOR = "___";
    /**
     * InfoWriter writes this dashed line plus CRLF before every leak record, so leak entries in
     * one file are visibly split.
     */
    public static final String LEAK_ROW_SEPARATOR = "----------";
    /**
     * Returned by the default providePath.
     */
    public static final String FILE_PATH = "/performancemonitor/";

    public static final String DATA_PATH = "data/";
    public static final String BATTERY_PATH = "battery/";


    /**
     * The keys from here to API_LEVEL are the names CommonInfo writes before KV in getInfoString.
     */
    public static final String USER_ID = "userID";
    public static final String USER_NAME = "userName";
    public static final String SYSTEM_TYPE = "systemType";
    public static final String APP_NAME = "appName";
    public static final String PACKAGE_NAME = "packageName";
    public static final String VERSION_NAME = "versionName";
    public static final String SVN_VERSION = "svnVersion";
    public static final String PHONE_MODEL = "phoneModel";
    public static final String API_LEVEL = "apiLevel";
    public static final String ANDROID_SYSTEM = "ANDROID";


    public static final String CHARSET = "Charset";
    public static final String UTF_8 = "UTF-8";

    /**
     * With SEPARATOR, each info entry becomes one "key=value\r\n" line.
     */
    public static final String KV = "=";
    public static final String SEPARATOR = "\r\n";
    public static final String NET_SEPARATOR = "&";

    public static final String MONITOR_TYPE = "monitorType";
    public static final String MONITOR_INFO = "monitorInfo";
    public static final String Exception_INFO = "exceptionInfo";
    public static final String Exception_FILE_PATH = "filePath";

    /**
     * 监控类型
     */
    public static final int EXCEPTION_MONITOR = 0x01;
    /**
     * InfoWriter only queues types greater than LEAK_MONITOR for upload, so block (3), data (4)
     * and battery (5) files go to InfoSender while exception (1) and leak (2) files are not queued
     * there.
     */
    public static final int LEAK_MONITOR = 0x02;
    public static final int BLOCK_MONITOR = 0x03;
    public static final int DATA_MONITOR = 0x04;
    public static final int BATTERY_MONITOR = 0x05;

    /**
     * 网络请求配置
     */
    public static final String POST_METHOD = "POST";
    /**
     * Both endpoints name port 18080 on the loopback address, that is the device itself.
     */
    public static final String POST_URL = "http://127.0.0.1:18080/interface/MonitorInfoReceive.php";
    public static final String POST_LEAK_URL = "http://127.0.0.1:18080/interface/LeakInfoReceive.php";

    public static final String UPLOAD_COUNT_FILE = "upload_count";
    public static final String UPLOAD_COUNT_FILE_DATE_KEY = "upload_count_key_date";
    public static final String UPLOAD_COUNT_FILE_COUNT_KEY = "upload_count_key_count";
    public static final int HISTORY_UPLOAD_LIMIT = 10;
    /**
     * 1024 * 1024 = 1,048,576.
     */
    public static final int INFOSIZE_LIMIT = 1024 * 1024;

    /**
     * block监控
     */
    public static final int MIN_BLOCK_LIMIT = 400;
    public static final int LOW_BLOCK_LIMIT = 500;
    public static final int MID_BLOCK_LIMIT = 600;
    public static final int HIGH_BLOCK_LIMIT = 700;
    public static final String BLOCK_PATH = "block/";
    /**
     * 泄露监控
     */
    public static final String LEAK_PATH = "leak/";
    /**
     * 10 * 1024 = 10,240.
     */
    public static final int LEAK_MAX_SIZE = 10 * 1024;
    /**
     * 未捕获异常监控
     */
    public static final String EXCEPTION_PATH = "exception/";
    /**
     * 机型标准
     */
    public static final int LOW_PHONE_LEVEL = 1;
    public static final int MID_PHONE_LEVEL = 8;
    public static final int HIGH_PHONE_LEVEL = 16;

}
