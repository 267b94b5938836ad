/*
 * Reloads the service page nodes when a configuration group push marks the server tag as valid.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class ServerConfigHandler implements ConfigGroupHandler {
    /**
     * 接收分组的配置信息,作为回调函数
     *
     * @param groupString 当前配置分组
     */
    @Override
    public void onReceiveGroup(String groupString) {
        if (TextUtils.isEmpty(groupString)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(groupString);
            // optString gives "" when the tag is missing, which skips the reload. A nested object
            // or a JSON string of one both parse below.
            String szJson = obj.optString("liejin_tag_server");
            if (!TextUtils.isEmpty(szJson)) {
                JSONObject jsonObj = new JSONObject(szJson);
                // Only an explicit valid of 1 triggers the reload; a missing field reads as 0.
                if (jsonObj.optInt("valid") == 1) {
                    ServePageNodeManager.getInstance().reloadNodes();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
