/*
 * Holds the integer codes and statistics-event strings used across the share flow.
 * ShareDataBuilder and SharePopWindow compare the type and picture-source codes by value, and the
 * format strings are filled in with String.format.
 */
package unnamed;

public class ShareConstants {
    /**
     * Share content types, matched against the "type" JSON field and the model's getType().
     */
    public static int TYPE_WEBPAGE = 1;
    public static int TYPE_PICTURE = 2;
    public static int TYPE_TEXT=3;

    //图片来源
    public static int BMP_SOURCE_URL = 1;//图片url
    public static int BMP_SOURCE_VIEW = 2;//view
    public static int BMP_SOURCE_RES = 3;//本地资源文件

    // 分享统计
    public static String FRIEND_LOG_FORMAT = "share_friend_%s";// 分享到微信好友logformat
    public static String FRIENDS_LOG_FORMAT = "share_friends_%s";// 分享到微信朋友圈logformat
    public static String SINA_LOG_FORMAT = "share_sina_%s";// 分享到新浪微博logformat
    public static String CANCEL_LOG_FORMAT = "quxiao_%s";// 取消分享logformat
    public static String FAIL_LOG_FORMAT = "share_fail_%s"; // 分享失败
    public static String QQ_LOG_FORMAT = "share_qq_%s";// 分享到QQ好友logformat
    public static String QZONE_LOG_FORMAT = "share_qqkj_%s";// 分享到QQ空间logformat

    public static String QQ_SUCC = "share_succ_qq";// 分享到QQ成功
    public static String QZONE_SUCC = "share_succ_qqkj";// 分享到QQ空间成功
    public static String QQ_FAIL = "share_fail_qq";// 分享到QQ失败
    public static String QZONE_FAIL = "share_fail_qqkj";// 分享到QQ空间失败

    // 分享到新浪微博具体某个图片分享
    public static String SINA_SUCC_FORMAT = "share_sina_succ_%s";
    // 分享到新浪微博具体某个图片分享
    public static String SINA_FAIL_FORMAT = "share_sina_fail_%s";
    // 分享到新浪微博具体某个图片分享
    public static String SINA_CANCEL_FORMAT = "share_sina_cancel_%s";
    // 分享到新浪微博具体某个图片分享
    public static String SINA_SEND_FORMAT = "share_sina_send_%s";

    //分享里面请求图片失败
    public static String REQ_PIC_ERROR_BEHAVIOR = "share.req_pic_error";


    public static String SINA_WB_FORMAT = "share_sina_wb_%s";// 新浪微博操作

}
