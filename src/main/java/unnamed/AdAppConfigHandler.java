/*
 * Triggers an ad request when a configuration group push marks the ad-app tag as valid.
 */
package unnamed;

import android.text.TextUtils;
import com.evtanix.android.component.ad.HxAdManager;
import com.evtanix.plat.android.HexinApplication;

import org.json.JSONObject;

public class AdAppConfigHandler implements ConfigGroupHandler {
    /**
     * 接收分组的配置信息,作为回调函数
     * @param groupString 当前配置分组
     */
    @Override
    public void onReceiveGroup(String groupString) {
        if (TextUtils.isEmpty(groupString)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(groupString);
            // optString returns "" when the tag is absent, which skips the request. The tag may
            // hold a JSON object or a JSON string of one, and both parse below.
            String szJson = obj.optString("liejin_tag_adapp");
            if (!TextUtils.isEmpty(szJson)) {
                JSONObject jsonObj = new JSONObject(szJson);
                // 当前有效信息存在,而且为真
                if (jsonObj.optInt("valid") == 1) {
                    // A missing or non-numeric valid field reads as 0, so only an explicit 1
                    // starts the request.
                    HxAdManager.getInstance(HexinApplication.getInstance()).requestAds();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
