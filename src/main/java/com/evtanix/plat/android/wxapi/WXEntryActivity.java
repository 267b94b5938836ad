/*
 * Receives WeChat SDK callbacks: onCreate builds an IWXAPI and passes the launch intent to
 * handleIntent, with this activity as the handler for onReq and onResp. Auth responses go to the
 * WeiXinLoginManager singleton, either as a code or as a failure. Any other response is treated as
 * a share result, which is recorded as a behavior string and may show a toast. A show-message
 * request parses its extension info into a JumpTarget, stores it in
 * WeiXinShareHelper.shareCallback, and then relaunches the app's launcher activity.
 */
package com.evtanix.plat.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtanix.middleware.MiddlewareProxy;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import unnamed.JumpTarget;
import unnamed.Logger;
import unnamed.ShareDataBuilder;
import unnamed.SharePopWindow;
import unnamed.WeiXinLoginManager;
import unnamed.WeiXinShareHelper;

/**
 * 微信登录分享回调Activity
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // Handing the intent to the SDK with this activity as handler is what leads to the onReq
        // or onResp callbacks below.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only request types 3 and 4 are acted on; onReq itself never calls finish, so only the
        // type 4 path, through handleShowMessage, closes the activity.
        switch (baseReq.getType()) {
            case 3: // COMMAND_GETMESSAGE_FROM_WX
                Logger.d("WXEntryActivity", "COMMAND_GETMESSAGE_FROM_WX");
                break;
            case 4: // COMMAND_SHOWMESSAGE_FROM_WX
                handleShowMessage((ShowMessageFromWX.Req) baseReq);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp != null && baseResp instanceof SendAuth.Resp) {
            // 微信认证回调
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 用户取消
                    WeiXinLoginManager.getInstance().onAuthFail(925, "用户取消");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // 用户同意
                    String weixinCode = resp.code;
                    String state = resp.state;
                    // A success is accepted only if code and state are both non-null and the
                    // trimmed state equals "hexin_weixin_auth"; anything else is reported as
                    // failure 924, the same as an unrecognised error code.
                    if (weixinCode != null && state != null && "hexin_weixin_auth".equals(state.trim())) {
                        WeiXinLoginManager.getInstance().onAuthCode(weixinCode);
                    } else {
                        WeiXinLoginManager.getInstance().onAuthFail(924, "登录失败");
                    }
                    break;
                default:
                    WeiXinLoginManager.getInstance().onAuthFail(924, "登录失败");
                    break;
            }
            finish();
        } else {
            // 微信分享回调
            String msg = "";
            // Cancel and every other error share the same message and behavior string; only ERR_OK
            // records success.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    msg = " 分享成功 ";
                    MiddlewareProxy.saveBehaviorStr("share_succ_wx");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    msg = "分享失败";
                    MiddlewareProxy.saveBehaviorStr("share_fail_wx");
                    break;
                default:
                    msg = "分享失败";
                    MiddlewareProxy.saveBehaviorStr("share_fail_wx");
                    break;
            }

            // 仅在分享成功且 SharePopWindow.shareChannel == 2 时提示
            if (MiddlewareProxy.getUiManager() != null && baseResp.errCode == BaseResp.ErrCode.ERR_OK
                    && SharePopWindow.shareChannel == 2) {
                MiddlewareProxy.getUiManager().showToast(msg, false, false);
            }
            finish();
        }

    }

    private void handleShowMessage(ShowMessageFromWX.Req req) {

        WXAppExtendObject obj = (WXAppExtendObject) req.message.mediaObject;
        // This launch intent is started at the end whether or not extInfo is present.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());//获取启动Intent

        // 需要启动对应的activity
        if (obj.extInfo != null) {
            String stockCode = null;
            int offerType = 0;
            // For example, "A_600000_3" gives type "A", stockCode "600000" and offerType 3. With
            // three or fewer parts, type and stockCode stay null and offerType stays 0. Parts
            // after the third are ignored.
            String strArr[] = obj.extInfo.split("_");
            String type = null;
            if (strArr.length > 2) {
                type = strArr[0];
                stockCode = strArr[1];
                try {
                    // A third part that is not numeric falls back to 0, which then skips the page
                    // lookup.
                    offerType = Integer.valueOf(strArr[2]);
                } catch (Exception e) {
                    offerType = 0;
                    e.printStackTrace();
                }
            }
            int businessType = 0;
            // An offerType of 0 or -1 leaves businessType at 0 and skips the page lookup.
            if (offerType != -1 && offerType != 0) {
                businessType = ShareDataBuilder.getShareBehaviorCode(offerType);
            }

            // The target is assigned before startActivity runs, even when parsing left type and
            // stockCode null.
            WeiXinShareHelper.shareCallback = new JumpTarget(null, stockCode, businessType, null, null, "weixin_app", false, type, false);
        }
        startActivity(launchIntent);
        finish();
    }

}
