/*
 * Refreshes the home page node config when a configuration group push marks the home tag as valid;
 * it reads the tag the same way the other group handlers do.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class HomeConfigGroupHandler implements ConfigGroupHandler {

    /**
     * 接收分组的配置信息,作为回调函数
     *
     * @param groupString 当前配置分组
     */
    @Override
    public void onReceiveGroup(String groupString) {
        // Logs the raw group string before any checks, so empty input is also logged.
        Logger.debug("FirstpageConfigGroupHandler", "onReceiveGroup(), groupString=" + groupString);
        if (TextUtils.isEmpty(groupString)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(groupString);
            String tagHomeJson = jsonObject.optString("liejin_tag_home");
            if (!TextUtils.isEmpty(tagHomeJson)) {
                JSONObject tagHomeObject = new JSONObject(tagHomeJson);
                // A missing valid field reads as 0. Malformed nested JSON is caught below, so the
                // refresh is skipped.
                if (tagHomeObject.optInt("valid") == 1) {
                    FirstpageNodeManager.getInstance().refreshConfig();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
