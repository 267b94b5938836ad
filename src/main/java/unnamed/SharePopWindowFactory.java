/*
 * Creates share windows with a fixed flow: both web overloads make web-page windows (fromType 2),
 * and the client method makes client-page windows (fromType 1).
 */
package unnamed;

import android.content.Context;

import com.evtanix.android.component.share.ShareHXDataModel;

public class SharePopWindowFactory {

    /**
     * 创建业务窗口工厂
     */
    public static SharePopWindow createWebPopWindow(int type, ShareHXDataModel data,
                                                           Context context) {
        Logger.debug("AM_SHARE", "SharePopWindowFactory createWebShowPopWindow()");
        // The model's own type, not this argument, picks the layout when the window shows.
        return new SharePopWindow(data, 2, context);
    }

    public static SharePopWindow createWebPopWindow(ShareHXDataModel data, Context content) {
        Logger.debug("AM_SHARE", "SharePopWindowFactory createWebShowPopWindow()");
        return new SharePopWindow(data, 2, content);
    }

    /**
     * 创建客户端页面分享窗口工厂
     */
    public static SharePopWindow createClientPopWindow(ShareHXDataModel data, Context context) {
        Logger.debug("AM_SHARE", "SharePopWindowFactory createClientSharePopWindow");
        return new SharePopWindow(data, 1, context);
    }
}
