package unnamed;

import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the session's DES key and decodes a reply body into its struct.
 * <p>
 * A body is the text part (head textLength bytes: CRLF-separated key=value lines, UTF-16LE
 * unless the type has 0x01000000, then single-byte) followed by the data part (head
 * dataLength bytes). With type flag 0x10000000 the body is DES-encrypted with the key. The low
 * four bits of the type pick the struct:
 * <ul>
 * <li>0 table ({@link StuffTableStruct}); data part, little-endian: i32 rows, i32 columns,
 * i32 flags (1 append, 2 dirty); per column i32 field id then per row i32 colour and a string;
 * i32 extra count, per extra i32 id, i32 flag, then an i32 when (flag &amp; 0x7000) == 0x2000,
 * else a string. A string is u16 char count and UTF-16LE chars.</li>
 * <li>1 fields ({@link FieldDataStruct}): text lines "dataId=value".</li>
 * <li>2 text ({@link DialogMessage}): text keys id, title, content, showtype, pageid.</li>
 * <li>9 and 0xA binary ({@link BinaryResponse}): the data part; text keys type, result,
 * datatype, instruction, version.</li>
 * </ul>
 */
public class KeyManager {

    public static final int KIND_TABLE = 0;
    public static final int KIND_FIELDS = 1;
    public static final int KIND_TEXT = 2;
    public static final int KIND_BINARY = 9;
    public static final int KIND_PUSH = 0xA;
    public static final int FLAG_SINGLE_BYTE_TEXT = 0x01000000;
    public static final int FLAG_ENCRYPTED = 0x10000000;
    public static final int EXT_FLAG_INT = 0x2000;

    private static byte[] key;

    public static synchronized void setKey(byte[] newKey) {
        key = newKey;
    }

    public static synchronized void clear() {
        key = null;
    }

    public static ServerMessage parse(byte[] buffer, int offset, int length, PacketHeader head, PackageDeliverer deliverer) {
        return decodeMessage(buffer, offset, length, head, deliverer);
    }

    public static DataStruct decodeMessage(byte[] buffer, int offset, int length, PacketHeader head, PackageDeliverer deliverer) {
        return decodeMessage(buffer, offset, length, head, true);
    }

    /**
     * keepPacket: the struct keeps its packet, unpacked and in the clear, as its cache data.
     */
    public static DataStruct decodeMessage(byte[] buffer, int offset, int length, PacketHeader head, boolean keepPacket) {
        if (buffer == null || head == null || offset < 0 || length < 0 || offset + length > buffer.length) {
            return null;
        }
        byte[] body = new byte[length];
        System.arraycopy(buffer, offset, body, 0, length);
        if ((head.getType() & FLAG_ENCRYPTED) != 0) {
            byte[] desKey;
            synchronized (KeyManager.class) {
                desKey = key;
            }
            if (desKey == null || length % 8 != 0) {
                return null;
            }
            new DesCipher(desKey).crypt(body, 0, length, false);
        }
        int textLength = head.getTextLength();
        int dataLength = head.getDataLength();
        if (textLength < 0 || dataLength < 0 || textLength + dataLength > length) {
            return null;
        }
        Charset charset = Charset.forName((head.getType() & FLAG_SINGLE_BYTE_TEXT) != 0 ? "UTF-8" : "UTF-16LE");
        Map<String, String> text = parseText(new String(body, 0, textLength, charset));
        byte[] data = new byte[dataLength];
        System.arraycopy(body, textLength, data, 0, dataLength);

        DataStruct struct;
        try {
            switch (head.getType() & 0xF) {
                case KIND_TABLE:
                    struct = decodeTable(data);
                    break;
                case KIND_FIELDS:
                    FieldDataStruct fields = new FieldDataStruct();
                    for (Map.Entry<String, String> entry : text.entrySet()) {
                        fields.setValue(Integer.parseInt(entry.getKey()), entry.getValue());
                    }
                    struct = fields;
                    break;
                case KIND_TEXT:
                    struct = new DialogMessage(text);
                    break;
                case KIND_BINARY:
                case KIND_PUSH:
                    struct = new BinaryResponse(text, data);
                    break;
                default:
                    return null;
            }
        } catch (IOException | NumberFormatException e) {
            Logger.error("KeyManager", "bad body for " + head + ": " + e);
            return null;
        }
        struct.setHeader(head);
        if (keepPacket) {
            struct.setCacheData(plainPacket(head, body));
        }
        return struct;
    }

    /** The reply as it would have come unpacked and in the clear: a 24-byte head and the body. */
    private static byte[] plainPacket(PacketHeader head, byte[] body) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PacketOutputStream out = new PacketOutputStream(bytes);
        try {
            out.writeShort(24);
            out.writeInt(head.getId());
            out.writeInt(head.getType() & ~(FLAG_ENCRYPTED | 0x1000));
            out.writeShort(head.getPageId());
            out.writeInt(head.getDataLength());
            out.writeInt(head.getFrameId());
            out.writeInt(head.getTextLength());
            out.write(body);
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> parseText(String text) {
        Map<String, String> values = new HashMap<String, String>();
        for (String line : text.split("\r?\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1));
            }
        }
        return values;
    }

    private static StuffTableStruct decodeTable(byte[] data) throws IOException {
        DataInputWrapper in = new DataInputWrapper(new ByteArrayInputStream(data));
        int rows = in.readInt();
        int columns = in.readInt();
        int flags = in.readInt();
        if (rows < 0 || columns < 0 || (long) rows * columns * 6 > data.length) {
            throw new IOException("table " + rows + "x" + columns + " in " + data.length + " bytes");
        }
        int[] ids = new int[columns];
        String[][] values = new String[columns][rows];
        int[][] colors = new int[columns][rows];
        for (int c = 0; c < columns; c++) {
            ids[c] = in.readInt();
            for (int r = 0; r < rows; r++) {
                colors[c][r] = in.readInt();
                values[c][r] = readString(in);
            }
        }
        Map<Integer, Object> ext = new HashMap<Integer, Object>();
        Map<Integer, Integer> extFlags = new HashMap<Integer, Integer>();
        int extCount = in.available() > 0 ? in.readInt() : 0;
        for (int i = 0; i < extCount; i++) {
            int id = in.readInt();
            int flag = in.readInt();
            extFlags.put(id, flag);
            ext.put(id, (flag & 0x7000) == EXT_FLAG_INT ? (Object) in.readInt() : readString(in));
        }
        return new StuffTableStruct(rows, ids, values, colors, ext, extFlags, flags);
    }

    private static String readString(DataInputWrapper in) throws IOException {
        int length = in.readUnsignedShort();
        if (length * 2 > in.available()) {
            throw new IOException("string of " + length + " chars past the end");
        }
        String s = in.readString(length);
        return s == null ? "" : s;
    }

    static int intValue(Map<String, String> values, String name) {
        String value = values.get(name);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
