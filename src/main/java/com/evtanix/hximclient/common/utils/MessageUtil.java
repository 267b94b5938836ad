/*
 * Converts IM data between JSON strings, Message objects and chat list item views. Several parsers
 * read the JSON in a message body's ext field (cmd type, jump URL, sensitivity flag, ZiXun fields)
 * and return a default such as null, 0 or false when it is missing or malformed.
 * generateItemViewByMessage picks a view by message type and side, and getHistoryMessageItems uses
 * it to weave time divider items into a history list. Other helpers decode push and system
 * payloads, build the one-time greeting from the AlocationInfo held by HXIMManager, and send the
 * ZAN cmd message.
 */
package com.evtanix.hximclient.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evtanix.hximclient.common.adapter.SuperItemView;
import com.evtanix.hximclient.common.adapter.view.BindingSuperItemView;
import com.evtanix.hximclient.common.data.SystemMessage;
import com.evtanix.hximclient.common.widget.chat.ChatCmdView;
import com.evtanix.hximclient.common.widget.chat.ChatLeftAudView;
import com.evtanix.hximclient.common.widget.chat.ChatLeftImgView;
import com.evtanix.hximclient.common.widget.chat.ChatLeftTextView;
import com.evtanix.hximclient.common.widget.chat.ChatLeftZiXunView;
import com.evtanix.hximclient.common.widget.chat.ChatRightAudView;
import com.evtanix.hximclient.common.widget.chat.ChatRightImgView;
import com.evtanix.hximclient.common.widget.chat.ChatRightTextView;
import com.evtanix.hximclient.common.widget.chat.ChatTimeView;
import com.evtanix.hximclient.common.widget.chat.OnCmdViewClickListener;
import com.evtanix.hximclient.common.widget.chat.OnImageViewClickListener;
import com.evtanix.hximclient.constant.HXIMConstants;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.hximclient.presenter.model.CmdPayLoad;
import com.evtanix.hximclient.presenter.model.ZiXunMsgModel;
import com.evtanix.imsdk.HXIMClient;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;
import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.protocol.payload.PayloadBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPushMessage;
import unnamed.Logger;
import unnamed.HexinUrlJumper;

public class MessageUtil {

    /**
     * Keys read from the push envelope JSON and from message ext JSON respectively.
     */
    public static final String JSON_KEY_PAYLOAD = "PAYLOAD";
    public static final String JSON_KEY_ISSENSITIVE = "isSensitive";

