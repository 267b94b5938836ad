/*
 * Shares a web page link with a title, description and thumbnail through the WeChat SDK, either to
 * a single chat or to the timeline. The constructor creates the IWXAPI client and registers it for
 * APP_ID. shareImageAndText checks that WeChat is installed and supports the API, wraps webUrl in
 * a WXWebpageObject message and attaches a THUMB_SIZE by THUMB_SIZE PNG thumbnail. It then sends a
 * request whose scene depends on showway. When WeChat is missing or the timeline is not supported,
 * it shows a toast and sends nothing.
 */
package com.evtanix.plugininterface.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.evtanix.android.moneyshot.R;
import com.evtanix.bull.plugininterface.BullShareInterface;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareManager implements BullShareInterface
{

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";// 微信id
    public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    public static final int THUMB_SIZE = 150;
    public static final int SHOW_WAY_FRIEND = 1;// 微信好友
    public static final int SHOW_WAY_FRIENDSTER = 2;// 微信朋友圈
    private static final String TAG = "ShareManager";

    private IWXAPI mApi = null;
    private Context mContext = null;

    public ShareManager(Context c)
    {
        mApi = WXAPIFactory.createWXAPI(c, APP_ID, true);
        mContext = c;
        mApi.registerApp(APP_ID);
    }

    @Override
    public void shareImageAndText(int showway, String title,
            String description, Bitmap bm, String webUrl)
    {
        if (mApi.isWXAppInstalled() && mApi.isWXAppSupportAPI())
        {
            // 初始化一个WXWebpageObject对象
            WXWebpageObject textObj = new WXWebpageObject();
            textObj.webpageUrl = webUrl;
            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(textObj);

            Bitmap thumb = null;
            // A missing or recycled bitmap falls back to the push_big_icon resource. The icon is
            // recycled after scaling unless createScaledBitmap returned the same object, which it
            // does when the source is already 150x150.
            if (bm == null || bm.isRecycled())
            {
                Bitmap icon = BitmapFactory.decodeResource(
                        mContext.getResources(), R.drawable.push_big_icon);
                thumb = Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE,
                        true);
                if (icon != null && icon != thumb && !icon.isRecycled())
                {
                    icon.recycle();
                }
            }
            else
            {
                thumb = Bitmap.createScaledBitmap(bm, THUMB_SIZE, THUMB_SIZE,
                        true);
            }
            // The thumbnail is recycled after compression only when scaling produced a new bitmap;
            // if it returned the caller's bm itself, that bitmap is left for the caller.
            msg.thumbData = bmpToByteArray(thumb, thumb != bm);

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id, so requests sent in
            // different milliseconds get different ids.
            req.transaction = String.valueOf(System.currentTimeMillis());
            // Timeline posts join title and description in the title with a space, so "News" and
            // "Today" become "News Today". Chat shares keep them in separate fields. Any other
            // showway leaves req.scene at its default value and sets no title.
            if (SHOW_WAY_FRIENDSTER == showway)
            {
                if (isTimeLineSupport())
                {
                    msg.title = title + " " + description;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                else
                {
                    Log.d(TAG, "WX timeline share skipped, not supported");
                    Toast.makeText(mContext, "您没有安装微信或者您当前版本不支持分享功能",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else if (SHOW_WAY_FRIEND == showway)
            {
                msg.title = title;
                msg.description = description;
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            req.message = msg;
            // 调用api接口发送数据到微信
            mApi.sendReq(req);
        }
        else
        {
            Log.d(TAG, "WX is not installed or WX do not support");
            Toast.makeText(mContext, "您没有安装微信或者您当前版本不支持分享功能",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 是否支持朋友圈分享
     */
    private boolean isTimeLineSupport()
    {
        boolean bRet = false;
        if (mApi.isWXAppInstalled() && mApi.isWXAppSupportAPI())
        {
            // The API level the installed WeChat reports must be at least
            // TIMELINE_SUPPORTED_VERSION. A missing or unsupported app also yields false.
            int wxSdkVersion = mApi.getWXAppSupportAPI();
            if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION)
            {
                Log.d(TAG, "WX timeline is supported");
                bRet = true;
            }
            else
            {
                Log.d(TAG, "WX timeline is not supported");
            }
        }
        else
        {
            Log.d(TAG, "WX is not installed or WX do not support");
        }
        return bRet;
    }

    private byte[] bmpToByteArray(final Bitmap bmp,
            final boolean needRecycle)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Taking the bytes after the
        // optional recycle works because compress has already written everything to the stream.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle)
        {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try
        {
            // Closing a ByteArrayOutputStream has no effect, so the catch only handles the
            // declared exception.
            output.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
