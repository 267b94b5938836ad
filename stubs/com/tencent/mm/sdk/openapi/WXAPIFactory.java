package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.security.SecureRandom;

/**
 * Stand-in for the WeChat SDK's factory (not served). Its API answers as a phone with WeChat,
 * signed in as STANDIN_USER: sign-in agrees at once with a one-time code (STANDIN_USER + "." +
 * nonce) that the sign-in server exchanges for a token, open id and union id; a share is sent. As
 * WeChat does, each answer starts the app's own callback activity (the one named
 * ".wxapi.WXEntryActivity"), whose handleIntent hands it to the handler. A pay request is taken and
 * never paid; its answer would go to a ".wxapi.WXPayEntryActivity", which this app does not have.
 */
public class WXAPIFactory {

    public static final String STANDIN_USER = "wxstandin0001";

    /** A version that shares to Moments and pays. */
    static final int SUPPORTED_API = 0x22000001;

    private static final String EXTRA_COMMAND = "wx_standin_command";
    private static final String EXTRA_ERRCODE = "wx_standin_errcode";
    private static final String EXTRA_CODE = "wx_standin_code";
    private static final String EXTRA_STATE = "wx_standin_state";
    private static final String EXTRA_EXTINFO = "wx_standin_extinfo";

    private static final SecureRandom RANDOM = new SecureRandom();

    private static volatile BaseReq lastRequest;

    /** For tests: the last request WeChat took. */
    public static BaseReq lastRequest() {
        return lastRequest;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORTED_API;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastRequest = req;
                if (req instanceof SendAuth.Req) {
                    String code = STANDIN_USER + "." + Long.toHexString(RANDOM.nextLong());
                    return answer(context, new Intent().putExtra(EXTRA_COMMAND, req.getType()).putExtra(EXTRA_ERRCODE,
                            BaseResp.ErrCode.ERR_OK).putExtra(EXTRA_CODE, code).putExtra(EXTRA_STATE, ((SendAuth.Req) req).state));
                }
                if (req instanceof SendMessageToWX.Req) {
                    return answer(context, new Intent().putExtra(EXTRA_COMMAND, req.getType()).putExtra(EXTRA_ERRCODE,
                            BaseResp.ErrCode.ERR_OK));
                }
                return req instanceof PayReq;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int command = intent == null ? 0 : intent.getIntExtra(EXTRA_COMMAND, 0);
                if (command == 1) {
                    SendAuth.Resp resp = new SendAuth.Resp();
                    resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
                    resp.code = intent.getStringExtra(EXTRA_CODE);
                    resp.state = intent.getStringExtra(EXTRA_STATE);
                    handler.onResp(resp);
                } else if (command == 2) {
                    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                    resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
                    handler.onResp(resp);
                } else if (command == 4) {
                    WXAppExtendObject object = new WXAppExtendObject();
                    object.extInfo = intent.getStringExtra(EXTRA_EXTINFO);
                    ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                    req.message = new WXMediaMessage(object);
                    handler.onReq(req);
                } else {
                    return false;
                }
                return true;
            }
        };
    }

    /** The user opens, in WeChat, an app message that carries extInfo: WeChat shows it in the app. */
    public static boolean openAppMessage(Context context, String extInfo) {
        return answer(context, new Intent().putExtra(EXTRA_COMMAND, 4).putExtra(EXTRA_EXTINFO, extInfo));
    }

    /** Starts the app's WeChat callback activity with the answer; false when the app has none. */
    private static boolean answer(Context context, Intent intent) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (int i = 0; activities != null && i < activities.length; i++) {
                if (activities[i].name.endsWith(".wxapi.WXEntryActivity")) {
                    intent.setClassName(context.getPackageName(), activities[i].name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }
}
