/*
 * Wraps a stream, writes multi-byte numbers low byte first, and counts every byte passed through,
 * as writtenLength reports.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the protocol's little-endian numbers and text.
 */
public class PacketOutputStream extends OutputStream {

    private final OutputStream out;
    private int written;

    public PacketOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        written++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        written += len;
    }

    public void writeByte(int v) throws IOException {
        write(v);
    }

    public void writeShort(int v) throws IOException {
        // Example: 0x1234 writes 0x34 then 0x12; bits above 16 are dropped.
        write(v & 0xFF);
        write((v >>> 8) & 0xFF);
    }

    /**
     * Two shorts, low half first: 0x01020304 writes 04 03 02 01.
     */
    public void writeInt(int v) throws IOException {
        writeShort(v);
        writeShort(v >>> 16);
    }

    /** Two bytes a char, low byte first. */
    public void writeChars(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            writeShort(s.charAt(i));
        }
    }

    /** One byte a char. */
    public void writeString(String s) throws IOException {
        // write(int) keeps only the low 8 bits of each char, so chars above 0xFF lose their high
        // byte.
        for (int i = 0; i < s.length(); i++) {
            write(s.charAt(i));
        }
    }

    public int writtenLength() {
        return written;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
