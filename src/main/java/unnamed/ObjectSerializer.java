/*
 * Encodes a value by its runtime type and decodes it back given the expected class, so write and
 * read calls must come in the same order on the same stream. A Long is written as its tag plus 8
 * bytes. A byte array is written as tag, int length and the raw bytes; any other object the same
 * way, after Java serialization.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes and reads cache values one after another: a tag byte, then a long ('L'), a length and
 * bytes ('B'), or a serialized object ('O').
 */
public class ObjectSerializer {

    public void write(ObjectWriterWrapper out, Object value) throws IOException {
        if (value instanceof Long) {
            out.writeByte('L');
            out.writeLong((Long) value);
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            out.writeByte('B');
            out.writeInt(bytes.length);
            out.write(bytes);
        } else {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ObjectOutputStream objects = new ObjectOutputStream(buffer);
            objects.writeObject(value);
            objects.close();
            out.writeByte('O');
            out.writeInt(buffer.size());
            buffer.writeTo(out);
        }
    }

    public <T> T read(ObjectReaderWrapper in, Class<T> type) throws IOException {
        int tag = in.readUnsignedByte();
        if (tag == 'L') {
            // type.cast throws ClassCastException when the stored kind disagrees with the
            // requested class.
            return type.cast(in.readLong());
        }
        int length = in.readInt();
        // Checking the length against available() before allocating turns a corrupt length into an
        // IOException rather than a huge allocation or a blocking read.
        if (length < 0 || length > in.available()) {
            throw new IOException("value of " + length + " bytes past the end");
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        if (tag == 'B') {
            return type.cast(bytes);
        }
        if (tag != 'O') {
            throw new IOException("unknown tag " + tag);
        }
        try {
            return type.cast(new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject());
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
