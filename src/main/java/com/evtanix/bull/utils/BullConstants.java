/*
 * Holds the names and codes the bundle framework shares. These cover file suffixes and file names,
 * relative directories under a "bundles" root, intent extra keys for launching plugin classes,
 * activity type codes, preference names, and request intervals. Nested interfaces group further
 * integer or string codes. The paths are relative: BullUtils joins them with a bundle name and
 * version, and some of its callers prefix the app files directory.
 */
package com.evtanix.bull.utils;

import java.io.File;

/**
 * Bundle框架的常量设置
 *
 */
public class BullConstants {

    /**
     * Appended after "name_version" to form a bundle file name, e.g. "foo" and "1.2" give
     * "foo_1.2.apk".
     */
    public static final String BUNDLE_SUFFIX = ".apk";
    /**
     * Suffix of per-bundle status files, which sit directly under the bundles root, e.g.
     * "bundles/foo_1.2.status".
     */
    public static final String BUNDLE_STATUS_SUFFIX = ".status";
    /**
     * Config file name; getBullConfigPath joins it with the root to give "bundles/bundles.config".
     */
    public static final String BUNDLE_CONFIG_NAME = "bundles.config";
    /**
     * Name of the temporary config file kept next to the real one under the bundles root.
     */
    public static final String BUNDLE_CONFIG_TEMP_NAME = "bundles_config.temp";
    public static final String BUNDLE_CONFIG_STATUS_NAME = "bundles.config.status";
    public final static String BUNDLE_PATH = "bundles";
    /**
     * Built with File.separator, so on Android this is "bundles/current"; it holds the active APK
     * of each bundle.
     */
    public final static String BUNDLE_CURRENT_PATH = BUNDLE_PATH + File.separator + "current";
    /**
     * Backup directory, e.g. "bundles/backup", used for both bundle APKs and the config file.
     */
    public final static String BUNDLE_BACKUP_PATH = BUNDLE_PATH + File.separator + "backup";


    /**
     * 启动插件时用到的包名
     */
    public static final String EXTRA_PACKAGE = "extra.package";
    /**
     * 启动插件时用到的类名
     */
    public static final String EXTRA_CLASS = "extra.class";
    /**
     * 启动插件时用到的DLIntent
     */
    public static final String EXTRA_DLINTENT = "extra.dlintent";
    /**
     * 启动插件时用到的启动项
     */
    public static final String EXTRA_ACTION = "extra.action";
    /**
     * 启动插件时用到的插件id
     */
    public static final String EXTRA_BUNDLE_ID = "extra.bundle.id";
    /**
     * 启动类时的实际dex绝对路径
     */
    public static final String EXTRA_DEX_PATH = "extra.dex.path";

    /**
     * 用来标记是否从插件启动的
     */
    public static final String FROM = "extra.from";
    /**
     * 默认是从内部启动
     */
    public static final int FROM_INTERNAL = 0;
    /**
     * 外部启动
     */
    public static final int FROM_EXTERNAL = 1;

    /**
     * 插件的启动方式ACTION
     */
    public static final String ACTION_LAUNCH_PLUGIN = "action.launch_plugin";

    public static final String PROXY_ACTIVITY_VIEW_ACTION = "com.ryg.dynamicload.proxy.activity.VIEW";
    public static final String PROXY_FRAGMENT_ACTIVITY_VIEW_ACTION = "com.ryg.dynamicload.proxy.fragmentactivity.VIEW";

    /**
     * Activity type codes; the unknown code is -1, so it can never collide with the positive codes
     * 1 to 3.
     */
    public final static int ACTIVITY_TYPE_NORMAL = 1;
    public final static int ACTIVITY_TYPE_FRAGMENT = 2;
    public final static int ACTIVITY_TYPE_ACTIONBAR = 3;

    public final static int ACTIVITY_TYPE_UNKNOWN = -1;


    public static interface SPName {
        public static final String LAST_REQUEST_TIME = "last_request_time";
    }

    public static interface SPKEY {
        public static final String BUNDLE_CONFIG_FILE_LAST_REQUEST = "bundle_config_file_last_request";
    }

    /**
     * Intervals are in milliseconds: 12 * 3600 * 1000L = 43,200,000 and 8 * 3600 * 1000L =
     * 28,800,000. The long literal makes the product long.
     */
    public static interface RequestGap {
        /**
         * 正常情况下的最小请求间隔，默认为12小时
         */
        public static final long BUNDLE_CONFIG_FILE_LAST_REQUEST_GAP = 12 * 3600 * 1000L;
        /**
         * 请求异常情况下的最小请求间隔，默认为8小时
         */
        public static final long BUNDLE_CONFIG_FILE_LAST_REQUEST_ERROR_GAP = 8 * 3600 * 1000L;

    }
    /**
     * 动作类型
     */
    public static interface ActionType {
        /**
         * 在当前线程执行动作
         */
        int ACTION_TYPE_IN_CURRENT_THREAD = 1;
        /**
         * 在其他线程执行动作
         */
        int ACTION_TYPE_IN_OTHER_THREAD = 2;
    }

    public static interface ActivityAction {
        /**
         * 启动activity的动作
         */
        String START_ACTIVITY = "bull_activity_start";
    }

    public static interface BullBundleLaunchMode {
        /**
         * 按需加载，用到时才将bundle加载进来
         */
        int LAUNCH_ON_NEED = 0;
        /**
         * 生命周期框架初始化时，将bundle加载进来
         */
        int LAUNCH_ON_INIT = 1;
    }

    /**
     * These codes are strings ("0", "1", "2") rather than ints, so they must be compared with
     * equals, not ==.
     */
    public static interface BullBundleTipType {
        /**
         * 提到启动器时提示更新
         */
        String TYPE_ON_LAUNCHER = "0";
        /**
         * 下载时提示更新
         */
        String TYPE_ON_DOWNLOAD = "1";
        /**
         * 任何时候都提示更新
         */
        String TYPE_ON_ANYWAY = "2";
    }

    public static interface BullBundleUpdateMode {
        /**
         * 按需更新
         */
        int UPDATE_ON_NEED = 0;
        /**
         * 后台更新
         */
        int UPDATE_BACKGROUND = 1;
    }

    /**
     * Keys for services looked up through BullBundleManager; BullUtils.requestStringFromWeb peeks
     * HTTP_REQUESTQUEUE and expects a Volley RequestQueue there.
     */
    public static interface ServiceAction {
        /**
         * 文件管理器
         */
        int FILE_MANAGER = 1;
        /**
         * http请求队列
         */
        int HTTP_REQUESTQUEUE = 2;
        /**
         * 大数据http请求队列
         */
        int BIGDATA_HTTP_CLIENT = 3;
        /**
         * 网络状态实时监控器
         */
        int NETWORK_CHANGE_OBSERVER = 4;

        int OBJECT_BRIDGE = 5;
    }

    /**
     * Zero means success; each nonzero code names one reason a start attempt failed.
     */
    public static interface ExecuteActionResult {
        int START_RESULT_SUCCESS = 0,
                START_RESULT_NO_PKG = 1,
                START_RESULT_NO_CLASS = 2,
                START_RESULT_TYPE_ERROR = 3;
    }

    public static interface ObjectBridgeAction {
        public static final String ACTION_WEIXIN_SHARE = "action_weixin_share";
        public static final String ACTION_BAIDU_LOC = "action_baidu_loc";
    }

    /**
     * ---------------------------------------厂商信息------------------------------------------------
     */
    public static final String BRAND_SAMSUNG = "samsung";

}
