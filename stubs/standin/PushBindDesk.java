// Stand-in for the phone-maker push bind server behind xiaomi_huawei_push_bind_unbind: keeps which
// app user each phone's push token (type "mi" or "hw") is bound to. rtstate 7 binds the token to
// userid, 0 unbinds it from that user; the answer has code 0 and the user's bindings when done,
// code 1 and a message when refused.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushBindDesk {

    /** "type|token" -> the user it is bound to. */
    private static final Map<String, String> BOUND = new ConcurrentHashMap<String, String>();

    static void install() {
        HttpStandIn.addEndpoint("xiaomi_huawei_push_bind_unbind", PushBindDesk::answer);
    }

    /** The token of this type bound to the user, or null. */
    public static String tokenOf(String type, String userid) {
        for (Map.Entry<String, String> bound : BOUND.entrySet()) {
            if (bound.getValue().equals(userid) && bound.getKey().startsWith(type + "|")) {
                return bound.getKey().substring(type.length() + 1);
            }
        }
        return null;
    }

    static String answer(Map<String, String> params) throws Exception {
        String user = params.get("userid");
        String token = params.get("devicetoken");
        String type = params.get("type");
        if (user == null || token == null || token.length() == 0 || !("mi".equals(type) || "hw".equals(type))) {
            return refuse("userid, devicetoken and a type of mi or hw are needed");
        }
        if ("7".equals(params.get("rtstate"))) {
            BOUND.put(type + "|" + token, user);
        } else if (!"0".equals(params.get("rtstate"))) {
            return refuse("rtstate is 7 (bind) or 0 (unbind)");
        } else if (!BOUND.remove(type + "|" + token, user)) {
            return refuse("the token is not bound to this user");
        }
        JSONArray bindings = new JSONArray();
        for (Map.Entry<String, String> bound : BOUND.entrySet()) {
            if (bound.getValue().equals(user)) {
                String[] key = bound.getKey().split("\\|", 2);
                bindings.put(new JSONObject().put("type", key[0]).put("devicetoken", key[1]));
            }
        }
        return new JSONObject().put("code", 0).put("msg", "").put("bindings", bindings).toString();
    }

    private static String refuse(String message) throws Exception {
        return new JSONObject().put("code", 1).put("msg", message).toString();
    }
}
