// Stand-in for the QQ open SDK's user-info call: answers the profile of the signed-in stand-in
// identity of the token, or an error for a token without a session.
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public class TencentUserInfoRequest {

    private final TencentAuthToken token;

    public TencentUserInfoRequest(Context context, TencentAuthToken token) {
        this.token = token;
    }

    public void execute(ShareListener listener) {
        if (token == null || token.getOpenId() == null || token.getToken() == null) {
            listener.onError(new ShareError(100030, "no session"));
            return;
        }
        JSONObject user = new JSONObject();
        try {
            user.put("ret", 0);
            user.put("nickname", "qq_" + token.getOpenId());
            user.put("gender", "");
            user.put("figureurl_qq_2", "");
        } catch (Exception e) {
            listener.onError(new ShareError(-1, e.toString()));
            return;
        }
        listener.onComplete(user);
    }
}
