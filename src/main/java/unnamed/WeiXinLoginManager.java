package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat sign-in: asks the WeChat app for an authorization (state "hexin_weixin_auth"), whose
 * answer comes back to the WeChat callback activity. A request WeChat does not take fails with 922.
 * The callback hands the answer back here: a code is exchanged at weixin_token_url for the token,
 * open id and union id, which reach the listener as an AuthInfo of loginType 3 (921); a refused
 * exchange reports 924, a cancel 925.
 */
public class WeiXinLoginManager {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static WeiXinLoginManager instance;

    public static synchronized WeiXinLoginManager getInstance() {
        if (instance == null) {
            instance = new WeiXinLoginManager();
        }
        return instance;
    }

    public boolean isWeixinInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, WX_APP_ID, false).isWXAppInstalled();
    }

    private SinaWeiboOperationManager.ThirdSdkListener listener;

    public void login(SinaWeiboOperationManager.ThirdSdkListener listener) {
        this.listener = listener;
        IWXAPI api = WXAPIFactory.createWXAPI(HexinApplication.getInstance(), WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "hexin_weixin_auth";
        if (!api.sendReq(req) && listener != null) {
            listener.onThirdSDKRequestFail(922, null);
        }
    }

    /** WeChat agreed: the code is exchanged off the main thread, the answer given on it. */
    public void onAuthCode(final String code) {
        final SinaWeiboOperationManager.ThirdSdkListener target = listener;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final AuthInfo info = exchangeCode(code);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (target == null) {
                            return;
                        }
                        if (info != null) {
                            target.onThirdSDKRequestSuccess(921, info);
                        } else {
                            target.onThirdSDKRequestFail(924, null);
                        }
                    }
                });
            }
        });
    }

    /** 925 is a cancel; any other code a failure. */
    public void onAuthFail(int requestCode, String msg) {
        if (listener == null) {
            return;
        }
        if (requestCode == 925) {
            listener.onThirdSDKRequestCancel(requestCode);
        } else {
            listener.onThirdSDKRequestFail(requestCode, msg);
        }
    }

    private AuthInfo exchangeCode(String code) {
        String url = HexinApplication.getInstance().getString(R.string.weixin_token_url) + "?appid=" + WX_APP_ID
                + "&code=" + code + "&grant_type=authorization_code";
        String text = HexinUtils.requestJsonString(url);
        try {
            JSONObject json = new JSONObject(text);
            AuthInfo info = new AuthInfo();
            info.loginType = 3;
            info.userId = json.getString("openid");
            info.accessToken = json.getString("access_token");
            info.unionId = json.getString("unionid");
            info.expiresTime = System.currentTimeMillis() + json.optLong("expires_in") * 1000L;
            return info;
        } catch (Exception e) {
            Logger.info("AM_LOGIN", "WeiXinLoginManager exchangeCode failed: " + e);
            return null;
        }
    }
}
