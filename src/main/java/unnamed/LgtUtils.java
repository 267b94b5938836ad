/*
 * Collects stateless helpers. They build bitmap-cache load parameters and load cached bitmaps,
 * derive a URL-encoded user identifier from the login cookie, and format the reply-comment URL
 * from a string resource. They also build the themed bind-mobile dialog, compare a timestamp with
 * today's date, append a user-id suffix, and build an avatar URL from a user id. The helpers share
 * no state and may be called in any order.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;

import java.io.File;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * 聊股堂视图及逻辑工具类
 *
 */
public class LgtUtils {

    /**
     * 加载缓存bitmap
     */
    public static Bitmap loadCachedBitmap(Handler handler,
                                          int modelItemId, String bitmapCacheId,
                                          String bitmapCacheName, boolean isPosting) {
        Bitmap cachedBitmap = null;
        // Any missing handler or empty id or name returns null without touching the cache.
        if (handler != null
                && bitmapCacheId != null
                && !"".equals(bitmapCacheId)
                && bitmapCacheName != null
                && !"".equals(bitmapCacheName)) {
            BitmapCacheManager.LoadParams params = buildBitmapParams(handler, modelItemId, bitmapCacheName, isPosting);
            // Uses the same cache bucket value, 2, that AvatarManager reads from; the load
            // parameters carry the handler, item id, cache name and posting flag.
            cachedBitmap = BitmapCacheManager.getInstance().getBitmap(HexinApplication.getInstance(), 2, bitmapCacheId, params);
        }
        return cachedBitmap;
    }

    public static BitmapCacheManager.LoadParams buildBitmapParams(Handler handler,
                                                                  int modelItemId, String bitmapCacheName,
                                                                  boolean isPosting) {
        BitmapCacheManager.LoadParams params = new BitmapCacheManager.LoadParams();
        params.handler = handler;
        params.itemId = modelItemId;
        params.cacheName = bitmapCacheName;
        params.isPosting = isPosting;
        return params;
    }