    /**
     * Reads the card fields from cmd ext JSON; absent keys become empty strings, while ext that is
     * not a JSON object yields null. The avatar key feeds the title image argument.
     */
    public static ZiXunMsgModel parseCmdZiXunMsg(String ext) {
        ZiXunMsgModel ziXunMsgModel = null;
        try {
            JSONObject extJsonObg = new JSONObject(ext);
            String title = extJsonObg.optString("title");
            String titleImgUrl = extJsonObg.optString("avatar");
            String content = extJsonObg.optString("content");
            String jumpUrl = extJsonObg.optString("jumpurl");
            String imgUrl = extJsonObg.optString("imgurl");
            ziXunMsgModel = new ZiXunMsgModel(titleImgUrl, title, imgUrl, content, jumpUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ziXunMsgModel;
    }
    /**
     * Returns the cmdtype integer from ext, or 0 when the key is missing or ext cannot be parsed;
     * callers compare it with the HXIMConstants cmd types.
     */
    public static int getCmdMsgType(String ext){
        int cmdType = 0;
        try {
            JSONObject extJsonObg = new JSONObject(ext);
            cmdType =  extJsonObg.optInt("cmdtype", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmdType;
    }
    /**
     * Reads the record under the result key; an empty string, a missing result object or an empty
     * userid gives null. String fields default to empty, zannum defaults to 0, and a missing
     * starnum becomes NaN because optDouble falls back to NaN.
     */
    public static AlocationInfo parseJsonToAlocationInfo(String jsonStr) {
        AlocationInfo info = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return info;
        }
        try {
            JSONObject root = new JSONObject(jsonStr);
            if (root != null) {
                JSONObject res = root.optJSONObject("result");
                if (res != null) {
                    String userId = res.optString("userid");
                    String name = res.optString("name", "");
                    String type = res.optString("type");
                    String avatar = res.optString("avatar", "");
                    String greeting = res.optString("greeting", "");
                    String desc = res.optString("desc", "");
                    String showName = res.optString("showname", "");
                    String workZhiWei = res.optString("workzhiwei", "");
                    int zanNum = res.optInt("zannum", 0);
                    String workTime = res.optString("worktime", "");
                    String zhengShuTypes = res.optString("zhengshutypes", "");
                    String introduction = res.optString("introduction", "");
                    float starNum = (float) res.optDouble("starnum");
                    if (!TextUtils.isEmpty(userId)) {
                        info = new AlocationInfo(userId, type, name, avatar, greeting, desc);
                        info.setShowName(showName);
                        info.setWorkZhiWei(workZhiWei);
                        info.setZanNum(zanNum);
                        info.setWorkTime(workTime);
                        info.setZhengShuTypes(zhengShuTypes);
                        info.setIntroduction(introduction);
                        info.setStarNum(starNum);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns a new list with the input items in order plus time items. For each adjacent pair
     * whose send-time gap exceeds INTERVAL_10MIN, a time item stamped with the later message's
     * time goes between them; a list of 1 to 9 items also gets a time item for its first message
     * at the front. E.g. stimes 0, 5 and 20 minutes give [time(0), m0, m5, time(20), m20]. The
     * next item's data is cast to Message without a check, so the list must hold message items.
     */
    public static List<SuperItemView<?>> getHistoryMessageItems(List<SuperItemView<?>> listItemView, Conversation conv) {
        List<SuperItemView<?>> tempItemViews = new ArrayList<>();
        int size = listItemView.size();
        // Stops one short of the end because each step looks ahead to item i+1; the last item is
        // appended after the loop.
        for (int i = 0; i < size - 1; i++) {
            SuperItemView<?> itemView = listItemView.get(i);
            SuperItemView<?> itemViewA = listItemView.get(i + 1);
            tempItemViews.add(itemView);
            if (itemView.getData() instanceof Message) {
                long interval = ((Message) itemViewA.getData()).getStime() - ((Message) itemView.getData()).getStime();
                Log.e("HXIMManager", "getHistoryMessageItems interval:" + interval + "  jj:600000");
                // more than 10 minutes between two messages: insert a time item
                if (interval > HXIMConstants.INTERVAL_10MIN) {
                    Log.e("HXIMManager", "filterAddTimeItemView interval > INTERVAL_10MIN interval:" + interval);
                    BindingSuperItemView<Message> itemViewTime = generateTimeMessageItemView(itemViewA, conv);
                    if (itemViewTime != null) {
                        Log.e("HXIMManager", "filterAddTimeItemView interval > INTERVAL_10MIN interval itemViewTime != null:" + interval);
                        tempItemViews.add(itemViewTime);
                    }
                }
            }
        }
        if (size > 0) {
            tempItemViews.add(listItemView.get(size - 1));
        }
        if (size > 0 && size < 10) {
            SuperItemView<Message> itemViewTime = generateTimeMessageItemView(listItemView.get(0), conv);
            if (itemViewTime != null) {
                tempItemViews.add(0, itemViewTime);
            }
        }
        return tempItemViews;
    }

    /**
     * Wraps the given item's send time in a synthetic message of type time, which
     * generateItemViewByMessage turns into a ChatTimeView.
     */
    public static BindingSuperItemView<Message> generateTimeMessageItemView(SuperItemView<?> itemView, Conversation conv){
        Message m = new Message();
        m.setMtype("time");
        m.setStime(((Message) itemView.getData()).getStime());
        return generateItemViewByMessage(m, conv);
    }

    /**
     * Returns null for a null message, a null or unknown mtype, or a cmd whose type is
     * CMD_MSG_TYPE__HIDE.
     */
    public static BindingSuperItemView<Message> generateItemViewByMessage(Message msg, Conversation conv) {
        BindingSuperItemView<Message> itemView = null;
        if (msg != null && msg.getMtype() != null) {
            // A message whose rid equals the conversation's uid is drawn on the left; conv must be
            // non-null once a message gets this far.
            boolean isLeft = TextUtils.equals(msg.getRid(), conv.getUid());
            if ("cmd".equals(msg.getMtype())) {
                OnCmdViewClickListener listener = new OnCmdViewClickListener() {
                    @Override
                    public void onClick(View view, Message data) {
                        String jumpUrl = getJumpUrlFromMessage(data);
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            HexinUrlJumper.handleClientHtml(jumpUrl, null, null);
                        }
                    }
                };
                // ZiXun cmd messages get their own view, every other cmd type except the hidden
                // one falls back to ChatCmdView, and both share the jump-URL listener.
                int cmdMsgType = getCmdMsgType(msg.getBody().getExt());

                //资讯推送
                if(HXIMConstants.CMD_MSG_TYPE_ZIXUN == cmdMsgType ){
                    itemView = new ChatLeftZiXunView(msg, listener);
                }else if(HXIMConstants.CMD_MSG_TYPE__HIDE != cmdMsgType ){
                    itemView = new ChatCmdView(msg, listener);
                }
            } else if ("txt".equals(msg.getMtype())) {
                itemView = isLeft ? new ChatLeftTextView(msg) : new ChatRightTextView(msg);
            } else if ("aud".equals(msg.getMtype())) {
                itemView = isLeft ? new ChatLeftAudView(msg, null) : new ChatRightAudView(msg);
            } else if ("img".equals(msg.getMtype())) {
                // Tapping an image opens it in the full-screen viewer; an empty URL is ignored.
                OnImageViewClickListener listener = new OnImageViewClickListener() {
                    @Override
                    public void onClick(String url) {
                        if (!TextUtils.isEmpty(url)) {
                            ImageLoadUtils.gotoShowBigActivity(url);
                        }
                    }
                };

                itemView = isLeft ? new ChatLeftImgView(msg, listener) : new ChatRightImgView(msg, listener);
            } else if ("time".equals(msg.getMtype())) {
                itemView = new ChatTimeView(msg);
            }
        }
        return itemView;
    }

    /**
     * Returns the jumpurl value from the body's ext JSON, or null when data is null, the key is
     * absent or ext is not valid JSON.
     */
    public static String getJumpUrlFromMessage(Message data) {
        String jumpUrl = null;
        try {
            if(data != null ){
                JSONObject redrictObj = new JSONObject(data.getBody().getExt());
                jumpUrl = redrictObj.optString("jumpurl",null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jumpUrl;
    }

    /**
     * Sends a cmd payload of type CMD_MSG_TYPE_ZAN with an empty second argument to userId on the
     * private channel; the outcome is reported through onIpcActionListener.
     */
    public static void sendCmdZanAllocationMsg(Context  context,  String userId , OnIpcActionListener onIpcActionListener){
        CmdPayLoad payLoad = new CmdPayLoad(HXIMConstants.CMD_MSG_TYPE_ZAN,"");
        HXIMClient.get().sendMessage(context, "private", userId, payLoad,onIpcActionListener);
    }

    /**
     * The push JSON carries the real message as a string under PAYLOAD, so it is parsed twice:
     * once for the envelope and once for the payload, which is then turned back into bytes for
     * PayloadBuilder. Any exception, including one from PayloadBuilder, is logged and null
     * returned; null also results from a null push, an empty appMsg or an empty PAYLOAD.
     */
    public static Message parseAppPushMessageToMessage(AppPushMessage pushMessage) {
        Message payloadMsg = null;
        if (pushMessage != null) {
            String msg = pushMessage.getAppMsg();
            Log.d("HXIMManager", "parseAppPushMessageToMessage:" + pushMessage);
            if (!TextUtils.isEmpty(msg)) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(msg);
                    String strPayLoad = obj.optString(JSON_KEY_PAYLOAD);
                    if (!TextUtils.isEmpty(strPayLoad)) {
                        JSONObject payLoadObj = new JSONObject(strPayLoad);
                        Log.d("HXIMManager", "parseAppPushMessageToMessage message payLoadObj::" + payLoadObj.toString());
                        if (payLoadObj != null) {
                            payloadMsg = PayloadBuilder.toMessage(payLoadObj.toString().getBytes());
                            Log.d("HXIMManager", "parseAppPushMessageToMessage message::" + payloadMsg.toString());
                        }else {
                            Log.d("HXIMManager", "parseAppPushMessageToMessage message payLoadOjb is null::"
                                    + obj.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("HXIMManager", "JSONException:" + e.toString());
                }catch (Exception e){
                    e.printStackTrace();
                    Log.d("HXIMManager", "lang.Exception:" + e.toString());
                }
            } else {
                Log.d("HXIMManager", "TextUtils.isEmpty(appMsg):appMsg:" + msg);
            }
        }
        return payloadMsg;
    }
    /**
     * Decodes a system payload using the platform default charset; from is the third
     * slash-separated part of client_id, e.g. "a/b/c" gives "c". JSON errors, including a missing
     * client_id, are logged and give null, and a missing ts becomes 0.
     */
    public static SystemMessage parseSystemPayloadToSystemMessage(byte[] msg){
        SystemMessage message = null;
        try {
            JSONObject jsonObject = new JSONObject(new String(msg));
            String[] client_id = jsonObject.getString("client_id").split("/");
            String from = client_id[2];
            String event = jsonObject.optString("event");
            String msgInfo = jsonObject.optString("message");
            Long ts = jsonObject.optLong("ts");
            message = new SystemMessage(event,from,ts,msgInfo);

            return message;
        } catch (JSONException e) {
            Logger.logException(e);
            return message;
        }
    }
    /**
     * Only an isSensitive value of 1 marks the message; a missing key, any other number, empty ext
     * or ext that cannot be parsed all give false. The message body must be non-null.
     */
    public static boolean isSensitiveMessage(Message message) {
        boolean isSensitiveMsg = false;
        if (message != null) {
            String ext = message.getBody().getExt();
            if(!TextUtils.isEmpty(ext)){
                try {
                    JSONObject jsonObject = new JSONObject(ext);
                    if (jsonObject != null) {
                        int val = jsonObject.optInt(JSON_KEY_ISSENSITIVE, 0);
                        isSensitiveMsg = val == 1 ? true : false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return isSensitiveMsg;
    }

    /**
     * Produces the greeting only when HXIMManager says it has not been shown, allocation info
     * exists and its greeting is non-empty. The result is a txt message from the allocated user
     * (uid and sid both set to that id) to rid, stamped with the current time. The shown flag is
     * then set, so later calls return null while it stays set; with an empty greeting the flag is
     * left unchanged.
     */
    public static Message generateGreetingMessage(String rid) {
        Message message = null;
        if (!HXIMManager.get().isHasShowGreeting() && HXIMManager.get().getAlocationInfo() != null) {
            AlocationInfo alocationInfo = HXIMManager.get().getAlocationInfo();
            //问候语不为空的时候，强制展示问候语,类型为文本消息
            if (!TextUtils.isEmpty(alocationInfo.getGreeting())) {
                message = new Message();
                message.setMtype("txt");
                message.setStime(System.currentTimeMillis());
                message.setRtime(System.currentTimeMillis());
                message.setRid(rid);
                message.setUid(alocationInfo.getUserId());
                message.setSid(alocationInfo.getUserId());
                message.setSname(alocationInfo.getName());
                Message.Body messageBody = new Message.Body();
                messageBody.setContent(alocationInfo.getGreeting());
                message.setBody(messageBody);
                HXIMManager.get().setHasShowGreeting(true);
            }
        }
        return message;
    }
}
