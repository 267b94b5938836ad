package unnamed;

import java.util.Map;

/**
 * A reply whose data part is raw bytes; its text part may carry type, result, datatype,
 * instruction and version.
 */
public class BinaryResponse extends DataStruct {

    private final byte[] data;
    private final Map<String, String> attributes;

    public BinaryResponse(Map<String, String> attributes, byte[] data) {
        this.attributes = attributes;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getBuffer() {
        return data;
    }

    public byte[] getBody() {
        return data;
    }

    public int getMessageId() {
        return frameId;
    }

    public int getType() {
        return KeyManager.intValue(attributes, "type");
    }

    public int getResultCode() {
        return KeyManager.intValue(attributes, "result");
    }

    /** 4: the data are the bytes of a proxied HTTP reply. */
    public int getDataType() {
        return KeyManager.intValue(attributes, "datatype");
    }

    public int getInstruction() {
        return KeyManager.intValue(attributes, "instruction");
    }

    public String getVersion() {
        return attributes.get("version");
    }
}
