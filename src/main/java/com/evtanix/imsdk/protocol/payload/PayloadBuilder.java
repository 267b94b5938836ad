/*
 * Turns a MessagePayload and routing fields into the JSON bytes published to the broker, and
 * parses such bytes back into a Message. Chained setters fill the builder, with fields defaulting
 * to empty strings and 0, and toPayload then serialises them. toMessage is static and uses no
 * builder state.
 */
package com.evtanix.imsdk.protocol.payload;

import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.protocol.message.MessagePayload;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Chat payload codec: UTF-8 JSON {mid, mtype, sid, sname, stime, rid, rtype, topic, body:{content,
 * ext}, cindex}. The sender id is the last segment of the topic ".../$PA/<rid>/<sid>".
 */
public class PayloadBuilder {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final MessagePayload payload;
    private String sname = "";
    private String topic = "";
    private String rtype = "";
    private String rid = "";
    private String mid = "";
    private long stime = 0;

    public PayloadBuilder(MessagePayload payload) {
        this.payload = payload;
    }

    public PayloadBuilder setSname(String sname) {
        this.sname = sname;
        return this;
    }

    public PayloadBuilder setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public PayloadBuilder setRtype(String rtype) {
        this.rtype = rtype;
        return this;
    }

    public PayloadBuilder setRid(String rid) {
        this.rid = rid;
        return this;
    }

    public PayloadBuilder setMid(String mid) {
        this.mid = mid;
        return this;
    }

    public PayloadBuilder setStime(long stime) {
        this.stime = stime;
        return this;
    }

    public byte[] toPayload() {
        try {
            JSONObject body = new JSONObject();
            // A null content or setter value makes put drop that key, and toMessage then reads it
            // back as "".
            body.put("content", payload.getContent());
            body.put("ext", payload.getExt());
            JSONObject json = new JSONObject();
            json.put("mid", mid);
            json.put("mtype", payload.getMtype());
            // Example: topic "x/a1/y/$PA/r1/s1" gives sid "s1"; a topic with no '/' gives index -1
            // + 1 = 0, so the whole topic becomes sid.
            json.put("sid", topic.substring(topic.lastIndexOf('/') + 1));
            json.put("sname", sname);
            json.put("stime", stime);
            json.put("rid", rid);
            json.put("rtype", rtype);
            json.put("topic", topic);
            json.put("body", body);
            return json.toString().getBytes(UTF8);
        } catch (JSONException e) {
            // Rethrown unchecked so callers of toPayload handle no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws JSONException when the bytes are not a payload object.
     */
    public static Message toMessage(byte[] payload) throws JSONException {
        // Decoded as UTF-8 to match toPayload; input that is not a JSON object throws here.
        JSONObject json = new JSONObject(new String(payload, UTF8));
        Message message = new Message();
        // optString and optLong give "" and 0 for missing keys, so absent fields never fail
        // parsing.
        message.setMid(json.optString("mid"));
        message.setMtype(json.optString("mtype"));
        message.setSid(json.optString("sid"));
        message.setSname(json.optString("sname"));
        message.setStime(json.optLong("stime"));
        message.setRid(json.optString("rid"));
        message.setRtype(json.optString("rtype"));
        message.setCindex(json.optString("cindex"));
        Message.Body body = new Message.Body();
        JSONObject jsonBody = json.optJSONObject("body");
        // Without a body object the Message still gets an empty Body rather than null.
        if (jsonBody != null) {
            body.setContent(jsonBody.optString("content"));
            Object ext = jsonBody.opt("ext");
            // ext is kept as its JSON text, e.g. {"atall":1}; a missing ext becomes "".
            body.setExt(ext == null ? "" : ext.toString());
        }
        message.setBody(body);
        return message;
    }
}
