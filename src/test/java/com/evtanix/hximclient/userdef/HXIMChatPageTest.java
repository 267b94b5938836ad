/*
 * Runs the advisor chat end to end under Robolectric: an MQTT broker on the configured port, HTTP
 * endpoints, a bound HXIMService, a created CommunicationService and a preset user id. The main
 * test stores twelve older messages, opens Hexin from a chat push and waits for an advisor
 * allocation. It then drives the chat through its views while a second MQTT client, advisor,
 * receives what the user sends and publishes replies on the user's private topic. await polls UI
 * state while idling the main looper. awaitAtAdvisor reads the queue that advisor's callback fills
 * from the MQTT thread. Two shorter tests cover a pushed group message being stored and a voice
 * row's avatar tap.
 */
package com.evtanix.hximclient.userdef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.zx.ShowNewsContentPageImageActivity;
import com.evtanix.hximclient.common.adapter.SuperItemView;
import com.evtanix.hximclient.common.adapter.SuperListAdapter;
import com.evtanix.hximclient.common.widget.ReFreshCompleteInfoLayout;
import com.evtanix.hximclient.common.widget.chat.ChatLeftAudView;
import com.evtanix.hximclient.common.widget.chat.ChatLeftTextView;
import com.evtanix.hximclient.common.widget.chat.ChatLeftZiXunView;
import com.evtanix.hximclient.common.widget.chat.ChatRightImgView;
import com.evtanix.hximclient.common.widget.chat.ChatRightTextView;
import com.evtanix.hximclient.common.widget.chat.ChatTimeView;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.imsdk.HXIMClient;
import com.evtanix.imsdk.config.HXIMConfigure;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.persistence.MessagePersistence;
import com.evtanix.imsdk.protocol.TextPayload;
import com.evtanix.imsdk.protocol.message.MessagePayload;
import com.evtanix.imsdk.protocol.payload.PayloadBuilder;
import com.evtanix.imsdk.service.HXIMService;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.imsdk.msg.persistence.dao.MessageDAO;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.ChatBroker;
import standin.ChatStandIn;
import standin.HttpStandIn;
import unnamed.AppPushMessage;
import unnamed.AppPushManager;

/**
 * The advisor chat from the app's start: a logged-in user opens a chat push, the page logs in to
 * the loopback broker, gets an advisor, and exchanges messages with an advisor client.
 */
@RunWith(RobolectricTestRunner.class)
public class HXIMChatPageTest {

    private static final String USER = "900017";

