package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtanix.middleware.data.mobile.StuffTableStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply framing: how AmConnectionManager.parsePacket and ChannelPackageDeliverer treat what the
 * socket reads.
 */
@RunWith(RobolectricTestRunner.class)
public class AmConnectionManagerTest {

    private final AmConnectionManager manager =
            new AmConnectionManager(RuntimeEnvironment.getApplication(), new CommunicationManager());

    /** A reply carrying a one-cell table: field 10 = "12.50". */
    private static byte[] tableReply(int instanceId, int type, boolean snappy) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        PacketOutputStream b = new PacketOutputStream(body);
        b.writeInt(1);
        b.writeInt(1);
        b.writeInt(0);
        b.writeInt(10);
        b.writeInt(0xFFFF0000);
        b.writeShort(5);
        b.writeChars("12.50");
        b.writeInt(0);
        byte[] data = snappy ? org.xerial.snappy.Snappy.compress(body.toByteArray()) : body.toByteArray();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        PacketOutputStream p = new PacketOutputStream(packet);
        p.writeShort(24);
        p.writeInt(7);
        p.writeInt(type);
        p.writeShort(instanceId);
        p.writeInt(data.length);
        p.writeInt(1206);
        p.writeInt(0);
        p.write(data);
        return packet.toByteArray();
    }

    private Message2 parse(byte[] packet) {
        return manager.parsePacket(packet, 0, packet.length, 0, 4, null);
    }

    @Test
    public void decodesTablesPlainAndSnappyCompressed() throws Exception {
        StuffTableStruct plain = (StuffTableStruct) parse(tableReply(10005, 0, false));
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
        byte[] truncated = new byte[whole.length - 3];
        System.arraycopy(whole, 0, truncated, 0, truncated.length);
        assertNull("body shorter than the head says", parse(truncated));
        byte[] badSnappy = tableReply(10005, 0x1000, false);
        assertNull("a body flagged Snappy that is not", parse(badSnappy));
    }

    @Test
    public void deliversOnlyToThePageHoldingTheInstanceId() throws Exception {
        final List<Message2> got = new ArrayList<Message2>();
        DataChannel page = new DataChannel() {
            @Override
            public void request() {
            }

            @Override
            public void receive(Message2 message) {
                got.add(message);
            }
        };
        int instanceId = InstanceIdManager.acquireInstanceId(page);
        ChannelPackageDeliverer deliverer = new ChannelPackageDeliverer(manager);
        deliverer.deliver(deliverer.decode(tableReply(instanceId + 1, 0, false), 0, 4));
        assertTrue(got.isEmpty());
        deliverer.deliver(deliverer.decode(tableReply(instanceId, 0, false), 0, 4));
        assertEquals(1, got.size());
        InstanceIdManager.releaseInstanceId(page);
    }
}
