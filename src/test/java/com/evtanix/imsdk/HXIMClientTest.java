/*
 * Runs one end-to-end chat session under Robolectric against a local MQTT broker and HTTP server.
 * setUp clears the client singleton, points the shared configuration at those servers and binds
 * HXIMService so the client's IPC calls reach it. The test logs in, sends a text and a picture,
 * and checks that a second MQTT client subscribed as the advisor receives each one and that a
 * message listener sees each echoed. It then publishes a reply from that advisor and checks all
 * three are stored in one conversation. Every asynchronous result goes into a blocking queue,
 * which await drains while it drives the main looper.
 */
package com.evtanix.imsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evtanix.android.moneyshot.R;
import com.evtanix.imsdk.config.HXIMConfigure;
import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;
import com.evtanix.imsdk.msg.listener.OnNewMessageListener;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.protocol.TextPayload;
import com.evtanix.imsdk.protocol.payload.PayloadBuilder;
import com.evtanix.imsdk.service.HXIMService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ChatBroker;
import standin.ChatStandIn;
import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HXIMClientTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Second MQTT client playing the advisor; kept in a field so tearDown can disconnect it even
     * when an assertion fails partway through the test.
     */
    private MqttClient advisor;

    @Before
    public void setUp() throws Exception {
        // Clears the private static singleton by reflection, so each test builds a fresh
        // HXIMClient instead of reusing one left logged in by an earlier test in the same JVM.
        java.lang.reflect.Field instance = HXIMClient.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The broker listens on the mq_port resource, the same value passed to setPort below and
        // used in the advisor's URL, so client and advisor meet on one broker.
        ChatBroker.start(Integer.parseInt(app.getString(R.string.mq_port)));
        HttpStandIn.start();
        ChatStandIn.install();
        HXIMConfigure.get().setUploadUrl(app.getString(R.string.mq_uploadurl));
        HXIMConfigure.get().setAppId("app");
        HXIMConfigure.get().setHost(app.getString(R.string.mq_host));
        HXIMConfigure.get().setPort(app.getString(R.string.mq_port));
        HXIMConfigure.get().setSsl(Boolean.parseBoolean(app.getString(R.string.mq_ssl)));
        // Robolectric binds no service on its own: the service is created here and its binder is
        // registered for the HXIMService intent, so the client's bindService gets this instance.
        HXIMService service = Robolectric.setupService(HXIMService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, HXIMService.class),
                new ComponentName(app, HXIMService.class),
                service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test failed before it created the advisor.
        if (advisor != null) {
            advisor.disconnect();
        }
        ChatBroker.stop();
        HttpStandIn.stop();
    }

    /**
     * Polls up to 1000 times for 10 ms each, about 10 s in all, running the queued main-looper
     * tasks before each poll because listener callbacks may be posted there; ends with an
     * AssertionError instead of returning null.
     */
    private static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T item = queue.poll(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Adapts an IPC listener to a queue: success adds the Bundle and failure adds the exception,
     * so callers check the outcome with instanceof Bundle.
     */
    private static OnIpcActionListener into(final BlockingQueue<Object> queue) {
        return new OnIpcActionListener() {
            public void onSuccess(Bundle bundle) {
                queue.add(bundle);
            }

            public void onFailure(IpcExcption excption) {
                queue.add(excption);
            }
        };
    }

    @Test
    public void logsInSendsTextAndPictureToTheAdvisorAndStoresTheReply() throws Exception {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        final BlockingQueue<Message> shown = new LinkedBlockingQueue<>();
        final BlockingQueue<MqttMessage> atAdvisor = new LinkedBlockingQueue<>();
        // Plain TCP to the loopback broker with client id advisor; in-memory persistence keeps the
        // client from writing files.
        advisor = new MqttClient("tcp://127.0.0.1:" + app.getString(R.string.mq_port), "advisor", new MemoryPersistence());
        advisor.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) {
                atAdvisor.add(message);
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        advisor.connect();
        // The + wildcard matches one last topic level, so each message the client sends to adv in
        // the private room under app id app arrives here at QoS 1.
        advisor.subscribe("$hexin_comm/app/private/$PA/adv/+", 1);

        HXIMClient.get().login(app, "1001", "session", null, into(results));
        assertTrue(await(results) instanceof Bundle);
        HXIMClient.get().getPersistence().addMessageListener(new OnNewMessageListener() {
            public boolean onMessageIntercept(Message message) {
                return false;
            }

            public void onNewMessage(Message message) {
                shown.add(message);
            }
        });

        // Each call's result is awaited before the next call, so login, sends and logout run
        // strictly in order.
        HXIMClient.get().sendTextMessage(app, "private", "adv", "hello advisor", false, into(results));
        assertTrue(await(results) instanceof Bundle);
        // The advisor sees raw MQTT bytes; decoding them with PayloadBuilder shows that the sender
        // id is the logged-in user 1001.
        Message sent = PayloadBuilder.toMessage(await(atAdvisor).getPayload());
        assertEquals("1001", sent.getSid());
        assertEquals("hello advisor", sent.getBody().getContent());
        // The client's own message also reaches listeners, marked not received and filed under
        // private_adv, which joins room type and target with an underscore.
        Message echoed = await(shown);
        assertFalse(echoed.isReceived());
        assertEquals("private_adv", echoed.getCindex());

        File picture = new File(app.getCacheDir(), "picture.jpg");
        // Four known bytes let the test compare the uploaded copy byte for byte further down.
        java.nio.file.Files.write(picture.toPath(), new byte[] {1, 2, 3, 4});
        // 40 and 30 are the width and height, which come back in the message's ext JSON.
        HXIMClient.get().sendImgMessage(app, "private", "adv", picture.getPath(), 40, 30, into(results));
        assertTrue(await(results) instanceof Bundle);
        Message image = PayloadBuilder.toMessage(await(atAdvisor).getPayload());
        assertEquals("img", image.getMtype());
        JSONObject ext = new JSONObject(image.getBody().getExt());
        assertEquals(40, ext.getInt("width"));
        // Downloads from the fileUrl the client put into ext, showing that the file reached the
        // HTTP server before the message was published.
        InputStream uploaded = new URL(ext.getString("fileUrl")).openStream();
        assertArrayEquals(new byte[] {1, 2, 3, 4}, new byte[] {(byte) uploaded.read(), (byte) uploaded.read(),
                (byte) uploaded.read(), (byte) uploaded.read()});
        uploaded.close();
        assertEquals("img", await(shown).getMtype());

        // The reply uses the topic with user 1001 and sender adv and writes the same topic into
        // the payload, where toMessage takes the sender from its last level.
        advisor.publish("$hexin_comm/app/private/$PA/1001/adv", new PayloadBuilder(new TextPayload("hi, how can I help?", false))
                .setTopic("$hexin_comm/app/private/$PA/1001/adv").setRtype("private").setRid("1001").setMid("r1")
                .setStime(System.currentTimeMillis()).toPayload(), 1, false);
        Message reply = await(shown);
        assertTrue(reply.isReceived());
        assertEquals("hi, how can I help?", reply.getBody().getContent());
        // The text, the picture and the reply make three messages stored under private_adv.
        assertEquals(3, HXIMClient.get().getPersistence().getMessageCount(app, "private_adv"));

        HXIMClient.get().logout(app, into(results));
        assertTrue(await(results) instanceof Bundle);
    }
}