    private final Context app = RuntimeEnvironment.getApplication();
    private ServiceController<CommunicationService> service;
    private ActivityController<Hexin> activity;
    private MqttClient advisor;
    private final BlockingQueue<Message> atAdvisor = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // HXIMClient holds a static ourInstance. Clearing it by reflection makes each test build a
        // new client against this test's broker instead of reusing one from a previous test.
        Field instance = HXIMClient.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ChatBroker.start(Integer.parseInt(app.getString(R.string.mq_port)));
        HttpStandIn.start();
        ChatStandIn.install();
        // Binding an intent for HXIMService returns the binder of a service created here, so app
        // code that binds it gets a working service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, HXIMService.class),
                new ComponentName(app, HXIMService.class), Robolectric.setupService(HXIMService.class).onBind(new Intent()));
        service = Robolectric.buildService(CommunicationService.class).create();
        // The user name and id are set before any page opens. Topics, stored conversations and the
        // advisor allocation are all keyed by USER.
        MiddlewareProxy.getUserInfo().setUserName("chatter");
        MiddlewareProxy.getUserInfo().setUserId(USER);
    }

    @After
    public void tearDown() throws Exception {
        // The finally block stops the HTTP server and broker even if closing the activity, advisor
        // or service throws, so the next test can start them again.
        try {
            if (activity != null) {
                activity.pause().stop().destroy();
            }
            if (advisor != null && advisor.isConnected()) {
                advisor.disconnect();
            }
            if (service != null) {
                service.destroy();
            }
        } finally {
            HttpStandIn.stop();
            ChatBroker.stop();
        }
    }

    private static void await(String what, BooleanSupplier condition) {
        // Gives 200 rounds of 50 ms, about 10 seconds. The condition is checked once more after
        // the loop, so a timeout fails with the given description.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared.
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private Message awaitAtAdvisor() throws InterruptedException {
        // Gives 300 polls of 20 ms, about 6 seconds. Each round idles the main looper so
        // main-thread work, such as a send started by a click, can run while waiting.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Message message = atAdvisor.poll(20, TimeUnit.MILLISECONDS);
            if (message != null) {
                return message;
            }
        }
        throw new AssertionError("nothing reached the advisor");
    }

    private void connectAdvisor(String advisorId) throws Exception {
        advisor = new MqttClient("tcp://127.0.0.1:" + app.getString(R.string.mq_port), "advisor-" + advisorId, new MemoryPersistence());
        advisor.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // This runs on the MQTT client's thread. The blocking queue hands the decoded
                // message to the test thread.
                atAdvisor.add(PayloadBuilder.toMessage(message.getPayload()));
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        advisor.connect();
        // The trailing + wildcard receives private messages for this advisor from any sender id.
        advisor.subscribe("$hexin_comm/" + HXIMConfigure.get().getAppId() + "/private/$PA/" + advisorId + "/+", 1);
    }

    private void reply(String advisorId, MessagePayload payload, String mid) throws Exception {
        // The topic names the user, then the advisor, and the payload's rid is the user, so the
        // app receives it as a private message from the advisor.
        String topic = "$hexin_comm/" + HXIMConfigure.get().getAppId() + "/private/$PA/" + USER + "/" + advisorId;
        advisor.publish(topic, new PayloadBuilder(payload).setTopic(topic).setRtype("private").setRid(USER).setMid(mid)
                .setStime(System.currentTimeMillis()).toPayload(), 1, false);
    }

    private <T extends View> T view(int id) {
        return activity.get().findViewById(id);
    }

    private SuperListAdapter rows() {
        ChatPullListView list = view(R.id.lv_chat);
        // Returns null while the chat list is not in the layout, so await conditions can call
        // rows() before the page appears.
        return list == null ? null : (SuperListAdapter) list.getRefreshableView().getAdapter();
    }

    private boolean shows(Class<?> rowType, String text) {
        SuperListAdapter rows = rows();
        for (int i = 0; i < rows.getCount(); i++) {
            SuperItemView row = rows.getItem(i);
            // A null text matches any row of the given type; otherwise the row's message content
            // must equal the text exactly.
            if (rowType.isInstance(row) && (text == null || ((Message) row.getData()).getBody().getContent().equals(text))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chatPushOpensTheAdvisorChatWhereTextAndPicturesGoOutAndRepliesShow() throws Exception {
        assertEquals(app.getString(R.string.mq_host), HXIMConfigure.get().getHost());
        assertEquals(app.getString(R.string.mq_port), HXIMConfigure.get().getPort());
        String advisorId = new org.json.JSONObject(ChatStandIn.allocate(USER)).getJSONObject("result").getString("userid");
        MessagePersistence history = MessagePersistence.get(USER);
        // Message times start three hours back at old + i minutes, except message 6, which gets 6
        // × 20 = 120 minutes. That puts it after message 11, which sits at 11 minutes.
        long old = System.currentTimeMillis() - 3600000L * 3;
        for (int i = 0; i < 12; i++) {
            Message message = new Message();
            message.setMid("h" + i);
            message.setMtype("txt");
            message.setSid(USER);
            message.setRid(advisorId);
            message.setRtype("private");
            message.setStime(old + i * 60000L * (i == 6 ? 20 : 1));
            Message.Body body = new Message.Body();
            body.setContent("old " + i);
            message.setBody(body);
            history.onMessageTransmit(app, message, false);
        }

        Intent push = new Intent(app, Hexin.class).putExtra("ACCESS", "PUSH").putExtra("PUSH_ID", 1).putExtra("IS_HXIM_PUSH", true);
        activity = Robolectric.buildActivity(Hexin.class, push).setup();
        // Both conditions are needed: the allocation must exist and the list must already hold
        // rows before the title and rows are checked.
        await("the advisor allocated", () -> HXIMManager.get().getAlocationInfo() != null && rows() != null && rows().getCount() > 0);
        assertEquals(advisorId, HXIMManager.get().getAlocationInfo().getUserId());
        assertEquals(HXIMManager.get().getAlocationInfo().getShowName() + " " + HXIMManager.get().getAlocationInfo().getName(),
                ((TextView) view(R.id.titlebarview)).getText().toString());
        await("the greeting", () -> shows(ChatLeftTextView.class, HXIMManager.get().getAlocationInfo().getGreeting()));
        assertTrue("a time row", shows(ChatTimeView.class, null));
        // The first load shows message 11 but not message 1, so only part of the twelve is on
        // screen. Because the check compares equality, old 11 does not count as old 1.
        // onRefresh(1) must then bring in message 0.
        assertTrue(shows(ChatRightTextView.class, "old 11") && !shows(ChatRightTextView.class, "old 1"));
        ((HXIMChatPage) view(R.id.lv_chat).getParent()).onRefresh(1);
        await("older history", () -> shows(ChatRightTextView.class, "old 0"));
        connectAdvisor(advisorId);

        SimpleUserdefEmoticonsKeyBoard bar = view(R.id.ek_bar);
        bar.getEtChat().setText("hello advisor");
        bar.getBtnSend().performClick();
        Message text = awaitAtAdvisor();
        assertEquals("hello advisor", text.getBody().getContent());
        // An outgoing message must carry the user id as its sender.
        assertEquals(USER, text.getSid());
        await("the sent text", () -> shows(ChatRightTextView.class, "hello advisor"));

        reply(advisorId, new TextPayload("hi, how can I help?", false), "r1");
        await("the reply", () -> shows(ChatLeftTextView.class, "hi, how can I help?"));

        File picture = new File(app.getCacheDir(), "pick.jpg");
        java.nio.file.Files.write(picture.toPath(), new byte[] {1, 2, 3});
        // Earlier started-activity intents are drained, so the next one read is the one the photo
        // app starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        clickApp(bar, R.mipmap.chating_photo);
        shadowOf(activity.get()).receiveResult(shadowOf(activity.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Message image = awaitAtAdvisor();
        assertEquals("img", image.getMtype());
        // Both conditions are required: the image row must appear and the picked file must be
        // gone.
        await("the sent picture", () -> shows(ChatRightImgView.class, null) && !picture.exists());
        ListView list = ((ChatPullListView) view(R.id.lv_chat)).getRefreshableView();
        for (int i = 0; i < rows().getCount(); i++) {
            if (rows().getItem(i) instanceof ChatRightImgView) {
                rows().getView(i, null, list).findViewById(R.id.iv_image).performClick();
            }
        }
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowNewsContentPageImageActivity.class.getName(), viewer.getComponent().getClassName());
        // Every image row was clicked, yet exactly one viewer start is expected.
        assertNull("the viewer opens once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Activity shown = Robolectric.buildActivity(ShowNewsContentPageImageActivity.class, viewer).setup().get();
        // The viewer's first content child must carry the fileUrl from the sent image's ext JSON
        // as its content description.
        assertEquals(new org.json.JSONObject(image.getBody().getExt()).getString("fileUrl"),
                ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).getContentDescription());

        // A CmdPayLoad of type 2 is sent with mid c2, and the check after the news card confirms
        // it was not stored. A cmdtype 3 message is then published as raw JSON and must become a
        // ChatLeftZiXunView row.
        reply(advisorId, new com.evtanix.hximclient.presenter.model.CmdPayLoad(2, ""), "c2");
        String news = "{\"cmdtype\":3,\"title\":\"Market news\",\"content\":\"Stocks rose\",\"jumpurl\":\"client.html?action=ymtz^webid=2802\"}";
        advisor.publish("$hexin_comm/" + HXIMConfigure.get().getAppId() + "/private/$PA/" + USER + "/" + advisorId,
                ("{\"mid\":\"c3\",\"mtype\":\"cmd\",\"sid\":\"" + advisorId + "\",\"rid\":\"" + USER + "\",\"rtype\":\"private\",\"stime\":"
                        + System.currentTimeMillis() + ",\"body\":{\"content\":\"news\",\"ext\":" + news + "}}").getBytes("UTF-8"), 1, false);
        await("the news card", () -> shows(ChatLeftZiXunView.class, null));
        assertFalse(history.hasMessage(app, "private_" + advisorId, "c2"));

        ReFreshCompleteInfoLayout banner = view(R.id.show_info_layout);
        // The banner text is cleared first, so the wait below can only succeed on text set after
        // the second connection.
        banner.getMessageView().setText("");
        // This client connects with the app user's own client id, appId/appExt/USER. The wait
        // expects this client to be disconnected and the banner to show alocation_user with the
        // advisor's title and name.
        final MqttClient imposter = new MqttClient("tcp://127.0.0.1:" + app.getString(R.string.mq_port),
                HXIMConfigure.get().getAppId() + "/" + HXIMConfigure.get().getAppExt() + "/" + USER, new MemoryPersistence());
        imposter.connect();
        await("the page logged in again", () -> !imposter.isConnected()
                && banner.getMessageView().getText().toString().equals(app.getString(R.string.alocation_user,
                HXIMManager.get().getAlocationInfo().getWorkZhiWei() + HXIMManager.get().getAlocationInfo().getName())));

        // A $hexin_sys offline event whose client_id ends in USER. After the fixed sleep and a
        // looper idle, a send attempt must leave login_kick_offline in the banner.
        advisor.publish("$hexin_sys", ("{\"client_id\":\"a/b/" + USER + "\",\"event\":\"offline\",\"message\":\"\",\"ts\":1}").getBytes("UTF-8"), 1, false);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        bar.getEtChat().setText("after kick");
        bar.getBtnSend().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.login_kick_offline), banner.getMessageView().getText().toString());

        ListView chat = ((ChatPullListView) view(R.id.lv_chat)).getRefreshableView();
        assertTrue(chat.isShown());
        for (int i = 0; i < rows().getCount(); i++) {
            if (rows().getItem(i) instanceof ChatLeftZiXunView) {
                // Clicking the news card row is expected to leave the chat; the wait ends once the
                // chat list is no longer shown.
                rows().getView(i, null, chat).performClick();
            }
        }
        await("the news card's page", () -> !chat.isShown());
    }

    @Test
    public void anAdvisorGroupMessagePushedWithAction80IsStoredAsTheUsersPrivateMessage() {
        AppPushMessage push = new AppPushMessage();
        push.setAppId("137");
        push.setAction("80");
        push.setDesc("advisor message");
        push.setAppMsg("{\"PAYLOAD\":\"{\\\"mid\\\":\\\"g1\\\",\\\"mtype\\\":\\\"txt\\\",\\\"sid\\\":\\\"90001\\\","
                + "\\\"rid\\\":\\\"room\\\",\\\"rtype\\\":\\\"group\\\",\\\"stime\\\":5,"
                + "\\\"body\\\":{\\\"content\\\":\\\"hello all\\\",\\\"ext\\\":{}}}\"}");

        AppPushManager.getInstance().receivePushMessage(push);

        // The group message from sid 90001 is expected to be stored in USER's private_90001
        // conversation, under its mid g1.
        assertTrue(MessageDAO.get(USER).hasMessage(app, "private_90001", "g1"));
    }

    @Test
    public void tappingTheAvatarOfAnAdvisorsVoiceMessageGivesTheSendersId() {
        Message voice = new Message();
        voice.setMtype("aud");
        voice.setSid("90001");
        Message.Body body = new Message.Body();
        body.setExt("{\"length\":\"3\"}");
        voice.setBody(body);
        final String[] tapped = new String[1];
        // The listener records the userId it receives. A bare FrameLayout serves as the parent for
        // inflating the row.
        View row = new ChatLeftAudView(voice, (position, userId) -> tapped[0] = userId).getView(null, new android.widget.FrameLayout(app));

        row.findViewById(R.id.img_avatar).performClick();

        assertEquals("90001", tapped[0]);
    }

    private static void clickApp(SimpleUserdefEmoticonsKeyBoard bar, int icon) {
        GridView grid = findGrid(bar);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // Each cell keeps its AppBean under tag key 1 << 28. The first cell whose icon equals
            // the requested resource is clicked, and the test fails if none matches.
            if (((com.evtanix.hximclient.common.data.AppBean) cell.getTag(1 << 28)).getIcon() == icon) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no such app");
    }

    /**
     * Searches depth-first for the first GridView whose adapter is ChattingAppsAdapter. It returns
     * null when none is found under root.
     */
    private static GridView findGrid(View root) {
        if (root instanceof GridView && ((GridView) root).getAdapter() instanceof ChattingAppsAdapter) {
            return (GridView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                GridView found = findGrid(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
