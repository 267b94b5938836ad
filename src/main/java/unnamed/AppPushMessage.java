/*
 * Holds one push notification for the app. It is built either from a PushMessage, whose title
 * carries the user id and whose content is JSON text, or from a MiPush message wrapped the same
 * way. parseJson copies the APPMSG, ID, TIPTYPE, TITLE and DESC keys into fields and then reads
 * ACT from inside the APPMSG text, so appMsg must be set before action. toPushMessage goes the
 * other way, building a PushMessage whose content holds the same keys plus APPID. id, flag, time
 * and notifyId are touched only by their accessors and toString.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.pushservice.message.PushMessage;
import com.evtanix.middleware.MiddlewareProxy;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPushMessage {



    private String appId;
    private String uid;

    private String pushId;
    private String tipType;
    private String pushTitle;
    private String desc;
    private String appMsg;
    private String action;
    private int id;
    private int flag;
    private String time;
    private int notifyId;

    public AppPushMessage(){

    }

    /**
     * A null message leaves every field at its default: null strings and zero ints.
     */
    public AppPushMessage(PushMessage message){
        if (message != null){
            setAppId(message.getAppId());
            // The push title carries the user id, so it goes into uid, and toPushMessage writes
            // uid back as the title.
            setUid(message.getTitle());
            parseJson(message.getContent());
        }
    }

    /**
     * Null or empty content is ignored. Malformed JSON fails inside the JSONObject constructor,
     * before any assignment, so a parse failure prints the trace and sets none of the fields.
     */
    private void parseJson(String content) {
        if (!TextUtils.isEmpty(content)){
            try {
                JSONObject json = new JSONObject(content);
                if (json != null) {
                    appMsg = json.optString("APPMSG", null);

                    pushId = json.optString("ID", null);

                    // TIPTYPE defaults to "1" when absent, while the other keys default to null.
                    tipType = json.optString("TIPTYPE", "1");

                    pushTitle = json.optString("TITLE", null);

                    desc = json.optString("DESC", null);

                    // ACT is looked up inside APPMSG, not in the top-level object. For example,
                    // {"APPMSG":{"ACT":"open"}} gives APPMSG the text {"ACT":"open"}, so action
                    // becomes "open". A missing or non-JSON APPMSG gives null.
                    action = optJsonString("ACT", getAppMsg());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Overwrites this instance's appId, uid and parsed fields and returns this. A null message or
     * empty content returns null and changes nothing. The app id is chosen by
     * ProductConfig.isHxBuild, and uid comes from the current middleware user id.
     */
    public AppPushMessage fromMiPushMessage(MiPushMessage miPushMessage){
        if(miPushMessage!=null&&!TextUtils.isEmpty(miPushMessage.getContent())){
            PushMessage pushMessage = new PushMessage();
            pushMessage.setAppId(ProductConfig.isHxBuild?"137":"138");
            pushMessage.setTitle(MiddlewareProxy.getUserId());
            pushMessage.setContent(miPushMessage.getContent());
            if (pushMessage != null){
                setAppId(pushMessage.getAppId());
                setUid(pushMessage.getTitle());
                parseJson(pushMessage.getContent());
            }
            return this;
        }
        return null;
    }


    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getTipType() {
        return tipType;
    }

    public void setTipType(String tipType) {
        this.tipType = tipType;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAppMsg() {
        return appMsg;
    }

    public void setAppMsg(String appMsg) {
        this.appMsg = appMsg;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAppId() {
        return appId;
    }

    public String getUid() {
        return uid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    /**
     * Parses the second argument as JSON and returns the string under key. It returns null when
     * the text is null, is not a JSON object, or lacks the key, and every parse error is
     * swallowed.
     */
    public String optJsonString(String key, String jsonObject) {
        String ret = null;
        if (jsonObject != null) {
            try {
                JSONObject json = new JSONObject(jsonObject);
                ret = json.optString(key, null);
            } catch (Exception e) {
            }
        }

        return ret;
    }

    /**
     * Returns null if the JSON cannot be built, which includes an appMsg that is not JSON object
     * text, because it is reparsed into a nested object. action, id, flag, time and notifyId are
     * not written.
     */
    public PushMessage toPushMessage(){
        try {
            JSONObject json = new JSONObject();
            json.put("TIPTYPE",getTipType());
            json.put("DESC", getDesc());
            json.put("TITLE", getPushTitle());
            json.put("ID", getPushId());
            json.put("APPID", getAppId());
            // A null appMsg puts null, which org.json treats as removing the key, so APPMSG is
            // then absent from the content.
            json.put("APPMSG", getAppMsg() == null ? null : new JSONObject(getAppMsg()));
            PushMessage msg = new PushMessage();
            msg.setContent(json.toString());
            msg.setTitle(getUid());
            msg.setAppId(getAppId());
            return msg;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  null;
    }

    @Override
    public String toString() {
        return "AppPushMessage{" +
                "appId='" + appId + '\'' +
                ", uid='" + uid + '\'' +
                ", pushId='" + pushId + '\'' +
                ", tipType='" + tipType + '\'' +
                ", pushTitle='" + pushTitle + '\'' +
                ", desc='" + desc + '\'' +
                ", appMsg='" + appMsg + '\'' +
                ", action='" + action + '\'' +
                ", id=" + id +
                ", flag=" + flag +
                ", time='" + time + '\'' +
                ", notifyId=" + notifyId +
                '}';
    }
}
