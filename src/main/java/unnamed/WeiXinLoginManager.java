package unnamed;

import android.content.Context;

import com.evtanix.plat.android.HexinApplication;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: asks the WeChat app for an authorization (state "hexin_weixin_auth"), whose
 * answer comes back to the WeChat callback activity. A request WeChat does not take fails with 922.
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

    public void login(SinaWeiboOperationManager.ThirdSdkListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(HexinApplication.getInstance(), WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "hexin_weixin_auth";
        if (!api.sendReq(req) && listener != null) {
            listener.onThirdSDKRequestFail(922, null);
        }
    }
}
