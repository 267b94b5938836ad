/*
 * Turns messages into payload bytes with PayloadBuilder and back with toMessage. The checks show
 * which fields come from the builder's setters, which from the payload type and which from the
 * topic.
 */
package com.evtanix.imsdk.protocol.payload;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.protocol.ImagePayload;
import com.evtanix.imsdk.protocol.TextPayload;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayloadBuilderTest {

    @Test
    public void payloadRoundTripsAndTakesTheSenderFromTheTopic() throws Exception {
        // The topic's last level, 1001, becomes the sender id, while rid is taken from setRid. The
        // image payload sets mtype img and puts the file URL, width and height into the ext JSON.
        byte[] payload = new PayloadBuilder(new ImagePayload("[图片消息]", "http://h/f.jpg", 12L, 40, 30))
                .setSname("Amy").setTopic("$hexin_comm/a1/private/$PA/bob/1001").setRtype("private")
                .setRid("bob").setMid("m1").setStime(1234L).toPayload();

        Message message = PayloadBuilder.toMessage(payload);

        assertEquals("m1", message.getMid());
        assertEquals("img", message.getMtype());
        assertEquals("1001", message.getSid());
        assertEquals("Amy", message.getSname());
        assertEquals("bob", message.getRid());
        assertEquals("private", message.getRtype());
        assertEquals(1234L, message.getStime());
        assertEquals("[图片消息]", message.getBody().getContent());
        JSONObject ext = new JSONObject(message.getBody().getExt());
        assertEquals("http://h/f.jpg", ext.getString("fileUrl"));
        assertEquals(40, ext.getInt("width"));
        assertEquals(30, ext.getInt("height"));
    }

    @Test
    public void textPayloadCarriesUtf8TextAndAPushPayloadKeepsItsExtString() throws Exception {
        // A text payload sets mtype txt and ext {}; non-ASCII characters and quotes come back
        // unchanged through the UTF-8 bytes.
        Message text = PayloadBuilder.toMessage(new PayloadBuilder(new TextPayload("你好 'x'", false))
                .setTopic("t/$PA/r/s").toPayload());
        assertEquals("txt", text.getMtype());
        assertEquals("你好 'x'", text.getBody().getContent());
        assertEquals("{}", text.getBody().getExt());

        // JSON that did not come from the builder: the cindex field and an ext that is itself a
        // JSON string are kept as given.
        Message pushed = PayloadBuilder.toMessage(("{\"mid\":\"p\",\"mtype\":\"cmd\",\"cindex\":\"private_9\","
                + "\"body\":{\"content\":\"c\",\"ext\":\"{\\\"cmdtype\\\":3}\"}}").getBytes("UTF-8"));
        assertEquals("private_9", pushed.getCindex());
        assertEquals(3, new JSONObject(pushed.getBody().getExt()).getInt("cmdtype"));
    }
}