    /**
     * 获得聊股堂用户id
     */
    public static String getEncodedUserName() {
        String uid = null;
        // Temporary users get null. If encoding throws, the raw cookie value is returned
        // unencoded.
        if (!MiddlewareProxy.isUserInfoTemp()) {
            uid = LoginCookieHelper.getLoginCookie();
        }
        if (uid != null) {
            try {
                uid = URLEncoder.encode(uid, "utf-8");
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return uid;
    }

    /**
     * 生成回复评论url
     *
     * @return 回复评论url
     */
    public static String buildReplyUrl(String postId, int channel, int pageNum, int count,
                                       int type, String content, String userid) {
        String url = null;
        // All strings must be non-empty and all ints non-negative; otherwise null is returned.
        if (!TextUtils.isEmpty(postId) && !TextUtils.isEmpty(content)
                && !TextUtils.isEmpty(userid) && channel >= 0 && pageNum >= 0
                && count >= 0 && type >= 0) {
            String strUrl = StringResourceManager.getInstance().getStringById(R.string.lgt_reply_comment_url);
            try {
                // Only the content is URL-encoded, with a space becoming "+"; postId and userid
                // are inserted as given. If encoding throws, the raw content is used.
                content = URLEncoder.encode(content, "utf-8");
            } catch (Exception e) {
                Logger.error(e);
            }
            // Arguments fill the template in the order postId, channel, pageNum, count, type,
            // content, userid, so the resource's placeholders must follow this order and these
            // types or String.format throws.
            url = String.format(strUrl, postId, channel, pageNum, count, type, content, userid);
        }
        return url;
    }

    /**
     * 创建绑定手机弹出框
     */
    public static Dialog createBindMobileDialog(Context context, String title) {
        Dialog bindMobileDialog = null;
        // Returns null when context or title is null. The dialog is built but not shown.
        if (context != null && title != null) {

            bindMobileDialog = new SafeShowDialog(context, R.style.JiaoYiDialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            View bindMobileView = inflater.inflate(
                    R.layout.view_lgt_bind_mobile_dialog_contentview, null);
            // Each color and drawable is resolved through the theme manager so the dialog matches
            // the active theme. No click listeners are attached here; callers find the buttons in
            // the returned dialog by id.
            bindMobileView.setBackgroundColor(ThemeManager.getColor(context, R.color.global_bg));

            TextView titleView = (TextView) bindMobileView.findViewById(R.id.dialog_title);

            titleView.setTextColor(ThemeManager.getColor(context, R.color.text_dark_color));

            View topView = bindMobileView.findViewById(R.id.top_line);
            topView.setBackgroundColor(ThemeManager.getColor(context, R.color.lgt_blue_4692ee));

            View middleView = bindMobileView.findViewById(R.id.middle_line);
            middleView.setBackgroundColor(ThemeManager.getColor(context, R.color.list_divide_color));

            View bottomView = bindMobileView.findViewById(R.id.bottom_line);
            bottomView.setBackgroundColor(ThemeManager.getColor(context, R.color.list_divide_color));

            Button bindNowTextView = (Button) bindMobileView.findViewById(R.id.btn_bind_now);

            bindNowTextView.setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.jiaoyi_dialog_btn_bg));
            bindNowTextView.setTextColor(ThemeManager.getColor(context, R.color.lgt_blue_4692ee));

            Button bindNotShowTextView = (Button) bindMobileView
                    .findViewById(R.id.btn_bind_notshow);

            bindNotShowTextView.setBackgroundResource(ThemeManager.getDrawableRes(context,
                    R.drawable.jiaoyi_dialog_btn_bg));
            bindNotShowTextView.setTextColor(ThemeManager.getColor(context, R.color.text_light_color));

            Button cancelTextView = (Button) bindMobileView.findViewById(R.id.cancel_btn);

            cancelTextView.setBackgroundResource(ThemeManager.getDrawableRes(context,
                    R.drawable.jiaoyi_dialog_btn_bg));
            cancelTextView.setTextColor(ThemeManager.getColor(context, R.color.text_light_color));

            titleView.setText(title);
            bindMobileDialog.setContentView(bindMobileView);
        }
        return bindMobileDialog;
    }

    /**
     * Returns true for time 0 or below, or when the year, month or day-of-month differ from now in
     * the default time zone; a time at 23:59 yesterday gives true.
     */
    public static boolean isDifferentDay(long time) {
        boolean ret = true;
        if (time > 0) {
            Calendar toDay = Calendar.getInstance();
            int yearToDay = toDay.get(Calendar.YEAR);
            int monthToDay = toDay.get(Calendar.MONTH);
            int dayToDay = toDay.get(Calendar.DATE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            int yearSave = calendar.get(Calendar.YEAR);
            int monthSave = calendar.get(Calendar.MONTH);
            int daySave = calendar.get(Calendar.DATE);
            if (yearToDay == yearSave && monthToDay == monthSave
                    && dayToDay == daySave) {
                ret = false;
            }
        }
        return ret;
    }

    public static String appendUserSuffix(String orgStr) {
        // Only a null id is skipped, so an empty id still appends a bare "_".
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null && userInfo.getUserId() != null) {
            orgStr += "_" + userInfo.getUserId();
        }
        return orgStr;
    }

    public static String buildAvatarUrl(String pid) {
        String url = "";
        String head = StringResourceManager.getInstance().getStringById(R.string.down_avatar_url);
        // The id must be longer than four characters: "1234567" gives tail "4567" and the URL head
        // + "/4567/1234567.gif". Shorter ids give the empty string.
        if (!TextUtils.isEmpty(pid) && pid.length() > 4) {
            String tail = pid.substring(pid.length() - 4);
            url = head + File.separator + tail + File.separator + pid + ".gif";
        }
        return url;
    }

}
