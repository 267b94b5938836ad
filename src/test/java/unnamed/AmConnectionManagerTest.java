/*
 * Builds reply packets by hand and feeds them to AmConnectionManager.parsePacket and
 * ChannelPackageDeliverer, checking table decoding, the dropping of bad packets and delivery by
 * instance id. The launcher tests run the app against the quote server and check what the user
 * sees: the network-loss toast, the connecting notice, the reconnect offer on the login screen,
 * and subscriptions moving between list pages. Each launcher test stops its launcher in a finally
 * block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.LoginAndRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.QuoteServer;

/**
 * Reply framing: how AmConnectionManager.parsePacket and ChannelPackageDeliverer treat what the
 * socket reads; and what the user sees of the connection (status notice, request timeout).
 */
@RunWith(RobolectricTestRunner.class)
public class AmConnectionManagerTest {

    /**
     * One manager shared by the parsing tests; each test instance builds its own.
     */
    private final AmConnectionManager manager =
            new AmConnectionManager(RuntimeEnvironment.getApplication(), new CommunicationManager());

    /** A reply carrying a one-cell table: field 10 = "12.50". */
    private static byte[] tableReply(int instanceId, int type, boolean snappy) throws Exception {
        // The body is built first, because the head must hold its final length, which the Snappy
        // flag can change.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        PacketOutputStream b = new PacketOutputStream(body);
        b.writeInt(1);
        b.writeInt(1);
        b.writeInt(0);
        b.writeInt(10);
        b.writeInt(0xFFFF0000);
        // The length of "12.50" in characters comes before the text.
        b.writeShort(5);
        b.writeChars("12.50");
        b.writeInt(0);
        // Type 0x1000 marks the body as Snappy-compressed, so only that body is compressed here.
        byte[] data = snappy ? org.xerial.snappy.Snappy.compress(body.toByteArray()) : body.toByteArray();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        PacketOutputStream p = new PacketOutputStream(packet);
        // The head is 2+4+4+2+4+4+4 = 24 bytes, the value written first; a 20-byte array is
        // therefore too short to hold one.
        p.writeShort(24);
        p.writeInt(7);
        p.writeInt(type);
        p.writeShort(instanceId);
        // The body length is taken after compression, so it matches the bytes that actually
        // follow.
        p.writeInt(data.length);
        p.writeInt(1206);
        p.writeInt(0);
        p.write(data);
        return packet.toByteArray();
    }

    private ServerMessage parse(byte[] packet) {
        // Parses the whole array starting at offset 0.
        return manager.parsePacket(packet, 0, packet.length, 0, 4, null);
    }

    @Test
    public void decodesTablesPlainAndSnappyCompressed() throws Exception {
        StuffTableStruct plain = (StuffTableStruct) parse(tableReply(10005, 0, false));
        // The same table sent plain and Snappy-compressed must decode to the same cell, colour and
        // instance id.
        StuffTableStruct packed = (StuffTableStruct) parse(tableReply(10005, 0x1000, true));
        for (StuffTableStruct table : new StuffTableStruct[]{plain, packed}) {
            assertEquals("12.50", table.getData(10)[0]);
            assertEquals(0xFFFF0000, table.getDataColor(10)[0]);
            assertEquals(10005, table.getInstanceId());
        }
    }

    @Test
    public void dropsShortTruncatedAndCorruptPackets() throws Exception {
        byte[] whole = tableReply(10005, 0, false);
        assertNull("shorter than a head", parse(new byte[20]));
        // Three bytes fewer than the head's body length promise, so the packet cannot be complete.
        byte[] truncated = new byte[whole.length - 3];
        System.arraycopy(whole, 0, truncated, 0, truncated.length);
        assertNull("body shorter than the head says", parse(truncated));
        // Flagged 0x1000 but left uncompressed, so decompression fails and the packet is dropped.
        byte[] badSnappy = tableReply(10005, 0x1000, false);
        assertNull("a body flagged Snappy that is not", parse(badSnappy));
    }

    @Test
    public void deliversOnlyToThePageHoldingTheInstanceId() throws Exception {
        final List<ServerMessage> got = new ArrayList<ServerMessage>();
        DataChannel page = new DataChannel() {
            @Override
            public void request() {
            }

            @Override
            public void receive(ServerMessage message) {
                got.add(message);
            }
        };
        // The page holds this id until released at the end; an id one higher belongs to no page,
        // so the first reply reaches nobody.
        int instanceId = InstanceIdManager.acquireInstanceId(page);
        ChannelPackageDeliverer deliverer = new ChannelPackageDeliverer(manager);
        deliverer.deliver(deliverer.decode(tableReply(instanceId + 1, 0, false), 0, 4));
        assertTrue(got.isEmpty());
        deliverer.deliver(deliverer.decode(tableReply(instanceId, 0, false), 0, 4));
        assertEquals(1, got.size());
        InstanceIdManager.releaseInstanceId(page);
    }
    @Test
    public void aLostNetworkIsToldAndShowsTheConnectingNoticeUntilTheSessionIsBack() throws Exception {
        AppLauncher launcher = new AppLauncher();
        try {
            Hexin hexin = launcher.launch(null);
            // The session must be up first, or the loss and return below would not be a change.
            awaitConnected(true);
            ((ViewGroup) hexin.findViewById(R.id.hexin_tabbar)).getChildAt(4).performClick();
            AppLauncher.idle(300);
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The current network is kept so it can be put back after it is removed.
            NetworkInfo network = connectivity.getActiveNetworkInfo();

            shadowOf(connectivity).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            awaitConnected(false);
            AppLauncher.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.network_not_avaliable)));

            shadowOf(connectivity).setActiveNetworkInfo(network);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Dialog notice = null;
            // Polls up to 200 rounds for a LoadingDialog with the expected text; the notice may
            // show and close quickly, so it is checked on every round.
            for (int i = 0; i < 200 && notice == null; i++) {
                AppLauncher.idle(20);
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof LoadingDialog && hasText(dialog.getWindow().getDecorView(), "正在连接服务器...")) {
                        notice = dialog;
                    }
                }
            }
            assertTrue("the connecting notice was shown", notice != null);
            awaitConnected(true);
            AppLauncher.idle(500);
            assertFalse("the notice closes once the session is back", notice.isShowing());
            assertTrue("and the session stays", CommunicationService.getInstance().isConnected());

            // A page opened after the reconnect must sit in the page container as its first child,
            // so it is really on screen.
            MiddlewareProxy.executorAction(new ActionRequest(1, 1726));
            AppLauncher.idle(300);
            AbstractTab page = hexin.getUiManager().getCurrentTabItem();
            assertEquals(1726, page.getId());
            ViewGroup pageArea = (ViewGroup) hexin.findViewById(R.id.hexin_page_container);
            assertTrue("a page opened after the reconnect is shown", pageArea.getChildAt(0) == page.getContainer());
        } finally {
            launcher.stop();
        }
    }

    @Test
    public void onTheLoginScreenAnUnansweredRequestOffersToReconnect() throws Exception {
        AppLauncher launcher = new AppLauncher();
        try {
            Hexin hexin = launcher.launch(null);
            awaitConnected(true);
            final List<QuoteServer.Connection> askedOn = new CopyOnWriteArrayList<QuoteServer.Connection>();
            // Records the connection for each request on page 3999; the handler does not reply, so
            // the request stays unanswered.
            launcher.quotes.addHandler(3999, 3999, (request, connection) -> askedOn.add(connection));
            MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
            // Builds the login activity from the intent Hexin started, since Robolectric does not
            // start the started activity by itself.
            Robolectric.buildActivity(LoginAndRegisterActivity.class, shadowOf(hexin).getNextStartedActivity()).setup();
            AppLauncher.idle(300);

            // The dialog shown before the request is kept aside, so only a newer one with an ok
            // button counts as the offer.
            Dialog before = ShadowDialog.getLatestDialog();
            MiddlewareProxy.request(3999, 3999, 3999, "unanswered=1");
            Dialog offer = null;
            // 300 rounds each sleep at least 100 ms, so the wait exceeds 30 s, longer than the 20
            // s the assertion names.
            for (int i = 0; i < 300 && offer == null; i++) {
                Thread.sleep(100);
                AppLauncher.idle(100);
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != before && latest != null && latest.isShowing() && latest.findViewById(R.id.ok_btn) != null) {
                    offer = latest;
                }
            }
            assertTrue("the reconnect offer after 20 s", offer != null);
            offer.findViewById(R.id.ok_btn).performClick();
            AppLauncher.idle(300);
            awaitConnected(true);
            MiddlewareProxy.request(3999, 3999, 3999, "unanswered=2");
            AppLauncher.waitFor(() -> askedOn.size() >= 2);
            assertEquals(2, askedOn.size());
            // Reference comparison: the second request must come on a different connection object,
            // the one made after the reconnect.
            assertTrue("asked again on a new connection", askedOn.get(0) != askedOn.get(1));
        } finally {
            launcher.stop();
        }
    }

    @Test
    public void goingToAnotherPageListPageMovesTheRealTimeQuotesThere() throws Exception {
        AppLauncher launcher = new AppLauncher();
        try {
            Hexin hexin = launcher.launch(null);
            awaitConnected(true);
            ((ViewGroup) hexin.findViewById(R.id.hexin_tabbar)).getChildAt(1).performClick();
            AppLauncher.waitFor(() -> launcher.subscriptionsOn(2201) > 0);
            assertTrue(launcher.subscriptionsOn(2201) > 0);
            MiddlewareProxy.executorAction(new ActionRequest(1, 2357));
            AppLauncher.waitFor(() -> launcher.subscriptionsOn(2357) > 0);
            assertTrue(launcher.subscriptionsOn(2357) > 0);
            // The list left behind must drop to zero subscriptions, not keep a subscription for an
            // empty list.
            assertEquals("the self-stock list's quotes end without an empty list", 0, launcher.subscriptionsOn(2201));
        } finally {
            launcher.stop();
        }
    }

    private static void awaitConnected(boolean connected) throws InterruptedException {
        // The assert checks the state once more after the wait returns.
        AppLauncher.waitFor(() -> CommunicationService.getInstance().isConnected() == connected);
        assertEquals(connected, CommunicationService.getInstance().isConnected());
    }

    private static boolean hasText(View view, String text) {
        // String.valueOf compares text held as a non-String CharSequence too; the search is
        // depth-first and stops at the first match.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
